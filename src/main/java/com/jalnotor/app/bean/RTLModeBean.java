/*
 * Sends the enter and leave commands for one mode, each as a 5-byte frame from a background
 * thread, and reports the outcome to an OnResult listener on the UI thread. getResult, given a
 * received frame, sets has_result and posts the reply's message id and code. If getResult has not
 * been called within about two seconds of sending, the worker posts the matching timeout code
 * instead. start and stop share the one has_result flag, so each call resets it.
 */
package com.jalnotor.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalnotor.app.utils.CMDSendUtil;

public class RTLModeBean extends BaseBean {

    private static final String TAG = "RTLModeBean";

    private static final byte header = (byte) 0xAA;
    /**
     * The entry and exit frames are both 5 bytes: header, message id, length, checksum, and a
     * single payload byte of 1.
     */
    private static final byte entry_data_len = (byte) 0x05;
    private static final byte entry_data_msgid = (byte) 0x16;
    private static final byte exit_data_len = (byte) 0x05;
    private static final byte exit_data_msgid = (byte) 0x17;

    public interface OnResult {
        void onRTLResult(Bundle msg);
    }

    private OnResult onResult = null;
    private volatile boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    private Activity activity = null;

    public static final int RTL_ENTRY_SUCCESS = 1;
    public static final int RTL_ENTRY_ERR = 0;
    public static final int RTL_ENTRY_TIMEOUT = 2;

    public static final int RTL_EXIT_SUCCESS = 1;
    public static final int RTL_EXIT_ERR = 0;
    public static final int RTL_EXIT_TIMEOUT = 2;


    private void notifyActivity(){
        Log.d(TAG, "run: notifyActivity");
        // Copied before posting, so the callback reports these values even if the fields change
        // before the UI thread runs.
        final int msg_id = result_msg_id, code = result_code;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: runOnUiThread");

                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", msg_id);
                    bundle.putInt("result_code", code);
                    onResult.onRTLResult(bundle);
                }
            }
        });
    }

    /**
     * Polls has_result every 200 ms, up to ten times; interrupts are printed and otherwise
     * ignored.
     */
    private void checkTimeoutResult(int msg_id,int timeout_code) {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (has_result) {
                break;
            }
        }

        if (!has_result) {
            result_msg_id = msg_id;
            result_code = timeout_code;
            notifyActivity();
        }
    }

    public void start() {
        has_result = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] arr = new byte[entry_data_len];
                arr[0] = header;
                arr[1] = entry_data_msgid;
                arr[2] = entry_data_len;
                arr[4] = 1;
                // Computed last, over all 5 bytes, with byte 3 still zero.
                arr[3] = (byte) getCheckSum(arr, arr.length);

                CMDSendUtil.send(arr, 5,200);

                // 22 is the decimal form of entry_data_msgid 0x16, so a timeout carries the same
                // id as the request; stop uses 23 for 0x17.
                checkTimeoutResult(22,RTL_ENTRY_TIMEOUT);
            }
        }).start();
    }


    public void stop(){
        has_result = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] arr = new byte[exit_data_len];
                arr[0] = header;
                arr[1] = exit_data_msgid;
                arr[2] = exit_data_len;
                arr[4] = 1;
                arr[3] = (byte) getCheckSum(arr, arr.length);

                CMDSendUtil.send(arr, 5,200);

                checkTimeoutResult(23,RTL_EXIT_TIMEOUT);
            }
        }).start();
    }



    /**
     * Reads the message id at index+1, the length at index+2 and the result code at index+4 of a
     * frame starting at index, and returns the length.
     */
    public int getResult(byte[] data, int index) {

        int data_len = byteArrayToInt(subBytes(data, index + 2, 1));

        has_result = true;
        result_msg_id = byteArrayToInt(subBytes(data, index + 1, 1));
        this.result_code = byteArrayToInt(subBytes(data, index + 4, 1));

        notifyActivity();

        return data_len;
    }

    public RTLModeBean(Context context) {
        activity = (Activity)context;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }
}
