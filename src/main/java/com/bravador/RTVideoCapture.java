/*
 * Wraps native capture controls and passes captured frames to the listener given at construction.
 * When a listener is set, onVideoCaptureCallback copies size bytes out of the passed ByteBuffer
 * into a new array before handing it on. This class loads no library itself.
 */
package com.bravador;

import java.nio.ByteBuffer;

public class RTVideoCapture {
    private static final String TAG = RTVideoCapture.class.getSimpleName();

    public onVideoCaptureListener onVideoCaptureListener = null;

    public RTVideoCapture(onVideoCaptureListener onVideoCaptureListener) {
        this.onVideoCaptureListener = onVideoCaptureListener;
    }

    public native int startCapture(int imageWidth, int imageHeight);

    public native int stopCapture();

    public native int setScale(float scale);

    public native int setOffectX(float value);

    public native int setOffectY(float value);

    public void onVideoCaptureCallback(Object data, int size, int width, int height) {
        if (this.onVideoCaptureListener != null) {
            ByteBuffer byteBuffer = (ByteBuffer) data;
            byte[] byteData = new byte[size];
            // get() reads from the buffer's current position and throws BufferUnderflowException
            // if fewer than size bytes remain.
            byteBuffer.get(byteData);
            this.onVideoCaptureListener.onNV12DataRecvice(byteData, size, width, height);
        }
    }

    public interface onVideoCaptureListener {
        void onNV12DataRecvice(byte[] data, int size, int width, int height);
    }
}
