/*
 * Plays live video from a device reached over Wi-Fi and passes playback state to an
 * RtLivePlayView. It asks for the stream's status over a command socket, starts RTSP playback
 * through RTVideoLive with the stream name the device returns, and draws onto one or two
 * TextureView surfaces. It also records video and takes snapshots, either on the device's SD card
 * or on the phone. Control normally runs onStart → getVideoState → getvideostatus_res reply →
 * stream request → streamvideo_res reply (playback starts) → start_showlive native event (loading
 * ends). Socket replies and native events both arrive as Bundles on the main thread through
 * EventBus, while a one-second Timer reports statistics, sends heartbeats and reconnects. Flags
 * such as isStop, isHaveGetVideoState and the record and snapshot flags are shared by these paths
 * and decide which events are acted on, and dettach must be called to unregister from EventBus,
 * release native drawing and cancel the timer.
 */
package com.dormenix.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.bravador.Hardward;
import com.bravador.RTDeviceCmd;
import com.bravador.RTNativeCallBack;
import com.bravador.RTVideoLive;
import com.bravador.UAVNative;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.other.SystemUtils;
import com.dormenix.other.VideoCaptureRecord;
import com.dormenix.other.WifiUtils;
import com.dormenix.presenter.inter.RtLivePlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RtLivePlayPresenter extends RtBasePresenter<RtLivePlayView> {
    private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;
    static final int mStartCacheNum = 1;
    RtLivePlayView livePlayView;
    WifiManager wifiManager;
    /************************
     * 心跳信息
     *************************/
    int mTimerTaskRunCount = 1;
    /**
     * The heartbeat Timer and its task. getHeartbeat cancels any earlier pair before creating new
     * ones, so repeated onStart calls never leave two heartbeats running; dettach cancels them.
     */
    Timer mTimer;
    TimerTask mTimerTask;

    /************************
     * 视频界面显示部分变量
     **********************/
    int mTextureViewLeftId = 0;//左眼
    int mTextureViewRightId = 0;//右眼
    int mScreenWidth;
    int mScreenHeight;
    /**
     * Toggled by SplitScreen and forced back to false by initTextureViewSize, so it always matches
     * the layout that was last sent to the view.
     */
    boolean mIsSpliteScreen = false;
    /**
     * The outer margins gl_padding_l and gl_padding_r are never changed here and stay 0.
     * gl_padding_m is the gap between the two eye views: setTextureSpan sets it and SplitScreen
     * resets it to 0.
     */
    private int gl_padding_l = 0;
    private int gl_padding_r = 0;
    private int gl_padding_m = 0;
    private Surface mSurface_l;
    private Surface mSurface_r;

    /**
     * mIsRecordOn is true whenever either recording target is active. The SD and phone flags are
     * kept separately so that each toggle flips only its own target.
     */
    boolean mIsRecordOn = false;
    boolean mIsSDRecordOn = false;
    boolean mIsPhoneRecordOn = false;
    boolean mIsSyncTime = false;
    boolean mIsHaveSyncTime = false;
    boolean mIsHaveSDCard = false;
    /**
     * Number of pictures asked for per SD-card capture, passed to TakePicture; loaded from
     * preferences in the constructor.
     */
    int mContinuousCapture = 1;
    /**
     * Allows only one phone snapshot at a time. takePicToPhone sets it, and the worker thread
     * clears it after the file is written or the write fails.
     */
    boolean mIsSnapShoting = false;

    //0: USE MEDIACODEC 1: USEFFMPEG
    int gl_FFmpeg = 1;
    /**
     * Resolution code reported by the device. 0 makes the decode callback report 640x320, any
     * other value reports 1280x720, and a start_resolution of 2 stops playback.
     */
    int resolution = 0;
    /**
     * Stream size overwritten by getvideostatus_res. It is the bitmap size for phone snapshots and
     * the default size for capture recording.
     */
    int width = 1280;
    int height = 720;
    /**
     * Stays 0 until the device reports fps. Phone recording turns 0 or 30 into 20.
     */
    int fps = 0;
    int mirror = 0;
    int flip = 0;
    Bitmap bmp = null;
    /**
     * True from onStop until the next onStart. Both event handlers and onRetryPlayLive return
     * early while it is set, so late events cannot restart playback on a hidden page.
     */
    boolean isStop = false;
    /**
     * Result of the last SSID check in getVideoState. While false, checkSocketStatus never
     * reconnects.
     */
    boolean isMatchWifiName = true;
    /**
     * SSID substrings to accept. An empty array skips the SSID check entirely, so any network is
     * accepted.
     */
    String[] MatchingWiFiName = {};

    /**
     * Path of the last phone recording, used for the media-store refresh when that recording
     * stops.
     */
    String recPath = "";
    /**
     * Set once the video status request has gone out, so each connection sends it only once.
     * Disconnect, retry and onStop clear it so the next connection asks again.
     */
    boolean isHaveGetVideoState = false;
    /**
     * True until the first status request is sent and again after dettach. While it is true and no
     * status has been requested, checkSocketStatus forces a reconnect even if the socket reports
     * it is connected.
     */
    boolean isFirstConnSocket = true;

    /**
     * Each user/receive pair works together: the first reply or native event after a request is
     * reported to the view and later ones are ignored. The heartbeat clears the user flag after
     * about 3 seconds so later device events show again.
     */
    boolean isUserTakePic = false;
    boolean isReceiveTakePicState = false;
    boolean isUserRecVideo = false;
    boolean isReceiveRecState = false;
    boolean isEnableAudio = false;
    boolean isOpenAudio = false;
    /**
     * Set by jni_msg_type_capcity. While true, SD recording and SD snapshots only report "card
     * full" and send nothing to the device.
     */
    boolean isTFCardFull = false;

    String protocol_name;

    boolean mIsAutoFixCacheNum = false; //动态调测缓存帧数

    /**
     * Cache frame count from preferences, applied on every start_showlive.
     */
    int mCacheFrame; //缓存帧数量
    boolean mIsEnableRVSReceive = false;
    private boolean mIsFileterBadPacket;
    /**
     * Set while a retry waits for its delayed reconnect, so repeated failures in that 1.5 s window
     * start no second retry.
     */
    boolean mIsRetrying = false;

    boolean mIsEnableSubscribe = false;

    /**
     * Heartbeat ticks between connection checks. Each retry lowers it by one down to a floor of 3,
     * and start_showlive resets it to 4.
     */
    int mCheckConnectTimeSpace = 4;//定时检测连接状态心跳时间间隔 默认4s

    boolean mIsBlockVideoDecodeData = false;//视频回调是否阻塞传输过去的数据
    boolean mIsCallBackVideoDecodeData = false;//是否接收利于抓拍显示 Surface视频回调数据

    boolean mIsRetryAndStopRec = true;//当连接异常时是否需要终止录像

    String fileName = "";

    /**
     * Chosen from the RTSP name in streamvideo_res. The value 3 lets the strongest-signal band use
     * adaptive caching.
     */
    private int currentSocketLine = 1;//当前线路，1：视音，2：遥控，3：航拍

    /**
     * Running total from the previous tick, so each heartbeat reports only the bytes received in
     * the last second.
     */
    private int mBeforeReceiveTraffic = 0;//上次累计接收量

    /**
     * -1 in either field means the phone snapshot is saved at the captured size with no scaling.
     */
    private int takePicToPhoneWidth  = -1;//前端抓拍到手机上时宽度
    private int takePicToPhoneHeight = -1;//前端抓拍到手机上时高度

    boolean mIs3dFullScreen = false;

    /**
     * Static, so every presenter instance shares it. stop/exit are called under tryLock: a caller
     * that finds the lock held skips the teardown instead of blocking.
     */
    private static Lock stopVideoLock = new ReentrantLock();
    /**
     * Used for phone recording through videoCaptureRecordToPhone, and stopped next to the native
     * recorder whenever recording ends.
     */
    private VideoCaptureRecord videoCaptureRecord = null;

    public RtLivePlayPresenter(RtLivePlayView mView) {
        super(mView);
        livePlayView = mView;
        // Registered before the other setup, so socket and native events can be delivered as soon
        // as the constructor starts.
        EventBus.getDefault().register(this);
        videoCaptureRecord = new VideoCaptureRecord(livePlayView.getMyContext());
        // Looked up through the application context, as the Wi-Fi service requires, so it does not
        // hold the activity.
        wifiManager = (WifiManager) (livePlayView.getMyContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        registerVideoAndAudioStream();
        registerVideoDecodeStream();
        int cmdLineType = SharedPreferenceUtils.getCmdLineType(livePlayView.getMyContext());
        // If the saved command line type is CMD_LINE_IPCAM, the existing socket is dropped and a
        // toast is shown before playback starts.
        if (rtDeviceCmdUtils != null && cmdLineType == SharedPreferenceUtils.CMD_LINE_IPCAM) {
            Toast.makeText(livePlayView.getMyContext(), "改变线路为朗通", Toast.LENGTH_SHORT).show();
            rtDeviceCmdUtils.disConnectSocket();
        }

        // The view's context is cast to Activity here, so the view must be backed by an Activity.
        SystemUtils.verifyStoragePermissions((Activity) livePlayView.getMyContext());
        RTVideoLive.setUseOpenGL30(0);
        mIsFileterBadPacket = SharedPreferenceUtils.getDropflagStatus(livePlayView.getMyContext());
        // These settings are read once here. Later preference changes reach this presenter only
        // through the setters below.
        mCacheFrame = SharedPreferenceUtils.getCacheFrame(livePlayView.getMyContext());
        mIsAutoFixCacheNum = SharedPreferenceUtils.getAutoFixCache(livePlayView.getMyContext());
        mContinuousCapture = SharedPreferenceUtils.getTakePicCount(livePlayView.getMyContext());
        mIsEnableRVSReceive = SharedPreferenceUtils.getRvsRecevieState(livePlayView.getMyContext());
        // Optional link to the remote service: connects over UDP and subscribes when the saved
        // preference enables it, and dettach disconnects it.
        if (mIsEnableRVSReceive) {
            //打开udp上传接收数据
            UAVNative.RVSTConnect(Const.rvs_ip, Const.rvs_port, UAVNative.SEND_TYPE.UDP, 0);
            UAVNative.RVSTSubscribe(1);
        }
        //设置无数据接收限制时间
        RTVideoLive.setNoDataToConnLimit(SharedPreferenceUtils.getNoDataReceiveLimit(livePlayView.getMyContext()));
        //设置RVS是否接收订阅字段
        mIsEnableSubscribe = SharedPreferenceUtils.getRvsEnableSubscribe(livePlayView.getMyContext());
        if (mIsEnableSubscribe) {
            //创建订阅数据线程
            UAVNative.RVSTCreatSubscribeDataThread();
        }
    }

    /****
     *
     * 功能描述:设置是否需要同步时间
     *
     * @param:
     * @return:
     */
    public void setSyncTime(boolean isSyncTime) {
        mIsSyncTime = isSyncTime;
    }

    /**
     * 注册视频流和音频流回调方法
     */
    public void registerVideoAndAudioStream() {
        // Installs a callback that does nothing, so audio delivered by the native layer is dropped
        // here.
        RTNativeCallBack.onAudioStream = new RTNativeCallBack.OnAudioStream() {
            @Override
            public void AudioStreamBack(byte[] pcm, int timeStamp, int len) {
            }
        };
    }

    /**
     * 注册视频解码回调信息
     */
    public void registerVideoDecodeStream() {
        // onStart calls this again because onStop clears the static callback. Frames go to mView
        // only while the presenter is started.
        RTNativeCallBack.videoDecodeSteamCallBack = new RTNativeCallBack.VideoDecodeSteamCallBack() {
            @Override
            public void onVideoDecodeData(ByteBuffer buffer, int len) {
                // Only resolution 0 gives 640x320; every other code, including 2, is reported as
                // 1280x720. The len argument is not passed on.
                if (resolution == 0) {
                    if (mView != null) {
                        mView.callBack_onVideoBuffer(buffer, 640, 320);
                    }
                } else {
                    if (mView != null) {
                        mView.callBack_onVideoBuffer(buffer, 1280, 720);
                    }
                }
            }
        };
    }

    /**
     * @param:
     * @return:
     * @description: 发送心跳信息线程  同时显示当前显示帧率、获取当前帧序号、接收数据流量
     */
    public void getHeartbeat() {
        // Clearing the old timer first means calling this twice leaves exactly one heartbeat
        // running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {

                // Post-increment starting from 1 sends a heartbeat on the 15th tick and then every
                // 15 ticks, about every 15 s.
                if (mTimerTaskRunCount++ % 15 == 0) {
                    rtDeviceCmdUtils.setHeartBeatByte();
                }
                // Runs on the Timer's background thread, so these view callbacks are not on the
                // main thread.
                livePlayView.callBack_getFps(RTVideoLive.getFPS());
                livePlayView.callBack_getCacheNum(RTVideoLive.getCurCacheFrameNum());

                //当前是否插上sd卡
                if (isTFCardFull || !isHaveSDCard()) {
                    //如果没有sd卡、读卡满的情况下实时回调更新输出帧数
                    if (isRecordOn()) {
                        livePlayView.callBack_getSaveFrameCount(RTVideoLive.getSaveFrameCount());
                    }
                }

                int wifiLevel = WifiUtils.getWifiSignal(wifiManager);
                if (mIsAutoFixCacheNum) {
                    if (wifiLevel <= 0 && wifiLevel >= -50) {
                        if (currentSocketLine == 3) {
                            //设置自适应动态缓存帧数量
                            RTVideoLive.setCacheFrameNum(-1);
                        } else {
                            RTVideoLive.setCacheFrameNum(1);
                        }
                    } else if (wifiLevel < -50 && wifiLevel >= -70) {
                        RTVideoLive.setCacheFrameNum(2);
                    } else if (wifiLevel < -70 && wifiLevel >= -80) {
                        RTVideoLive.setCacheFrameNum(3);
                    } else if (wifiLevel < -80 && wifiLevel >= -100) {
                        RTVideoLive.setCacheFrameNum(5);
                    }
                }

                livePlayView.callBack_getWifiSignal(wifiLevel);

                // Example: totals of 5000 and then 5600 report 600 for this tick.
                int receiveTraffic = RTVideoLive.getReceiveTraffic();
                livePlayView.callBack_getReceiveTraffic(receiveTraffic - mBeforeReceiveTraffic);
                mBeforeReceiveTraffic = receiveTraffic;

                //定时检测连接状态
                if (mTimerTaskRunCount % mCheckConnectTimeSpace == 0) {
                    checkSocketStatus();
                }

                // Counts heartbeat ticks after a user capture or record request. After 3 ticks the
                // user flag drops, so the next device event is shown to the view again.
                if (isUserTakePic) {
                    userTakePicSeconds++;
                    if (userTakePicSeconds >= 3) {
                        userTakePicSeconds = 0;
                        isUserTakePic = false;
                    }
                }
                if (isUserRecVideo) {
                    userRecVideoSeconds++;
                    if (userRecVideoSeconds >= 3) {
                        userRecVideoSeconds = 0;
                        isUserRecVideo = false;
                    }
                }
            }
        };
        // First run after 1 s, then once per second.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /****
     *
     * 功能描述:Socket连接支持自动重连
     *
     * @param:
     * @return:
     */
    private void checkSocketStatus() {
        // Reconnecting is disabled after an SSID mismatch and before the base presenter's command
        // helper exists.
        if (!isMatchWifiName) {
            return;
        }
        if (rtDeviceCmdUtils == null) {
            return;
        }
        // Reconnects when the command socket is down, or on the first connection when it is up but
        // no video status was requested yet and the page is not stopped.
        if (!RTDeviceCmd.checkConnectState() || (!isStop && !isHaveGetVideoState && isFirstConnSocket)) {
            // If another path already holds the lock and is tearing playback down, this step is
            // skipped.
            if (stopVideoLock.tryLock()) {
                try {
                    RTVideoLive.stop();
                    RTVideoLive.exit();
                }finally {
                    stopVideoLock.unlock();
                }
            }
            // Clearing these lets the next socket_connect_success request the video status again
            // and allows time sync again.
            isHaveGetVideoState = false;
            mIsHaveSyncTime = false;
            rtDeviceCmdUtils.disConnectSocket();
            Log.d("test", "isStop=" + isStop + "   isHaveGetVideoState=" + isHaveGetVideoState + "   isFirstConnSocket=" + isFirstConnSocket);

            // This 300 ms pause after the disconnect blocks the timer thread, so the heartbeat
            // ticks are delayed by that time.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Rejoins the remembered drone network, if needed, before the socket is reopened to
            // the saved IP.
            WifiUtils.autoConnectDroneWifi(wifiManager, livePlayView.getMyContext());
            rtDeviceCmdUtils.connectSocket(SharedPreferenceUtils.getIP(livePlayView.getMyContext()));
        }
    }

    /**
     * 初始化 TextureView大小
     */
    public void initTextureViewSize() {
        // Single-view layout: the right view is full screen width at 16:9, and the left view is
        // shrunk to 2x2 so it stays in the layout but cannot be seen.
        mIsSpliteScreen = false;
        DisplayMetrics dm = new DisplayMetrics();
        livePlayView.getMyWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        int tempWidth = mScreenWidth;
        // Example: a screen 1920 pixels wide gives 1920 * 9 / 16 = 1080.
        int tempHeight = mScreenWidth * 9 / 16;
        RelativeLayout.LayoutParams layoutParams_right;
        RelativeLayout.LayoutParams layoutParams_left;
        // A zero size, for example before the display is measured, falls back to WRAP_CONTENT
        // instead of a 0-pixel view.
        if (tempWidth == 0 || tempHeight == 0) {
            layoutParams_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams_right = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
        }
        layoutParams_left = new RelativeLayout.LayoutParams(2, 2);
        // -1 is the value RelativeLayout uses for TRUE in verb-only rules such as
        // CENTER_IN_PARENT.
        layoutParams_right.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        livePlayView.callBack_setSplite(layoutParams_left, layoutParams_right);
    }

    /****
     *
     * 功能描述:加载设置左边TextureView
     *
     * @param:
     * @return:
     */
    public void setTextureViewLeft(TextureView TextureViewLeft) {
        // The left view's id is stored so the split layouts can place the right view RIGHT_OF it.
        mTextureViewLeftId = TextureViewLeft.getId();
        TextureViewLeft.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A Surface is made from the texture when it becomes available and handed to
                // native drawing as the first draw target.
                mSurface_l = new Surface(surface);
                Log.d("test", "setTextureViewLeft");
                RTVideoLive.DrawInit(mSurface_l);
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            // Returning false tells TextureView not to release the SurfaceTexture itself.
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /****
     *
     * 功能描述:加载设置右边TextureView
     *
     * @param:
     * @return:
     */

    public void setTextureViewRight(TextureView TextureViewRight) {
        mTextureViewRightId = TextureViewRight.getId();
        TextureViewRight.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The right view is the main draw target. onStart and socket_connect_success hand
                // this same Surface to Draw2Init again.
                mSurface_r = new Surface(surface);
                Log.d("test", "setTextureViewRight");
                RTVideoLive.Draw2Init(mSurface_r);
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            // Losing the right surface stops playback and native drawing, because the native side
            // would otherwise keep drawing to a released surface.
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.d("test", "---onSurfaceTextureDestroyed--");
                RTVideoLive.stop();
                RTVideoLive.DrawDestroy();
                return false;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * @param:
     * @return:
     * @description: 分屏处理
     */
    public boolean SplitScreen() {
        // Both views are shown before the toggle, and the layout that is built matches the new
        // value of mIsSpliteScreen.
        livePlayView.getTextTureViewLeft().setVisibility(View.VISIBLE);
        livePlayView.getTextTureViewRight().setVisibility(View.VISIBLE);
        mIsSpliteScreen = !mIsSpliteScreen;
        RelativeLayout.LayoutParams layoutParams_right;
        RelativeLayout.LayoutParams layoutParams_left;
        // Entering or leaving split mode drops any gap set earlier with setTextureSpan.
        gl_padding_m = 0;
        DisplayMetrics dm = new DisplayMetrics();
        livePlayView.getMyWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        if (mIsSpliteScreen) {
            int tempWidth = mScreenWidth / 2;
            // Division comes before multiplication. Example: 2340 / 2 = 1170, then 1170 / 16 = 73,
            // then 73 * 9 = 657 pixels high.
            int tempHeight = tempWidth / 16 * 9;
            //如果是3D全屏的情况 则设置最大高度
            if (mIs3dFullScreen) {
                tempHeight = mScreenHeight;
            }
            if (tempWidth == 0 || tempHeight == 0) {
                layoutParams_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams_left = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
                layoutParams_right = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
            }
            layoutParams_left.setMargins(gl_padding_l, 0, gl_padding_m / 2, 0);
            layoutParams_left.addRule(RelativeLayout.CENTER_VERTICAL);
            // Laying out the right view relative to the left view's id keeps the two halves next
            // to each other.
            layoutParams_right.addRule(RelativeLayout.RIGHT_OF, mTextureViewLeftId);
            layoutParams_right.addRule(RelativeLayout.CENTER_VERTICAL);
            // The right view's left margin is gap/2 + gap, and 1 more when the gap is odd. With
            // the gap reset to 0 above, both branches give margin 0.
            if (gl_padding_m % 2 == 0) {
                layoutParams_right.setMargins(gl_padding_m / 2 + gl_padding_m, 0, gl_padding_r, 0);
            } else {
                layoutParams_right.setMargins(gl_padding_m / 2 + 1 + gl_padding_m, 0, gl_padding_r, 0);
            }
            // The native renderer is told 2 in split mode and 1 in single mode.
            RTVideoLive.setDrawView(2);
        } else {
            int tempWidth = mScreenWidth;
            int tempHeight = mScreenWidth * 9 / 16;
            if (tempWidth == 0 || tempHeight == 0) {
                layoutParams_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams_right = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
            }
            // As in initTextureViewSize, the left view is hidden by shrinking it to 2x2 instead of
            // removing it.
            layoutParams_left = new RelativeLayout.LayoutParams(2, 2);
            layoutParams_right.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            RTVideoLive.setDrawView(1);
        }
        livePlayView.callBack_setSplite(layoutParams_left, layoutParams_right);
        // Returns the new split state so the caller can update its controls.
        return mIsSpliteScreen;
    }

    /**
     * @param:
     * @return:
     * @description: 视频宽度调节
     */
    public void setTextureSpan(int progresss) {
        // Example: screen 1920 and progress 100 give halves 860 wide and 860 / 16 * 9 = 477 high.
        // The left view gets a right margin of 50, and the right view a left margin of 50 + 100 =
        // 150.
        gl_padding_m = progresss;
        //获取屏幕的高
        DisplayMetrics dm = new DisplayMetrics();
        livePlayView.getMyWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // Each half loses the whole progress value from its width, while the margins below use
        // half of it plus all of it.
        int tempWidth = mScreenWidth / 2 - progresss;
        int tempHeight = (mScreenWidth / 2 - progresss) / 16 * 9;
        RelativeLayout.LayoutParams layoutParams_right;
        RelativeLayout.LayoutParams layoutParams_left;
        if (tempWidth == 0 || tempHeight == 0) {
            layoutParams_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams_left = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
            layoutParams_right = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
        }
        layoutParams_left.setMargins(gl_padding_l,
                0,
                gl_padding_m / 2, 0);
        layoutParams_left.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams_right.addRule(RelativeLayout.RIGHT_OF, mTextureViewLeftId);
        layoutParams_right.addRule(RelativeLayout.CENTER_VERTICAL);
        // For an odd gap, 1 is added to the right view's margin, so 7 gives 7 / 2 + 1 + 7 = 11.
        if (gl_padding_m % 2 == 0) {
            layoutParams_right.setMargins(gl_padding_m / 2 + gl_padding_m
                    , 0,
                    gl_padding_r, 0);
        } else {
            layoutParams_right.setMargins(gl_padding_m / 2 + 1 + gl_padding_m
                    , 0,
                    gl_padding_r, 0);
        }
        livePlayView.callBack_setSplite(layoutParams_left, layoutParams_right);
    }

    /**
     * @param:
     * @return:
     * @description: 页面可见的时候 对TextureView进行绘画操作
     */
    public void onStart() {
        // Drawing on the right surface is restarted when that surface already exists, for example
        // when the page becomes visible again after onStop.
        if (mSurface_r != null) {
            RTVideoLive.Draw2Init(mSurface_r);
        }
        // Cleared first so the handlers and retry logic act on events again before the status
        // request below.
        isStop = false;
        registerVideoDecodeStream();
        // Restarts the one-second heartbeat from scratch. Its tick counter keeps running from its
        // earlier value.
        getHeartbeat();
        Log.d("test", "------onStart--------");
        // Starts the normal playback sequence if the socket is already connected. Otherwise
        // socket_connect_success calls this later.
        getVideoState();
    }

    /**
     * @param:
     * @return:
     * @description: 播放异常时 通过线程方式 让其重新连接rtsp
     */
    public void onRetryPlayLive() {
        // Ignored while a retry is already waiting or the page is stopped.
        if (mIsRetrying || isStop) {
            Log.d("test", "----onRetry----");
            return;
        }
        // Phone recording is finished when there is no SD card and the setting asks for it, so the
        // MP4 is closed before the stream goes away and the media store learns of the file.
        if (mIsRecordOn && !mIsHaveSDCard && mIsRetryAndStopRec) {
            RTVideoLive.stopRecMp4();
            videoCaptureRecord.stopRecMp4();
            cancleRecordTimeOut();
            mIsRecordOn = false;
			mIsPhoneRecordOn=false;
            SystemUtils.mediaFrush(livePlayView.getMyContext(), recPath);
        }
        mIsRetrying = true;
        // Same non-blocking teardown as checkSocketStatus: the step is skipped if another thread
        // holds the lock.
        if (stopVideoLock.tryLock()){
            try {
                RTVideoLive.stop();
                RTVideoLive.exit();
            }finally {
                stopVideoLock.unlock();
            }
        }
        // Shows the loading state until start_showlive ends it.
        livePlayView.callBack_loading();


        // Reset so the reconnect fetches the video status again and time sync may run again.
        isHaveGetVideoState = false;
        mIsHaveSyncTime = false;
        rtDeviceCmdUtils.disConnectSocket();
        Log.d("test", "A isStop=" + isStop + "   isHaveGetVideoState=" + isHaveGetVideoState + "   isFirstConnSocket=" + isFirstConnSocket);

        // This 300 ms pause blocks the thread that called the retry.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //重置检查连接状态心跳时间差
        mCheckConnectTimeSpace--;
        // The first retry shortens the connection check from 4 ticks to 3, and later retries keep
        // it at 3 until start_showlive sets it back to 4.
        if (mCheckConnectTimeSpace <= 3) {
            mCheckConnectTimeSpace = 3;
        }
        // A one-shot Timer fires after 1500 ms and cancels itself, which ends its thread.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // Cleared before the reconnect check, so a failure after this point can start a
                // new retry.
                mIsRetrying = false;
                // Reconnects only if the page is still visible and the socket has not come back by
                // itself during the wait.
                if (!isStop && !RTDeviceCmd.checkConnectState()) {
                    if (livePlayView == null) {
                        return;
                    }
                    rtDeviceCmdUtils.connectSocket(SharedPreferenceUtils.getIP(livePlayView.getMyContext()));
                }
            }
        };
        timer.schedule(timerTask, 1500);
    }

    /**
     * @param:
     * @return:
     * @description: 页面处于不可见的状态的时候 此时停止对TextureView进行绘图
     */
    public void onStop() {
        Log.d("test", "---onStop--");
        // Set first, so events that arrive during teardown are ignored by both handlers.
        isStop = true;
        // Stops decoded frames reaching the view; onStart registers the callback again.
        RTNativeCallBack.videoDecodeSteamCallBack = null;
        // Only phone recording is stopped here. SD-card recording is left running on the device.
        if (mIsRecordOn && !mIsHaveSDCard) {
            RTVideoLive.stopRecMp4();
            videoCaptureRecord.stopRecMp4();
            cancleRecordTimeOut();
            mIsRecordOn = false;
            mIsPhoneRecordOn=false;
            SystemUtils.mediaFrush(livePlayView.getMyContext(), recPath);
        }
        // Unlike the retry paths, this calls stop and exit directly without the shared lock.
        RTVideoLive.stop();
        Log.d("test", "-------start-----exit----");
        RTVideoLive.exit();
        // Cleared so the next onStart requests the video status again.
        isHaveGetVideoState = false;
        // Tells the device the stream has ended, but only when streamvideo_res has given a stream
        // name.
        if (fileName != null && !fileName.equals("") && rtDeviceCmdUtils != null)
            rtDeviceCmdUtils.StreamVideoFinish(fileName, "j7Wl6WI");
    }

    /**
     * Heartbeat tick counters for the 3-second windows after a user capture or record request.
     */
    int userTakePicSeconds = 0;
    int userRecVideoSeconds = 0;

    /**
     * @param:
     * @return:
     * @description: 获取视频状态信息包含码流
     */

    public void getVideoState() {
        if (wifiManager != null) {
            if (MatchingWiFiName.length > 0) {
                // The surrounding quotes in the reported SSID are removed, and each configured
                // entry is matched as a substring.
                String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                isMatchWifiName = false;
                for (int i = 0; i < MatchingWiFiName.length; i++) {

                    if (ssid.contains(MatchingWiFiName[i])) {
                        isMatchWifiName = true;
                        break;
                    }
                }
                if (!isMatchWifiName) {
                    // Marking the status as requested stops later calls from asking again, and
                    // isMatchWifiName = false also stops checkSocketStatus from reconnecting.
                    isHaveGetVideoState = true;
                    livePlayView.callBack_loadEnd(false);
                    Toast.makeText(livePlayView.getMyContext(), R.string.rt_connectwifierror, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // With Wi-Fi turned off, only a toast is shown and no status request is sent.
            if (!wifiManager.isWifiEnabled()) {
                Toast.makeText(livePlayView.getMyContext(), R.string.wifi_not_open, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.d("test", "-------------ABC----------");
        Log.d("test", "isHaveGetVideoState=" + isHaveGetVideoState + "   rtDeviceCmdUtils != null=" + (rtDeviceCmdUtils != null) + "   " + RTDeviceCmd.checkConnectState());

        // The request is sent only once per connection and only while the command socket is up.
        // isFirstConnSocket is also cleared so the heartbeat no longer forces a reconnect.
        if (!isHaveGetVideoState && rtDeviceCmdUtils != null && RTDeviceCmd.checkConnectState()) {
            livePlayView.callBack_loading();
            isHaveGetVideoState = true;
            isFirstConnSocket = false;
            rtDeviceCmdUtils.GetVideoStatus();
        }
    }

    /**
     * @param:
     * @return:
     * @description: Socket传递过来的信息
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle socketEvent) {
        // 在主线程中
        String callBackType = socketEvent.getString("socket_msg_type");

        // Both handlers subscribe to Bundle, so every posted Bundle reaches both of them. Each one
        // ignores Bundles that lack its own type key.
        if (callBackType == null) {
            return;
        }
        // Events are dropped while stopped, and send failures are never acted on here.
        if (((isStop) || callBackType.equals("socket_send_faile"))) {
            return;
        }
        // The failure toast is shown only when a command line type is configured. Marking sync as
        // done stops start_showlive from syncing the time on a connection that failed.
        if (callBackType.equals("socket_connect_faile")) {
            int type = SharedPreferenceUtils.getCmdLineType(livePlayView.getMyContext());
            if (type != SharedPreferenceUtils.CMD_LINE_NONE) {
                Toast.makeText(livePlayView.getMyContext(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
            }
            mIsHaveSyncTime = true;
        } else if (callBackType.equals("socket_connect_success")) {
            //连接成功
            if (!isHaveGetVideoState) {
                Log.d("test", "------SOCKET_TYPE_CONET_SUCC--------");
                getVideoState();
                // After connecting, the status request goes out and drawing on the right surface
                // is restarted.
                if (mSurface_r != null) {
                    RTVideoLive.Draw2Init(mSurface_r);
                }
            }

        } else if (callBackType.equals("socket_msg_receive")) {
            String receInfo = socketEvent.getString("socket_msg_receive");
            try {
                JSONObject json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");
                // The status reply fills in the stream parameters; getInt throws if a field is
                // missing, and the JSONException is caught below.
                if ("getvideostatus_res".equals(cmd_type)) {
                    resolution = json.getInt("resolution");
                    mirror = json.getInt("mirror");
                    flip = json.getInt("flip");
                    fps = json.getInt("fps");
                    width = json.getInt("width");
                    height = json.getInt("height");
                    //对于当前型号采集编码后的协议名称
                    if (json.has("protocol_name")) {
                        protocol_name = json.getString("protocol_name");
                    }
                    Log.d("resolution", "resolution:222 " + resolution + ", mirror = " + mirror + ", flip = " + flip + ", fps = " + fps + ", width = " + width + ", height = " + height + ", protocol_name = " + protocol_name);
                    Log.d("test", "----getvideostatus_res-----");
                    // Requests the stream. Its streamvideo_res reply is what starts RTSP playback.
                    rtDeviceCmdUtils.StreamVideoWithMaks("", 1, -1, "j7Wl6WI");

                    livePlayView.callBack_getResolution(resolution);
                    livePlayView.callBack_getFps(fps);
                    if (json.has("protocol_name")) {
                        livePlayView.callBack_getProtocolName(protocol_name);
                    }
                } else if ("streamvideo_res".equals(cmd_type)) {
                    // The stream name is stored for the RTSP URL below and for the finish notice
                    // sent in onStop.
                    fileName = json.getString("rtspname");

                    //增加请求发送接收到视频流信息
                    if (json.has("specialval")) {
                        String specialval = json.getString("specialval");
                        try {
                            // specialval is expected to look like "a/b". A value without a slash
                            // or with a part that is not a number is logged and skipped, and
                            // playback continues.
                            double val1 = Double.parseDouble(specialval.split("/")[0]);
                            double val2 = Double.parseDouble(specialval.split("/")[1]);
                            rtDeviceCmdUtils.StreamCheck(val1, val2, Const.customerID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int isUsingTcp = SharedPreferenceUtils.getSocketModel(livePlayView.getMyContext());
                    if (fileName.contains("media")) {// RTP视音频线路
                        currentSocketLine = 1;
                        isUsingTcp = SharedPreferenceUtils.UDP;
                    } else if (fileName.contains("12")) { //遥控线路
                        currentSocketLine = 2;
                    } else {
                        currentSocketLine = 3;//航拍线路
                    }
                    RTVideoLive.init();
                    int isFileterBadPic = 0;
                    if (mIsFileterBadPacket) {
                        isFileterBadPic = 1;
                    }
                    String rtspPath = "rtsp://" + Const.sonix_ip + "/" + fileName;
                    RTVideoLive.start(isUsingTcp, rtspPath, isFileterBadPic, 0);
                } else if ("takepicture_res".equals(cmd_type)) {

                    int status = json.getInt("status");

                    // Only the first reply after a takePicToSDCard request is reported. The
                    // boolean passed is whether status equals 67584.
                    if (!isReceiveTakePicState) {
                        isReceiveTakePicState = true;
                        livePlayView.callBack_setTakePicState(status == 67584);
                    }

                } else if ("setrecordstatus_res".equals(cmd_type)) {


                    int status = json.getInt("status");
                    Log.d("test", "setrecordstatus_res");
                    if (!isReceiveRecState) {
                        isReceiveRecState = true;
                        boolean isRecording = false;
                        // Any status other than 67088 counts as recording.
                        if (status != 67088) {
                            isRecording = true;
                        }
                        // Only a stop clears the local flags; a recording result keeps the flags
                        // that videoRecordToSDCard already set.
                        if (!isRecording) {
                            mIsRecordOn = mIsSDRecordOn = isRecording;
                        }

                        livePlayView.callBack_setRecordState(isRecording, mIsRecordOn);
                    }

                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }


        }
    }

    /**
     * @param:
     * @return:
     * @description: 处理JNI层传递过来的信息
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJniEvent(Bundle jniEvent) {
        // 在主线程中

        String callBackType = jniEvent.getString("jni_msg_type");
        // Same filtering as onSocketEvent, keyed on jni_msg_type, and nothing is processed while
        // stopped.
        if (callBackType == null) {
            return;
        }
        if ((isStop)) {
            return;
        }

        if (callBackType.equals("sdcard_state")) {
            boolean isHaveSDCard = jniEvent.getBoolean("isHaveSDCard");
            // The view is notified only when the card state actually changes, so repeated reports
            // cost nothing.
            if (isHaveSDCard != mIsHaveSDCard) {
                mIsHaveSDCard = isHaveSDCard;
                livePlayView.callBack_sdCardStateChange(mIsHaveSDCard);
            }
            Log.d("test", "mIsHaveSDCard =" + mIsHaveSDCard);
        } else if (callBackType.equals("rec_running")) {
            boolean isRecordOn = jniEvent.getBoolean("isRecordOn");
            // Accepted when no user request is pending or the reply to a pending request has not
            // arrived yet. It then marks both flags so later events are ignored until the
            // heartbeat clears the user flag.
            if (!isUserRecVideo || !isReceiveRecState) {
                isUserRecVideo = true;
                isReceiveRecState = true;
                if (isRecordOn != mIsRecordOn) {
                    mIsRecordOn = isRecordOn;
                    mIsSDRecordOn = mIsRecordOn;
                }
                Log.d("test", "[onJniEvent 900]   mIsRecordOn=" + mIsRecordOn);
                livePlayView.callBack_isSDCardRecord(mIsRecordOn);
            }
        } else if (callBackType.equals("start_showlive")) {
            // First frames are showing, so the connection is healthy: the check spacing goes back
            // to 4 ticks.
            mCheckConnectTimeSpace = 4;
            if (currentSocketLine == 1) { //RTP视音线
                RTVideoLive.setCacheFrameNum(3);
            } else {
                RTVideoLive.setCacheFrameNum(1);
            }
            // The cache count from preferences is applied after the line-based value, so it is the
            // one that stays in effect.
            RTVideoLive.setCacheFrameNum(mCacheFrame);
            // The two booleans are passed to the native layer as 0/1.
            RTVideoLive.setCallBackDecodeData(mIsCallBackVideoDecodeData ? 1 : 0, mIsBlockVideoDecodeData ? 1 : 0);
            if (mIsFileterBadPacket) {
                RTVideoLive.setFilterBadPic(1, 1);
            } else {
                RTVideoLive.setFilterBadPic(0, 0);
            }
            livePlayView.callBack_loadEnd(true);


            // Time is synced at most once per connection, since disconnects and retries clear
            // mIsHaveSyncTime.
            if (mIsSyncTime && !mIsHaveSyncTime) {
                mIsHaveSyncTime = true;
                SyncTime();
            }

            // The current SSID is remembered so checkSocketStatus can rejoin that network later.
            WifiUtils.setAutoConnectDroneSSID(wifiManager.getConnectionInfo().getSSID());


        } else if (callBackType.equals("start_resolution")) {
            resolution = jniEvent.getInt("resolution");
            // Code 2 stops playback through onStop, which also sets isStop so this handler ignores
            // later events. Other codes go to the view.
            if (resolution == 2) {
                //1080P不支持播放 则退出
                onStop();
                Toast.makeText(livePlayView.getMyContext(), "不支持1080P播放", Toast.LENGTH_SHORT).show();
            } else {
                livePlayView.callBack_resolutionChange(resolution);
            }
        } else if (callBackType.equals("rtsp_open_faile")) {
            // Like socket_connect_faile, this marks time sync as done before telling the view the
            // stream is disconnected.
            mIsHaveSyncTime = true;
            livePlayView.callBack_rtspDisConnect();
        } else if (callBackType.equals("rtsp_disconnect")) {
            livePlayView.callBack_rtspDisConnect();
        } else if (callBackType.equals("jni_msg_type_retry")) {
            livePlayView.callBack_rtspDisConnect();
        } else if (callBackType.equals("jni_msg_type_snap")) {
            // Same first-event logic as rec_running, but for snapshots; the view always gets true.
            if (!isUserTakePic || !isReceiveTakePicState) {
                isUserTakePic = true;
                isReceiveTakePicState = true;
                Log.d("test", "-----isUserTakePic-----");
                livePlayView.callBack_setTakePicState(true);
            }
        } else if (callBackType.equals("jni_msg_type_update")) {
            // 不做处理
        } else if (callBackType.equals("jni_msg_type_capcity")) {
            int capcity = jniEvent.getInt("capcity");
            // Only capacity 1 counts as full, and any other value clears the flag.
            if (capcity == 1) {
                isTFCardFull = true;
                livePlayView.callBack_tfCardFull(true);
            } else {
                livePlayView.callBack_tfCardFull(false);
                isTFCardFull = false;
            }
        } else if (callBackType.equals("jni_msg_type_sd_format")) {
            int format = jniEvent.getInt("format");
            if (format == 0) {
                //sd卡格式化错误
                Toast.makeText(livePlayView.getMyContext(), R.string.sd_card_type_error, Toast.LENGTH_SHORT).show();
            }
        } else if (callBackType.equals("jni_msg_type_rvs")) {
            // A payload without data is ignored. Otherwise the bytes and their port go straight to
            // the view.
            byte[] data = jniEvent.getByteArray("data");
            if (data != null) {
                int port = jniEvent.getInt("port");
                livePlayView.callBack_rvsData(data, port);
            }
        }
    }

    /****
     *
     * 功能描述:同步时间
     *
     * @param:
     * @return:
     */

    private void SyncTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        String str = new SimpleDateFormat("Z").format(cal.getTime());
        // Turns the "Z" offset into GMT form: "+0800" becomes "+08" and "00", which gives
        // "GMT+08:00". The substrings expect a five-character offset.
        String timeZone = "GMT" + str.substring(0, 3) + ":" + str.substring(3, 5);
        Log.w("test", "year=" + year + " month=" + month + " day=" + day + " hour=" + hour + " min=" + min + " sec=" + sec + " timezone=" + timeZone);
        rtDeviceCmdUtils.SyncTime(year, month, day, hour, min, sec, timeZone);
        //GMT+08:00
    }


    /**
     * @param:
     * @return:
     * @description: 视频录制
     */

    public int videoRecord() {
        // Goes to the device's card when one is present and to the phone otherwise.
        return mIsHaveSDCard ? videoRecordToSDCard() : videoRecordToPhone();
    }

    public int videoCaptureRecord() throws IOException {
        // Uses the stream size last reported by the device, 1280x720 by default.
        return videoCaptureRecord(width, height);
    }

    public int videoCaptureRecord(int width, int height) throws IOException {
        return videoCaptureRecordToPhone(width, height, fps);
    }

    public int videoRecordToSDCardAndPhone() {
        // The SD toggle runs first, but only the phone toggle's result is returned.
        videoRecordToSDCard();
        return videoRecordToPhone();
    }

    /****
     *
     * 功能描述:给SD卡发送命令
     *
     * @param:
     * @return:
     */
    public int videoRecordToSDCard() {
        // A full card clears mIsRecordOn and reports the full card without sending any command.
        if (isTFCardFull) {
            mIsRecordOn = false;
            livePlayView.callBack_tfCardFull(true);
        } else {
            // Toggles optimistically and sends 1/0. The real outcome arrives later as
            // setrecordstatus_res or rec_running, which is why -1 is always returned.
            mIsSDRecordOn = !mIsSDRecordOn;
            mIsRecordOn = mIsSDRecordOn;
            isUserRecVideo = true;
            isReceiveRecState = false;
            rtDeviceCmdUtils.SetRecordStatus(mIsSDRecordOn ? 1 : 0);
        }
        return -1;
    }

    /****
     *
     * 功能描述:存储到手机中
     *
     * @param:
     * @return:
     */

    public int videoRecordToPhone() {
        // Toggles phone recording: on starts a file named by the current time, off stops it.
        // Returns the new state as 1/0.
        mIsPhoneRecordOn = !mIsPhoneRecordOn;
        mIsRecordOn = mIsPhoneRecordOn;
        if (mIsPhoneRecordOn) {
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String tmpName = formatter.format(curDate);
            videoRecordToPhoneStart(Const.PHONE_RECORD_PATH, tmpName);
        } else {
            videoRecordToPhoneStop();
        }
        return mIsPhoneRecordOn ? 1 : 0;
    }

    public int videoCaptureRecordToPhone(int width, int height, int fps) throws IOException {
        // The CPU check runs before the toggle, so an exception leaves the recording state
        // unchanged.
        if (Hardward.is64bitCPU() == 0) {
            // 仅使用64位CPU
            throw new IOException("CPU Not support");
        }

        // Same toggle as videoRecordToPhone, but it records through VideoCaptureRecord with the
        // given size and fps.
        mIsPhoneRecordOn = !mIsPhoneRecordOn;
        mIsRecordOn = mIsPhoneRecordOn;
        if (mIsPhoneRecordOn) {
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String tmpName = formatter.format(curDate);
            videoCaptureRecordStart(Const.PHONE_RECORD_PATH, tmpName, width, height, fps);
        } else {
            videoCaptureRecordStop();
        }
        return mIsPhoneRecordOn ? 1 : 0;
    }

    /****
     *
     * 功能描述:启动写入本地视频帧数据
     *
     * @param:
     * @return:
     */
    public void videoRecordToPhoneStart(String path, String fileName) {
        // The directory is created when missing; the mkdirs result is not checked.
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // ".mp4" is added unless the name already contains it, so "clip" becomes
        // "<path>/clip.mp4".
        recPath = String.format("%s/%s", path, fileName);
        if (!recPath.contains(".mp4")) {
            recPath = recPath.concat(".mp4");
        }
        Log.d("test", recPath);
        // This assigns the field, so after the first phone recording at 0 or 30 fps, getFps
        // returns 20.
        if (fps == 30 || fps == 0) {
            Log.e("test", "fps = " + fps + " set to default 20");
            fps = 20;
        }
        RTVideoLive.startRecMp4(1, recPath, fps);
        // The saved length is in minutes: 5 gives 5 * 60 * 1000 = 300000 ms before TimeRunnable
        // stops recording.
        setRecordTimeOut(SharedPreferenceUtils.getRecordLength(livePlayView.getMyContext()) * 60 * 1000);
    }

    /**
     * 视频写入本地停止
     */
    public void videoRecordToPhoneStop() {
        // The timeout is cancelled before stopping, so it cannot fire again on a recording that
        // has already ended.
        cancleRecordTimeOut();
        RTVideoLive.stopRecMp4();
        SystemUtils.mediaFrush(livePlayView.getMyContext(), recPath);
    }

    /****
     *
     * 功能描述:启动写入本地视频帧数据
     *
     * @param:
     * @return:
     */
    public void videoCaptureRecordStart(String path, String fileName, int width, int height, int fps) {
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        recPath = String.format("%s/%s", path, fileName);
        if (!recPath.contains(".mp4")) {
            recPath = recPath.concat(".mp4");
        }
        Log.d("test", recPath);
        // Here fps is the parameter, so changing 0 or 30 to 20 leaves the field alone.
        if (fps == 30 || fps == 0) {
            Log.e("test", "fps = " + fps + " set to default 20");
            fps = 20;
        }
        videoCaptureRecord.startRecMp4(recPath, width, height, fps);
        setRecordTimeOut(SharedPreferenceUtils.getRecordLength(livePlayView.getMyContext()) * 60 * 1000);
    }

    /**
     * 视频写入本地停止
     */
    public void videoCaptureRecordStop() {
        cancleRecordTimeOut();
        videoCaptureRecord.stopRecMp4();
        SystemUtils.mediaFrush(livePlayView.getMyContext(), recPath);
    }


    /**
     * 录像超时处理
     *
     * @param delayMillis
     */
    public void setRecordTimeOut(int delayMillis) {
        // Uses the base presenter's handler, so the stop runs on that handler's thread.
        handler.postDelayed(recordTimeRunnable, delayMillis);
    }

    /**
     * 取消录像超时处理
     */
    public void cancleRecordTimeOut() {
        // Removes every pending post of the shared runnable, whichever recording scheduled it.
        handler.removeCallbacks(recordTimeRunnable);
    }

    /**
     * One runnable is shared by both phone recording paths, so one cancel covers both.
     */
    final TimeRunnable recordTimeRunnable = new TimeRunnable();

    /****
     *
     * 功能描述:录像超时后停止录像
     *
     * @param:
     * @return:
     */
    private class TimeRunnable implements Runnable {

        /**
         * When the limit is reached, both the native and the capture recorders are stopped
         * whichever one was running, the phone flags are cleared and the view is told.
         */
        @Override
        public void run() {
            RTVideoLive.stopRecMp4();
            videoCaptureRecord.stopRecMp4();
            mIsRecordOn = false;
            mIsPhoneRecordOn = false;
            livePlayView.callBack_recordTimeOutListener();
        }
    }

    /****
     *
     * 功能描述:发送rvs或者服务端接收数据
     *
     * @param:
     * @return:
     */

    public void sendUAVData(int cmdIndex, int[] data) {
        // Data is sent only while the remote link is enabled; otherwise the call does nothing.
        if (mIsEnableRVSReceive) {
            UAVNative.RVSTSendUAVData(cmdIndex, data);
        }
    }

    /**
     * @param:
     * @return:
     * @description: 抓拍
     */

    public int takePic() {
        // With a card present the capture goes to the device and -1 is returned, because the
        // result arrives later as an event.
        if (mIsHaveSDCard) {
            return takePicToSDCard();
        }
        // Resets the scaling left by a sized takePic call, so this capture keeps its captured
        // size.
        takePicToPhoneWidth = -1;
        takePicToPhoneHeight = -1;
        return takePicToPhone() ? 1 : 0;
    }

    public int takePic(int width,int height) {
        if (mIsHaveSDCard) {
            return takePicToSDCard();
        }
        takePicToPhoneWidth = width;
        takePicToPhoneHeight = height;
        return takePicToPhone() ? 1 : 0;
    }

    /**
     * SD卡抓拍
     */
    public int takePicToSDCard() {
        // When the card is full, only the full-card state is reported and no capture command is
        // sent.
        if (isTFCardFull) {
            livePlayView.callBack_tfCardFull(true);
        } else {
            // Opens the reply window: the next takepicture_res or snap event is reported once.
            isUserTakePic = true;
            isReceiveTakePicState = false;
            rtDeviceCmdUtils.TakePicture(mContinuousCapture);
        }
        return -1;
    }

    /**
     * 抓拍保存到手机中
     */
    public boolean takePicToPhone() {
        // The file name is the current time in the yyyy-MM-dd-HH-mm-ss pattern; the .jpg suffix is
        // added later.
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String tmpName = formatter.format(curDate);
        return takePicToPhone(Const.PHONE_SNAPSHOT_PATH, tmpName);
    }

    /**
     * 抓拍保存到手机中
     *
     * @param path     路径
     * @param fileName 文件名 不需要带后缀名、自动补全
     */
    public boolean takePicToPhone(String path, String fileName) {
        // A capture already in progress makes this return false, and no second file is started.
        if (mIsSnapShoting) {
            return false;
        }
        mIsSnapShoting = true;
        // The frame is grabbed from the right view at the stream size on the calling thread.
        // Scaling and writing the file happen on a background thread.
        bmp = livePlayView.getTextTureViewRight().getBitmap(width, height);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File filePath = new File(path);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                // ".jpg" is added unless the name already contains it.
                String tempName = fileName;
                if (!fileName.contains(".jpg")) {
                    tempName = fileName.concat(".jpg");
                }
                File snapshotFile = new File(filePath, tempName);
                try {
                    //对成图进行缩放后再保存
                    if (takePicToPhoneWidth != -1 && takePicToPhoneHeight != -1) {
                        int srcWidth = bmp.getWidth();
                        int srcHeight = bmp.getHeight();
                        int destWidth = takePicToPhoneWidth;
                        int destHeight = takePicToPhoneHeight;
                        // Example: a 1280x720 frame with a 640x360 target gives scales 0.5 and
                        // 0.5, so the new bitmap is half size.
                        float scaleWidth = ((float) destWidth) / srcWidth;
                        float scaleHeight = ((float) destHeight) / srcHeight;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        bmp = Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, matrix, true);
                    }

                    // try-with-resources closes the stream even if compress throws. JPEG quality
                    // 100 is the highest.
                    try (FileOutputStream out = new FileOutputStream(snapshotFile)) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even after an error, because the catch above handles every exception, so
                // a failed write does not block later captures.
                mIsSnapShoting = false;
                SystemUtils.mediaFrush(livePlayView.getMyContext(), snapshotFile.getAbsolutePath());
            }
        }).start();
        return true;
    }

    /***
     * @param:
     * @return:
     * @description: 切换镜像和翻转状态
     */
    public int rotationImage() {
        // Both mirror and flip are toggled, but only flip is sent to the device and returned.
        mirror = mirror == 1 ? 0 : 1;
        flip = flip == 1 ? 0 : 1;
        rtDeviceCmdUtils.setMirrorAndFlip(flip);
        return flip;
    }


    @Override
    public void dettach() {
        super.dettach();
        // Stops both event handlers from receiving further Bundles.
        EventBus.getDefault().unregister(this);
        RTNativeCallBack.videoSteamCallBack = null;
        RTNativeCallBack.onAudioStream = null;
        // Set back so checkSocketStatus treats the next connection as a first one.
        isFirstConnSocket = true;
        RTVideoLive.DrawDestroy();
        if (mIsEnableRVSReceive) {
            //断开udp上传接收数据
            UAVNative.RVSTDisConnect();
        }
        if (mIsEnableSubscribe) {
            //关闭订阅数据线程
            UAVNative.RVSTDestoryRecvSubscribeDataThread();
        }
        mSurface_r = null;
        mSurface_l = null;
        // Cancels the heartbeat. Unlike getHeartbeat, the references are kept rather than set to
        // null.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (bmp != null) {
            bmp = null;
        }
    }

    @Override
    public void onTimeOut() {


    }

    public boolean isHaveSDCard() {
        return mIsHaveSDCard;
    }

    public boolean isRecordOn() {
        return mIsRecordOn;
    }

    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public boolean setOpenAudioState() {
        // Flips the audio flag and saves it to preferences; no audio playback is started here.
        isOpenAudio = !isOpenAudio;
        SharedPreferenceUtils.setAudioOpenState(livePlayView.getMyContext(), isOpenAudio);
        if (isOpenAudio) {
        }
        return isOpenAudio;
    }

    public void setContinuousCapture(int continuousCapture) {
        mContinuousCapture = continuousCapture;
    }

    public void setMirror() {
        mirror = mirror == 1 ? 0 : 1;
        // Toggles mirror on its own, unlike rotationImage, and sends the new 0/1 value.
        rtDeviceCmdUtils.SetMIRROR(mirror);
    }

    public int getMirror() {
        return mirror;
    }

    public int getFps() {
        return fps;
    }

    public boolean isSpliteScreen() {
        return mIsSpliteScreen;
    }

    public boolean isEnableRVSReceive() {
        return mIsEnableRVSReceive;
    }

    public void setEnableRVSReceive(boolean enable) {
        // Does nothing when the state is unchanged; otherwise it saves the choice and connects or
        // disconnects the remote link to match.
        if (mIsEnableRVSReceive == enable) {
            return;
        }
        mIsEnableRVSReceive = enable;
        SharedPreferenceUtils.setRvsRecevieState(livePlayView.getMyContext(), mIsEnableRVSReceive);
        if (mIsEnableRVSReceive) {
            //打开udp上传接收数据
            UAVNative.RVSTConnect(Const.rvs_ip, Const.rvs_port, UAVNative.SEND_TYPE.UDP, 0);
            UAVNative.RVSTSubscribe(1);
        } else {
            UAVNative.RVSTDisConnect();
        }
    }

    public boolean isEnableSubscribe() {
        return mIsEnableSubscribe;
    }

    public void setEnableSubscribe(boolean enable) {
        // Same pattern for the subscribe-data thread: a repeated value is ignored, and any real
        // change is saved and the thread is created or destroyed.
        if (mIsEnableSubscribe == enable) {
            return;
        }
        mIsEnableSubscribe = enable;
        SharedPreferenceUtils.setRvsEnableSubscribe(livePlayView.getMyContext(), mIsEnableSubscribe);
        if (mIsEnableSubscribe) {
            //创建订阅数据线程
            UAVNative.RVSTCreatSubscribeDataThread();
        } else {
            //关闭订阅数据线程
            UAVNative.RVSTDestoryRecvSubscribeDataThread();
        }
    }

    public boolean isBlockVideoDecodeData() {
        return mIsBlockVideoDecodeData;
    }

    public void setBlockVideoDecodeData(boolean blockVideoDecodeData) {
        mIsBlockVideoDecodeData = blockVideoDecodeData;
    }

    public boolean isCallBackVideoDecodeData() {
        return mIsCallBackVideoDecodeData;
    }

    public void setIsCallBackVideoDecodeData(boolean callBackVideoDecodeData) {
        mIsCallBackVideoDecodeData = callBackVideoDecodeData;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public boolean is3dFullScreen() {
        return mIs3dFullScreen;
    }

    public void setIs3dFullScreen(boolean is3dFullScreen) {
        mIs3dFullScreen = is3dFullScreen;
    }

    public boolean isRetryAndStopRec() {
        return mIsRetryAndStopRec;
    }

    public void setIsRetryAndStopRec(boolean isRetryAndStopRec) {
        this.mIsRetryAndStopRec = isRetryAndStopRec;
    }

    public boolean isTFCardFull() {
        return isTFCardFull;
    }

    public void setTFCardFull(boolean TFCardFull) {
        isTFCardFull = TFCardFull;
    }

    public int switchWifiChn(int wifi_chn) {
        // Always returns 0, whatever the command does.
        rtDeviceCmdUtils.SetChannel(wifi_chn);
        return 0;
    }

    /****
     *
     * 功能描述:禁用自动连接到当前连接的飞机wifi
     *
     * @param:
     * @return:
     */
    public void disableAutoConnectDroneWifi() {
        WifiUtils.disableAutoConnectDroneWifi();
    }

    /****
     *
     * 功能描述:启用自动连接到当前连接的飞机wifi
     *
     * @param:
     * @return:
     */

    public void enableAutoConnectDroneWifi() {
        WifiUtils.enableAutoConnectDroneWifi();
    }

    /****
     *
     * 功能描述:切换视频通道
     *
     * @param:
     * @return:
     */
    public void cutVideoChn() {
        RTDeviceCmd.CutVideoChn();
    }

    public void setVideoCaptureRecordScale(float scale) {
        if (videoCaptureRecord != null) {
            videoCaptureRecord.setScale(scale);
        }
    }

    public void setVideoCaptureRecordOffsetX(float offsetX) {
        if (videoCaptureRecord != null) {
            videoCaptureRecord.setOffectX(offsetX);
        }
    }

    public void setVideoCaptureRecordOffsetY(float offsetY) {
        if (videoCaptureRecord != null) {
            videoCaptureRecord.setOffectY(offsetY);
        }
    }
}
