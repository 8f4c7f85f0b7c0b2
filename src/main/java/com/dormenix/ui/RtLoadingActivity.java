/*
 * Shows the loading layout and closes itself after three seconds, using a Handler on the main
 * thread; it starts nothing, so the activity beneath it in the task shows again.
 */
package com.dormenix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.rt_ufo_together.R;

public class RtLoadingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_loading);
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },3000);
    }
}
