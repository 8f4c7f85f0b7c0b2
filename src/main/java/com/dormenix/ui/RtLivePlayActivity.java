/*
 * Runs a live video screen: two TextureViews show the stream, while a presenter does the playback,
 * photo, recording, rotation and split-screen work and reports back through the RtLivePlayView
 * callbacks. onCreate looks up the views, builds the presenter with OpenGL off and time sync on,
 * hands it the texture views and calls doBund. onStart, onStop, onDestroy and configuration
 * changes are then forwarded to the presenter. The rtIsHideUI flag, set only by hideUI, gates most
 * widget updates, so callbacks stop touching hidden controls. Callbacks carrying counters (fps,
 * cache, wifi, traffic, frame count, record timeout) post their view changes through
 * runOnUiThread, while the others change views directly.
 */
package com.dormenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.RtLivePlayPresenterSupportV1;
import com.dormenix.presenter.inter.RtLivePlayView;
import com.dormenix.textureview.CustomTextureView;
import com.dormenix.ui.fileui.RtFileTypeActivity;
import com.dormenix.ui.setui.RtSettingActivity;

import java.nio.ByteBuffer;

import org.libsdl.app.SDLActivity;

public class RtLivePlayActivity extends SDLActivity implements RtLivePlayView, View.OnClickListener {

    /**
     * Created in onCreate before initTextureViews and initUI, which both dereference it;
     * subclasses reconfigure it after calling super.onCreate.
     */
    public RtLivePlayPresenterSupportV1 rtPresenter;
    public TextureView rtTextureViewLeft;// 播放控件Left
    public CustomTextureView rtTextureViewRight;// 播放控件Right
    public Button rtBtnSplitScreen;// 分屏
    public Button rtBtnRotate;// 旋转
    public Button rtBtnTakePic;// 拍照
    public Button rtBtnVideoRecord;// 录像
    public Button rtBtnFolder;// 文件夹
    public Button rtBtnSet;// 设置
    public SeekBar rtSeekBar;
    public TextView rtTvResolution;
    public TextView rtTvFps;
    public Chronometer rtCtRecoredTime;
    public ProgressBar rtProgressBar;
    public TextView rtTvTraffic;
    public TextView rtTvWifiSignal;
    public TextView rtTvCacheNum;
    public Button rtBtnOpenWifi;
    TextView rtTvSocketModel;
    public LinearLayout rtLayoutTop;
    /**
     * Nothing in this class sets it back to false after hideUI, so once hidden the status views
     * stay frozen for the rest of the activity's life.
     */
    public boolean rtIsHideUI = false;// 是否隐藏UI，默认为false
    /**
     * Container that the OpenGL subclass adds the presenter's surface view to.
     */
    public RelativeLayout rtLayoutLiveMain;
    public RelativeLayout rtLayoutPreView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_live_play);

        rtTextureViewLeft = (TextureView) findViewById(R.id.rt_TextureViewLeft);
        rtTextureViewRight = (CustomTextureView) findViewById(R.id.rt_TextureViewRight);
        rtTextureViewRight.setIsCanTouch(true);// 右侧播放控件允许触摸

        rtBtnSplitScreen = (Button) findViewById(R.id.rt_btn_splitScreen);
        rtBtnRotate = (Button) findViewById(R.id.rt_btn_rotate);
        rtBtnTakePic = (Button) findViewById(R.id.rt_btn_takePic);
        rtBtnVideoRecord = (Button) findViewById(R.id.rt_btn_videoRecord);
        rtBtnFolder = (Button) findViewById(R.id.rt_btn_folder);
        rtBtnSet = (Button) findViewById(R.id.rt_btn_set);
        rtSeekBar = (SeekBar) findViewById(R.id.rt_seekBar);
        rtTvResolution = (TextView) findViewById(R.id.rt_tv_resolution);
        rtTvFps = (TextView) findViewById(R.id.rt_tv_fps);
        rtTvTraffic = (TextView) findViewById(R.id.rt_tv_traffic);
        rtTvWifiSignal = (TextView) findViewById(R.id.rt_tv_wifiSignal);
        rtTvCacheNum = (TextView) findViewById(R.id.rt_tv_cacheNum);
        rtProgressBar = (ProgressBar) findViewById(R.id.rt_progressBar);
        rtCtRecoredTime = (Chronometer) findViewById(R.id.rt_tv_recTime);
        rtTvSocketModel = (TextView) findViewById(R.id.rt_tv_socketModel);
        rtLayoutTop = (LinearLayout) findViewById(R.id.rt_layout_top);
        rtLayoutLiveMain = (RelativeLayout) findViewById(R.id.rt_layout_liveMain);
        rtLayoutPreView = (RelativeLayout) findViewById(R.id.rt_layout_preview);
        rtBtnOpenWifi = (Button) findViewById(R.id.rt_btn_openWifi);


        rtBtnRotate.setOnClickListener(this);
        rtBtnSplitScreen.setOnClickListener(this);
        rtBtnTakePic.setOnClickListener(this);
        rtBtnVideoRecord.setOnClickListener(this);
        rtBtnFolder.setOnClickListener(this);
        rtBtnSet.setOnClickListener(this);
        rtBtnOpenWifi.setOnClickListener(this);
        rtTextureViewLeft.setOnClickListener(this);
        rtTextureViewRight.setOnClickListener(this);



        // The presenter receives this activity as its view, so every callBack_ method below is
        // called by it.
        rtPresenter = new RtLivePlayPresenterSupportV1(this);

        // rtUseOpenGlToPlay true表示要使用openGL
        rtPresenter.setUseOpenGlToPlay(false);
        // 是否需要同步时间
        rtPresenter.setSyncTime(true);
        rtIsHideUI = false;

        // Must follow the presenter's creation and the view lookups, since it passes the looked-up
        // texture views to the presenter.
        initTextureViews();
        initUI();

        // Paired with unBund in onDestroy.
        doBund();

        // Reads a version string from the manifest meta-data for logging only; any failure,
        // including a missing meta-data bundle, is caught and printed without stopping startup.
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String RunTopLibVersionName = appInfo.metaData.getString("RunTopLibVersionName", "unknow");
            Log.d("test", "#####################################");
            Log.d("test", "  RunTopLib Version = " + RunTopLibVersionName);
            Log.d("test", "#####################################");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the inherited rtDeviceCmdUtils to the presenter first, so it already holds it when
     * getVideoState is requested.
     */
    @Override
    public void OnServiceConnected() {

        rtPresenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        rtPresenter.getVideoState();
    }

    /**
     * Called from onCreate just after rtIsHideUI is set to false, so there the setup always runs.
     */
    public void initUI() {

        if (rtIsHideUI == false) {
            // With this format the chronometer text reads like "REC 00:12".
            rtCtRecoredTime.setFormat("REC %s");
            // The seek bar spans 0 to 250, and every change, by the user or by code, sends the raw
            // progress to setTextureSpan; dragging to the middle sends 125.
            rtSeekBar.setMax(250);
            rtSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    rtPresenter.setTextureSpan(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

    }

    /**
     * Setting the flag first makes later presenter callbacks skip their widget updates.
     */
    public void hideUI() {
        rtIsHideUI = true;
        rtBtnSplitScreen.setVisibility(View.GONE);
        rtBtnRotate.setVisibility(View.GONE);
        rtBtnTakePic.setVisibility(View.GONE);
        rtBtnVideoRecord.setVisibility(View.GONE);
        rtSeekBar.setVisibility(View.GONE);
        rtCtRecoredTime.setVisibility(View.GONE);
        rtTvResolution.setVisibility(View.GONE);
        rtTvFps.setVisibility(View.GONE);
        rtTvSocketModel.setVisibility(View.GONE);
        rtBtnFolder.setVisibility(View.GONE);
        rtBtnSet.setVisibility(View.GONE);
        rtTvCacheNum.setVisibility(View.GONE);
        rtTvWifiSignal.setVisibility(View.GONE);
        rtTvTraffic.setVisibility(View.GONE);
        rtBtnOpenWifi.setVisibility(View.GONE);

        // Replaces the activity's own click handling on both texture views, so taps no longer
        // toggle the top bar through barDisplay and go to callBack_TextureViewOnClick instead.
        rtTextureViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack_TextureViewOnClick(v);
            }
        });
        rtTextureViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack_TextureViewOnClick(v);
            }
        });
    }

    /**
     * Empty hook that receives texture view taps once hideUI has run; a subclass can override it.
     */
    public void callBack_TextureViewOnClick( View v) {

    }

    /**
     * 将TextureView控件交给presenter
     */
    public void initTextureViews() {
        rtPresenter.setTextureViewLeft(rtTextureViewLeft);
        rtPresenter.setTextureViewRight(rtTextureViewRight);
    }


    /**
     * The presenter is started before initTextureViewSize is called on it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        rtPresenter.onStart();

        rtPresenter.initTextureViewSize();

        Log.d("test", "-------isHardwareAccelerated---------" + rtTextureViewRight.isHardwareAccelerated());

        if (rtIsHideUI == false) {
            // Any stored socket mode other than TCP is shown as UDP.
            if (SharedPreferenceUtils.getSocketModel(this) == SharedPreferenceUtils.TCP) {
                rtTvSocketModel.setText("TCP模式");
            } else {
                rtTvSocketModel.setText("UDP模式");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When recording goes to the phone (no SD card) and is still on, the timer is cleared and
        // a success toast shown; the check runs before rtPresenter.onStop so it sees the recording
        // state as it was while the activity was visible.
        if (!rtPresenter.isHaveSDCard() && rtPresenter.isRecordOn()) {
            if (rtIsHideUI == false) {
                rtCtRecoredTime.setVisibility(View.GONE);
                rtCtRecoredTime.stop();
                // Rebasing to now zeroes the shown time, so a later recording counts from zero.
                rtCtRecoredTime.setBase(SystemClock.elapsedRealtime());
                Toast.makeText(this, R.string.rt_record_success, Toast.LENGTH_SHORT).show();
            }
        }

        rtPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes doBund from onCreate before the presenter is detached.
        unBund();

        rtPresenter.dettach();
    }

    /**
     * Runs when the activity gets a configuration change instead of being recreated, so the
     * texture views are re-sized for the new screen shape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        rtPresenter.initTextureViewSize();
    }

    /**
     * These accessors let the holder of the RtLivePlayView reach the window, window manager and
     * both texture views.
     */
    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    public Window getMyWindow() {
        return getWindow();
    }

    @Override
    public WindowManager getMyWindowManager() {
        return getWindowManager();
    }

    @Override
    public TextureView getTextTureViewRight() {
        return rtTextureViewRight;
    }

    @Override
    public TextureView getTextTureViewLeft() {
        return rtTextureViewLeft;
    }


    /**
     * Applies the layout parameters the presenter built for the left and right texture views.
     */
    @Override
    public void callBack_setSplite(RelativeLayout.LayoutParams layoutParamsLeft, RelativeLayout.LayoutParams layoutParamsRight) {
        rtTextureViewRight.setLayoutParams(layoutParamsRight);
        rtTextureViewLeft.setLayoutParams(layoutParamsLeft);
    }

    /**
     * Codes 0, 1 and 2 map to 640 x 360, 1280 x 720 and 1920 x 1080 after the resolution label;
     * any other code leaves the text unchanged.
     */
    @Override
    public void callBack_getResolution(int resolution) {

        if (rtIsHideUI == false) {
            if (resolution == 0) {
                rtTvResolution.setText(getString(R.string.rt_resolution) + "640 x 360");
            } else if (resolution == 1) {
                rtTvResolution.setText(getString(R.string.rt_resolution) + "1280 x 720");
            } else if (resolution == 2) {
                rtTvResolution.setText(getString(R.string.rt_resolution) + "1920 x 1080");
            }

        }

    }

    @Override
    public void callBack_getFps(final int fps) {
        if (rtIsHideUI == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtTvFps.setText(getString(R.string.fps) + fps);

                }
            });
        }
    }

    @Override
    public void callBack_getProtocolName(String protocolName) {
        Log.d("zsr", "callBack_getProtocolName: " + protocolName);
    }

    /**
     * Shows the spinner only when it is not already visible.
     */
    @Override
    public void callBack_loading() {
        if (rtIsHideUI == false) {
            if (rtProgressBar.getVisibility() != View.VISIBLE) {
                rtProgressBar.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Always hides the spinner; a false status adds a connection failure toast.
     */
    @Override
    public void callBack_loadEnd(boolean status) {
        if (rtIsHideUI == false) {
            rtProgressBar.setVisibility(View.GONE);
            if (status == false) {
                Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBack_resolutionChange(int resolution) {

        if (rtIsHideUI == false) {
            if (resolution == 0) {
                rtTvResolution.setText(getString(R.string.rt_resolution) + "640 x 360");
            } else if (resolution == 1) {
                rtTvResolution.setText(getString(R.string.rt_resolution) + "1280 x 720");
            } else if (resolution == 2) {
                rtTvResolution.setText(getString(R.string.rt_resolution) + "1920 x 1080");
            }
        }
    }

    /**
     * true shows the recording text without starting the chronometer; false hides and stops it.
     */
    @Override
    public void callBack_isSDCardRecord(boolean isRecordOn) {
        if (rtIsHideUI == false) {
            if (isRecordOn) {
                rtCtRecoredTime.setVisibility(View.VISIBLE);
                rtCtRecoredTime.setText(R.string.rt_tf_recording);
            } else {
                rtCtRecoredTime.setVisibility(View.GONE);
                rtCtRecoredTime.stop();
            }
        }

    }

    /**
     * The chronometer is never started in this class; its time text comes from
     * callBack_getSaveFrameCount. A failed request only shows an error toast and leaves the timer
     * as it was.
     */
    @Override
    public void callBack_setRecordState(boolean isSuccess, boolean status) {
        if (rtIsHideUI == false) {
            if (isSuccess == false) {
                Toast.makeText(this, R.string.rt_record_error, Toast.LENGTH_SHORT).show();
            } else {
                if (status == true) {
                    rtCtRecoredTime.setVisibility(View.VISIBLE);
                    rtCtRecoredTime.setBase(SystemClock.elapsedRealtime());
                    rtCtRecoredTime.setText(R.string.rt_tf_recording);
                } else {
                    rtCtRecoredTime.setVisibility(View.GONE);
                    rtCtRecoredTime.stop();
                    rtCtRecoredTime.setBase(SystemClock.elapsedRealtime());
                }
            }
        }


    }

    /**
     * The reconnect is requested even when the UI is hidden; the timer is reset only when
     * recording to the phone is off.
     */
    @Override
    public void callBack_rtspDisConnect() {
        rtPresenter.onRetryPlayLive();// 尝试重连
        if (rtIsHideUI == false) {
            if (!rtPresenter.isHaveSDCard()) {
                if (!rtPresenter.isRecordOn()) {
                    rtCtRecoredTime.setVisibility(View.GONE);
                    rtCtRecoredTime.stop();
                    rtCtRecoredTime.setBase(SystemClock.elapsedRealtime());
                }
            }
        }
    }


    /**
     * Shown even when the UI is hidden.
     */
    @Override
    public void callBack_setTakePicState(boolean state) {

        if (state == true) {
            Toast.makeText(this, R.string.rt_take_picture_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.rt_take_picture_fail, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void callBack_getCacheNum(final int cacheNum) {
        if (rtIsHideUI == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtTvCacheNum.setText("缓存：" + cacheNum);
                }
            });
        }

    }

    /**
     * The shown value is level plus 100: a level of -65 falls in the -50 to -70 band and displays
     * "信号强度：35 [较好]". Levels above 0 or below -100 fall to the last branch. The text is built on
     * the calling thread and only setText is posted.
     */
    @Override
    public void callBack_getWifiSignal(int level) {
        if (rtIsHideUI == false) {
            final String wifiSignalInfo;
            if (level <= 0 && level >= -50) {
                wifiSignalInfo = "信号强度：" + (level + 100) + " " + "[最好]";
            } else if (level < -50 && level >= -70) {
                wifiSignalInfo = "信号强度：" + (level + 100) + " " + "[较好]";
            } else if (level < -70 && level >= -80) {
                wifiSignalInfo = "信号强度：" + (level + 100) + " " + "[一般]";
            } else if (level < -80 && level >= -100) {
                wifiSignalInfo = "信号强度：" + (level + 100) + " " + "[较差]";
            } else {
                wifiSignalInfo = "信号强度：" + (level + 100) + " " + "[较差]";
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtTvWifiSignal.setText(wifiSignalInfo);
                }
            });
        }


    }

    /**
     * Clears and hides the timer and toasts success, using the application context for the toast.
     */
    @Override
    public void callBack_recordTimeOutListener() {
        if (rtIsHideUI == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtCtRecoredTime.setVisibility(View.GONE);
                    rtCtRecoredTime.stop();
                    rtCtRecoredTime.setBase(SystemClock.elapsedRealtime());
                    Toast.makeText(getApplication(), R.string.rt_record_success, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void callBack_onVideoBuffer(ByteBuffer buffer, int width, int height) {

    }

    @Override
    public void callBack_sdCardStateChange(boolean isHaveSDCard) {

    }

    @Override
    public void callBack_getReceiveTraffic(final int receiveTraffic) {
        if (rtIsHideUI == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtTvTraffic.setText("流量：" + receiveTraffic);
                }
            });
        }
    }

    /**
     * The bytes are decoded with the platform default charset. With no SD card, "SNAP_OK" saves a
     * photo on the phone and "REC_OK" toggles phone recording; with a card both are ignored, and
     * any other text is shown as a toast.
     */
    @Override
    public void callBack_rvsData(byte[] data, int port) {

        if (rtIsHideUI == false) {
            String type = new String(data);
            Log.d("test", "callBack_rvsData  type = " + type);
            if (type.equals("SNAP_OK")) {
                // 拍照成功发送指令，
                if (!rtPresenter.isHaveSDCard()) {// 没有SD卡

                    boolean rec = rtPresenter.takePicToPhone();
                    if (rec) {
                        Toast.makeText(this, R.string.rt_take_picture_success, Toast.LENGTH_SHORT).show();
                    } else if (!rec) {
                        Toast.makeText(this, R.string.rt_take_picture_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (type.equals("REC_OK")) {
                // 视频成功发送指令，
                if (!rtPresenter.isHaveSDCard()) {// 没有SD卡
                    int status = rtPresenter.videoRecord();
                    // Status 1 means recording started and 0 means it stopped; any other value
                    // leaves the timer untouched.
                    if (status == 1) {
                        rtCtRecoredTime.setVisibility(View.VISIBLE);
                        rtCtRecoredTime.setText("REC 00:00:00");
                    } else if (status == 0) {
                        rtCtRecoredTime.setVisibility(View.GONE);
                        rtCtRecoredTime.stop();
                        rtCtRecoredTime.setBase(SystemClock.elapsedRealtime());
                    }
                }
            } else {
                Toast.makeText(this, type, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Only a full card produces a toast; false is ignored.
     */
    @Override
    public void callBack_tfCardFull(boolean isFull) {
        if (isFull) {
            Toast.makeText(this, R.string.rt_sd_full, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rt_btn_splitScreen:// 分屏

                // The presenter returns the new split state; both texture views are made visible
                // either way, and the seek bar is hidden when splitting is off, with nothing in
                // this class showing it again.
                boolean isSplite = rtPresenter.SplitScreen();
                rtTextureViewLeft.setVisibility(View.VISIBLE);
                rtTextureViewRight.setVisibility(View.VISIBLE);
                if (isSplite == false) {
                    rtSeekBar.setVisibility(View.GONE);
                }

                break;
            case R.id.rt_btn_rotate:// 旋转
                rtPresenter.rotationImage();
                break;
            case R.id.rt_btn_takePic:// 拍照
                int rec = rtPresenter.takePic();
                // 1 is success and 0 is failure; any other result shows no toast.
                if (rec == 1) {
                    Toast.makeText(this, R.string.rt_take_picture_success, Toast.LENGTH_SHORT).show();
                } else if (rec == 0) {
                    Toast.makeText(this, R.string.rt_take_picture_fail, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rt_btn_videoRecord:// 录像

                // Recording is requested only while frames are arriving, that is when the
                // presenter reports a nonzero fps.
                if (rtPresenter.getFps() != 0) {
                    int status = rtPresenter.videoRecord();
                    if (rtIsHideUI == false) {
                        // Status 1 shows the timer at zero and status 0 hides and resets it.
                        if (status == 1) {
                            rtCtRecoredTime.setVisibility(View.VISIBLE);
                            rtCtRecoredTime.setBase(SystemClock.elapsedRealtime());
                            rtCtRecoredTime.setText("REC 00:00:00");
                        } else if (status == 0) {
                            rtCtRecoredTime.setVisibility(View.GONE);
                            rtCtRecoredTime.stop();
                            rtCtRecoredTime.setBase(SystemClock.elapsedRealtime());
                        }
                    }
                }
                break;

            case R.id.rt_btn_folder:// 文件夹
                startActivity(new Intent(this, RtFileTypeActivity.class));
                break;

            case R.id.rt_btn_set:// 设置
                startActivity(new Intent(this, RtSettingActivity.class));
                break;

            case R.id.rt_TextureViewLeft:
                barDisplay();
                break;
            case R.id.rt_TextureViewRight:
                barDisplay();
                break;
            case R.id.rt_btn_openWifi:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
        }
    }

    //title bar to display
    public void barDisplay() {
        if (rtIsHideUI == false) {
            if (rtLayoutTop.getVisibility() == View.VISIBLE) {
                AlphaAnimation am = new AlphaAnimation(1.0f, 0.0f);
                am.setDuration(700);
                rtLayoutTop.startAnimation(am);
                rtLayoutTop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rtLayoutTop.setVisibility(View.INVISIBLE);
                    }
                }, 700);
            } else {
                AlphaAnimation am = new AlphaAnimation(0.0f, 1.0f);
                am.setDuration(700);
                rtLayoutTop.startAnimation(am);
                rtLayoutTop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rtLayoutTop.setVisibility(View.VISIBLE);
                    }
                }, 700);
            }
        }
    }

    /**
     * Recording time is the frame count divided by the presenter's fps in integer math: 750 saved
     * frames at 25 fps gives 30 seconds, which SystemUtils.getTimerByPts formats after "REC ".
     */
    @Override
    public void callBack_getSaveFrameCount(int saveFrameCount) {
        Log.d("test", "saveFrameCount=" + saveFrameCount);
        if (rtIsHideUI == false) {
            int sec = saveFrameCount / rtPresenter.getFps();
            final String time = "REC " + SystemUtils.getTimerByPts(sec);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rtCtRecoredTime.setText(time);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v("test", "--onBackPressed--");
        finish();

    }
}
