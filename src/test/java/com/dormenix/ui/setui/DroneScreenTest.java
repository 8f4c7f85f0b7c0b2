package com.dormenix.ui.setui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bravador.RTDeviceCmd;
import com.bravador.RTNativeCallBack;
import com.dash.Const;
import com.dormenix.other.RTDeviceCmdUtils;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.ui.RtBaseActivity;
import com.rt_ufo_together.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import drone.DroneServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A settings screen against the drone stand-in, reached over the command link the live screen opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class DroneScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DroneServer drone;
    /**
     * It is static because open() is static. It is emptied after every test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void connect() throws Exception {
        // Each test gets a new server with its own SD folder.
        drone = new DroneServer(tmp.newFolder("sd")).start();
        // The stored IP is set to loopback so that screens reading it reach this server.
        SharedPreferenceUtils.setIP(RuntimeEnvironment.getApplication(), "127.0.0.1");
        RTNativeCallBack.getInstance(RuntimeEnvironment.getApplication());
        // The field is static and outlives a test, so it is created only once.
        if (RtBaseActivity.rtDeviceCmdUtils == null) RtBaseActivity.rtDeviceCmdUtils = new RTDeviceCmdUtils();
        RtBaseActivity.rtDeviceCmdUtils.connectSocket(Const.sonix_ip);
        // The connection completes on another thread.
        waitFor(RTDeviceCmd::checkConnectState);
    }

    @After
    public void disconnect() throws InterruptedException {
        // Screens are torn down first, so none is still live when the link and the server close.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        opened.clear();
        RTDeviceCmd.disConnectSocket();
        drone.stop();
        // deliver what is still posted: EventBus's main-thread poster stalls if a test ends with its message queued
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper (its clock too) until the condition holds, at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 steps of 20 ms gives 10 s of real time. Background threads need real time and posted
        // messages need looper time, so both are advanced.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Asserting once more makes a timeout fail the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    static void waitToast(int text) throws InterruptedException {
        String s = RuntimeEnvironment.getApplication().getString(text);
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The progress dialog of a command the drone leaves unanswered closes at the presenter's timeout. */
    static void assertClosedByTimeout() throws InterruptedException {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Thirteen seconds of looper time are enough to pass the presenter's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitToast(R.string.rt_overtime);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Activity screen, int id) {
        return (V) screen.findViewById(id);
    }

    /** Opens the screen, waits for its first answer and for its listeners (attached a second after). */
    static <T extends Activity> T open(Class<T> screen, BooleanSupplier shown) throws InterruptedException {
        // setup() runs create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        T activity = controller.get();
        waitFor(shown);
        // The sleep lets background answers post before the idle. The 1100 ms idle then passes the
        // one-second delay before the listeners are attached.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return activity;
    }
}
