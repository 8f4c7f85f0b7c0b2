/*
 * Queues up to 18 latitude/longitude points and uploads them as numbered packets, and sends start
 * and stop commands, each from a background thread. After sending, the worker polls has_result for
 * about two seconds. getResult, given a received frame, sets that flag, records the reply's
 * message id and result code, and posts them to the OnResult listener on the UI thread. If the
 * flag is still false when polling ends, the worker posts GUIDED_MODE_TIMEOUT instead. Every
 * command resets the single has_result flag, so only one pending reply is tracked at a time.
 */
package com.jalnotor.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalnotor.app.utils.CMDSendUtil;

import java.util.ArrayList;
import java.util.List;

public class GuidedModeBean extends BaseBean {

    private static final String TAG = "GuidedModeBean";

    private static final int max_gps_point = 18;

    /**
     * Degrees are multiplied by 10^7 and truncated to int, so 114.0579 becomes 1140579000; values
     * up to 180 degrees stay below Integer.MAX_VALUE.
     */
    private static final long precision = 10000000;

    public interface OnResult {
        void onGuidedResult(Bundle msg);
    }

    private OnResult onResult = null;
    /**
     * Written by getResult on the receiving thread and read by the polling worker thread.
     */
    private volatile boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    private Activity activity = null;

    public static final int GUIDED_MODE_ERR = 0;
    public static final int GUIDED_MODE_SUCCESS = 1;
    public static final int GUIDED_MODE_TIMEOUT = 2;

    /**
     * Only the first pointBean_arr_index slots are valid; clearPoint leaves older references in
     * place.
     */
    PointBean [] pointBeanArr = new PointBean[max_gps_point];
    private int pointBean_arr_index = 0;

    private static final int max_packet_point_size = 3;

    private void notifyActivity(){
        Log.d(TAG, "run: notifyActivity");
        // Copies the fields before posting, so the callback reports the values present now even if
        // getResult overwrites them before the UI thread runs.
        final int msg_id = result_msg_id, code = result_code;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: runOnUiThread");

                if (onResult != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", msg_id);
                    bundle.putInt("result_code", code);
                    onResult.onGuidedResult(bundle);
                }
            }
        });
    }

    /**
     * Sleeps 200 ms up to ten times and leaves early once has_result is set; an interrupt is only
     * printed and the loop continues. If has_result is still false after the last wait, it reports
     * timeout_code under msg_id.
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
     * Returns the new count, 1 to 18, or -1 without storing anything when the array is full.
     */
    public int addPoint(PointBean pointBean){
        if (pointBean_arr_index >= max_gps_point)
            return -1;

        pointBeanArr[pointBean_arr_index] = pointBean;
        pointBean_arr_index ++;

        return pointBean_arr_index;
    }
    public void clearPoint(){
        pointBean_arr_index = 0;
    }

    public int getPointCnt(){
        return pointBean_arr_index;
    }


    /**
     * The worker reads pointBean_arr_index once when it starts, so points added after that are not
     * sent.
     */
    public void sendGPSData(){
        has_result = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                    int packet_cnt = 0;
                    int msg_cnt = 16;
                    int point_cnt = 0;
                    int point_arr_index  = 0;
                    point_cnt = pointBean_arr_index;

                    // Rounds up: 7 points give 2 full packets plus one more, so packet_total is 3.
                    // With no points, packet_total is 0, an empty list is sent, and the call ends
                    // in a timeout unless a reply arrives.
                    int packet_total = point_cnt / max_packet_point_size;
                    if (point_cnt % max_packet_point_size != 0)
                        packet_total += 1;

                    byte[]  arr = null;
                    List<byte[]> list = new ArrayList<>(packet_total);
                    // point_cnt counts the points still to pack and drops by 3 per packet. For 7
                    // points the packets are 29 bytes with points 0-2 (message id 16), 28 bytes
                    // with points 3-5 (id 17), and 12 bytes with point 6 (id 18).
                    while (packet_cnt < packet_total){

                        int packet_index = 0;

                        // Only the first packet carries the packet count, in byte 4, which makes
                        // its header 5 bytes instead of 4.
                        if (packet_cnt == 0){
                            byte total_len = 29;

                            // A short final set shrinks the frame: 2 points alone give 4 + 1 + 16
                            // = 21 bytes.
                            if (point_cnt < max_packet_point_size){
                                total_len = (byte)(4 + 1 + point_cnt * 8);
                            }
                            arr = new byte[total_len];
                            arr[packet_index++] = (byte) 0xaa;
                            arr[packet_index++] = (byte)msg_cnt;

                            msg_cnt ++;

                            arr[packet_index++] = total_len;


                            arr[packet_index++] = 0;    //校验和，稍后填充
                            arr[packet_index++] = (byte)packet_total;    //包总数
                        }else {
                            byte total_len = 28;

                            if (point_cnt < max_packet_point_size){
                                total_len = (byte)(4 + point_cnt * 8);
                            }

                            arr = new byte[total_len];
                            arr[packet_index++] = (byte) 0xaa;
                            arr[packet_index++] = (byte)msg_cnt;

                            msg_cnt ++;

                            arr[packet_index++] = total_len;


                            arr[packet_index++] = 0;    //校验和，稍后填充
                        }

                        for (int i = 0; i < max_packet_point_size && i < point_cnt; i++) {
                            byte[] longgitude_bytes = intToByteArray((int) (pointBeanArr[point_arr_index].getLng() * precision));
                            arr[packet_index++] = longgitude_bytes[0];
                            arr[packet_index++] = longgitude_bytes[1];
                            arr[packet_index++] = longgitude_bytes[2];
                            arr[packet_index++] = longgitude_bytes[3];

                            byte[] latitude_bytes = intToByteArray((int) (pointBeanArr[point_arr_index].getLat() * precision));
                            arr[packet_index++] = latitude_bytes[0];
                            arr[packet_index++] = latitude_bytes[1];
                            arr[packet_index++] = latitude_bytes[2];
                            arr[packet_index++] = latitude_bytes[3];

                            point_arr_index ++;
                        }
                        point_cnt -= max_packet_point_size;
                        // The length byte also sets the checksum span; frames are at most 29
                        // bytes, so it is never negative.
                        arr[3] = (byte) getCheckSum(arr, arr[2]);

                        printfArray(arr,arr[2]);
                        list.add(arr);
                        packet_cnt++;
                    }
                // The whole list is sent before polling starts. A timeout is reported under
                // message id 16, the first packet's id, whatever the number of packets.
                CMDSendUtil.send(list,1,200);

                checkTimeoutResult(16,GUIDED_MODE_TIMEOUT);
            }
        }).start();
    }
    public void start() {
        has_result = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] arr = new byte[]{(byte) 0xaa, 8, 5, 0, 1};
                arr[3] = (byte) getCheckSum(arr, arr.length);
                CMDSendUtil.send(arr, arr.length,200);

                checkTimeoutResult(8,GUIDED_MODE_TIMEOUT);

            }
        }).start();
    }


    public void stop() {
        has_result = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] arr = new byte[]{(byte) 0xaa, 9, 5, 0, 1};
                arr[3] = (byte) getCheckSum(arr, arr.length);

                CMDSendUtil.send(arr,arr.length,200);

                checkTimeoutResult(9,GUIDED_MODE_TIMEOUT);
            }
        }).start();
    }

    /**
     * Unlike stop, this sends on the caller's thread and neither resets has_result nor waits for a
     * reply.
     */
    public void stop_now() {
        byte[] arr = new byte[]{(byte) 0xaa, 9, 5, 0, 1};
        arr[3] = (byte) getCheckSum(arr, arr.length);

        CMDSendUtil.send(arr,arr.length,100);
    }

    /**
     * Expects a frame starting at index, with the message id at index+1, the length at index+2 and
     * the result code at index+4. It sets has_result before notifying, so the polling worker stops
     * without reporting a timeout, and returns the length byte.
     */
    public int getResult(byte[] data, int index) {

        int data_len = byteArrayToInt(subBytes(data, index + 2, 1));

        has_result = true;
        result_msg_id = byteArrayToInt(subBytes(data, index + 1, 1));
        this.result_code = byteArrayToInt(subBytes(data, index + 4, 1));

        notifyActivity();

        return data_len;
    }

    /**
     * The cast throws ClassCastException unless context is an Activity, which notifyActivity needs
     * for runOnUiThread.
     */
    public GuidedModeBean(Context context) {
        activity = (Activity)context;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }
}
