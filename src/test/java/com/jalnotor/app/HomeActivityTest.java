package com.jalnotor.app;

import android.content.Intent;
import android.widget.TextView;

import com.jalnotor.app.activity.MainActivity_Control_Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void goOpensTheMapFlightScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("app ver：1.0", ((TextView) home.findViewById(R.id.help_version)).getText().toString());
        home.findViewById(R.id.btn_go).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity_Control_Map.class.getName(), next.getComponent().getClassName());
    }
}
