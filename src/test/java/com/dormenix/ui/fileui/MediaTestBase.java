package com.dormenix.ui.fileui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.bravador.RTDeviceCmd;
import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import drone.DroneServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the media screens' tests: the app's folders, the drone stand-in, started screens. */
public abstract class MediaTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DroneServer drone;
    /**
     * Every started screen is kept so tearDown can destroy those still alive.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpMedia() throws Exception {
        Const.setFileFolder("Ophelia GPS", "Ophelia GPS_video", "Ophelia GPS_image"); // under this test's storage
        drone = new DroneServer(tmp.newFolder("sd")).start();
        SharedPreferenceUtils.setIP(RuntimeEnvironment.getApplication(), "127.0.0.1");
    }

    @After
    public void tearDownMedia() {
        for (ActivityController<?> c : started) {
            // Screens already closed through close() are skipped.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // The command connection is static and shared by the screens, so it is closed before the
        // drone stops.
        RTDeviceCmd.disConnectSocket();
        drone.stop();
        try {
            // Gives background threads time to post their last events before the looper is
            // drained.
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        // events posted to the main thread meanwhile must run, else EventBus stops delivering them
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the live screen does before the drone's lists are opened. */
    void connect() {
        RTDeviceCmd.connectSocket(Const.sonix_ip);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent goes in at build time so the screen sees its extras in onCreate.
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    /** Leaves the screen as the back key does. */
    void close(Activity a) {
        for (ActivityController<?> c : started) {
            if (c.get() == a) c.pause().stop().destroy();
        }
    }

    static File write(String path, int size, long modified) throws Exception {
        File f = new File(path);
        // The parent folders may not exist yet in the test's storage.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        // Set after writing, since the write updates the modification time.
        f.setLastModified(modified);
        return f;
    }

    /** Lets the app's clock run with the real one until done. */
    static void waitFor(String what, BooleanSupplier done) throws Exception {
        // Each round advances the app's clock 20 ms and sleeps 20 ms of real time. The limit is 10
        // s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Taps the grid's item as a user does (the item's view must be laid out). */
    static void tap(GridView grid, int position) {
        // getChildAt counts laid-out children, so positions match only while the first item is on
        // screen.
        View item = grid.getChildAt(position);
        grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
    }

    static void longPress(GridView grid, int position) {
        // Calls the listener directly and passes the position as the id too.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    static void clickDialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has already been dismissed.
        assertTrue(d.isShowing());
        ((AlertDialog) d).getButton(which).performClick();
        // Runs whatever the button click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
