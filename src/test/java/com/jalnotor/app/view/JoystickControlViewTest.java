package com.jalnotor.app.view;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JoystickControlViewTest {

    private void touch(JoystickControlView stick, float x, float y) {
        stick.onTouchEventByPoint(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0), 0);
    }

    @Test
    public void stickValuesFollowTheFingerFromTheCentreToTheRim() {
        JoystickControlView stick = new JoystickControlView(RuntimeEnvironment.getApplication(), null);
        stick.layout(0, 0, 200, 200);
        // The 200 by 200 view is shifted 300 px right, so its centre sits at finger x 400, y 100
        // and gives 64 of 0..127.
        stick.setTranslationX(300); // placed under the finger, as the flight screen does
        touch(stick, 400, 100);
        assertEquals(64, stick.getXValue(0, 127));
        assertEquals(64, stick.getYValue(0, 127));
        // 100 px right of the centre is the rim, 127.
        touch(stick, 500, 100);
        assertEquals(127, stick.getXValue(0, 127));
        // A finger far above the rim still reads 127, and x stays 64 because only y moved.
        touch(stick, 400, -300);
        assertEquals(127, stick.getYValue(0, 127));
        assertEquals(64, stick.getXValue(0, 127));
        // 50 px left and 50 px down is halfway, 32 on both. Down lowers y.
        touch(stick, 350, 150);
        assertEquals(32, stick.getXValue(0, 127));
        assertEquals(32, stick.getYValue(0, 127));
        touch(stick, 400, 200);
        assertEquals(0, stick.getYValue(0, 127));
        stick.reset();
        // reset returns to the middle of the range: 159/2 = 79.5 becomes 80, just as 127/2 becomes
        // 64.
        assertEquals(80, stick.getXValue(0, 159));
    }
}
