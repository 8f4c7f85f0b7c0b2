package com.dormenix.ui.setui;

import android.widget.EditText;

import com.rt_ufo_together.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class RtSettingWifiActivityTest extends DroneScreenTest {

    @Test
    public void showsTheDroneWifiAndSetsANewOne() throws Exception {
        RtSettingWifiActivity screen = open(RtSettingWifiActivity.class, () -> drone.received.contains("GetDeviceParameter"));
        EditText channel = view(screen, R.id.et_channel), ssid = view(screen, R.id.et_ssid), pwd = view(screen, R.id.et_pwd);
        // The fields fill only when the GetDeviceParameter reply arrives.
        waitFor(() -> "X-DRONE-5G".equals(ssid.getText().toString()));
        assertEquals("36", channel.getText().toString());
        assertEquals("12345678", pwd.getText().toString());

        channel.setText("149");
        ssid.setText("MyDrone");
        pwd.setText("secret99");
        view(screen, R.id.btn_save).performClick();
        waitToast(R.string.rt_setting_command_success);
        assertEquals(149, drone.settings.wifichannel);
        assertEquals("MyDrone", drone.settings.ssid);
        assertEquals("secret99", drone.settings.pwd);

        // An empty channel is refused on the phone. The failure toast shows at once and no second
        // SetWiFiParameters reaches the drone.
        channel.setText("");
        view(screen, R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.rt_setting_command_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, drone.received.stream().filter("SetWiFiParameters"::equals).count());
    }
}
