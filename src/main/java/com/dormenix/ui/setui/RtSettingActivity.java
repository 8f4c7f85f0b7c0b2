/*
 * Shows the settings menu, where each of six buttons opens one settings sub-screen. All six
 * buttons share this activity as their click listener. onClick matches the clicked view's id
 * against the button ids and starts the matching activity with a plain explicit Intent that
 * carries no extras.
 */
package com.dormenix.ui.setui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rt_ufo_together.R;

public class RtSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These buttons are used only to attach the shared listener. What each one does is decided by
     * its view id in onClick, not by the field.
     */
    Button settingSdcard, settingRecord, settingImage, settingDevice, settingIcon, settingAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_setting);
        setTitle(R.string.rt_setting_title);
        settingSdcard = (Button)findViewById(R.id.setting_sdcard);
        settingRecord = (Button)findViewById(R.id.setting_record);
        settingImage = (Button)findViewById(R.id.setting_image);
        settingDevice = (Button)findViewById(R.id.setting_device);
        settingIcon = (Button)findViewById(R.id.setting_icon);
        settingAbout= (Button)findViewById(R.id.setting_about);

        settingSdcard.setOnClickListener(this);
        settingRecord.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        settingDevice.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        settingAbout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if/else chain. A click from a view whose id matches none of the
        // six starts nothing.
        int id = v.getId();
        if(id == R.id.setting_sdcard) {//SD卡
            startActivity(new Intent(this, RtSettingMemoryActivity.class));
        } else if(id == R.id.setting_record) {//录制
            startActivity(new Intent(this, RtSettingRecordActivity.class));
        } else if(id == R.id.setting_image) {//图像
            startActivity(new Intent(this, RtSettingImageActivity.class));
        } else if(id == R.id.setting_device) {//设备
            startActivity(new Intent(this, RtSettingDeviceActivity.class));
        } else if(id == R.id.setting_icon) {//应用
            startActivity(new Intent(this, RtSettingAppActivity.class));
        } else if(id == R.id.setting_about) {//关于
            startActivity(new Intent(this, RtSettingAboutActivity.class));
        }
    }
}
