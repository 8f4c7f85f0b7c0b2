/*
 * Receives callbacks on one shared instance and fans them out in two ways. Text and notification
 * callbacks become Android Bundles posted on the default EventBus, each keyed by SOCKET_MSG_TYPE
 * or JNI_MSG_TYPE with a constant naming the event. Video, decoded video and audio callbacks go
 * straight to the listener in the matching static field, and they are dropped when that field is
 * null. Snapshot pixels are flipped and written as JPEG on a background thread. getInstance has to
 * run first, because only the constructor passes the object to RTDeviceCmd.SetCallBack.
 */
package com.bravador;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.dormenix.other.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RTNativeCallBack {
    /**
     * This is the Context from the first getInstance call, kept so the snapshot path can pass it
     * to SystemUtils.mediaFrush.
     */
    private Context context;
    /**
     * Holds the one instance from the first getInstance call until destoryCallBack clears it.
     */
    public static RTNativeCallBack rtNativeCallBack;
    /**
     * Only one listener per stream kind exists in the whole process; assigning a new one replaces
     * the old, and null turns the matching callback into a no-op.
     */
    public static OnAudioStream onAudioStream;
    public static VideoSteamCallBack videoSteamCallBack;
    public static VideoDecodeSteamCallBack videoDecodeSteamCallBack;

    /**
     * Creates the instance lazily without locking. Once the instance exists, the context argument
     * is ignored, so a second call from another Activity still gets the object holding the first
     * Context.
     */
    public static RTNativeCallBack getInstance(Context context) {
        if (rtNativeCallBack == null) {
            rtNativeCallBack = new RTNativeCallBack(context);
        }
        return rtNativeCallBack;
    }

    /**
     * Only the static reference is dropped and SetCallBack is not called here; the next
     * getInstance builds a fresh instance, and its constructor registers again.
     */
    public static void destoryCallBack() {
        rtNativeCallBack = null;
    }

    private RTNativeCallBack(Context context) {
        this.context = context;
        // Registration through SetCallBack and debug level 1 both happen on every construction,
        // including constructions after destoryCallBack.
        RTDeviceCmd.SetCallBack(this);
        RTDeviceCmd.setDebug(1);
    }

    //Socket连接消息
    public static final String SOCKET_TYPE_UPLOAD_FAILE = "socket_upload_faile";
    public static final String SOCKET_TYPE_UPLOAD_SUCC = "socket_upload_succ";
    public static final String SOCKET_TYPE_CONET_SUCC = "socket_connect_success";
    public static final String SOCKET_TYPE_CONET_FAILE = "socket_connect_faile";
    public static final String SOCKET_TYPE_SEND_SUCC = "socket_send_success";
    public static final String SOCKET_TYPE_SEND_FAILE = "socket_send_faile";
    public static final String SOCKET_TYPE_DISCON = "socket_discon";
    public static final String SOCKET_TYPE_LINE_CHANGE = "socket_line_chagne";
    public static final String SOCKET_TYPE_DOWN_FILE_SUCCESS = "socket_download_file_success";
    public static final String SOCKET_TYPE_DOWN_FILE_FAILE = "socket_download_file_faile";
    public static final String SOCKET_TYPE_DOWN_FILE_PERCENT = "socket_download_file_percent";
    /**
     * SOCKET_MSG_TYPE is a Bundle key whose value is one of the SOCKET_TYPE_* strings.
     * SOCKET_TYPE_RECEIVE also serves as the key for the received text, and
     * SOCKET_TYPE_RECEIVE_BYTE is the key for the raw bytes.
     */
    public static final String SOCKET_MSG_TYPE = "socket_msg_type";
    public static final String SOCKET_TYPE_RECEIVE = "socket_msg_receive";
    public static final String SOCKET_TYPE_RECEIVE_BYTE = "socket_msg_receive_byte";

    //NDK回调消息
    public static final String JNI_MSG_TYPE = "jni_msg_type";
    public static final String MSG_TYPE_SDCARD_STATE = "sdcard_state";
    public static final String MSG_TYPE_RETRY = "jni_msg_type_retry";
    public static final String MSG_TYPE_REC_RUNNING = "rec_running";
    public static final String MSG_TYPE_SDCARD_CAPCITY = "jni_msg_type_capcity";
    public static final String MSG_TYPE_SD_FORMAT = "jni_msg_type_sd_format";
    public static final String MSG_TYPE_RESOLUTION = "start_resolution";
    public static final String MSG_TYPE_START_SHOWLIVE = "start_showlive";
    public static final String MSG_TYPE_RTSP_OPEN_FAILE = "rtsp_open_faile";
    public static final String MSG_TYPE_RVS = "jni_msg_type_rvs";
    public static final String MSG_TYPE_UPDATE = "jni_msg_type_update";
    public static final String MSG_TYPE_SNAP = "jni_msg_type_snap";
    public static final String MSG_TYPE_RTSP_DISCONNECT = "rtsp_disconnect";

    /**
     * CallBack_Notify switches on these codes. RESET_SURFACE (6), RETURN_EXTRA (7) and
     * SNAPSHOT_FINISH (9) have no case there, so those codes post an empty Bundle.
     */
    public static final int JNI_NOTIFY_RETRY = 1;
    public static final int JNI_NOTIFY_RESOLUTION = 2;
    public static final int JNI_NOTIFY_SD_CAPACITY = 4;
    public static final int JNI_NOTIFY_SD_FORMAT = 5;
    public static final int JNI_NOTIFY_START_SHOWLIVE = 10;
    public static final int JNI_NOTIFY_RTSP_OPEN_FAILE = 11;
    public static final int JNI_NOTIFY_SOCKET_CONN_SUCC = 12;
    public static final int JNI_NOTIFY_SOCKET_CONN_FAILE = 13;
    public static final int JNI_NOTIFY_SOCKET_SEND_DATA_SUCC = 14;
    public static final int JNI_NOTIFY_SOCKET_SEND_DATA_FAILE = 15;
    public static final int JNI_NOTIFY_DISCONNECT = 16;
    public static final int JNI_NOTIFY_Total_Pts = 17;
    public static final int JNI_NOTIFY_Seek_Status = 18;
    public static final int JNI_NOTIFY_Play_End = 19;
    public static final int JNI_NOTIFY_UPDATE = 20;
    public static final int JNI_NOTIFY_SNAP = 21;
    public static final int JNI_NOTIFY_Open_Audio_Faile = 22;
    public static final int JNI_NOTIFY_REC_RUNNING = 3;
    public static final int JNI_NOTIFY_SD_STATUS = 0;
    public static final int JNI_NOTIFY_SNAPSHOT_FINISH = 9;
    public static final int JNI_NOTIFY_RESET_SURFACE = 6;
    public static final int JNI_NOTIFY_RETURN_EXTRA = 7;


    @SuppressLint("LongLogTag")
    public void CallBack_deviceCommandMsg(byte[] data) {
        String recvMsg = new String(data);
        try {
            Log.e("Receive Socket from Device=", new String(data, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Bundle mBundle = new Bundle();
        mBundle.putString(RTNativeCallBack.SOCKET_MSG_TYPE, RTNativeCallBack.SOCKET_TYPE_RECEIVE);
        // The parse only tests whether the text is JSON, and the parsed object is thrown away.
        // Both branches store the text, but only non-JSON input also carries the raw bytes, so
        // subscribers can tell the two apart by checking for SOCKET_TYPE_RECEIVE_BYTE.
        try {
            new JSONObject(recvMsg);
            mBundle.putString(RTNativeCallBack.SOCKET_TYPE_RECEIVE, recvMsg);
        } catch (JSONException e) {
            e.printStackTrace();
            mBundle.putString(RTNativeCallBack.SOCKET_TYPE_RECEIVE, recvMsg);
            mBundle.putByteArray(RTNativeCallBack.SOCKET_TYPE_RECEIVE_BYTE, data);
        }
        // The Bundle is posted from whatever thread runs the callback, and subscribers receive it
        // as a Bundle-typed event.
        EventBus.getDefault().post(mBundle);
    }

    //视频流回调
    public void CallBack_VideoData(Object data, int timeStamp, int length) {
        Log.d("test", "-----CallBack_VideoData-----");
        if (videoSteamCallBack != null) {
            // The listener gets the buffer as received, without a copy, together with the caller's
            // timestamp and length.
            ByteBuffer buffer = (ByteBuffer) data;
            videoSteamCallBack.onVideoData(buffer, timeStamp, length);
        }
    }

    //视频解码回调
    public void CallBack_VideoDecodeData(Object data, int length) {
        // Here the cast runs before the listener check, so an object that is not a ByteBuffer
        // throws even when no listener is set.
        ByteBuffer buffer = (ByteBuffer) data;
        if (videoDecodeSteamCallBack != null) {
            videoDecodeSteamCallBack.onVideoDecodeData(buffer, length);
        }

    }

    //音频流回调
    public void CallBack_AudioData(byte[] data, int timeStamp, int length) {
        // The array, timestamp and length pass through unchanged; with no listener, the data is
        // dropped.
        if (onAudioStream != null) {
            onAudioStream.AudioStreamBack(data, timeStamp, length);
        }
    }

    //截图回调
    public void CallBack_PicData(Object data, String filename, final int width, final int hegiht) {
        // A null buffer is only logged; no file is written and nothing is posted.
        if (data == null) {
            Log.e("test", "CallBack_PicData  object == null");
        } else {
            final Buffer buffer = (Buffer) data;
            // Each snapshot gets its own new thread, so this callback returns before the JPEG
            // exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap mBitmap = Bitmap.createBitmap(width, hegiht, Bitmap.Config.ARGB_8888);
                    // For ARGB_8888, copyPixelsFromBuffer needs at least width × height × 4 bytes;
                    // 1280 × 720, for example, needs 3,686,400, and a shorter buffer makes it
                    // throw on the worker thread.
                    mBitmap.copyPixelsFromBuffer(buffer);
                    Canvas cv = new Canvas(mBitmap);
                    Matrix m = new Matrix();
                    // Scaling y by -1 reverses the row order, so row 0 of the buffer becomes the
                    // last row of flipped.
                    m.postScale(1, -1);   //镜像垂直翻转
                    Bitmap flipped = Bitmap.createBitmap(mBitmap, 0, 0, width, hegiht, m, true);
                    cv.drawBitmap(flipped, new Rect(0, 0, flipped.getWidth(), flipped.getHeight()), new Rect(0, 0, width, hegiht), null);
                    String fileName = filename;
                    // The check is case-sensitive: "snap" becomes "snap.jpg", while "snap.JPG"
                    // becomes "snap.JPG.jpg".
                    if (!fileName.endsWith(".jpg"))
                        fileName += ".jpg";

                    File filePath = new File(fileName);

                    if (flipped != null) {
                        try (FileOutputStream out = new FileOutputStream(filePath)) {
                            // The flipped copy is written at JPEG quality 100 to the path as
                            // given; if the parent directory is missing, FileOutputStream throws
                            // and the catch prints it.
                            flipped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            Log.d("test", "filename = " + filePath.getAbsolutePath());
                            out.flush();
                            out.close();

                            // This runs only after the write succeeded, and it receives the
                            // absolute path of the saved JPEG.
                            SystemUtils.mediaFrush(context, filePath.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    //Jni回调
    public void CallBack_Notify(String data, int type) {
        Log.e("test", "-----onNotify-----" + data + "    type=" + type);
        // Each call posts exactly one Bundle built from type. Most cases set JNI_MSG_TYPE, socket
        // cases set SOCKET_MSG_TYPE, and a type with no matching case posts an empty Bundle.
        Bundle mBundle = new Bundle();
        switch (type) {
            case JNI_NOTIFY_RETRY:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_RETRY);
                // Integer.valueOf throws NumberFormatException on non-numeric data. Nothing here
                // catches it, so the exception leaves the callback and no Bundle is posted; the
                // same holds for every case that parses data.
                mBundle.putInt("status", Integer.valueOf(data));
                break;
            case JNI_NOTIFY_REC_RUNNING:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_REC_RUNNING);
                // Any nonzero value counts as recording: "0" gives isRecordOn false, and "1" or
                // "2" give true.
                int num = Integer.valueOf(data);
                if (num == 0)
                    mBundle.putBoolean("isRecordOn", false);
                else
                    mBundle.putBoolean("isRecordOn", true);
                break;
            case JNI_NOTIFY_SD_CAPACITY:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_SDCARD_CAPCITY);
                mBundle.putInt("capcity", Integer.valueOf(data));
                break;
            case JNI_NOTIFY_SD_FORMAT:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_SD_FORMAT);
                mBundle.putInt("format", Integer.valueOf(data));
                break;
            case JNI_NOTIFY_RESOLUTION:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_RESOLUTION);
                mBundle.putInt("resolution", Integer.valueOf(data));
                break;
            case JNI_NOTIFY_START_SHOWLIVE:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_START_SHOWLIVE);
                break;
            case JNI_NOTIFY_RTSP_OPEN_FAILE:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_RTSP_OPEN_FAILE);
                break;
            case JNI_NOTIFY_SOCKET_CONN_SUCC:
                // Socket outcomes use SOCKET_MSG_TYPE, the same key CallBack_deviceCommandMsg
                // uses, so socket subscribers check one key for both.
                mBundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_CONET_SUCC);
                break;
            case JNI_NOTIFY_SOCKET_CONN_FAILE:
                mBundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_CONET_FAILE);
                break;
            case JNI_NOTIFY_SOCKET_SEND_DATA_SUCC:
                mBundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_SEND_SUCC);
                break;
            case JNI_NOTIFY_SOCKET_SEND_DATA_FAILE:
                mBundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_SEND_FAILE);
                break;
            // The disconnect code maps to the RTSP disconnect value under JNI_MSG_TYPE.
            case JNI_NOTIFY_DISCONNECT:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_RTSP_DISCONNECT);
                break;
            // Total_Pts, Play_End, Seek_Status and Open_Audio_Faile set neither message-type key.
            // Subscribers recognize them by the int under "type", for example 17, with the parsed
            // number under "data".
            case JNI_NOTIFY_Total_Pts:
                mBundle.putInt("type", type);
                mBundle.putInt("data", Integer.valueOf(data));
                break;
            case JNI_NOTIFY_UPDATE:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_UPDATE);
                mBundle.putInt("updataState", Integer.valueOf(data));
                break;
            case JNI_NOTIFY_SNAP:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_SNAP);
                break;
            case JNI_NOTIFY_Play_End:
                mBundle.putInt("type", type);
                mBundle.putInt("data", Integer.valueOf(data));
                break;
            case JNI_NOTIFY_Seek_Status:
                mBundle.putInt("type", type);
                mBundle.putInt("data", Integer.valueOf(data));
                break;
            case JNI_NOTIFY_Open_Audio_Faile:
                mBundle.putInt("type", type);
                mBundle.putInt("data", Integer.valueOf(data));
                break;
            // This uses the same zero test as REC_RUNNING: data "0" reports no card, and any other
            // number reports one.
            case JNI_NOTIFY_SD_STATUS:
                mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_SDCARD_STATE);
                int returnNum = Integer.valueOf(data);
                if (returnNum == 0)
                    mBundle.putBoolean("isHaveSDCard", false);
                else
                    mBundle.putBoolean("isHaveSDCard", true);
                break;
        }
        EventBus.getDefault().post(mBundle);
    }


    //RVS数据回调
    public void CallBack_rvs(byte[] data, int length, int port) {
        // The bytes are logged as text. The length argument is not read, so the whole array goes
        // into the Bundle along with the port.
        Log.d("test", "rvs =" + new String(data));
        Bundle mBundle = new Bundle();
        mBundle.putString(JNI_MSG_TYPE, MSG_TYPE_RVS);
        mBundle.putByteArray("data", data);
        mBundle.putInt("port", port);
        EventBus.getDefault().post(mBundle);
    }


    /**
     * These are the listener shapes held by the static stream fields; the callbacks pass their
     * buffer or array arguments to them as received.
     */
    public interface VideoSteamCallBack {
        void onVideoData(ByteBuffer buffer, int timeStamp, int len);
    }

    public interface VideoDecodeSteamCallBack {
        void onVideoDecodeData(ByteBuffer buffer, int len);
    }
    public interface OnAudioStream {
        void AudioStreamBack(byte[] data, int timeStamp, int len);
    }
}
