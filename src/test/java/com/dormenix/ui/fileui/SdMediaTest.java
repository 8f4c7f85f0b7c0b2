package com.dormenix.ui.fileui;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dash.Const;
import com.rt_ufo_together.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import drone.DroneServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drone's SD-card videos and photos against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdMediaTest extends MediaTestBase {

    @Before
    public void setUp() {
        // 2 GB free on the phone
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private File onCard(String name, int size) throws Exception {
        byte[] body = new byte[size];
        // The random source is seeded with the size, so the content can be repeated and files of
        // equal size get identical bytes.
        new Random(size).nextBytes(body);
        File f = new File(drone.sdDir, name);
        // Names like "thumb/rec1.jpg" need their subfolder created first.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body);
        return f;
    }

    /** Whether the phone has told the drone of n finished transfers. */
    private boolean finished(int n) {
        // This is an exact count, so it turns false again once more than n have been sent.
        return drone.received.stream().filter("DownloadFileFinish"::equals).count() == n;
    }

    /** A slow drag on the grid: it settles where it is. */
    private static void drag(GridView grid) {
        // Two seconds pass between DOWN and UP over a 40 px move, so the grid settles with no
        // fling. Thumbnails are awaited only after this.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 20, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 20, 0));
    }

    @Test
    public void sdVideosListThumbnailsDownloadAndDelete() throws Exception {
        File avi = onCard("rec1.avi", 150000);
        onCard("rec2.mp4", 1000);
        // A video's thumbnail sits under thumb/ as a .jpg with the video's base name.
        onCard("thumb/rec1.jpg", 300);
        onCard("thumb/rec2.jpg", 300);
        connect();
        RtFileSDVideoActivity screen = start(RtFileSDVideoActivity.class, null);
        waitFor("list", () -> screen.rtMyAdapter.getCount() == 2);
        assertEquals(Arrays.asList("rec1.avi", "rec2.mp4"), screen.rtMyAdapter.getList());
        assertEquals(View.GONE, screen.rtProgressBar.getVisibility());

        drag(screen.rtGridView);
        File thumb = new File(Const.PHONE_RECORD_THUMBNAIL_PATH, "rec1.jpg");
        // The video list needs two finishes, one per thumbnail.
        waitFor("thumbnails", () -> finished(2));
        assertTrue(thumb.exists() && new File(Const.PHONE_RECORD_THUMBNAIL_PATH, "rec2.jpg").exists());
        // The thumbnail is kept under its .jpg name, never under the video's name.
        assertFalse(new File(Const.PHONE_RECORD_THUMBNAIL_PATH, "rec2.mp4").exists());
        // Thumbnail transfers open no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        tap(screen.rtGridView, 0);
        // In the tap dialog the negative button downloads.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        File got = new File(Const.PHONE_RECORD_PATH, "rec1.avi");
        // pDialog stays assigned after it closes, so its final progress of 100 can still be read.
        waitFor("download", () -> got.exists() && screen.pDialog != null && !screen.pDialog.isShowing());
        assertArrayEquals(Files.readAllBytes(avi.toPath()), Files.readAllBytes(got.toPath()));
        assertEquals(100, screen.pDialog.getProgress());
        // The negative button of the finished-download dialog opens the phone's video list.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(RtFilePhoneVideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        tap(screen.rtGridView, 1);
        // The neutral button deletes on the card, and the list is fetched again.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        waitFor("reload", () -> screen.rtMyAdapter.getCount() == 1);
        assertFalse(new File(drone.sdDir, "rec2.mp4").exists());
    }

    @Test
    public void sdPhotosListThumbnailsDownloadAndDelete() throws Exception {
        File photo = onCard("p1.jpg", 5000);
        onCard("p2.jpg", 4000);
        onCard("rec1.avi", 100);
        // The phone's snapshot folder is made before the photo is downloaded into it.
        new File(Const.PHONE_SNAPSHOT_PATH).mkdirs();
        connect();
        RtFileSDImageActivity screen = start(RtFileSDImageActivity.class, null);
        // Three finishes cover the list and the two photo thumbnails. rec1.avi stays off the photo
        // list.
        waitFor("list and thumbnails", () -> finished(3));
        assertTrue(new File(Const.PHONE_PIC_THUMBNAIL_PATH, "p2.jpg").exists());
        assertEquals(Arrays.asList("p1.jpg", "p2.jpg"), screen.rtMyAdapter.getList());

        tap(screen.rtGridView, 0);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitForToast(string(R.string.rt_download_success));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(Const.PHONE_SNAPSHOT_PATH, "p1.jpg").toPath()));

        tap(screen.rtGridView, 1);
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        waitForToast(string(R.string.rt_delete_success));
        waitFor("reload", () -> screen.rtMyAdapter.getCount() == 1);
        assertFalse(new File(drone.sdDir, "p2.jpg").exists());
    }

    @Test
    public void downloadingAPhotoWhileAThumbnailIsOnItsWayWaitsForIt() throws Exception {
        File photo = onCard("p1.jpg", 5000);
        new File(Const.PHONE_SNAPSHOT_PATH).mkdirs();
        DroneServer.Command download = drone.commands.get("DownloadFile");
        CountDownLatch thumbnailHeld = new CountDownLatch(1);
        // Each request is answered on its own thread, so a held answer does not block the next
        // request.
        drone.commands.put("DownloadFile", (c, a) -> new Thread(() -> {
            try {
                if (a.getInt(3) == 3) thumbnailHeld.await(); // the thumbnail's answer comes later
                download.run(c, a);
            } catch (Exception ignored) {
            }
        }).start());
        connect();
        RtFileSDImageActivity screen = start(RtFileSDImageActivity.class, null);
        // The photo download is asked for while the thumbnail's answer is still held back. It is
        // released only afterwards, and the photo must still arrive whole.
        waitFor("thumbnail asked", () -> drone.received.contains("DownloadFile"));
        tap(screen.rtGridView, 0);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        thumbnailHeld.countDown();
        waitForToast(string(R.string.rt_download_success));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(Const.PHONE_SNAPSHOT_PATH, "p1.jpg").toPath()));
    }

    @Test
    public void downloadTheDroneCutsShortLeavesNoFileAndShowsFailure() throws Exception {
        onCard("rec1.avi", 100);
        drone.commands.put("DownloadFile", (c, a) -> {
            // Port 0 lets the system pick a free port.
            ServerSocket server = new ServerSocket(0);
            new Thread(() -> {
                try (ServerSocket s = server; Socket phone = s.accept()) {
                    DataOutputStream out = new DataOutputStream(phone.getOutputStream());
                    // The drone announces 100000 bytes but sends only 30000 before closing the
                    // socket.
                    out.writeInt(100000);
                    out.write(new byte[30000]);
                } catch (Exception ignored) {
                }
            }).start();
            // The reply echoes the request's tag from argument 3 with the chosen port.
            c.reply("downloadfile_res", 0x0F, 0, "tag", a.getInt(3), "port", server.getLocalPort());
        });
        connect();
        RtFileSDVideoActivity screen = start(RtFileSDVideoActivity.class, null);
        waitFor("list", () -> screen.rtMyAdapter.getCount() == 1);
        tap(screen.rtGridView, 0);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitForToast(string(R.string.rt_download_fail));
        // The partial file has to be removed.
        assertFalse(new File(Const.PHONE_RECORD_PATH, "rec1.avi").exists());
        // The finish is sent even after a failed transfer.
        waitFor("finish sent", () -> drone.received.contains("DownloadFileFinish"));
    }

    @Test
    public void withoutACardBothListsAskForOne() throws Exception {
        drone.sdCard = false;
        connect();
        start(RtFileSDVideoActivity.class, null);
        waitForToast(string(R.string.please_input_sdcard));
        start(RtFileSDImageActivity.class, null);
        // Both toasts carry the same text, so only the count tells the second one from the first.
        waitFor("second toast", () -> org.robolectric.shadows.ShadowToast.shownToastCount() == 2);
        assertEquals(string(R.string.please_input_sdcard), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDroneThatDoesNotAnswerTimesOut() throws Exception {
        // Without a handler the request is never answered.
        drone.commands.remove("GetVideoList");
        connect();
        RtFileSDVideoActivity screen = start(RtFileSDVideoActivity.class, null);
        waitFor("request", () -> drone.received.contains("GetVideoList"));
        assertEquals(View.VISIBLE, screen.rtProgressBar.getVisibility());
        // Twelve seconds of looper time pass the list request's timeout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
        waitForToast(string(R.string.rt_overtime));
        assertEquals(View.GONE, screen.rtProgressBar.getVisibility());
    }
}
