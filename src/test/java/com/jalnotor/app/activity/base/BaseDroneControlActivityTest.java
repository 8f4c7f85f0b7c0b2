package com.jalnotor.app.activity.base;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.jalnotor.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Predicate;

import drone.DroneServer;
import drone.DroneUav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Game mode: the stick thread sends the sticks to the drone every 50 ms. */
@RunWith(RobolectricTestRunner.class)
public class BaseDroneControlActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DroneServer drone;
    private ActivityController<BaseDroneControlActivity> controller;
    private BaseDroneControlActivity activity;

    @Before
    public void setUp() throws Exception {
        drone = new DroneServer(tmp.newFolder("sd")).start();
        Const.rvs_port = DroneUav.UAV_PORT;
        controller = Robolectric.buildActivity(BaseDroneControlActivity.class).setup();
        activity = controller.get();
        SharedPreferenceUtils.setIP(activity, "127.0.0.1");
        // Runs the work that building the activity and saving the IP posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        drone.stop();
    }

    private byte[] frame(Predicate<byte[]> wanted) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            byte[] f = drone.uav.sticks;
            if (f != null && wanted.test(f)) return f;
            assertTrue("no such stick frame", System.currentTimeMillis() < end);
        }
    }

    /** Touches the stick area with one finger a side, x as fractions of the screen's width. */
    private void touch(int action, float... xy) {
        // Takes x,y pairs, one per finger. x is scaled by the screen width and y stays in pixels,
        // so with a width of 800, 0.25 lands at x 200.
        int n = xy.length / 2, w = activity.rtPresenter.getScreenWidth();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] * w;
            coords[i].y = xy[2 * i + 1];
        }
        activity.findViewById(R.id.layout_joystick_control)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void gameModeSendsTheSticksAndTakesOffWithBothSticksPushed() throws Exception {
        activity.setGame(true);
        byte[] f = frame(x -> true);
        // With no finger down, stick bytes 3 to 6 rest at 64 and bytes 7 to 10 at 32.
        assertArrayEquals(new byte[]{0, (byte) 0xFF, 2, 64, 64, 64, 64, 32, 32, 32, 32}, java.util.Arrays.copyOf(f, 11));
        int sum = 0;
        // Rule: byte 14 is the low 7 bits of the unsigned sum of bytes 1 to 12. A sum of 300 gives
        // 300 & 0x7F = 44.
        for (int i = 1; i <= 12; i++) sum += f[i] & 0xFF;
        assertEquals(sum & 0x7F, f[14]);

        touch(MotionEvent.ACTION_DOWN, 0.25f, 200);
        // The second finger's index (1) is shifted into the action, as Android does for a pointer
        // that is not the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.25f, 200, 0.75f, 200);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.JoystickControlViewRight).getVisibility());
        // The left finger moves down 400 px and the right one up to 0, which drives byte 3 to 127
        // and byte 5 to 0.
        touch(MotionEvent.ACTION_MOVE, 0.25f, 600, 0.75f, 0);
        f = frame(x -> x[3] == 127 && x[5] == 0);
        assertEquals(1, f[13] & 1);

        // Lifting the left finger puts byte 3 back at 64 and clears bit 0 of byte 13.
        touch(MotionEvent.ACTION_UP, 0.25f, 600);
        f = frame(x -> x[3] == 64);
        assertEquals(0, f[13] & 1);

        // The 200 ms let a frame already on its way arrive; the next 300 ms, six 50 ms periods,
        // must then bring no packet.
        activity.setGame(false);
        Thread.sleep(200);
        int sent = drone.uav.packets.size();
        Thread.sleep(300);
        assertEquals(sent, drone.uav.packets.size());
    }
}
