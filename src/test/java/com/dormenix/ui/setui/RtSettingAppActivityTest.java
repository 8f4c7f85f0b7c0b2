package com.dormenix.ui.setui;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.dormenix.other.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import drone.DroneUav;

import static org.junit.Assert.*;

public class RtSettingAppActivityTest extends DroneScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savesEachPreferenceAndShowsItAgain() throws Exception {
        // A different IP is stored first, so the test shows that saving replaces it.
        SharedPreferenceUtils.setIP(app, "192.168.234.1");
        // The screen needs no drone answer before it can be used.
        RtSettingAppActivity screen = open(RtSettingAppActivity.class, () -> true);
        // 30 is the stored default record length.
        assertEquals("30", ((TextView) view(screen, R.id.record_length)).getText().toString());
        ((Spinner) view(screen, R.id.record_length_spinner)).setSelection(2);
        ((Spinner) view(screen, R.id.countinus_pic_count_spinner)).setSelection(3);
        ((Switch) view(screen, R.id.iv_dropswitch)).setChecked(false);
        ((Switch) view(screen, R.id.iv_audiowitch)).setChecked(true);
        ((Switch) view(screen, R.id.iv_autoFixSwitch)).setChecked(false);
        ((Switch) view(screen, R.id.iv_rvsSwitch)).setChecked(true);
        view(screen, R.id.rb_udp).performClick();
        ((EditText) view(screen, R.id.et_cacheFrameNum)).setText("8");
        // Save stores the cache frame count. The IP is stored separately, when the checkbox is
        // clicked.
        view(screen, R.id.btn_save).performClick();
        ((EditText) view(screen, R.id.et_ip)).setText("127.0.0.1");
        view(screen, R.id.checkbox).performClick();
        // Spinner selections are delivered through the looper, so the test waits for the stored
        // values.
        waitFor(() -> SharedPreferenceUtils.getRecordLength(app) == 5 && SharedPreferenceUtils.getTakePicCount(app) == 4);

        assertFalse(SharedPreferenceUtils.getDropflagStatus(app));
        assertTrue(SharedPreferenceUtils.getEnableAudio(app));
        assertFalse(SharedPreferenceUtils.getAutoFixCache(app));
        assertEquals(SharedPreferenceUtils.UDP, SharedPreferenceUtils.getSocketModel(app));
        assertEquals(8, SharedPreferenceUtils.getCacheFrame(app));
        assertEquals("127.0.0.1", Const.sonix_ip);
        // Confirming the IP points both the command address and the RVS address at it.
        assertEquals("127.0.0.1", Const.rvs_ip);

        // Reopening shows what was stored, not what the views last held.
        RtSettingAppActivity again = open(RtSettingAppActivity.class, () -> true);
        assertEquals("5", ((TextView) view(again, R.id.record_length)).getText().toString());
        assertEquals("4", ((TextView) view(again, R.id.contiuns_pic_count)).getText().toString());
        assertTrue(((Switch) view(again, R.id.iv_rvsSwitch)).isChecked());
        assertEquals(again.getString(R.string.close), ((TextView) view(again, R.id.tv_autoFix_set)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) view(again, R.id.et_ip)).getText().toString());
        assertEquals("8", ((EditText) view(again, R.id.et_cacheFrameNum)).getText().toString());
    }

    @Test
    public void clearsTheThumbnailsAndSwitchesTheRvsLine() throws Exception {
        File thumb = new File(Const.PHONE_PIC_THUMBNAIL_PATH, "a.jpg");
        thumb.getParentFile().mkdirs();
        assertTrue(thumb.createNewFile());
        // rvs_port is aimed at the UAV side of the test drone so the packet reaches it.
        Const.rvs_port = DroneUav.UAV_PORT;
        RtSettingAppActivity screen = open(RtSettingAppActivity.class, () -> true);
        view(screen, R.id.tv_cacle).performClick();
        // Clearing removes the thumbnail folder itself, not only its files.
        assertFalse(thumb.getParentFile().exists());

        view(screen, R.id.rvs_uart).performClick();
        // The switch is confirmed by the exact two-byte packet the UAV side receives.
        waitFor(() -> drone.uav.packets.stream().anyMatch(p -> Arrays.equals(p, new byte[]{(byte) 0xA5, 1})));
    }
}
