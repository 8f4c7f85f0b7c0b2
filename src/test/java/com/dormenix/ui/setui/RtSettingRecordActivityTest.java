package com.dormenix.ui.setui;

import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.rt_ufo_together.R;

import org.junit.Test;

import static org.junit.Assert.*;

public class RtSettingRecordActivityTest extends DroneScreenTest {

    @Test
    public void showsTheRecordSettingsAndSetsEachValue() throws Exception {
        // This capability mask leaves three record modes in the spinner.
        drone.settings.capability = 0b11010;
        RtSettingRecordActivity screen = open(RtSettingRecordActivity.class, () -> drone.received.contains("GetRecordStatus"));
        Spinner modes = view(screen, R.id.record_mode_spinner), length = view(screen, R.id.loop_length_spinner);
        TextView mode = view(screen, R.id.record_mode);
        waitFor(() -> modes.getCount() == 3);
        assertEquals("1920 x 1080 30fps 8000kbps", mode.getText().toString());
        assertEquals(2, modes.getSelectedItemPosition());
        assertEquals("3", length.getSelectedItem());
        assertTrue(((Switch) view(screen, R.id.loop_switch)).isChecked());
        assertFalse(((Switch) view(screen, R.id.record_switch)).isChecked());

        ((Switch) view(screen, R.id.loop_switch)).setChecked(false);
        waitToast(R.string.rt_setting_command_success);
        assertEquals(0, drone.settings.loop);
        // Loop length position 3 is stored by the drone as 10.
        length.setSelection(3);
        waitFor(() -> drone.settings.length == 10);
        // Position 0 is 1280 x 720 25fps, which the drone stores as resolution 1 at 25 fps.
        modes.setSelection(0);
        waitFor(() -> mode.getText().toString().equals("1280 x 720 25fps 4000kbps"));
        assertEquals(1, drone.settings.resolution);
        assertEquals(25, drone.settings.fps);
    }

    @Test
    public void aSettingTheDroneDoesNotAnswerEndsInTheTimeout() throws Exception {
        RtSettingRecordActivity screen = open(RtSettingRecordActivity.class, () -> drone.received.contains("GetRecordStatus"));
        // Unchecking a switch that is not yet checked fires no listener, so the test first waits
        // for the status reply.
        waitFor(() -> ((Switch) view(screen, R.id.loop_switch)).isChecked());
        // Without this command the drone stays silent and the screen times out.
        drone.commands.remove("SetLoopRecordStatus");
        ((Switch) view(screen, R.id.loop_switch)).setChecked(false);
        assertClosedByTimeout();
    }

    @Test
    public void aModeRefusedWhileRecordingIsShownAsAFailure() throws Exception {
        // Set before opening so the record switch comes up checked and the mode change is refused.
        drone.recording = true;
        RtSettingRecordActivity screen = open(RtSettingRecordActivity.class, () -> drone.received.contains("GetRecordStatus"));
        waitFor(() -> ((Switch) view(screen, R.id.record_switch)).isChecked());
        ((Spinner) view(screen, R.id.record_mode_spinner)).setSelection(0);
        waitToast(R.string.rt_setting_command_fail);
        assertEquals(2, drone.settings.resolution);
        assertEquals("1920 x 1080 30fps 8000kbps", ((TextView) view(screen, R.id.record_mode)).getText().toString());
    }
}
