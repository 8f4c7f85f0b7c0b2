/*
 * Holds the state of one Wi-Fi switch exchange with the device. It sends a five-byte reply on a
 * background thread, and it parses incoming result packets. It posts each parsed result to the
 * owning Activity's UI thread. The Activity receives it through OnResult as a Bundle with the keys
 * "msg_id" and "result_code". The result_code field is shared by both paths, so the latest
 * sendReply or getResult value wins.
 */
package com.jalnotor.app.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalnotor.app.utils.CMDSendUtil;

public class WIFISwitchBean extends BaseBean
{

    private static final String TAG = "SnapBean";
    private OnResult onResult = null;
    private Activity activity;
    private boolean has_result = false;
    private int result_msg_id = 0;
    private int result_code = 0;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The activity is
     * needed later for runOnUiThread.
     */
    public WIFISwitchBean(Context context)
    {
        activity = (Activity) context;
    }

    private void notifyActivity()
    {
        Log.d(TAG, "run: notifyActivity");
        // The fields are read when the Runnable runs, not when it is posted. If no listener is
        // registered, the result is dropped.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "run: runOnUiThread");
                if (onResult != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_id", result_msg_id);
                    bundle.putInt("result_code", result_code);
                    onResult.onWifiSwitchResult(bundle);
                }
            }
        });
    }

    /**
     * Stores the result first, because the worker thread reads result_code only when it runs. Only
     * the low 8 bits reach the packet.
     */
    public void sendReply(int result)
    {
        result_code = result;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                byte[] data = new byte[5];
                data[0] = (byte) 0xAA;
                data[1] = (byte) 0x1a;
                data[2] = (byte) data.length;
                data[4] = (byte) result_code;
                // The checksum is computed last, so the bytes passed to getCheckSum already hold
                // the length and the result code.
                data[3] = (byte) getCheckSum(data, data.length);
                CMDSendUtil.send(data, 5, 200);
            }
        }).start();
    }

    /**
     * Reads single bytes at offest+1 (message id), offest+2 (returned as msg_len) and offest+4
     * (result code), then notifies the listener. The caller must ensure data holds at least
     * offest+5 bytes.
     */
    public int getResult(byte[] data, int offest)
    {
        byte[] sub_data = null;//保存子包的内容

        sub_data = subBytes(data, offest + 2, 1);
        int msg_len = byteArrayToInt(sub_data);

        has_result = true;

        sub_data = subBytes(data, offest + 1, 1);
        result_msg_id = byteArrayToInt(sub_data);

        sub_data = subBytes(data, offest + 4, 1);
        result_code = byteArrayToInt(sub_data);

        notifyActivity();

        return msg_len;
    }

    /**
     * WIFI切换结果回调
     *
     */

    public interface OnResult
    {
        void onWifiSwitchResult(Bundle bundle);
    }

    public void setOnResult(OnResult onResult)
    {
        this.onResult = onResult;
    }
}
