package com.dormenix.other;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Wraps a hardware AVC encoder. NV12 frames go in, and encoded frames come out through the
 * listener.
 */
public class H264HWEncoder {
    private final Context context;
    private final onH264HWEncoderListener listener;
    private MediaCodec mediaCodec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private long frameIndex = 0;
    private int fps;

    public interface onH264HWEncoderListener {
        void onH264Recvice(byte[] h264, MediaFormat format);
    }

    public H264HWEncoder(Context context, onH264HWEncoderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * On any failure the codec is released and left null, so sendFrame and close then do nothing.
     */
    public void open(int width, int height, int fps, int bitrate) {
        this.fps = fps;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            // The I-frame interval is in seconds, so a value of 1 asks for about one key frame per
            // second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (Exception e) {
            LogUtils.getInstance().printE("H264HWEncoder open: " + e);
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            mediaCodec = null;
        }
    }

    public void sendFrame(byte[] nv12, boolean endOfStream) {
        if (mediaCodec == null) {
            return;
        }
        // Waits up to 10 ms (10000 µs) for an input buffer. If none is free, the frame is dropped,
        // but ready output is still drained below.
        int inIndex = mediaCodec.dequeueInputBuffer(10000);
        if (inIndex >= 0) {
            ByteBuffer in = mediaCodec.getInputBuffer(inIndex);
            in.clear();
            // Input longer than the codec buffer is cut to fit instead of overflowing.
            in.put(nv12, 0, Math.min(nv12.length, in.remaining()));
            // The timestamp in microseconds comes from the frame count. At 30 fps, frame 45 gets
            // 45 * 1000000 / 30 = 1500000. An fps of 0 throws ArithmeticException here.
            mediaCodec.queueInputBuffer(inIndex, 0, in.position(), frameIndex++ * 1000000L / fps,
                    endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
        int outIndex;
        // A timeout of 0 collects only output that is already ready. Negative codes such as
        // format-changed or try-again end the loop.
        while ((outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0)) >= 0) {
            ByteBuffer out = mediaCodec.getOutputBuffer(outIndex);
            byte[] h264 = new byte[bufferInfo.size];
            out.position(bufferInfo.offset);
            out.get(h264);
            // Codec-config buffers are not passed on. The listener sees that data only through the
            // output format.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                listener.onH264Recvice(h264, mediaCodec.getOutputFormat());
            }
            mediaCodec.releaseOutputBuffer(outIndex, false);
        }
    }

    public void close() {
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }
}
