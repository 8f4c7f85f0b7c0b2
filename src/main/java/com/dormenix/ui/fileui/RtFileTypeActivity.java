/*
 * Menu screen with four buttons, each opening one file list: videos or images stored on the remote
 * device, or videos or images on the phone. Every button shares the activity's single onClick,
 * which chooses the screen to start from the clicked view's id.
 */
package com.dormenix.ui.fileui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.rt_ufo_together.R;

/**
 * 文件列表的选项框
 * <ul>
 * <li>遥控端的视频列表 {@link com.dormenix.ui.fileui.RtFileSDVideoActivity RtFileSDVideoActivity}</li>
 * <li>遥控端的图片列表 {@link com.dormenix.ui.fileui.RtFileSDImageActivity RtFileSDImageActivity}</li>
 * <li>手机端的视频列表 {@link com.dormenix.ui.fileui.RtFilePhoneVideoActivity RtFilePhoneVideoActivity}</li>
 * <li>手机端的图片列表 {@link com.dormenix.ui.fileui.RtFilePhoneImageActivity RtFilePhoneImageActivity}</li>
 * </ul>
 * 
 */

public class RtFileTypeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The two Remote buttons open the device-side lists, and the two Photo buttons open the
     * phone-side lists.
     */
    Button btnRemoteVideo, btnRemotePic, btnPhotoVideo, btnPhotoPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_file_type);
        btnRemoteVideo = (Button) findViewById(R.id.rt_btn_remoteVideo);
        btnRemotePic = (Button) findViewById(R.id.rt_btn_remotePic);
        btnPhotoVideo = (Button) findViewById(R.id.rt_btn_photoVideo);
        btnPhotoPic = (Button) findViewById(R.id.rt_btn_photoPic);
        btnRemoteVideo.setOnClickListener(this);
        btnRemotePic.setOnClickListener(this);
        btnPhotoVideo.setOnClickListener(this);
        btnPhotoPic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; an id matching none of the four buttons does nothing.
        int i = v.getId();
        if (i == R.id.rt_btn_remoteVideo) {
            // Each Intent is built with the application context rather than the activity, so the
            // target activity is started from that context.
            startActivity(new Intent(getApplication(), RtFileSDVideoActivity.class));
        } else if (i == R.id.rt_btn_remotePic) {
            startActivity(new Intent(getApplication(), RtFileSDImageActivity.class));
        } else if (i == R.id.rt_btn_photoVideo) {
            startActivity(new Intent(getApplication(), RtFilePhoneVideoActivity.class));
        } else if (i == R.id.rt_btn_photoPic) {
            startActivity(new Intent(getApplication(), RtFilePhoneImageActivity.class));
        }
    }
}
