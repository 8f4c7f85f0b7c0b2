/*
 * Sends a one-byte reply code in a 5-byte frame with message id 0x18 from a background thread. It
 * also turns a received frame passed to getResult into an onSnapResult callback on the UI thread.
 * No timeout is polled here.
 */
package com.jalnotor.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalnotor.app.utils.CMDSendUtil;

public class SnapBean extends BaseBean {

    private static final String TAG = "SnapBean";

    public interface OnResult {
        void onSnapResult(Bundle msg);
    }

    private OnResult onResult = null;
    private boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    private Activity activity = null;

    private void notifyActivity() {
        Log.d(TAG, "run: notifyActivity");

        // The fields are read when the runnable runs, not when it is posted, so a later getResult
        // or sendReply can change what the listener sees.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: runOnUiThread");

                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", result_msg_id);
                    bundle.putInt("result_code", result_code);
                    onResult.onSnapResult(bundle);
                }
            }
        });
    }

    /**
     * The worker reads result_code rather than code, so the value sent is whatever the field holds
     * when the thread runs.
     */
    public void sendReply(int code) {
        this.result_code = code;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int len = 5;
                byte[] arr = new byte[len];
                arr[0] = (byte) 0xAA;
                arr[1] = (byte) 0x18;
                arr[2] = (byte) len;
                arr[4] = (byte) result_code;
                // The checksum is taken over all 5 bytes while byte 3 is still zero, after the
                // code is in byte 4.
                arr[3] = (byte) getCheckSum(arr, arr.length);


                CMDSendUtil.send(arr, 5, 200);
            }
        }).start();
    }

    /**
     * Returns the length byte at index+2; the message id comes from index+1 and the code from
     * index+4.
     */
    public int getResult(byte[] data, int index) {

        int data_len = byteArrayToInt(subBytes(data, index + 2, 1));

        has_result = true;
        result_msg_id = byteArrayToInt(subBytes(data, index + 1, 1));
        this.result_code = byteArrayToInt(subBytes(data, index + 4, 1));

        notifyActivity();

        return data_len;
    }

    public SnapBean(Context context) {
        activity = (Activity) context;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }
}
