package com.dormenix.ui.setui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.dormenix.ui.wedget.OSDDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RtSettingDeviceActivityTest extends DroneScreenTest {

    private RtSettingDeviceActivity openDevice() throws Exception {
        // The firmware text arrives only after the GetDeviceParameter answer.
        RtSettingDeviceActivity screen = open(RtSettingDeviceActivity.class, () -> drone.received.contains("GetDeviceParameter"));
        waitFor(() -> "FW-2.0.1".equals(((TextView) view(screen, R.id.txt_fw_version)).getText().toString()));
        return screen;
    }

    @Test
    public void showsTheDeviceAndSetsPowerFrequencyOsdResetAndTime() throws Exception {
        // The value is set before opening, so the screen's first read shows 60.
        drone.settings.powerfrequency = 60;
        RtSettingDeviceActivity screen = openDevice();
        TextView frequency = view(screen, R.id.power_frequency);
        assertEquals("IQ-1.2", ((TextView) view(screen, R.id.txt_iq_version)).getText().toString());
        assertEquals("60", frequency.getText().toString());
        ((Spinner) view(screen, R.id.power_frquency_spinner)).setSelection(0);
        // Selection 0 sends 50. The label changes only after the drone has stored it.
        waitFor(() -> drone.settings.powerfrequency == 50);
        waitFor(() -> "50".equals(frequency.getText().toString()));

        view(screen, R.id.set_osd_layout).performClick();
        // The OSD dialog is a fragment and is added asynchronously.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("osdDialog") != null);
        OSDDialog osd = (OSDDialog) screen.getSupportFragmentManager().findFragmentByTag("osdDialog");
        Switch osdSwitch = (Switch) osd.getView().findViewById(R.id.osd_switch);
        assertTrue(osdSwitch.isChecked());
        assertEquals("X-DRONE", ((EditText) osd.getView().findViewById(R.id.et_osd)).getText().toString());
        // Turning the switch off is sent at once. The text goes only with the set button.
        osdSwitch.setChecked(false);
        waitFor(() -> drone.settings.osd == 0);
        ((EditText) osd.getView().findViewById(R.id.et_osd)).setText("MY DRONE");
        osd.getView().findViewById(R.id.btn_osd_set).performClick();
        waitToast(R.string.rt_send_file_finish);
        assertEquals("MY DRONE", drone.settings.osdtext);

        view(screen, R.id.layout_reset).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(R.string.reset_to_default_succcess);
        // A reset restores osd 1 and the default text.
        assertEquals(1, drone.settings.osd);
        assertEquals("X-DRONE", drone.settings.osdtext);

        view(screen, R.id.layout_syncTime).performClick();
        waitToast(R.string.rt_setting_command_success);
        // Only the year is checked, so the test does not depend on the minute it runs.
        assertTrue(drone.settings.time.startsWith("" + Calendar.getInstance().get(Calendar.YEAR)));

        view(screen, R.id.set_wifi_layout).performClick();
        assertEquals(RtSettingWifiActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradesTheFirmwareFromTheAppFolder() throws Exception {
        File fw = new File(Const.getFileFolder(), "firmware.bin");
        fw.getParentFile().mkdirs();
        // A seeded body makes the uploaded bytes comparable.
        byte[] body = new byte[100000];
        new java.util.Random(2).nextBytes(body);
        Files.write(fw.toPath(), body);
        RtSettingDeviceActivity screen = openDevice();
        view(screen, R.id.upgrade_layout).performClick();
        String success = screen.getString(R.string.upgrade_fw_success);
        // Success is reported in an alert's message, not a toast. The string concatenation
        // compares a CharSequence.
        waitFor(() -> success.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(screen.progressDialog.isShowing());
        assertArrayEquals(body, Files.readAllBytes(drone.settings.firmware.toPath()));
        assertTrue(drone.received.contains("upgradeFW"));

        // Without the file, the send itself fails.
        fw.delete();
        view(screen, R.id.upgrade_layout).performClick();
        waitToast(R.string.send_fw_fail);
    }

    @Test
    public void aFirmwareCutShortFailsTheUpgrade() throws Exception {
        File fw = new File(Const.getFileFolder(), "firmware.bin");
        fw.getParentFile().mkdirs();
        Files.write(fw.toPath(), new byte[1000]);
        // SendFWBin is answered with a port that writes the body to a scratch file, and its
        // completion callback is empty.
        drone.commands.put("SendFWBin", (c, a) -> c.reply("sendfwbin_res", 0x30, 0, "port", drone.receiveFile(new File(tmp.getRoot(), "x"), () -> {})));
        RtSettingDeviceActivity screen = openDevice();
        view(screen, R.id.upgrade_layout).performClick();
        waitToast(R.string.upgrade_fw_error);
    }
}
