/*
 * Runs the drone control screen that pairs live video with a map: it wires the on-screen buttons,
 * turns taps into mode commands (follow, circle, guided waypoints, return-to-launch, parameter
 * changes) sent through per-command bean objects, and shows photo and recording state. Bytes from
 * the drone arrive in callBack_rvsData, which joins them into framed messages and routes each one
 * by its message id to the bean that parses it. Those beans report back through the On*Result
 * callbacks here, which update icons and show toasts. Status on screen is read from
 * droneStatusBean by a once-a-second timer started in onStart and cancelled in onDestroy, which
 * repaints an icon only when its cached last_* value changes. Connection callbacks open and close
 * the command channel through CMDSendUtil and reset those caches so the next tick repaints.
 */
package com.jalnotor.app.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.app.R;
import com.jalnotor.app.adapter.FlyRecordAdapter;
import com.jalnotor.app.bean.BaseBean;
import com.jalnotor.app.bean.CircleModeBean;
import com.jalnotor.app.bean.DroneStatusBean;
import com.jalnotor.app.bean.FollowBean;
import com.jalnotor.app.bean.GuidedModeBean;
import com.jalnotor.app.bean.PointBean;
import com.jalnotor.app.bean.RTLModeBean;
import com.jalnotor.app.bean.RecBean;
import com.jalnotor.app.bean.SetParamBean;
import com.jalnotor.app.bean.SnapBean;
import com.jalnotor.app.bean.WIFISwitchBean;
import com.jalnotor.app.custom.VerticalSeekBar;
import com.jalnotor.app.persenter.FlyRecordPresenter;
import com.jalnotor.app.persenter.inter.FlyRecordView;
import com.jalnotor.app.utils.CMDSendUtil;
import com.jalnotor.app.utils.DrawLineView;
import com.jalnotor.app.utils.SoundPlayUtils;
import com.jalnotor.app.view.Dialog_Confirm;
import com.jalnotor.app.view.Dialog_ParamSet3;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.other.SystemUtils;
import com.dormenix.textureview.CustomTextureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.SDLActivity;

/**
 * Implements the listener interfaces of the draw-line view, the confirm dialog and each command
 * bean, so every bean created in onCreate reports its results back to this activity. FlyRecordView
 * lets the flight-record presenter deliver its file list here.
 */
public class MainActivity_Control_Map extends IntroductionView implements DrawLineView.OnFinishListener, FollowBean.OnResult, Dialog_Confirm.onDialogClickListener, CircleModeBean.OnResult, RTLModeBean.OnResult,
        SetParamBean.OnResult, GuidedModeBean.OnResult, SnapBean.OnResult, RecBean.OnResult, WIFISwitchBean.OnResult, FlyRecordView {
    private static final String TAG = "MainActivity_Control";
    /**
     * Read on every status tick to get the current Wi-Fi RSSI that drives the Wi-Fi signal icon.
     */
    private WifiManager wifiManager = null;
    ImageView btn_3d;
    ImageView btn_floder;
    ImageView btn_hide;
    /**
     * Command beans built in onCreate with this activity as their result listener;
     * callBack_rvsData hands each incoming message to one of them by message id, and the click
     * handlers call their start, stop and send methods.
     */
    RecBean recBean;
    SnapBean snapBean;
    SetParamBean setParamBean;
    FollowBean followBean;
    CircleModeBean circleModeBean;
    WIFISwitchBean wifiSwitchBean;
    RTLModeBean rtlModeBean;
    GuidedModeBean guidedModeBean;
    ImageView tv_conn_status;
    TextView tv_gps;
    TextView tv_distance;
    TextView tv_height;
    ImageView btn_signal_gps;
    ImageView btn_distance;
    ImageView btn_height;
    ImageView refresh_connection;
    ImageView btn_control_signal;
    ImageView btn_control_vol;
    ImageView btn_fly_vol;
    ImageView btn_signal_wifi;
    ImageView btn_signal_control;
    ImageView btn_handset_center;
    ImageView btn_exit;

    ImageView btn_point;
    ImageView btn_surround;
    ImageView btn_follow;
    ImageView btn_flyBack;
    ImageView btn_picOrRec;
    ImageView btn_switch;
    ImageView farui_btn_rotate;
    /**
     * Path string of the app's private files directory, set in onCreate; being static, it is
     * shared by anything that reads it through the class.
     */
    public static String fold = null;
    /**
     * True while map taps should become guided waypoints; set by the draw-point button and cleared
     * when line drawing is picked.
     */
    private boolean drawpoint = false;
    private boolean bVideoRotate = false;

    /*-------------- 右侧----------------*/
    RelativeLayout layout_right;
    ImageView btn_set_point;
    ImageView btn_clear_point;
    ImageView btn_drawline;
    ImageView btn_drawpoint;
    LinearLayout drawLineView_layout;
    /**
     * Looked up by resource name in initUi and left null when the layout has no such view; static,
     * so shared across instances of this activity.
     */
    public static LinearLayout lineSeekBar;
    public static int lineSeekBar_id;
    /**
     * Values stored as the tag of btn_switch to pick what the capture button does: TAG_PIC for a
     * photo, TAG_VIDEO for recording; the switch handler cycles only between these two.
     */
    private static final int TAG_PIC = 0, TAG_VIDEO = 1, TAG_MAP = 2;

    /**
     * Zoom slider for the right-hand video view, found by resource name; its progress p sets a
     * scale of (p + 10) / 10.
     */
    private VerticalSeekBar verticalSeekBar;
    private int verticalSeekBar_id;
    /**
     * Recording indicators; faRuiTvRecTime2 being VISIBLE is what the code reads as recording in
     * progress, for example to refuse a capture-mode switch.
     */
    Chronometer faRuiTvRecTime;
    TextView faRuiTvRecTime2;
    TextView faRuiTvRecTime3;
    ImageView farui_btn_set;

    /*-------------左侧飞行记录----------------*/
    public FlyRecordPresenter flyPresenter;
    LinearLayout layout_left;
    /**
     * Static adapter for flight-record files; callBack_loadFlyRecords fills it on the UI thread.
     */
    public static FlyRecordAdapter adapter;

    /*-------------- 顶部---------------*/
    RelativeLayout layout_top;//地图遥控面板的顶部控制

    private RelativeLayout layout_gps_track;

    /*-----------无人机指令处理------------*/
    private byte[] rvs_last_packet = null;
    /**
     * rvs_last_packet holds bytes left over from an earlier callback that did not yet form a whole
     * message, and rvs_last_packet_len counts them; the count is set back to 0 when data is
     * consumed, dropped or too long.
     */
    private int rvs_last_packet_len = 0;
    /**
     * Working state for one parse pass: rvs_packet joins the leftover bytes and the new chunk,
     * rvs_packet_len counts the bytes still unparsed and rvs_packet_index is the offset of the
     * current message.
     */
    int rvs_packet_index = 0;
    byte[] rvs_packet = null;
    int rvs_packet_len = 0;

    /**
     * Last mode flags painted on the mode buttons; starting at 0 means a mode already active (flag
     * 1) on the first tick gets its highlighted icon.
     */
    private int last_followMode = 0;
    private int last_circleMode = 0;
    private int last_guidedMode = 0;
    private int last_RTLMode = 0;
    /**
     * Last signal and battery levels painted; set to -1 at start and by the connection callbacks
     * so the next tick sees a change for any level other than -1 and repaints.
     */
    private int last_control_signal = -1;
    private int last_control_vol = -1;
    private int last_fly_vol = -1;
    private int last_wifi_level = -1;

    /**
     * Times of the last guided-upload success and error dialogs, used to show at most one of each
     * kind every 2000 ms.
     */
    private long last_guided_success_time = 0;
    private long last_guided_err_time = 0;

    /**
     * Times of the last handset snap, record and Wi-Fi switch requests acted on; a repeat within
     * 2000 ms is ignored and gets no reply.
     */
    private long last_handset_snap_time = 0;
    private long last_handset_record_time = 0;
    private long last_handset_wifiswitch_time = 0;

    /**
     * The status-refresh timer and its task; updateDroneStatus cancels any previous pair before
     * scheduling a new one, and onDestroy cancels both.
     */
    private Timer updateDroneStatusTimer = null;
    private TimerTask updateDroneStatusTimerTask = null;
    private int seekbarTextView_id;
    private TextView seekbarTextView;
    private int seekbarNumber = 0;
    private float scaleNum = 1.0f;


    /**
     * Hides system bars by API level: on 12 to 18 only the navigation bar is hidden; on 19 and
     * above the status bar too, with sticky immersive mode so a swipe shows the bars only briefly;
     * on 11 or lower nothing changes.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Builds the screen inside the base activity's container, then creates the status bean and the
     * command beans, registering this activity as each one's result listener. The beans and
     * receive buffers must exist before any connection callback or click arrives, since those
     * handlers use them without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Inflated without a parent and attached to the container from the base activity; the
        // findViewById calls in initUi find these views only after this addView.
        View contentView = getLayoutInflater().inflate(R.layout.activity_main_control_map, null);
        hideUI();
        layout_gaodeBase_content.addView(contentView);

        // Initialises the sound helper before any capture click calls SoundPlayUtils.play.
        SoundPlayUtils.init(getApplication());

        // Asks for location permission before the UI is set up; the GPS checks in the guided and
        // follow handlers use the current location.
        checkPre();
        initUi();
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        droneStatusBean = new DroneStatusBean();
        guidedModeBean = new GuidedModeBean(getContext());
        guidedModeBean.setOnResult(this);
        followBean = new FollowBean(getContext());
        followBean.setOnResult(this);
        circleModeBean = new CircleModeBean(getContext());
        circleModeBean.setOnResult(this);
        rtlModeBean = new RTLModeBean(getContext());
        rtlModeBean.setOnResult(this);
        setParamBean = new SetParamBean(getContext());
        setParamBean.setOnResult(this);
        snapBean = new SnapBean(getContext());
        snapBean.setOnResult(this);
        recBean = new RecBean(getContext());
        recBean.setOnResult(this);
        wifiSwitchBean = new WIFISwitchBean(getContext());
        wifiSwitchBean.setOnResult(this);

        // Both buffers are 4096 bytes; callBack_rvsData rejects a single chunk longer than
        // rvs_packet and discards leftovers that would overflow it.
        rvs_last_packet = new byte[4096];
        rvs_packet = new byte[4096];
        rvs_last_packet_len = 0;
        rvs_packet_len = 0;
        // Concatenating with an empty string turns the File into its path string.
        fold = getFilesDir() + "";

        // The presenter gets this activity as its FlyRecordView and is detached in onDestroy.
        flyPresenter = new FlyRecordPresenter(this);
        adapter = new FlyRecordAdapter(this);
    }

    /**
     * Stops the status timer so no more ticks post work to the finished activity, then detaches
     * the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != updateDroneStatusTimerTask) {
            updateDroneStatusTimerTask.cancel();
        }
        if (null != updateDroneStatusTimer) {
            updateDroneStatusTimer.cancel();
        }
        flyPresenter.dettach();
    }


    /**
     * Requests fine location only when it is not yet granted; the answer goes to the activity's
     * permission callback with request code 12.
     */
    private void checkPre() {
        //检测是否有定位权限
        int permission_location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission_location != PackageManager.PERMISSION_GRANTED) {
            // 没有定位权限，申请定位权限
            // 申请权限onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    12);
        }
    }

    /**
     * Finds every view, hides the three recording labels and sets this activity as click listener,
     * so all these buttons go through onClick. Must run after the content view is added in
     * onCreate.
     */
    private void initUi() {
        btn_3d = (ImageView) findViewById(R.id.btn_3d);
        btn_floder = (ImageView) findViewById(R.id.btn_floder);
        farui_btn_rotate = (ImageView) findViewById(R.id.farui_btn_rotate);
        btn_hide = (ImageView) findViewById(R.id.btn_hide);
        btn_signal_gps = (ImageView) findViewById(R.id.btn_signal_gps);
        btn_distance = (ImageView) findViewById(R.id.btn_distance);
        tv_conn_status = (ImageView) findViewById(R.id.tv_conn_status);
        tv_gps = (TextView) findViewById(R.id.tv_gps);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_height = (TextView) findViewById(R.id.tv_height);
        btn_height = (ImageView) findViewById(R.id.btn_height);
        btn_control_signal = (ImageView) findViewById(R.id.btn_control_signal);
        btn_control_vol = (ImageView) findViewById(R.id.btn_control_vol);
        btn_fly_vol = (ImageView) findViewById(R.id.btn_fly_vol);
        btn_signal_wifi = (ImageView) findViewById(R.id.btn_signal_wifi);
        btn_exit = (ImageView) findViewById(R.id.btn_exit);
        farui_btn_set = (ImageView) findViewById(R.id.farui_btn_set);
        faRuiTvRecTime = (Chronometer) findViewById(R.id.farui_tv_recTime);
        faRuiTvRecTime.setVisibility(View.GONE);
        faRuiTvRecTime2 = (TextView) findViewById(R.id.farui_tv_recTime2);
        faRuiTvRecTime2.setVisibility(View.GONE);
        faRuiTvRecTime3 = (TextView) findViewById(R.id.farui_tv_recTime3);
        faRuiTvRecTime3.setVisibility(View.GONE);
        tv_conn_status.setOnClickListener(this);
        btn_3d.setOnClickListener(this);
        btn_floder.setOnClickListener(this);
        farui_btn_rotate.setOnClickListener(this);
        btn_hide.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        farui_btn_set.setOnClickListener(this);

        btn_point = (ImageView) findViewById(R.id.btn_point);
        btn_surround = (ImageView) findViewById(R.id.btn_surround);
        btn_follow = (ImageView) findViewById(R.id.btn_follow);
        refresh_connection = (ImageView) findViewById(R.id.refresh_connection);
        btn_point.setOnClickListener(this);
        btn_surround.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        refresh_connection.setOnClickListener(this);

        btn_flyBack = (ImageView) findViewById(R.id.btn_flyBack);
        btn_picOrRec = (ImageView) findViewById(R.id.btn_picOrRec);
        btn_switch = (ImageView) findViewById(R.id.btn_switch);
        btn_flyBack.setOnClickListener(this);
        btn_picOrRec.setOnClickListener(this);
        btn_switch.setOnClickListener(this);

        layout_map_control = (RelativeLayout) findViewById(R.id.layout_map_control);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_right = (RelativeLayout) findViewById(R.id.layout_right);
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        layout_gps_track = (RelativeLayout) findViewById(R.id.layout_gps_track);

        // Finished strokes on this view are reported to onDrawLineFinish.
        DrawLineView drawLineView = (DrawLineView) findViewById(R.id.drawLineView);
        drawLineView.setOnFinishListener(this);
        btn_drawline = (ImageView) findViewById(R.id.btn_drawline);
        btn_set_point = (ImageView) findViewById(R.id.btn_set_point);
        btn_clear_point = (ImageView) findViewById(R.id.btn_clear_point);
        btn_drawpoint = (ImageView) findViewById(R.id.btn_drawpoint);
        btn_drawline.setOnClickListener(this);
        btn_set_point.setOnClickListener(this);
        btn_clear_point.setOnClickListener(this);
        btn_drawpoint.setOnClickListener(this);
        drawLineView_layout = (LinearLayout) findViewById(R.id.drawLineView_layout);

        // seekbar
        lineSeekBar_id = getResources().getIdentifier("line_seekbar", "id", getPackageName());
        // getIdentifier returns 0 when the layout has no view with that name, so each of these
        // lookups leaves its field null instead of casting a view that is not there.
        if (lineSeekBar_id != 0) {
            lineSeekBar = (LinearLayout) findViewById(lineSeekBar_id);
        }
        seekbarTextView_id = getResources().getIdentifier("seekbar_textview", "id", getPackageName());
        if (seekbarTextView_id != 0) {
            seekbarTextView = (TextView) findViewById(seekbarTextView_id);
        }
        verticalSeekBar_id = getResources().getIdentifier("vertical_seekbar", "id", getPackageName());
        if (verticalSeekBar_id != 0) {
            verticalSeekBar = (VerticalSeekBar) findViewById(verticalSeekBar_id);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress p maps to scale (p + 10) / 10, so 0 gives 1.0 and 5 gives 1.5; the
                    // label shows p, but never less than 1.
                    rtTextureViewRight.setScale(((float) (progress + 10) / 10.0f));
                    Log.d("scaleNum", "onProgressChanged:1111111111111111111111111111111 =  " + ((float) (progress + 10) / 10.0f));

                    if (progress <= 1) {
                        seekbarTextView.setText(1 + "");
                        Log.d("scaleNum", "scaleNum缩小: " + scaleNum);
                    } else {
                        seekbarTextView.setText(progress + "");
                        Log.d("scaleNum", "scaleNum缩小: " + scaleNum + ", progress" + progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        // Passes the right video view's pinch scale and pan offset to the presenter's
        // capture-record scale and offset setters whenever they change.
        rtTextureViewRight.setOnCustomTextureViewListener(new CustomTextureView.OnCustomTextureViewListener() {
            @Override
            public void onScaleChange(float scale) {
                rtPresenter.setVideoCaptureRecordScale(scale);
            }

            @Override
            public void onOffectChange(float x, float y) {
                rtPresenter.setVideoCaptureRecordOffsetX(x);
                rtPresenter.setVideoCaptureRecordOffsetY(y);
            }
        });

    }

    /**
     * Returns true only if a running process named like this package has foreground importance; a
     * null process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the saved UI language, resets status icons and capture controls to their
     * disconnected, photo-mode state, then starts the status timer and loads flight records.
     * Because this runs on every start, returning to the screen restarts the timer from that reset
     * state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String language = SharedPreferenceUtils.getDefaultLanguage(getApplicationContext());
        Log.d("zsr", "language主界面: " + language);
        // Only zh, en and ja are kept; any other saved value is rewritten as zh, so the preference
        // holds one of the three afterwards.
        if (language.equals("zh")) {
            language = "zh";
            Locale locale = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        } else if (language.equals("en")) {
            language = "en";
            Locale locale = Locale.ENGLISH;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "en");
        } else if (language.equals("ja")) {
            language = "ja";
            Locale locale = Locale.JAPAN;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "ja");
        } else {
            language = "zh";
            Locale locale = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        }

        // Keeps the current country and variant and swaps only the language, then pushes it into
        // the resources so strings loaded after this use it.
        Locale locale = new Locale(language, getApplicationContext().getResources().getConfiguration().locale.getCountry(), getApplicationContext().getResources().getConfiguration().locale.getVariant());
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = locale;
        getResources().updateConfiguration(config, dm);

        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        // Tags read as booleans in onClick: btn_hide false means views are shown, btn_3d false
        // means the video is not split.
        btn_hide.setTag(false);
        btn_3d.setTag(false);
        btn_3d.setImageResource(R.mipmap.btn_3d);

        // Starts in photo mode, matching the icons set below.
        btn_switch.setTag(TAG_PIC);
        btn_switch.setImageResource(R.mipmap.btn_switch);
        btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
        faRuiTvRecTime.setVisibility(View.GONE);
        faRuiTvRecTime2.setVisibility(View.GONE);
        faRuiTvRecTime3.setVisibility(View.GONE);

        // true means the next draw-point click enters point mode.
        btn_drawpoint.setTag(true);

        // Restarts the status timer; updateDroneStatus cancels an earlier one first, so repeated
        // starts do not stack timers.
        updateDroneStatus();
        flyPresenter.loadFlyRecords();
        Log.d("test","start loadVideo");
    }

    /**
     * Stops follow, circle and guided modes at once when the status bean reports them active (flag
     * 1), leaving return-to-launch running, and returns the video from split view and the UI from
     * hidden so the next start sees the default layout.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        if (droneStatusBean.checkFollowMode() == 1) {
            followBean.stop_now();
        }
        if (droneStatusBean.checkCircleMode() == 1) {
            circleModeBean.stop_now();
        }
        if (droneStatusBean.checkGuidedMode() == 1) {
            guidedModeBean.stop_now();
        }

        if ((boolean) btn_3d.getTag()) {
            VideoSwitchFullScrean();
        }

        showAllView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Lets the base class handle the click first. While no device is connected, the video, capture
     * and mode buttons listed below only show a toast; point editing, hiding, refresh, settings
     * and exit still work.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (!RTDeviceCmd.checkConnectState()) {//未连接设备时提示
            switch (v.getId()) {
                case R.id.farui_btn_rotate:
                case R.id.btn_3d:
                case R.id.btn_switch:
                case R.id.btn_flyBack:
                case R.id.btn_point:
                case R.id.btn_follow:
                case R.id.btn_picOrRec:
                case R.id.btn_surround:
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
            }
        }
        switch (v.getId()) {

            // Ignored while guided mode is active (flag 1); otherwise removes the numbered markers
            // from the map and the stored points from guidedModeBean.
            case R.id.btn_clear_point:
                if (droneStatusBean.checkGuidedMode() != 1) {//在guidedMode模式下，模式为1
                    clearGuidedPoint();
                    guidedModeBean.clearPoint();
                }
                break;

            // The tag tracks the current state, so each click toggles between hiding and showing
            // all views.
            case R.id.btn_hide: {
                boolean status = (boolean) btn_hide.getTag();// gettter 获取存储的值
                if (status) {
                    showAllView();
                } else {
                    hideAllView();
                }
                btn_hide.setTag(!status);// 设置状态
            }
            break;

            // Disables the button for 1000 ms to absorb repeated taps, then runs the connected
            // callback directly, which reopens the command channel and resets the icon caches.
            case R.id.refresh_connection:
                refresh_connection.setEnabled(false);
                refresh_connection.postDelayed(new Runnable() {
                    public void run() {
                        refresh_connection.setEnabled(true);
                    }
                }, 1000);
                callBack_loadEnd(true);
                Log.d(TAG, "refresh_connection: 123");
                break;

            // Disabled for 1500 ms against repeated taps; rotationImage returns the new state, and
            // 1 selects the rotated icon.
            case R.id.farui_btn_rotate:{
                farui_btn_rotate.setEnabled(false);
                farui_btn_rotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        farui_btn_rotate.setEnabled(true);
                    }
                }, 1500);

                int openState = rtPresenter.rotationImage();
                if (openState == 1) {
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate1);
                } else {
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate);
                }
                break;}


            /*-----------------界面按键-------------------*/
            case R.id.farui_btn_set:
                // Opens the parameter dialog with the drone's current fence altitude, fence
                // distance, circle radius and status1. When it closes, any values that differ from
                // the status bean are copied into setParamBean and a confirmation dialog decides
                // whether to send them.
                Dialog_ParamSet3 dialog_paramSet3 = new Dialog_ParamSet3();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("fence_altitude", droneStatusBean.getFenceAltitude());
                bundle3.putInt("fence_distance", droneStatusBean.getFenceDistance());
                bundle3.putInt("circle_radius", droneStatusBean.getCircleRadius());
                bundle3.putInt("status1", droneStatusBean.getStatus1());
                dialog_paramSet3.setArguments(bundle3);
                dialog_paramSet3.show(getSupportFragmentManager(), "");
                dialog_paramSet3.setOnStopListener(new Dialog_ParamSet3.OnStopListener() {
                    @Override
                    public void onStop(int fence_altitude, int fence_distance, int circle_radius) {
                        if (fence_altitude != droneStatusBean.getFenceAltitude() || fence_distance != droneStatusBean.getFenceDistance() || circle_radius != droneStatusBean.getCircleRadius()) {
                            setParamBean.setFenceAltitude(fence_altitude);
                            setParamBean.setFenceDistance(fence_distance);
                            setParamBean.setCircleRadius(circle_radius);

                            //确认是否下发参数的dialog
                            AlertDialog dialog = new AlertDialog.Builder(SDLActivity.getContext())
                                    .setMessage(R.string.dialog_parm_set3_msg)
                                    .setNegativeButton(R.string.dialog_parm_set3_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton(R.string.dialog_parm_set3_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Sends only the groups that changed: the fence packet
                                            // if altitude or distance differ, the radius packet if
                                            // the radius differs. Changing only the radius, for
                                            // example, sends only sendCircleRadiusData.
                                            if (setParamBean.getFenceAltitude() != droneStatusBean.getFenceAltitude() || setParamBean.getFenceDistance() != droneStatusBean.getFenceDistance()) {
                                                setParamBean.setFenceAltitude(setParamBean.getFenceAltitude());
                                                setParamBean.setFenceDistance(setParamBean.getFenceDistance());
                                                setParamBean.sendFenceData();
                                            }
                                            if (setParamBean.getCircleRadius() != droneStatusBean.getCircleRadius()) {
                                                setParamBean.setCircleRadius(setParamBean.getCircleRadius());
                                                setParamBean.sendCircleRadiusData();
                                            }
                                            // The settings button stays disabled for 3000 ms after
                                            // sending, blocking another submission in that window.
                                            farui_btn_set.postDelayed(new Runnable() {
                                                public void run() {
                                                    farui_btn_set.setEnabled(true);
                                                }
                                            }, 3000);
                                            farui_btn_set.setEnabled(false);
                                        }
                                    }).create();
                            dialog.show();
                        }
                    }
                });
                break;


            case R.id.btn_exit:
                finish();
                break;
            // With guided mode off this is the entry to waypoint mode: getPdop must be neither 0
            // nor above 10, a current location must exist and the drone must be in position mode;
            // then the map is enlarged and the draw controls appear. With guided mode on, the same
            // button asks the drone to leave it.
            case R.id.btn_point:
                if (droneStatusBean.checkGuidedMode() == 0) {
                    double pdop = getPdop();
                    if (pdop > 10 || pdop == 0 || getCurrentLocation() == null) {
                        Toast.makeText(this, R.string.flow_entry_gps_err, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (droneStatusBean.checkPositionMode() != 1) {
                        Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(droneStatusBean.getFlightMode()));
                        Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (checkIsMapFullScrean() == false) {
                        MapSwitchFullScrean();
                    }
                    btn_drawline.setVisibility(View.VISIBLE); //线段按钮
                    btn_drawpoint.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_gps_track1).setVisibility(View.VISIBLE);
                } else {
                    guidedModeBean.stop();
                }
                break;

            // Switches to line drawing: hides the other entry buttons, clears existing points
            // through the clear button's handler, and shows the drawing overlay only if the map is
            // full screen and the overlay is INVISIBLE, the state onDrawLineFinish leaves it in.
            case R.id.btn_drawline: {
                btn_drawpoint.setVisibility(View.GONE);
                btn_point.setVisibility(View.GONE);
                btn_clear_point.performClick();
                drawpoint = false;//绘制点
                if (checkIsMapFullScrean() && drawLineView_layout.getVisibility() == View.INVISIBLE) {
                    drawLineView_layout.setVisibility(View.VISIBLE);
                }
            }
            break;

            // Toggles tap-to-add-point mode. With the tag true it hides the other buttons, clears
            // existing points and makes map taps add points; with it false it turns taps off and
            // restores the point and line buttons.
            case R.id.btn_drawpoint: {
                boolean status = (boolean) btn_drawpoint.getTag();
                if (status) {
                    btn_drawline.setVisibility(View.GONE);
                    btn_point.setVisibility(View.GONE);
                    btn_clear_point.performClick();
                    drawpoint = true;
                } else {
                    drawpoint = false;
                    findViewById(R.id.btn_point).setVisibility(View.VISIBLE);
                    btn_drawline.setVisibility(View.VISIBLE); //线段按钮
                    findViewById(R.id.layout_gps_track1).setVisibility(View.VISIBLE);
                }
                btn_drawpoint.setTag(!status);
                break;
            }

            // Uploads the collected waypoints, refused while guided mode is active, with no
            // points, or outside position mode. The drone's answer arrives as message 16 in
            // onGuidedResult, which asks the user to start or resend.
            case R.id.btn_set_point: {
                if (droneStatusBean.checkGuidedMode() == 1) {
                    Log.d(TAG, "onClick: " + getResources().getString(R.string.guided_mode_no_msg));
                    return;
                }
                if (guidedModeBean.getPointCnt() <= 0) {
                    Log.d(TAG, "onClick: " + getResources().getString(R.string.guided_mode_no_msg1));
                    return;
                }
                if (droneStatusBean.checkPositionMode() != 1) {
                    Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(droneStatusBean.getFlightMode()));
                    Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                    return;
                }
                btn_drawline.setVisibility(View.GONE); //线段按钮
                btn_drawpoint.setVisibility(View.GONE);
                btn_point.setVisibility(View.VISIBLE);
                guidedModeBean.sendGPSData();

                // The enable is posted before the disable, but both run on the UI thread, so the
                // button comes back 2000 ms later.
                btn_set_point.postDelayed(new Runnable() {
                    public void run() {
                        btn_set_point.setEnabled(true);
                    }
                }, 2000);
                btn_set_point.setEnabled(false);
            }
            break;
            // Circle mode off: after the position-mode check, shows a confirm dialog whose OK is
            // handled in onDialogSureClick. Circle mode on: sends stop and disables the button
            // until onCircleResult re-enables it.
            case R.id.btn_surround:
                if (droneStatusBean.checkCircleMode() == 0) {
                    if (droneStatusBean.checkPositionMode() != 1) {
                        Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(droneStatusBean.getFlightMode()));
                        Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                    Bundle bundle = new Bundle();
                    bundle.putInt("layout_id", R.layout.surround_set);
                    dialog_confirm.setArguments(bundle);
                    dialog_confirm.setDialogClickListener(this);
                    dialog_confirm.show(getSupportFragmentManager(), "");
                } else {
                    circleModeBean.stop();
                    btn_surround.setEnabled(false);
                }
                break;
            // Same pattern as circle mode with the GPS check added; the button stays disabled
            // while a stop is pending and is re-enabled by onFollowResult.
            case R.id.btn_follow:
                if (droneStatusBean.checkFollowMode() == 0) {
                    if (droneStatusBean.checkPositionMode() != 1) {
                        Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(droneStatusBean.getFlightMode()));
                        Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    double pdop = getPdop();
                    if (pdop > 10 || pdop == 0 || getCurrentLocation() == null) {
                        Toast.makeText(this, R.string.flow_entry_gps_err, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                    Bundle bundle = new Bundle();
                    bundle.putInt("layout_id", R.layout.follow_set);
                    dialog_confirm.setArguments(bundle);
                    dialog_confirm.setDialogClickListener(this);
                    dialog_confirm.show(getSupportFragmentManager(), "");
                } else {
                    btn_follow.setEnabled(false);
                    followBean.stop();
                }
                break;
            // Return-to-launch has no position or GPS check before its confirm dialog; stop
            // disables the button until onRTLResult.
            case R.id.btn_flyBack:
                if (droneStatusBean.checkRTLMode() == 0) {
                    Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                    Bundle bundle = new Bundle();
                    bundle.putInt("layout_id", R.layout.flyback_set);
                    dialog_confirm.setArguments(bundle);
                    dialog_confirm.setDialogClickListener(this);
                    dialog_confirm.show(getSupportFragmentManager(), "");
                } else {
                    rtlModeBean.stop();
                    btn_flyBack.setEnabled(false);
                }
                break;
            // Tapping the connection icon opens the system Wi-Fi settings.
            case R.id.tv_conn_status: {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            }

            /*------------------------------------*/
            case R.id.btn_switch: {

                // The capture mode cannot change while the blinking recording label is visible.
                if (faRuiTvRecTime2.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, R.string.switch_record_msg, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Cycles the tag 0, 1, 0, that is photo, video, photo, and swaps both icons to
                // match.
                int statue = (int) btn_switch.getTag();
                ++statue;
                if (statue >= 2) {
                    statue = 0;
                }
                btn_switch.setTag(statue);
                if (statue == TAG_PIC) {
                    btn_switch.setImageResource(R.mipmap.btn_switch);
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
                } else {
                    btn_switch.setImageResource(R.mipmap.btn_switch1);
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                }
            }
            break;

            // Capture button: the btn_switch tag decides between a photo and a recording toggle.
            case R.id.btn_picOrRec:
                int statue = (int) btn_switch.getTag();
                Log.d(TAG, "onClick: " + statue);
                if (statue == TAG_PIC) {//判断拍照还是录像，拍照为0
                    btn_picOrRec.postDelayed(new Runnable() {
                        public void run() {
                            btn_picOrRec.setEnabled(true);
                        }
                    }, 1000);
                    btn_picOrRec.setEnabled(false);

                    // takePic returns 1 on success and 0 on failure; any other value shows no
                    // toast, while the shutter sound plays in every case.
                    int rec = rtPresenter.takePic();
                    if (rec == 1) {
                        Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
                    } else if (rec == 0) {
                        Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
                    }
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
                } else {
                    btn_picOrRec.postDelayed(new Runnable() {
                        public void run() {
                            btn_picOrRec.setEnabled(true);
                        }
                    }, 2000);
                    btn_picOrRec.setEnabled(false);
                    // Clears the retry-and-stop flag before toggling recording; videoRecord
                    // returns 1 when recording starts and 0 when it stops, and the label and
                    // blinking follow that value.
                    rtPresenter.setIsRetryAndStopRec(false);

                    int status = rtPresenter.videoRecord();
                    Log.d(TAG, "onClick: " + status);
                    if (status == 1) {
                        faRuiTvRecTime2.setVisibility(View.VISIBLE);
                        faRuiTvRecTime3.setVisibility(View.VISIBLE);
                        faRuiTvRecTime3.setText(" REC");
                        RECTimeAlpha();
                        Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
                    } else if (status == 0) {
                        faRuiTvRecTime2.setVisibility(View.GONE);
                        faRuiTvRecTime3.setVisibility(View.GONE);
                        faRuiTvRecTime2.clearAnimation();
                        Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Leaving for the media screen first returns the video from split view and resets
            // btn_3d's tag and icon, so they match the layout on return.
            case R.id.btn_floder: {
                if ((boolean) btn_3d.getTag()) {
                    VideoSwitchFullScrean();
                    btn_3d.setTag(!(boolean) btn_3d.getTag());
                    btn_3d.setImageResource(R.mipmap.btn_3d);
                }
                Intent intent = new Intent(this, MediaTypeSelectActivity.class);
                intent.putExtra("activity", "gaodemap");
                startActivity(intent);
                break;
            }


            // Disabled for 500 ms against repeated taps. Works only when the map is not full
            // screen; the tag chooses between splitting the view and restoring it.
            case R.id.btn_3d: {

                    /*sleep windows multiclick*/
                btn_3d.postDelayed(new Runnable() {
                    public void run() {
                        btn_3d.setEnabled(true);
                    }
                }, 500);
                btn_3d.setEnabled(false);

                if (checkIsMapFullScrean() == false) {//判断地图是否全屏，全屏的话无法识别3D按钮
                    boolean status = (boolean) btn_3d.getTag();
                    if (status) {
                        VideoSwitchFullScrean();
                        btn_3d.setImageResource(R.mipmap.btn_3d);
                    } else {
                        btn_3d.setImageResource(R.mipmap.btn_3d_2);

                        // Split view gives each video half the screen: on a 1920 x 1080 screen
                        // both get 960 x 1080, the right one offset by 960 pixels.
                        RelativeLayout.LayoutParams layoutParams_left = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth() / 2, rtPresenter.getScreenHeight());
                        layoutParams_left.leftMargin = 0;
                        layoutParams_left.bottomMargin = 0;
                        findViewById(R.id.layout_content_surfaceView).setLayoutParams(layoutParams_left);

                        RelativeLayout.LayoutParams layoutParams_right = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth() / 2, rtPresenter.getScreenHeight());
                        layoutParams_right.leftMargin = rtPresenter.getScreenWidth() / 2;
                        layoutParams_right.bottomMargin = 0;
                        getTextTureViewRight().setLayoutParams(layoutParams_right);

                    }
                    btn_3d.setTag(!status);// 设置状态
                }
            }
            break;
            default:
                break;
        }
    }

    /*-------------------地图事件触发------------------*/
    @Override
    public void onMapClick(double latitude, double longitude) {
        // Map tap: in point mode with the draw-point button visible, the tap becomes a waypoint;
        // any tap also restores hidden views.
        super.onMapClick(latitude, longitude);

        if (btn_drawpoint.getVisibility() == View.VISIBLE && drawpoint) {//在gaodeMap，drawpoint识别每次点击部分的坐标
            // Converts the map coordinates with GPSConverterFromMapLatLng into the gps_lat and
            // gps_lng values stored in the bean, while the marker is placed with the map's own
            // coordinates.
            HashMap<String, Double> hashMap = GPSConverterFromMapLatLng(latitude, longitude);
            PointBean pointBean = new PointBean(hashMap.get("gps_lat"), hashMap.get("gps_lng"));
            //guidedModeBean：GPS处理的集合，存在在该bean中，在sendGpsData中发送集合数据
            int num = guidedModeBean.addPoint(pointBean);
            // addPoint returns the point's number; only a positive number draws a numbered marker,
            // so a rejected point leaves the map unchanged.
            if (num > 0) {
                addGuidedPoint(latitude, longitude, num);
            }
        }

        boolean status = (boolean) findViewById(R.id.btn_hide).getTag();// gettter 获取存储的值
        if (status) {//恢复隐藏的gaodeMap图标
            showAllView();
            findViewById(R.id.btn_hide).setTag(!status);// 设置状态
        }
    }


    /*---------------初始化-----------------*/
    @Override
    public void callBack_loading() {
        // Called while connecting: shows disconnected icons, forces the Wi-Fi icon to repaint,
        // writes a flight record named by the current time, and closes the command channel.
        super.callBack_loading();
        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        last_wifi_level = -1;

//        加入飞行记录，调用addFlyRecord()方法
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String fileName = simpleDateFormat.format(date);
        addFlyRecord(fileName);

        CMDSendUtil.disconnect();
        Log.d(TAG, "callBack_loading: ");
    }


    /*---------------连接回调-----------------*/
    @Override
    public void callBack_loadEnd(boolean isSuccess) {
        // Connection done: marks the aircraft connected, opens the command channel, turns on split
        // screen if it is off, and resets the four level caches to -1 so the next tick repaints
        // each icon. isSuccess is passed only to the base class.
        super.callBack_loadEnd(isSuccess);
        tv_conn_status.setImageResource(R.mipmap.aircraft_connected);
        CMDSendUtil.connect();

        if (rtPresenter.isSpliteScreen() == false) {//双屏按键
            rtPresenter.SplitScreen();
        }

        last_control_signal = -1;
        last_control_vol = -1;
        last_fly_vol = -1;
        last_wifi_level = -1;

        Log.d(TAG, "callBack_loadEnd: ");
    }

    /**
     * Toasts the photo result reported by the video side.
     */
    @Override
    public void callBack_setTakePicState(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
        }
    }
    /*-------------------------------------------------*/


    /*----------------TCP回调-------------------------*/
    @Override
    public void callBack_rvsData(byte[] cmdData, int port) {
        // Receives data from the drone. The literal replies SNAP_OK and REC_OK trigger a
        // phone-side photo or recording toggle only when the device has no SD card; everything
        // else is treated as binary frames, joined with leftover bytes from the previous call and
        // parsed message by message.
        String status = new String(cmdData);
        if (status.equals("SNAP_OK")) {
            if (rtPresenter.isHaveSDCard() == false) {
                boolean rec = rtPresenter.takePicToPhone();
                if (rec) {
                    Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
                } else if (rec == false) {
                    Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (status.equals("REC_OK")) {
            if (rtPresenter.isHaveSDCard() == false) {
                int i = rtPresenter.videoRecord();
                if (i == 1) {
                    faRuiTvRecTime2.setVisibility(View.VISIBLE);
                    faRuiTvRecTime3.setVisibility(View.VISIBLE);
                    faRuiTvRecTime3.setText(" REC");
                    RECTimeAlpha();
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                    btn_switch.setImageResource(R.mipmap.btn_switch1);
                    btn_switch.setTag(TAG_VIDEO);
                    Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
                } else if (i == 0) {
                    faRuiTvRecTime2.setVisibility(View.GONE);
                    faRuiTvRecTime3.setVisibility(View.GONE);
                    faRuiTvRecTime2.clearAnimation();
                    Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
        // A chunk bigger than the 4096-byte buffer is dropped whole, together with any leftover.
        if (cmdData.length > rvs_packet.length) {
            rvs_last_packet_len = 0;
            Log.d(TAG, "callBack_rvsData: data too long");
            return;
        }
        // If leftover plus new data would overflow, the leftover is discarded and only the new
        // chunk is parsed: 4000 saved bytes plus a 200-byte chunk keeps just the 200.
        if (rvs_last_packet_len + cmdData.length > rvs_packet.length) {
            rvs_last_packet_len = 0;
            Log.d(TAG, "callBack_rvsData: drop old data");
        }
        if (rvs_last_packet_len > 0) {
            System.arraycopy(rvs_last_packet, 0, rvs_packet, 0, rvs_last_packet_len);
            Log.d(TAG, "callBack_rvsData: copy old data");
        }
        // Appends the new chunk after the leftover: 3 saved bytes plus 10 new ones give
        // rvs_packet_len 13.
        System.arraycopy(cmdData, 0, rvs_packet, rvs_last_packet_len, cmdData.length);
        rvs_packet_len = cmdData.length + rvs_last_packet_len;
        rvs_last_packet_len = 0;
        // At least 4 bytes are needed before checkMsg is tried; fewer are saved whole for the next
        // call.
        if (rvs_packet_len >= 4) {
            rvs_packet_index = 0;
            int result;
            int savelen = rvs_packet_len;
            BaseBean.printfArray(rvs_packet, savelen, TAG);
            while (true) {
                // checkMsg validates the message at rvs_packet_index; a negative result ends the
                // loop and is handled after it. Byte 1 of a message is its id and byte 2 its
                // length.
                result = BaseBean.checkMsg(rvs_packet, rvs_packet_index, rvs_packet_len, savelen);
                if (result < 0) break;
                byte msg_id = rvs_packet[rvs_packet_index + 1];
                // msg_len is a signed byte, so a length byte of 128 or more reads as negative and
                // ends parsing like a zero length.
                byte msg_len = rvs_packet[rvs_packet_index + 2];
                // Routes by id: 1 status, 2-3 parameters, 4-5 follow, 6-7 circle, 8, 9 and 16
                // guided, 22-23 return-to-launch, 24 snap, 25 record, 26 Wi-Fi switch; each bean
                // reads from the shared buffer at the current index. Id 0 is not parsed and its
                // length is taken as 11 whatever byte 2 says; other ids are skipped by their
                // length byte.
                switch (msg_id) {
                    case 0:
                        msg_len = 11;
                        Log.d(TAG, "callBack_rvsData: control msg");
                        break;
                    case 1:
                        droneStatusBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 2:
                    case 3:
                        setParamBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 4:
                    case 5:
                        followBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 6:
                    case 7:
                        circleModeBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 8:
                    case 9:
                    case 16:
                        guidedModeBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 22:
                    case 23:
                        rtlModeBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 24:
                        snapBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 25:
                        recBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 26:
                        wifiSwitchBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                }
                // A zero length would leave the index where it is and a negative one would move it
                // back, so parsing stops with -1 and the rest is dropped.
                if (msg_len <= 0) {
                    result = -1;
                    Log.d(TAG, "callBack_rvsData: invalid msg length");
                    break;
                }
                // Advances past the message. Trace: 13 bytes holding an 11-byte message leave 2,
                // fewer than 4, so the result becomes -2 and those 2 bytes are saved.
                rvs_packet_len -= msg_len;
                rvs_packet_index += msg_len;
                // Nothing left means the data ended on a message boundary; fewer than 4 left means
                // a partial message waits for more data.
                if (rvs_packet_len <= 0) {
                    result = 0;
                    break;
                } else if (rvs_packet_len < 4) {
                    result = -2;
                    break;
                }
            }
            // A -3 from checkMsg is handled as a checksum error: the command channel is closed,
            // the thread sleeps 300 ms, the channel reopens and all buffered data is dropped.
            if (result == -3) {
                CMDSendUtil.disconnect();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CMDSendUtil.connect();
                Log.d(TAG, "callBack_rvsData: check crc error");
                rvs_last_packet_len = 0;
                return;
            } else if (result == -2) {
                // -2 means the tail is too short: the unparsed bytes from rvs_packet_index are
                // moved to the front of rvs_last_packet for the next call.
                rvs_last_packet_len = rvs_packet_len;
                System.arraycopy(rvs_packet, rvs_packet_index, rvs_last_packet, 0, rvs_last_packet_len);
                Log.d(TAG, "callBack_rvsData: data not enough");
                return;
            }
            // Any other ending, a clean finish or another failed check, leaves no leftover.
            rvs_last_packet_len = 0;
        } else {
            // Under 4 bytes in total: everything is kept for the next call.
            rvs_last_packet_len = rvs_packet_len;
            System.arraycopy(rvs_packet, 0, rvs_last_packet, 0, rvs_packet_len);
            Log.d(TAG, "callBack_rvsData: data not enough");
        }
    }
    }

    @Override
    public void callBack_getSaveFrameCount(int frames) {
        super.callBack_getSaveFrameCount(frames);
        // Whole seconds recorded, by integer division: 300 frames at 30 fps give 10.
        int time = frames / rtPresenter.getFps();
        String title = "● REC " + SystemUtils.getTimerByPts(time);
        runOnUiThread(new Runnable() {//播放时间显示
            @Override
            public void run() {
            }
        });
    }

    /**
     * Reflects recording on the device's card: turning on switches the controls to video mode and
     * shows a blinking TF label unless a recording label is already visible; turning off toasts
     * only if one was visible, then hides the labels.
     */
    @Override
    public void callBack_isSDCardRecord(boolean isRecordOn) {
        if (isRecordOn) {
            Log.d(TAG, "callBack_isSDCardRecord: isRecordOn");
            if (faRuiTvRecTime2.getVisibility() != View.VISIBLE) {

                btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                btn_switch.setImageResource(R.mipmap.btn_switch1);
                btn_switch.setTag(TAG_VIDEO);
                faRuiTvRecTime2.setVisibility(View.VISIBLE);
                faRuiTvRecTime3.setVisibility(View.VISIBLE);
                faRuiTvRecTime3.setText(" TF");
                RECTimeAlpha();
                Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d(TAG, "callBack_isSDCardRecord: isRecordOff");
            if (faRuiTvRecTime2.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
            }
            faRuiTvRecTime2.setVisibility(View.GONE);
            faRuiTvRecTime3.setVisibility(View.GONE);
            faRuiTvRecTime2.clearAnimation();
        }
    }

    /**
     * Unlike callBack_isSDCardRecord, applies the state without checking the label first, and on
     * stop picks the toast from suc.
     */
    @Override
    public void callBack_setRecordState(boolean suc, boolean onOff) {
        if (onOff) {
            Log.d(TAG, "callBack_setRecordState: record on");
            btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
            btn_switch.setImageResource(R.mipmap.btn_switch1);
            btn_switch.setTag(TAG_VIDEO);
            faRuiTvRecTime2.setVisibility(View.VISIBLE);
            faRuiTvRecTime3.setVisibility(View.VISIBLE);
            faRuiTvRecTime3.setText(" TF");
            RECTimeAlpha();
            Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "callBack_setRecordState: record off");
            faRuiTvRecTime2.setVisibility(View.GONE);
            faRuiTvRecTime3.setVisibility(View.GONE);
            faRuiTvRecTime2.clearAnimation();
            Toast.makeText(this, suc ? R.string.record_success : R.string.rt_record_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A tap on the video, like a map tap, brings back hidden views and resets the hide tag.
     */
    @Override
    public void callBack_TextureViewOnClick(View v) {
        super.callBack_TextureViewOnClick(v);
        boolean status = (boolean) btn_hide.getTag();
        if (status) {
            showAllView();
            btn_hide.setTag(!status);// 设置状态
        }
    }

    /**
     * Replaces any running status timer with a new one that ticks at once and then every 1000 ms.
     * Each tick runs on the timer thread but posts its work to the UI thread, since it touches
     * views; nothing is updated while no device is connected.
     */
    private void updateDroneStatus() {
        if (updateDroneStatusTimerTask != null) {
            updateDroneStatusTimerTask.cancel();
        }
        if (updateDroneStatusTimer != null) {
            updateDroneStatusTimer.cancel();
        }
        updateDroneStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
//                            没有连接正确的wifi返回
                            if (RTDeviceCmd.checkConnectState() == false) {
                                Log.d(TAG, "updateDroneStatus: disconnect");
                                return;
                            }

                            // Moves the drone marker on the map to the status bean's position.
                            droneUpdatePos(droneStatusBean.getLat(), droneStatusBean.getLon());// 更新无人机的位置

                            // A satellite count of zero or less shows 0 and the no-signal GPS
                            // icon.
                            if (droneStatusBean.getNumSV() <= 0) {
                                tv_gps.setText("0");
                                btn_signal_gps.setImageResource(R.mipmap.btn_signal_gps);
                            } else {
                                tv_gps.setText(droneStatusBean.getNumSV() + "");
                                btn_signal_gps.setImageResource(R.mipmap.btn_signal_gps1);
                            }
                            tv_distance.setText(droneStatusBean.getDistance() + "m");
                            tv_height.setText(droneStatusBean.getAltitude() + "m");
                            // Each mode icon is repainted only when its flag differs from the
                            // cached one; flag 1 means active.
                            if (last_followMode != droneStatusBean.checkFollowMode()) {        //更新各模式按钮的显示
                                if (droneStatusBean.checkFollowMode() == 1) {
                                    btn_follow.setImageResource(R.mipmap.btn_follow2);
                                } else {
                                    btn_follow.setImageResource(R.mipmap.btn_follow);
                                }
                                last_followMode = droneStatusBean.checkFollowMode();
                            }
                            if (last_circleMode != droneStatusBean.checkCircleMode()) {
                                if (droneStatusBean.checkCircleMode() == 1) {
                                    btn_surround.setImageResource(R.mipmap.btn_surrond2);
                                } else {
                                    btn_surround.setImageResource(R.mipmap.btn_surrond);
                                }
                                last_circleMode = droneStatusBean.checkCircleMode();
                            }
                            if (last_guidedMode != droneStatusBean.checkGuidedMode()) {
                                if (droneStatusBean.checkGuidedMode() == 1) {
                                    btn_point.setImageResource(R.mipmap.btn_point2);
                                } else {
                                    btn_point.setImageResource(R.mipmap.btn_point);
                                }
                                last_guidedMode = droneStatusBean.checkGuidedMode();
                            }
                            if (last_RTLMode != droneStatusBean.checkRTLMode()) {
                                if (droneStatusBean.checkRTLMode() == 1) {
                                    btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                                } else {
                                    btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                                }
                                last_RTLMode = droneStatusBean.checkRTLMode();
                            }

                            // Levels 3 and 4 share one icon, as do 5 and 6; any value outside 1 to
                            // 6 shows level 0.
                            if (last_control_signal != droneStatusBean.getControlSignal()) {
                                switch (droneStatusBean.getControlSignal()) {
                                    case 0:
                                    default:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_0);
                                        break;
                                    case 1:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_1);
                                        break;
                                    case 2:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_2);
                                        break;
                                    case 3:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_3);
                                        break;
                                    case 4:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_3);
                                        break;
                                    case 5:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_4);
                                        break;
                                    case 6:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_4);
                                        break;
                                }
                                last_control_signal = droneStatusBean.getControlSignal();
                            }
                            // Levels 4 and 5 share the top icon; values outside 0 to 5 update the
                            // cache but leave the icon as it was.
                            if (last_control_vol != droneStatusBean.getControlVol()) {
                                last_control_vol = droneStatusBean.getControlVol();
                                switch (last_control_vol) {
                                    case 0:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_0);
                                        break;
                                    case 1:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_1);
                                        break;
                                    case 2:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_2);
                                        break;
                                    case 3:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_3);
                                        break;
                                    case 4:
                                    case 5:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_4);
                                        break;
                                }
                            }

                            // Levels 1 to 4 have their own icons; anything else shows level 0.
                            if (last_fly_vol != droneStatusBean.getFlyVol()) {
                                last_fly_vol = droneStatusBean.getFlyVol();
                                switch (last_fly_vol) {
                                    case 1:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_1);
                                        break;
                                    case 2:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_2);
                                        break;
                                    case 3:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_3);
                                        break;
                                    case 4:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_4);
                                        break;
                                    default:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_0);
                                        break;
                                }
                            }

                            int wifi_rssi = wifiManager.getConnectionInfo().getRssi();
                            int wifi_level;
                            // RSSI in dBm to 4 levels: above -65 but below 0 is 3, -65 down to
                            // above -75 is 2, -75 down to above -100 is 1, else 0. For example -70
                            // gives 2, while -100 and 0 both give 0.
                            if (wifi_rssi < 0 && wifi_rssi > -65) {
                                wifi_level = 3;
                            } else if (wifi_rssi <= -65 && wifi_rssi > -75) {
                                wifi_level = 2;
                            } else if (wifi_rssi <= -75 && wifi_rssi > -100) {
                                wifi_level = 1;
                            } else {
                                wifi_level = 0;
                            }
                            if (last_wifi_level != wifi_level) {
                                switch (wifi_level) {
                                    case 0:
                                    default:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
                                        break;
                                    case 1:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_1);
                                        break;
                                    case 2:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_2);
                                        break;
                                    case 3:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_3);
                                        break;
                                }
                                last_wifi_level = wifi_level;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        updateDroneStatusTimer = new Timer();
        // Delay 0 runs the first tick immediately; the period is 1000 ms.
        updateDroneStatusTimer.schedule(updateDroneStatusTimerTask, 0, 1000);
    }

    /**
     * 轨迹事件
     **/
    @Override
    public void onDrawLineFinish(Point[] points) {
        // Converts each screen point of the stroke to GPS coordinates and adds it as a waypoint;
        // the first point the bean answers with a negative number stops the loop, so later points
        // are not added.
        for (int i = 0; i < points.length; i++) {
            HashMap<String, Double> hashMap = mapfromScreenLocation(points[i]);
            PointBean pointBean = new PointBean(hashMap.get("gps_lat"), hashMap.get("gps_lng"));
            int num = guidedModeBean.addPoint(pointBean);
            if (num < 0) {
                break;
            }
            addGuidedPoint(points[i], num);
        }
        // Leaves the overlay INVISIBLE, the state the draw-line button checks before showing it
        // again, and offers only the point button.
        btn_drawline.setVisibility(View.GONE);
        btn_drawpoint.setVisibility(View.GONE);
        btn_point.setVisibility(View.VISIBLE);
        drawLineView_layout.setVisibility(View.INVISIBLE);
    }


    /*------------------对话框事件处理----------------------*/
    @Override
    public void onDialogSureClick(int layout_id) {
        // Acts on OK of a confirm dialog according to the layout it showed. Follow, circle and
        // return-to-launch disable their buttons until the matching result callback; guided_set
        // starts guided flight after an upload, and guided_set_err resends the points.
        switch (layout_id) {
            case R.layout.follow_set:
                btn_follow.setEnabled(false);
                followBean.start();
                break;
            case R.layout.surround_set:
                btn_surround.setEnabled(false);
                circleModeBean.start();
                break;
            case R.layout.guided_set:
                guidedModeBean.start();
                break;
            case R.layout.guided_set_err:
                guidedModeBean.sendGPSData();
                break;
            case R.layout.flyback_set:
                btn_flyBack.setEnabled(false);
                rtlModeBean.start();
                break;
        }
    }

    @Override
    public void onDialogCancelClick(int layout_id) {
    }
    /*-------------------end 对话框事件处理----------------------*/


    /*------------------数据回调事件--------------------*/
    @Override
    public void onFollowResult(Bundle bundle) {
        // Result of follow start (4) and stop (5). The button is re-enabled first, since the click
        // handlers disable it while a request is pending. For start, 0 is a GPS error, 1 a
        // distance error, 2 success and 3 timeout; for stop, 0 is an error, 1 success and 2
        // timeout.
        int msg_id = bundle.getInt("msg_id");
        int result_code = bundle.getInt("result_code");
        btn_follow.setEnabled(true);
        if (msg_id == 4) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.flow_entry_gps_err, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), R.string.flow_entry_distance_err, Toast.LENGTH_SHORT).show();//弹窗
                    break;
                case 2:
                    btn_follow.setImageResource(R.mipmap.btn_follow2);
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (msg_id == 5) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.exit_mode_err, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    btn_follow.setImageResource(R.mipmap.btn_follow);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Log.d(TAG, "onFollowResult: " + msg_id);
        }
    }

    @Override
    public void onCircleResult(Bundle bundle) {
        // Circle start (6) and stop (7): 0 is an error, 1 success with the icon changed, 2
        // timeout.
        int msg_id = bundle.getInt("msg_id");
        int result_code = bundle.getInt("result_code");
        btn_surround.setEnabled(true);
        if (msg_id == 6) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.entry_mode_err, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    btn_surround.setImageResource(R.mipmap.btn_surrond2);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (msg_id == 7) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.exit_mode_err, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    btn_surround.setImageResource(R.mipmap.btn_surrond);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Log.d(TAG, "onCircleResult: " + msg_id);
        }
    }

    @Override
    public void onRTLResult(Bundle bundle) {
        // Return-to-launch start (22) and stop (23): 0 is an error and 1 success; for 2 the icon
        // is resynced from the status bean the same way the timer does it, updating its cache.
        int msg_id = bundle.getInt("msg_id");
        int result_code = bundle.getInt("result_code");
        btn_flyBack.setEnabled(true);
        if (msg_id == 22) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.entry_mode_err, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                    break;
                case 2:
                    if (last_RTLMode != droneStatusBean.checkRTLMode()) {
                        if (droneStatusBean.checkRTLMode() == 1) {
                            btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                        } else {
                            btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                        }
                        last_RTLMode = droneStatusBean.checkRTLMode();
                    }
                    break;
            }
        } else if (msg_id == 23) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.exit_mode_err, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                    break;
                case 2:
                    if (last_RTLMode != droneStatusBean.checkRTLMode()) {
                        if (droneStatusBean.checkRTLMode() == 1) {
                            btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                        } else {
                            btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                        }
                        last_RTLMode = droneStatusBean.checkRTLMode();
                    }
                    break;
            }
        } else {
            Log.d(TAG, "onRTLResult: " + msg_id);
        }
    }

    @Override
    public void onSetParamResult(Bundle bundle) {
        // Parameter results for messages 2 and 3: 0 shows an error and 2 a timeout; 1 and other
        // codes show nothing.
        int msg_id = bundle.getInt("msg_id");
        int result_code = bundle.getInt("result_code");
        if (msg_id == 2) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.set_err, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (msg_id == 3) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.set_err, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Log.d(TAG, "onSetParamResult: " + msg_id);
        }
    }

    @Override
    public void onGuidedResult(Bundle bundle) {
        // Guided stop (9) and start (8) change the icon on code 1. Message 16 answers a waypoint
        // upload: 0 or 2 offers a retry dialog, 1 offers a start dialog, each at most once per
        // 2000 ms.
        int msg_id = bundle.getInt("msg_id");
        int result_code = bundle.getInt("result_code");
        if (msg_id == 9) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.exit_mode_err, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    btn_point.setImageResource(R.mipmap.btn_point);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (msg_id == 8) {
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.entry_mode_err, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    btn_point.setImageResource(R.mipmap.btn_point2);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (msg_id == 16) {
            switch (result_code) {
                case 0:
                case 2:
                    long cur_time = System.currentTimeMillis();
                    Log.d(TAG, "onGuidedResult: " + result_code);
                    // Throttle: a second error reply 1500 ms after the first shows no dialog; one
                    // at 2500 ms does.
                    if (cur_time - last_guided_err_time > 2000) {
                        last_guided_err_time = System.currentTimeMillis();
                        Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("layout_id", R.layout.guided_set_err);
                        dialog_confirm.setArguments(bundle1);
                        dialog_confirm.setDialogClickListener(this);
                        dialog_confirm.show(getSupportFragmentManager(), "");
                    }
                    break;
                case 1:
                    cur_time = System.currentTimeMillis();
                    if (cur_time - last_guided_success_time > 2000) {
                        last_guided_success_time = System.currentTimeMillis();
                        Dialog_Confirm dialog_confirm = new Dialog_Confirm();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("layout_id", R.layout.guided_set);
                        dialog_confirm.setArguments(bundle1);
                        dialog_confirm.setDialogClickListener(this);
                        dialog_confirm.show(getSupportFragmentManager(), "");
                    }
                    break;
            }
        } else {
            Log.d(TAG, "onGuidedResult: " + msg_id);
        }
    }

    @Override
    public void onSnapResult(Bundle bundle) {
        // Photo request from the handset: at most one per 2000 ms is acted on, and only then is
        // reply 0x01 sent.
        long cur_time = System.currentTimeMillis();
        if (cur_time - last_handset_snap_time > 2000) {
            last_handset_snap_time = cur_time;
            int rec = rtPresenter.takePic();
            if (rec == 1) {
                Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
            } else if (rec == 0) {
                Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
            }
            snapBean.sendReply(0x01);
        }
    }

    @Override
    public void onRecResult(Bundle bundle) {
        // Record toggle from the handset, throttled like the snap; on start it also switches the
        // controls into video mode.
        long cur_time = System.currentTimeMillis();
        if (cur_time - last_handset_record_time > 2000) {
            last_handset_record_time = cur_time;
            rtPresenter.setIsRetryAndStopRec(false);
            int status = rtPresenter.videoRecord();
            Log.d(TAG, "onClick: " + status);
            if (status == 1) {
                faRuiTvRecTime2.setVisibility(View.VISIBLE);
                faRuiTvRecTime3.setVisibility(View.VISIBLE);
                faRuiTvRecTime3.setText(" REC");
                RECTimeAlpha();
                btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                btn_switch.setImageResource(R.mipmap.btn_switch1);
                btn_switch.setTag(TAG_VIDEO);
                Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
            } else if (status == 0) {
                faRuiTvRecTime2.setVisibility(View.GONE);
                faRuiTvRecTime3.setVisibility(View.GONE);
                faRuiTvRecTime2.clearAnimation();
                Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
            }
            recBean.sendReply(0x01);
        }
    }

    @Override
    public void onWifiSwitchResult(Bundle bundle) {
        // Wi-Fi channel switch request, throttled to one per 2000 ms; switchWifiChn(1) runs on a
        // new background thread, and the reply is sent right away without waiting for it.
        long cur_time = System.currentTimeMillis();
        if (cur_time - last_handset_wifiswitch_time > 2000) {
            last_handset_wifiswitch_time = cur_time;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    rtPresenter.switchWifiChn(1);
                }
            }).start();
            wifiSwitchBean.sendReply(0x01);
        }
    }



    /*============视频回放===============*/
    @Override
    public void callBack_loadFlyRecords(final ArrayList<File> fileArrayList) {
        // Ignores a null list or a null adapter; the adapter update runs on the UI thread. An
        // empty list shows a no-data toast and leaves the adapter's earlier contents.
        if (fileArrayList != null && adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fileArrayList.size() == 0) {
                        Toast.makeText(MainActivity_Control_Map.this, R.string.fly_nodata, Toast.LENGTH_SHORT).show();
                    } else {
                        adapter.setFileArrayList(fileArrayList);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void callBack_flyRecordFolder(String path) {

    }
    /*------------------END视频回放-------------------------*/

    /*--------------Json 数据格式化------------*/
    private void addFlyRecord(String fileName) {
        // Writes a one-element JSON array with the time and the drone's distance, altitude,
        // longitude and latitude to the file name plus .json in the private files directory,
        // replacing any file with that name. Failures are only printed.
        File jsonFile = new File(getFilesDir(), fileName + ".json");
        JSONArray jsonArray;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date time = new Date(System.currentTimeMillis());
        try {
            jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date", sdf.format(time));
            jsonObject.put("distance", droneStatusBean.getDistance());
            jsonObject.put("altitude", droneStatusBean.getAltitude());
            jsonObject.put("longitude", droneStatusBean.getLon());
            jsonObject.put("latitude", droneStatusBean.getLat());
            jsonArray.put(jsonObject);
            FileOutputStream fos = new FileOutputStream(jsonFile);
            fos.write(jsonArray.toString().getBytes());
            fos.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void RECTimeAlpha() {
        // Blinks the recording label: alpha 0.1 to 1.0 over 1000 ms, reversing forever until a
        // stop path calls clearAnimation.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        faRuiTvRecTime2.setAnimation(alphaAnimation);
    }
}
