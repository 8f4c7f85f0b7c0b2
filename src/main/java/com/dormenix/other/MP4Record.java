package com.dormenix.other;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class MP4Record {
    private MediaMuxer mediaMuxer;
    private int track = -1;
    private int fps;
    private long frameIndex = 0;

    /**
     * Adds exactly one track from the given format before start. On failure the muxer stays null
     * and later writes are ignored.
     */
    public void open(String path, MediaFormat format, int fps) {
        this.fps = fps;
        try {
            mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            track = mediaMuxer.addTrack(format);
            mediaMuxer.start();
        } catch (Exception e) {
            LogUtils.getInstance().printE("MP4Record open: " + e);
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
            mediaMuxer = null;
        }
    }

    public void writeH264Data(byte[] data) {
        if (mediaMuxer == null) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Byte 4 is read as the NAL header, which assumes a 4-byte start code. NAL type 5 (IDR) is
        // flagged as a key frame.
        boolean key = data.length > 4 && (data[4] & 0x1f) == 5;
        // Timestamps count writes, not encoder time. At 25 fps the tenth write (index 9) gets 9 *
        // 1000000 / 25 = 360000 µs.
        info.set(0, data.length, frameIndex++ * 1000000L / fps, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        mediaMuxer.writeSampleData(track, ByteBuffer.wrap(data), info);
    }

    public void close() {
        if (mediaMuxer != null) {
            // stop can throw, for example when no sample was written. It is caught so that release
            // still runs.
            try {
                mediaMuxer.stop();
            } catch (Exception e) {
                LogUtils.getInstance().printE("MP4Record close: " + e);
            }
            mediaMuxer.release();
            mediaMuxer = null;
        }
    }
}
