/*
 * Shows a picker with four buttons that open the phone or SD card image and video browsers. The SD
 * card buttons and their labels are hidden when the caller passed "home" or when no device is
 * connected. Each start applies the saved language to the app's resources. The "activity" extra
 * set by the caller is read again in finish, which starts the matching screen so closing the
 * picker returns to where it was opened.
 */
package com.jalnotor.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalnotor.app.HomeActivity;
import com.jalnotor.app.R;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.ui.fileui.RtFilePhoneImageActivity;
import com.dormenix.ui.fileui.RtFilePhoneVideoActivity;
import com.dormenix.ui.fileui.RtFileSDImageActivity;
import com.dormenix.ui.fileui.RtFileSDVideoActivity;
import com.dormenix.ui.fileui.RtFileTypeActivity;

import java.util.Locale;

public class MediaTypeSelectActivity extends RtFileTypeActivity {

    ImageView btnRemoteVideo;
    ImageView btnRemotePic;
    ImageView btnPhotoVideo;
    ImageView btnPhotoPic;
    ImageView btn_exit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_type_select);

        btnRemoteVideo = (ImageView) findViewById(R.id.rt_btn_remoteVideo);
        btnRemotePic = (ImageView) findViewById(R.id.rt_btn_remotePic);
        btnPhotoVideo = (ImageView) findViewById(R.id.rt_btn_photoVideo);
        btnPhotoPic = (ImageView) findViewById(R.id.rt_btn_photoPic);
        btn_exit = (ImageView) findViewById(R.id.btn_exit);

        btnRemoteVideo.setOnClickListener(this);
        btnRemotePic.setOnClickListener(this);
        btnPhotoVideo.setOnClickListener(this);
        btnPhotoPic.setOnClickListener(this);
        btn_exit.setOnClickListener(this);

        // hide the SD card buttons when opened from the home screen
        String activity = getIntent().getStringExtra("activity");
        if ("home".equals(activity)) {
            btnRemoteVideo.setVisibility(View.GONE);
            btnRemotePic.setVisibility(View.GONE);
            findViewById(R.id.word_remoteVideo).setVisibility(View.GONE);
            findViewById(R.id.word_remotePic).setVisibility(View.GONE);
        }

        // check is connect device
        if (!RTDeviceCmd.checkConnectState()) {
            btnRemoteVideo.setVisibility(View.GONE);
            btnRemotePic.setVisibility(View.GONE);
            findViewById(R.id.word_remoteVideo).setVisibility(View.GONE);
            findViewById(R.id.word_remotePic).setVisibility(View.GONE);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // 设置程序语言
        String language = SharedPreferenceUtils.getDefaultLanguage(getApplicationContext());
        String isoLan;
        Locale locale1 = Locale.ENGLISH;
        Log.d("zsr", "language主界面: " + language);
        // Only "zh", "en" and "ja" are accepted. Any other stored value falls back to "zh" and is
        // written back, so the preference ends up holding one of the three codes.
        if (language.equals("zh")) {
            isoLan = "zh";
            locale1 = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        } else if (language.equals("en")) {
            isoLan = "en";
            locale1 = Locale.ENGLISH;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "en");
        } else if (language.equals("ja")) {
            isoLan = "ja";
            locale1 = Locale.JAPAN;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "ja");
        } else {
            isoLan = "zh";
            locale1 = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        }
        // Only the language changes; the current country and variant are kept. For example, "ja"
        // with an en_US configuration gives ja_US. That locale becomes both the JVM default and
        // the resources' configuration, so later resource lookups use it.
        Locale locale = new Locale(isoLan, getApplicationContext().getResources().getConfiguration().locale.getCountry(), getApplicationContext().getResources().getConfiguration().locale.getVariant());
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, dm);
    }

    @Override
    public void onClick(View view) {
        // Each button opens its browser with the application context. Hidden SD buttons cannot be
        // tapped, so the SD browsers only open when they are shown.
        switch (view.getId()) {
            case R.id.rt_btn_remoteVideo:
                startActivity(new Intent(getApplication(), RtFileSDVideoActivity.class));
                break;
            case R.id.rt_btn_remotePic:
                startActivity(new Intent(getApplication(), RtFileSDImageActivity.class));
                break;
            case R.id.rt_btn_photoVideo:
                startActivity(new Intent(getApplication(), RtFilePhoneVideoActivity.class));
                break;
            case R.id.rt_btn_photoPic:
                startActivity(new Intent(getApplication(), RtFilePhoneImageActivity.class));
                break;
            case R.id.btn_exit:
                finish();
                break;
        }
    }


    @Override
    public void finish() {
        // The picker is closed first, then the caller named in the extra is started. A missing or
        // unrecognised value only closes this screen.
        super.finish();
        // go back to the activity that opened this screen
        String activity = getIntent().getStringExtra("activity");
        if (activity != null) {
            if (activity.equals("control1"))
                startActivity(new Intent(MediaTypeSelectActivity.this, MainActivity_Control1.class));
            else if (activity.equals("control2"))
                startActivity(new Intent(MediaTypeSelectActivity.this, MainActivity_Control2.class));
            else if (activity.equals("gaodemap"))
                startActivity(new Intent(MediaTypeSelectActivity.this, MainActivity_Control_Map.class));
            else if (activity.equals("home"))
                startActivity(new Intent(MediaTypeSelectActivity.this, HomeActivity.class));
        }
    }

}
