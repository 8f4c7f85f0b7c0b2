/*
 * Base for screens that talk to the device; all of them share one static RTDeviceCmdUtils.
 */
package com.dormenix.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.bravador.RTNativeCallBack;
import com.dormenix.other.RTDeviceCmdUtils;

public class RtBaseActivity extends AppCompatActivity {
    public static RTDeviceCmdUtils rtDeviceCmdUtils;

    /**
     * Posting to the main looper runs OnServiceConnected after the current message, such as
     * onCreate, has returned, and skips it if the activity is already finishing.
     */
    public void doBund() {
        if (rtDeviceCmdUtils == null) {
            rtDeviceCmdUtils = new RTDeviceCmdUtils();
        }
        RTNativeCallBack.getInstance(getApplicationContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    OnServiceConnected();
                }
            }
        });
    }

    public void unBund() {
    }

    public void OnServiceConnected() {
    }
}
