/*
 * Holds fence altitude, fence distance and circle radius, and sends either the fence pair (message
 * id 2, 8 bytes) or the radius (id 3, 6 bytes) from a background thread. After sending, the worker
 * polls has_result for about two seconds. getResult, given a received frame, sets the flag and
 * posts the reply's message id and code to onSetParamResult on the UI thread; otherwise the
 * matching timeout code is posted. Set the values before calling a send method, since the worker
 * reads them when it runs.
 */
package com.jalnotor.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalnotor.app.utils.CMDSendUtil;

public class SetParamBean extends BaseBean{

    private static final String TAG = "SetParamBean";

    private static final byte header = (byte) 0xAA;
    private static final byte set_fence_data_len = (byte) 0x08;
    private static final byte set_fence_msgid = (byte) 0x02;
    private static final byte set_circle_radius_data_len = (byte) 0x06;
    private static final byte set_circle_radius_msgid = (byte) 0x03;

    // 默认值0
    private static int fence_altitude = 0;
    // 默认值0
    private static int fence_distance = 0;
    // 默认值0
    private static int circle_radius = 0;

    public interface OnResult {
        void onSetParamResult(Bundle msg);
    }

    private OnResult onResult = null;
    private volatile boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    private Activity activity = null;

    public static final int SET_FENCE_SUCCESS = 1;
    public static final int SET_FENCE_ERR = 0;
    public static final int SET_FENCE_TIMEOUT = 2;

    public static final int SET_CIRCLE_RADIUS_SUCCESS = 1;
    public static final int SET_CIRCLE_RADIUS_ERR = 0;
    public static final int SET_CIRCLE_RADIUS_TIMEOUT = 2;


    private void notifyActivity(){
        // The snapshot is taken before posting, so the callback reports these values even if a
        // later reply changes the fields first.
        final int msg_id = result_msg_id, code = result_code;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: runOnUiThread");

                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", msg_id);
                    bundle.putInt("result_code", code);
                    onResult.onSetParamResult(bundle);
                }
            }
        });
    }

    /**
     * Polls every 200 ms, up to ten times; an interrupt is printed and polling continues.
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

    /**
     * The three values are static, so they are shared by every SetParamBean and kept for the life
     * of the process.
     */
    public void setFenceAltitude(int altitude){
        fence_altitude = altitude;
    }

    public int getFenceAltitude(){
        return fence_altitude;
    }

    public void setFenceDistance(int distance){
        fence_distance = distance;
    }

    public int getFenceDistance(){
        return fence_distance;
    }

    public void setCircleRadius(int distance){
        circle_radius = distance;
    }

    public int getCircleRadius(){
        return circle_radius;
    }

    public void sendFenceData() {
        has_result = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] arr = new byte[set_fence_data_len];
                arr[0] = header;
                arr[1] = set_fence_msgid;
                arr[2] = set_fence_data_len;

                // Only the first two bytes from intToByteArray are sent for each value, so
                // altitude and distance must fit in what those two bytes carry.
                byte[] altitude_bytes = intToByteArray(fence_altitude);
                arr[4] = altitude_bytes[0];
                arr[5] = altitude_bytes[1];

                byte[] distance_bytes = intToByteArray(fence_distance);
                arr[6] = distance_bytes[0];
                arr[7] = distance_bytes[1];

                // Computed last, over all 8 bytes, with byte 3 still zero.
                arr[3] = (byte) getCheckSum(arr, arr.length);

                CMDSendUtil.send(arr, 2,200);

                // 2 equals set_fence_msgid, so a timeout is reported under the request's own id.
                checkTimeoutResult(2, SET_FENCE_TIMEOUT);
            }
        }).start();
    }

    public void sendCircleRadiusData() {
        has_result = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] arr = new byte[set_circle_radius_data_len];
                arr[0] = header;
                arr[1] = set_circle_radius_msgid;
                arr[2] = set_circle_radius_data_len;

                // Uses the same two-byte encoding as the fence values, placed in bytes 4 and 5.
                byte[] radius_bytes = intToByteArray(circle_radius);
                arr[4] = radius_bytes[0];
                arr[5] = radius_bytes[1];

                arr[3] = (byte) getCheckSum(arr, arr.length);
                CMDSendUtil.send(arr, 5,200);

                // 3 equals set_circle_radius_msgid, so a timeout carries the request's id.
                checkTimeoutResult(3,SET_CIRCLE_RADIUS_TIMEOUT);
            }
        }).start();
    }

    /**
     * Reads the message id at index+1, the length at index+2 and the result code at index+4 of a
     * frame that starts at index. Setting has_result first stops the pending poll from reporting a
     * timeout.
     */
    public int getResult(byte[] data, int index) {

        int data_len = byteArrayToInt(subBytes(data, index + 2, 1));

        has_result = true;
        result_msg_id = byteArrayToInt(subBytes(data, index + 1, 1));
        this.result_code = byteArrayToInt(subBytes(data, index + 4, 1));

        notifyActivity();

        return data_len;
    }

    public SetParamBean(Context context) {
        activity = (Activity)context;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }
}
