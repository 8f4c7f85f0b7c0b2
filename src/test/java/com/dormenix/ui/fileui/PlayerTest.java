package com.dormenix.ui.fileui;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dash.Const;
import com.rt_ufo_together.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The phone's video player and the SD-card video player (RTVideoSD stand-in: 100000 bytes a second). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends MediaTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void seek(android.app.Activity a, int to) {
        // The seek takes effect through onStopTrackingTouch, as at the end of a user's drag.
        // setProgress alone does not reach that listener.
        SeekBar bar = a.findViewById(R.id.rt_sb_video);
        bar.setProgress(to);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static void play(Duration d) {
        // This advances the paused main looper's clock, which runs the player's posted ticks.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void phoneVideoPlaysPausesSeeksAndEnds() throws Exception {
        // 400000 bytes at 100000 bytes a second is 4 s, hence "00:00:04".
        File clip = write(Const.PHONE_RECORD_PATH + "/clip.mp4", 400000, 1000);
        RtFilePhoneVideoPlayActivity player = start(RtFilePhoneVideoPlayActivity.class,
                new Intent().putExtra("filename", clip.getAbsolutePath()));
        assertEquals("00:00:04", text(player, R.id.rt_tv_totalTime));
        play(Duration.ofSeconds(1));
        assertEquals("00:00:01", text(player, R.id.rt_tv_currentTime));

        // The first click pauses. Ten seconds later the time still reads 00:00:01 and the player
        // has not finished. The second click resumes.
        player.findViewById(R.id.rt_iv_play).performClick();
        play(Duration.ofSeconds(10));
        assertFalse(player.isFinishing());
        assertEquals("00:00:01", text(player, R.id.rt_tv_currentTime));
        player.findViewById(R.id.rt_iv_play).performClick();

        // After the seek to 3 s, a further 1.6 s passes the 4 s end, so the player closes itself.
        seek(player, 3);
        assertEquals("00:00:03", text(player, R.id.rt_tv_currentTime));
        play(Duration.ofMillis(1600));
        assertTrue(player.isFinishing());
    }

    @Test
    public void phoneVideoThatCannotBeOpenedIsReported() {
        start(RtFilePhoneVideoPlayActivity.class, new Intent().putExtra("filename", "/nowhere/gone.mp4"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rt_rtsp_open_faile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdVideoStreamsFromTheDroneMovesOnAfterASeekAndClosesAtItsEnd() throws Exception {
        // 500000 bytes at 100000 bytes a second is 5 s.
        write(drone.sdDir + "/rec1.avi", 500000, 1000);
        connect();
        RtFileSDVideoPlayActivity_Rt player = start(RtFileSDVideoPlayActivity_Rt.class, new Intent().putExtra("recpath", "rec1.avi"));
        waitFor("length", () -> "00:00:05".equals(text(player, R.id.rt_tv_totalTime)));
        assertTrue(drone.received.contains("StreamVideoWithMaks"));

        seek(player, 3);
        assertEquals("快进成功", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1500); // the player's timer looks while the app's clock stands
        // The range allows for real time passing after the seek, up to the clip's 5 s end.
        waitFor("time after the seek", () -> text(player, R.id.rt_tv_currentTime).matches("00:00:0[3-5]"));
        waitFor("end", player::isFinishing);

        // Closing the player has to tell the drone the stream is done.
        close(player);
        waitFor("stream finish", () -> drone.received.contains("StreamVideoFinish"));
    }

    @Test
    public void sdVideoTheDroneDoesNotHoldIsReportedDamaged() throws Exception {
        connect();
        start(RtFileSDVideoPlayActivity_Rt.class, new Intent().putExtra("recpath", "missing.avi"));
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.file_crash));
    }
}
