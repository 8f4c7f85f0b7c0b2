package com.dormenix.ui.setui;

import android.widget.TextView;

import com.rt_ufo_together.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RtSettingActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        RtSettingActivity hub = Robolectric.buildActivity(RtSettingActivity.class).setup().get();
        // The buttons and screens pair up by index, and each click consumes one started intent.
        int[] buttons = {R.id.setting_sdcard, R.id.setting_record, R.id.setting_image, R.id.setting_device, R.id.setting_icon, R.id.setting_about};
        Class<?>[] screens = {RtSettingMemoryActivity.class, RtSettingRecordActivity.class, RtSettingImageActivity.class,
                RtSettingDeviceActivity.class, RtSettingAppActivity.class, RtSettingAboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheAppVersion() {
        RtSettingAboutActivity about = Robolectric.buildActivity(RtSettingAboutActivity.class).setup().get();
        // This is the version name of the test build.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
    }
}
