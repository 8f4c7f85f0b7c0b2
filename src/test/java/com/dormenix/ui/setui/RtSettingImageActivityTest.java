package com.dormenix.ui.setui;

import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.rt_ufo_together.R;

import org.junit.Test;

import static org.junit.Assert.*;

public class RtSettingImageActivityTest extends DroneScreenTest {

    @Test
    public void showsTheVideoStatusAndSetsEachValue() throws Exception {
        // Set before opening, since the screen takes the flip state from the status reply and the
        // flip switch must come up checked.
        drone.video.flip = 1;
        RtSettingImageActivity screen = open(RtSettingImageActivity.class, () -> drone.received.contains("GetVideoStatus"));
        Spinner modes = view(screen, R.id.mode_set_spinner);
        TextView mode = view(screen, R.id.record_mode), mirror = view(screen, R.id.mirror_status);
        // The status reply arrives off the main thread, so the test waits for the five modes
        // before reading any label.
        waitFor(() -> modes.getCount() == 5);
        assertEquals("1280 x 720 25fps 2000kbps", mode.getText().toString());
        assertEquals(1, modes.getSelectedItemPosition());
        assertTrue(((Switch) view(screen, R.id.flip_switch)).isChecked());
        assertEquals("No", mirror.getText().toString());

        ((Switch) view(screen, R.id.mirror_switch)).setChecked(true);
        waitFor(() -> "Yes".equals(mirror.getText().toString()));
        assertEquals(1, drone.video.mirror);
        ((Switch) view(screen, R.id.wdr_switch)).setChecked(true);
        waitFor(() -> drone.settings.wdr == 1);
        ((Switch) view(screen, R.id.flip_switch)).setChecked(false);
        waitFor(() -> drone.video.flip == 0);

        // Position 4 is 1920 x 1080 30fps, which the drone stores as resolution 2 at 4000 kbps.
        modes.setSelection(4);
        waitFor(() -> mode.getText().toString().startsWith("1920 x 1080 30fps"));
        assertEquals(2, drone.video.resolution);
        assertEquals(4000, drone.video.bitrate);
    }

    @Test
    public void aSettingTheDroneDoesNotAnswerEndsInTheTimeout() throws Exception {
        RtSettingImageActivity screen = open(RtSettingImageActivity.class, () -> drone.received.contains("GetVideoStatus"));
        // Without SetWDR the drone never answers, so toggling the switch ends in the screen's
        // timeout.
        drone.commands.remove("SetWDR");
        ((Switch) view(screen, R.id.wdr_switch)).setChecked(true);
        assertClosedByTimeout();
    }

    @Test
    public void aModeRefusedWhileRecordingIsShownAsAFailure() throws Exception {
        RtSettingImageActivity screen = open(RtSettingImageActivity.class, () -> drone.received.contains("GetVideoStatus"));
        // A recording drone refuses the mode change, so it keeps resolution 1 and the label keeps
        // the old mode.
        drone.recording = true;
        ((Spinner) view(screen, R.id.mode_set_spinner)).setSelection(0);
        waitToast(R.string.rt_setting_command_fail);
        assertEquals(1, drone.video.resolution);
        assertEquals("1280 x 720 25fps 2000kbps", ((TextView) view(screen, R.id.record_mode)).getText().toString());
    }
}
