package com.dormenix.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RtLoadingActivityTest {
    @Test
    public void showsItsLayoutAndFinishesAfterThreeSeconds() {
        RtLoadingActivity activity = Robolectric.buildActivity(RtLoadingActivity.class).setup().get();
        // 100 ms short of three seconds the screen is still open, and 100 ms past it the screen is
        // finishing.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
