package com.dormenix.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.textureview.CustomTextureView;
import com.dormenix.ui.fileui.RtFileTypeActivity;
import com.dormenix.ui.setui.RtSettingActivity;
import com.rt_ufo_together.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import drone.DroneServer;

import static com.dormenix.ui.LiveScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RtLivePlayActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DroneServer drone;
    /**
     * A wildcard type so the SupportV1 subclass can be opened by the same helpers.
     */
    private ActivityController<? extends RtLivePlayActivity> controller;
    private RtLivePlayActivity activity;

    @Before
    public void setUp() throws Exception {
        drone = new DroneServer(tmp.newFolder("sd"));
        // the phone is on the drone's Wi-Fi
        onDroneWifi(drone);
    }

    @After
    public void tearDown() throws Exception {
        close(controller, drone);
    }

    private void open(Class<? extends RtLivePlayActivity> screen) {
        // setup() takes the screen through create, start, resume and visible.
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
    }

    private void openLive(Class<? extends RtLivePlayActivity> screen) throws Exception {
        drone.start();
        open(screen);
        // The progress bar hides once the stream plays, which marks the preview as up.
        waitFor("the preview", () -> activity.rtProgressBar.getVisibility() == View.GONE);
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private void waitToast(int text) throws Exception {
        // Only the latest toast is compared, so the wait ends when this text is the one most
        // recently shown.
        waitFor(activity.getString(text), () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static long count(String command, DroneServer drone) {
        return drone.received.stream().filter(command::equals).count();
    }

    private static Set<File> files(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null for a missing folder, which is treated as empty here.
        return new HashSet<>(Arrays.asList(files == null ? new File[0] : files));
    }

    /** Waits for the one file that is new in dir. */
    private static File newFile(String dir, Set<File> before) throws Exception {
        // New files accumulate across polls. If two appear, the wait times out instead of picking
        // one.
        Set<File> now = new HashSet<>();
        waitFor("a new file in " + dir, () -> {
            now.addAll(files(dir));
            now.removeAll(before);
            return now.size() == 1 && now.iterator().next().length() > 0;
        });
        return now.iterator().next();
    }

    private static void assertJpeg(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        // A JPEG file starts with the bytes FF D8.
        assertTrue(file.getName().endsWith(".jpg") && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
    }

    @Test
    public void previewComesUpWithItsFiguresAndTheTimeIsSynchronisedOnce() throws Exception {
        openLive(RtLivePlayActivity.class);
        // SyncTime follows the preview, so it is awaited separately. The count at the end checks
        // that it was sent only once.
        waitFor("the time sync", () -> drone.received.contains("SyncTime"));
        assertTrue(drone.received.containsAll(Arrays.asList("GetVideoStatus", "StreamVideoWithMaks")));
        assertEquals(activity.getString(R.string.rt_resolution) + "1280 x 720", text(activity.rtTvResolution));
        // The figures refresh periodically. FPS and traffic must be non-zero, while the cache
        // count may be zero.
        waitFor("fps, traffic, cache and signal", () -> text(activity.rtTvFps).matches("FPS[1-9][0-9]*")
                && text(activity.rtTvTraffic).matches("流量：[1-9][0-9]*") && text(activity.rtTvCacheNum).matches("缓存：[0-9]+")
                && text(activity.rtTvWifiSignal).equals("信号强度：55 [最好]"));
        assertEquals(1, count("SyncTime", drone));
    }

    @Test
    public void withoutSdCardAPhotoOfThePreviewLandsAsJpegOnThePhone() throws Exception {
        drone.sdCard = false;
        openLive(RtLivePlayActivity.class);
        // Robolectric gives a TextureView no surface: hand it one as a hardware window would
        activity.rtTextureViewRight.setSurfaceTexture(new SurfaceTexture(0));
        Set<File> before = files(Const.PHONE_SNAPSHOT_PATH);
        activity.rtBtnTakePic.performClick();
        // Without a card the photo is taken on the phone. The toast is therefore already shown
        // when performClick returns, and no TakePicture reaches the drone.
        assertEquals(activity.getString(R.string.rt_take_picture_success), ShadowToast.getTextOfLatestToast());
        assertJpeg(newFile(Const.PHONE_SNAPSHOT_PATH, before));
        assertFalse(drone.received.contains("TakePicture"));
    }

    @Test
    public void withoutSdCardTheStreamIsRecordedOnThePhoneUntilStoppedOrTheRecordLengthIsReached() throws Exception {
        drone.sdCard = false;
        openLive(RtLivePlayActivity.class);
        Set<File> before = files(Const.PHONE_RECORD_PATH);
        activity.rtBtnVideoRecord.performClick();
        assertEquals(View.VISIBLE, activity.rtCtRecoredTime.getVisibility());
        File first = newFile(Const.PHONE_RECORD_PATH, before);
        // A seconds digit of 1 to 9 proves the timer advanced.
        waitFor("the recording time", () -> text(activity.rtCtRecoredTime).matches("REC 00:00:0[1-9]"));
        activity.rtBtnVideoRecord.performClick();
        assertEquals(View.GONE, activity.rtCtRecoredTime.getVisibility());
        long size = first.length();
        // A size unchanged after 300 ms shows that writing stopped.
        Thread.sleep(300);
        assertEquals(size, first.length());

        SharedPreferenceUtils.setRecordLength(activity, 1);
        before = files(Const.PHONE_RECORD_PATH);
        activity.rtBtnVideoRecord.performClick();
        File second = newFile(Const.PHONE_RECORD_PATH, before);
        // A minute of looper time passes the record length of 1, so the recording stops by itself
        // and reports success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(activity.getString(R.string.rt_record_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.rtCtRecoredTime.getVisibility());
        size = second.length();
        Thread.sleep(300);
        assertEquals(size, second.length());
    }

    @Test
    public void withSdCardPhotoAndRecordingFollowTheDronesReply() throws Exception {
        openLive(RtLivePlayActivity.class);
        // The card's state arrives asynchronously. Waiting for it makes the presses go to the
        // drone rather than be handled on the phone.
        waitFor("the SD card's state", () -> activity.rtPresenter.isHaveSDCard());
        activity.rtBtnTakePic.performClick();
        waitToast(R.string.rt_take_picture_success);
        // With a card, the photo is stored in the drone's card folder.
        assertJpeg(drone.sdDir.listFiles()[0]);
        activity.rtBtnVideoRecord.performClick();
        // With a card, the timer shows a fixed recording text rather than a clock.
        waitFor("the recording", () -> drone.recording && text(activity.rtCtRecoredTime).equals(activity.getString(R.string.rt_tf_recording))
                && activity.rtCtRecoredTime.getVisibility() == View.VISIBLE);
        activity.rtBtnVideoRecord.performClick();
        waitFor("the recording's end", () -> !drone.recording && activity.rtCtRecoredTime.getVisibility() == View.GONE);

        // the card is pulled: the drone refuses both, and the next press starts a recording again
        drone.sdCard = false;
        activity.rtBtnTakePic.performClick();
        waitToast(R.string.rt_take_picture_fail);
        activity.rtBtnVideoRecord.performClick();
        waitToast(R.string.rt_record_error);
        drone.sdCard = true;
        activity.rtBtnVideoRecord.performClick();
        waitFor("a new recording", () -> drone.recording);
    }

    @Test
    public void aFullSdCardIsReportedAndNothingIsSentToIt() throws Exception {
        // The drone reports a full card once the screen connects.
        drone.live.sdFull = true;
        openLive(RtLivePlayActivity.class);
        waitToast(R.string.rt_sd_full);
        int shown = ShadowToast.shownToastCount();
        activity.rtBtnTakePic.performClick();
        activity.rtBtnVideoRecord.performClick();
        // Each press shows the full-card toast again, and neither sends a command.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.rt_sd_full), ShadowToast.getTextOfLatestToast());
        assertFalse(drone.received.contains("TakePicture") || drone.received.contains("SetRecordStatus"));
    }

    @Test
    public void splitScreenRotationTopBarAndTheButtonsThatOpenOtherScreens() throws Exception {
        openLive(RtLivePlayActivity.class);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        activity.rtBtnSplitScreen.performClick();
        // Split screen gives each view half the display width.
        assertEquals(width / 2, activity.rtTextureViewLeft.getLayoutParams().width);
        assertEquals(width / 2, activity.rtTextureViewRight.getLayoutParams().width);
        activity.rtSeekBar.setProgress(100);
        // The seek bar's progress narrows the left view by that many pixels.
        assertEquals(width / 2 - 100, activity.rtTextureViewLeft.getLayoutParams().width);
        activity.rtBtnSplitScreen.performClick();
        // Leaving split screen shrinks the left view to 2 pixels and gives the right one the whole
        // width.
        assertEquals(2, activity.rtTextureViewLeft.getLayoutParams().width);
        assertEquals(width, activity.rtTextureViewRight.getLayoutParams().width);

        activity.rtBtnRotate.performClick();
        // One press sets both mirror and flip on the drone.
        waitFor("the picture turned over", () -> drone.video.mirror == 1 && drone.video.flip == 1);

        activity.rtTextureViewRight.performClick();
        // Idling lets the top bar's delayed change complete before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.INVISIBLE, activity.rtLayoutTop.getVisibility());
        activity.rtTextureViewRight.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, activity.rtLayoutTop.getVisibility());

        activity.rtBtnOpenWifi.performClick();
        // getNextStartedActivity takes one intent at a time, so the three checks match the three
        // presses in order.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.rtBtnFolder.performClick();
        assertEquals(RtFileTypeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.rtBtnSet.performClick();
        assertEquals(RtSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDragMovesThePictureByEachStepOfTheFinger() throws Exception {
        openLive(RtLivePlayActivity.class);
        CustomTextureView view = activity.rtTextureViewRight;
        float pivot = view.getPivotX();
        for (int x : new int[]{200, 190, 180}) {
            // Down at x 200, then moves to 190 and 180. Two steps of 10 to the left must move the
            // pivot 20 to the right.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, x == 200 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        assertEquals(pivot + 20, view.getPivotX(), 0.01);
    }

    @Test
    public void connectsWhenTheDroneComesUpAndRetriesAStreamThatCannotOpenOrDrops() throws Exception {
        open(RtLivePlayActivity.class);
        // With no drone answering, the progress bar is still shown after 4.5 s.
        pass(4500);
        assertEquals(View.VISIBLE, activity.rtProgressBar.getVisibility());
        // The drone answers but refuses to stream, which forces a second request.
        drone.live.streaming = false;
        drone.start();
        waitFor("a second stream request", () -> count("StreamVideoWithMaks", drone) >= 2);
        assertEquals(View.VISIBLE, activity.rtProgressBar.getVisibility());
        drone.live.streaming = true;
        waitFor("the preview", () -> activity.rtProgressBar.getVisibility() == View.GONE);

        pass(1600); // the presenter ignores a drop during the 1.5 s after its last retry
        long requests = count("StreamVideoWithMaks", drone);
        // After the drop, the screen must request the stream again and return to the preview.
        drone.live.drop();
        waitFor("the preview again", () -> count("StreamVideoWithMaks", drone) > requests && activity.rtProgressBar.getVisibility() == View.GONE);
    }

    @Test
    public void supportV1DrawsThroughItsGlViewWhereOpenGlEs3IsReported() throws Exception {
        ConfigurationInfo es3 = new ConfigurationInfo();
        // 0x30000 is OpenGL ES 3.0 in reqGlEsVersion's encoding, with the major version in the
        // upper 16 bits.
        es3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(es3);
        drone.sdCard = false;
        openLive(RtLivePlaySupportV1Activity.class);
        // Where ES 3 is reported, the presenter's GL view is placed in the main layout.
        assertSame(activity.rtLayoutLiveMain, activity.rtPresenter.getMyGLSurfaceView().getParent());
        activity.rtBtnSplitScreen.performClick();
        assertTrue(activity.rtPresenter.isSpliteScreen());
        assertEquals(2, activity.rtTextureViewLeft.getLayoutParams().width);

        Set<File> before = files(Const.PHONE_SNAPSHOT_PATH);
        activity.rtBtnTakePic.performClick();
        assertEquals(activity.getString(R.string.rt_take_picture_success), ShadowToast.getTextOfLatestToast());
        assertJpeg(newFile(Const.PHONE_SNAPSHOT_PATH, before));
    }
}
