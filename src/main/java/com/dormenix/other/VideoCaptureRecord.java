/*
 * Records the screen or camera frames delivered by RTVideoCapture into an MP4 file. startRecMp4
 * starts capture with this object as listener. Each NV12 frame goes to a hardware H.264 encoder,
 * which is created on the first frame using that frame's size. Each encoded buffer comes back
 * through onH264Recvice and is written to an MP4Record, which is opened on the first buffer with
 * the encoder's MediaFormat. stopRecMp4 releases capture, encoder and muxer in that order. Scale
 * and offset values are kept across sessions and are also pushed to a capture that is already
 * running.
 */
package com.dormenix.other;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import com.bravador.RTVideoCapture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoCaptureRecord implements RTVideoCapture.onVideoCaptureListener, H264HWEncoder.onH264HWEncoderListener {
    private final static String TAG = "VideoCaptureRecord";
    private RTVideoCapture rtVideoCapture = null;
    private MP4Record mp4Record = null;

    private String mp4Path = null;
    /**
     * The frame rate is passed to both the encoder and the MP4 writer; passing -1 to startRecMp4
     * keeps the current value.
     */
    private int fps = 20;
    private int width = -1;
    private int height = -1;
    private int bitrate = 5 * 1024 * 1024;
    //for debug
    private FileOutputStream fileOutputStream = null;
    private H264HWEncoder h264HWEncoder = null;
    private Context context = null;

    private float mScale = 1.0f;
    private float mOffsetX = 1.0f;
    private float mOffsetY = 1.0f;


    //for debug
    private boolean debug = false;
    private int debugFrame = 0;

    public VideoCaptureRecord(Context ctx) {
        context = ctx;
    }


    /**
     * The width and height only size the capture; the encoder later takes its size from the frames
     * it actually receives.
     */
    public void startRecMp4(String recPath, int width, int height, int fps) {
        mp4Path = recPath;
        if (fps != -1) {
            this.fps = fps;
        }

        rtVideoCapture = new RTVideoCapture(this);
        rtVideoCapture.setScale(mScale);
        rtVideoCapture.setOffectX(mOffsetX);
        rtVideoCapture.setOffectY(mOffsetY);

        rtVideoCapture.startCapture(width, height);
    }


    /**
     * Capture is stopped first so no frame reaches an encoder or writer being closed; fields are
     * nulled so the next session creates fresh ones.
     */
    public void stopRecMp4() {
        if (rtVideoCapture != null) {
            rtVideoCapture.stopCapture();
            rtVideoCapture = null;
        }

        if (h264HWEncoder != null) {
            h264HWEncoder.close();
            h264HWEncoder = null;
        }

        if (mp4Record != null) {
            mp4Record.close();
            mp4Record = null;
        }
    }

    @Override
    public void onNV12DataRecvice(byte[] data, int len, int width, int height) {
        if (debug) {
            try {
                // The counter starts at 0 and is reset when a raw frame is dumped, so in debug
                // mode about one frame per fps frames is saved, roughly one per second.
                if (debugFrame >= fps) {
                    fileOutputStream = new FileOutputStream(getYUVFileName());
                    fileOutputStream.write(data);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    fileOutputStream = null;
                    debugFrame = 0;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            debugFrame++;
        }
        // The encoder is created lazily from the first frame's dimensions; frames wider than 3000
        // pixels get a 10 MiB/s bitrate instead of the 5 MiB/s default.
        if (h264HWEncoder == null) {
            h264HWEncoder = new H264HWEncoder(context, this);
            if (width > 3000) {
                bitrate = 10 * 1024 * 1024;
            }
            h264HWEncoder.open(width, height, fps, bitrate);
        }
        h264HWEncoder.sendFrame(data, false);
    }

    @Override
    public void onH264Recvice(byte[] data, MediaFormat mediaFormat) {
        // The muxer needs the encoder's output format, which is only known once encoded data
        // arrives, so it is opened here and not in startRecMp4.
        if (mp4Record == null) {
            Log.d(TAG, "mp4 path: " + mp4Path);
            mp4Record = new MP4Record();
            mp4Record.open(mp4Path, mediaFormat, fps);
        }

        if (mp4Record != null) {
            mp4Record.writeH264Data(data);
        }
    }

    /**
     * Stored first so the value also applies to the next capture that startRecMp4 creates.
     */
    public void setScale(float scale) {
        mScale = scale;
        if (rtVideoCapture != null) {
            rtVideoCapture.setScale(scale);
        }
    }

    public void setOffectX(float offsetX) {
        mOffsetX = offsetX;
        if (rtVideoCapture != null) {
            rtVideoCapture.setOffectX(mOffsetX);
        }
    }

    public void setOffectY(float offectY) {
        mOffsetY = offectY;
        if (rtVideoCapture != null) {
            rtVideoCapture.setOffectY(offectY);
        }
    }

    //for debug
    private String getYUVFileName() {
        String logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "mp4_test";

        File file = new File(logDirPath);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        // File names have one-second resolution, so two dumps within the same second write to the
        // same path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss", Locale.getDefault());
        String logFileName = sdf.format(new Date()) + ".yuv";
        String logFilePath = logDirPath + File.separator + logFileName;
        Log.d(TAG, "yuv path: " + logFilePath);
        return logFilePath;
    }
}
