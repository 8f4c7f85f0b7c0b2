/*
 * Static JNI bindings for the device command channel. They cover socket connect and disconnect,
 * device settings, recording, the SD card, video lists, firmware upgrade and RTSP streaming. The
 * four native libraries load when the class is first initialized. Almost every command returns
 * void, so results can only reach Java by other routes. One such route is the object that
 * RTNativeCallBack's constructor passes to SetCallBack.
 */
package com.bravador;

public class RTDeviceCmd {
    static {
        // The libraries load in this order. RTVideoLive and UAVNative repeat the same four loads,
        // and a repeat load in the same class loader has no effect, so whichever class initializes
        // first brings in the libraries.
        System.loadLibrary("SDL2");
        System.loadLibrary("mp4v2");
        System.loadLibrary("RtMain");
        System.loadLibrary("fdk-aac");
    }
    //////////////////////////////////Socket//////////////////////////////////////

    // 创建socket连接
    public static native void connectSocket(String host);

    /**
     * Unlike the void socket commands around it, this returns a boolean, so its answer comes back
     * directly.
     */
    public static native boolean checkConnectState();

    //关闭socket连接
    public static native void disConnectSocket();


    // 发送心跳包
    public static native void getHeartBeatByte();


    /**
     * It takes one int whose meaning nothing on the Java side fixes, and like the other Get*
     * requests it returns void.
     */
    public static native void GetTime(int status);

    // 同步设备时间
    public static native void SyncTime(int year, int month, int day, int hour, int min, int sec,
                                       String timeZone);

    // 设置Wifi
    public static native void SetWiFiParameters(int WiFiChannel, String WiFiSSID,
                                                String WiFiPassword);

    //设置镜像.翻转 mirror（0:off 1:on）, flip（0:off 1:on）
    public static native void SetMIRROR(int mirror);

    /**
     * This is separate from SetMIRROR; setMirrorAndFlip further down takes a single type code
     * instead.
     */
    public static native void SetFLIP(int flip);

    // 电参数状态下发
    public static native void GetBatteryStatus();

    // 设备信息下发
    public static native void GetDeviceParameter();

    //电源频率设置
    public static native void SetPowerFrequency(int freq);

    //清除设备参数
    public static native void NvramResetToDefault();

    //设置密码
    public static native void SetPWD(String pwd);

    //时间OSD状态设置（0: off, 1: on）
    public static native void SetOSDOnOff(int flag);

    //WDR
    public static native void SetWDR(int flag);

    //WiFi AP模式设置
    public static native void setWifi(int channel, String ssid, String pwd);

    /////////////设置OSD字符blockId, display_mode, mode, color, lang, text, f
    public static native void SetFontString(String str);

    ///////////////设置OSD字体文件
    public static native void SendFontFile(int[] data, int len);




    //////////////////////////////////////////////////CallBack///////////////////////////////////////////////

    // 设备指令回调
    public static native void SetCallBack(Object obj);

    //设置录像长度
    public static native void SetRecordLength(int length);
    /**
     * Here the record length is a long, while SetRecordLength takes an int; both setters exist
     * side by side.
     */
    public static native void SetRecordParameters(long length, int vibraSensitivity, int recordRes);

    //设置loop录像
    public static native void SetLoopRecordStatus(int flag);

    //设置GSensor
    public static native void SetGSensor(int num);

    //设置录音
    public static native void SetRecordAudioStatus(int flag);

/////////////////////////////////UARM/////////////////
    //设置视频参数
    public static native void SetVideoParameters(int res, int bright, int contrast, int saturation,
                                                 int white_balance, int sharpness,
                                                 int soft_freq, int anti_shake, int venc_speed,
                                                 int wdrrr, int irflag, int irStrenth, int night_sharpness);

    //录像,录音,声音,广播
    public static native void SetVideoParameters(long timeLenght, int audio, int voice);

    //开始录像
    public static native void SetRecordStatus(int status);

    //写分辨率
    public static native void GetRecordCapability();

    //剪裁视频
    public static native void CutVideoChn();

    //开始录像标志位
    public static native void GetRecordStatus();

    //当前剩余内存空间修改返回
    public static native void GetSDSpace();

    //当前剩余内存空间格式化返回
    public static native void SetSDFormat();

    //获取URL
    public static native void GetRTSPURL(String results);

    //开始解码
    public static native void StreamVideo(String mVRTSPURL, int mResponseType, int frameSkip);

    //是否需要校验
    public static native int StreamCheck(double leftValue, double rightValue, String path);

    //是否需要校验
    public static native void StreamVideoFinish(String mVRTSPURL, String path);
    //是否需要校验
    public static native void StreamVideoWithMaks(String mVRTSPURL, int mResponseType, int frameSkip, String path);
    //获取视频列表
    public static native void GetVideoList(int year, int month, int page);

    //获取视频列表
    public static native void LoadMoreVideoList();

    //删除文件
    public static native void DeleteFile(String path, int type);

    /////////////////////////////////////固件升级//////////////////////////////////////
    //获取当前文件长度
    public static native void SendFWBin(int length);

    //通知设备升级开始
    public static native void upgradeFW();

    //镜像翻转画面
    public static native void setMirrorAndFlip(int type);

    //通知html采几秒钟的视频
    public static native void TakePicture(int W);

    //通知html获取当前运行状况
    public static native void GetVideoStatus();

    /**
     * Like every Get* request here it returns void, so any OSD status has to reach Java through
     * another path, such as the object registered with SetCallBack.
     */
    public static native void GetOSDStatus();

    //设置debug状态
    public static native void setDebug(int level);

    //设置debug状态
    public static native void setDebug2(int level, String path);

    //设置channel
    public static native void SetChannel(int channel);

    //下载视频
    public static native void DownloadFile(String name, int type, int stream_id, int DownloadNum);

    //下载视频完成
    public static native void DownloadFileFinish(String name, int type, int stream_id);

    /**
     * It takes a full date plus a channel, whereas GetVideoList takes a year, a month and a page
     * number.
     */
    public static native void GetIndexFile(int year, int month, int day, int channel);
}
