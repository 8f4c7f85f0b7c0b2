/*
 * Static native entry points for live playback: setup and teardown, stream start and stop, MP4
 * recording, snapshots, Surface drawing and frame caching. Because the four libraries load here,
 * these natives bind even if RTDeviceCmd never initializes.
 */
package com.bravador;

import android.view.Surface;

public class RTVideoLive {

    static {
        // The load order matches RTDeviceCmd and UAVNative, and repeating a load this class loader
        // has already done has no effect.
        System.loadLibrary("SDL2");
        System.loadLibrary("mp4v2");
        System.loadLibrary("RtMain");
        System.loadLibrary("fdk-aac");
    }

    /*
    *此处为java端的Native方法，需要在android的jni层（C语言）中实现
    */
    public native static int init();

    public native static int getFPS();

    public native static int getReceiveTraffic();

    public native static int onSurfaceCreate();

    public native static int onSurfaceChange(int width, int height);

    public native static int onDrawFrame(float[] m, int width);

    public native static int exit();

    //width 宽 ,height 高, fps 帧率
    public native static int start(int fps, String playUrl, int width, int height);

    public native static int stop();

    //录像 type 1,开始录制,2 停止录制
    public native static int startRecMp4(int i, String filePath, int videoready);

    public native static int stopRecMp4();

    //snap
    public native static int takePic(String url);

    public native static int DrawInit(Surface surface);

    public native static int Draw2Init(Surface surface);

    public native static void DrawDestroy();


    //3D显示，0:普通模式       1:YUV_3D_MODE, 2:RGB_3D_MODE
    public native static int set3D(int mode, float[] qMatrix1, float[] qMatrix2);


    //get frame
    public native static int getCurCacheFrameNum();


    public native static int getSaveFrameCount();


    public native static int setFilterBadPic(int enable, int value);


    //包括解码后数据回调
    public native static int setCallBackDecodeData(int openCallback, int flagBit);


    public native static int setNoDataToConnLimit(int seconds);


    //翻转,value  0:正常 1:翻转
    public native static void setDrawView(int value);

    //！！切换OPENGL版本,必须在setDrawView后面调用，DrawInit前面调用
    public native static void setUseOpenGL30(int value);

    public native static int setCacheFrameNum(int value);
}
