/*
 * Native playback controls for recorded video: start, pause, seek, position and Surface drawing.
 * Another class must load the libraries first.
 */
package com.bravador;

import android.view.Surface;

public class RTVideoSD {
    public native static int init();

    public native static int exit();

    public native static int start(int fps, int tcp, String playUrl);

    public native static int stop();

    public native static int videoPause(int type);

    public native static double getCurPts();

    public native static void SeekTo(int value);

    public native static int DrawInit(Surface surface);
}
