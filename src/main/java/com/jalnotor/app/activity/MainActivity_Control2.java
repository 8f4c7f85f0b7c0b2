/*
 * Runs a split-screen flight-control screen: it inflates a control overlay into the base content,
 * wires its buttons, and reflects drone and phone status in icons. onStart resets the icons and
 * the view tags that onClick reads, connects the command link, and starts two timers. One timer
 * refreshes the altitude, signal and battery icons each second from droneStatusBean; the other
 * sends the phone's location every 300 ms. callBack_rvsData reassembles incoming bytes across
 * calls in 4096-byte buffers, splits them into messages and routes them by id to droneStatusBean
 * or setParamBean. The photo/video mode and the overlay-hidden state live in the tags of
 * btn_switch and btn_hide.
 */
package com.jalnotor.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.app.R;
import com.jalnotor.app.bean.BaseBean;
import com.jalnotor.app.bean.DroneStatusBean;
import com.jalnotor.app.bean.GPSStatusBean;
import com.jalnotor.app.bean.SetParamBean;
import com.jalnotor.app.utils.CMDSendUtil;
import com.jalnotor.app.utils.SoundPlayUtils;
import com.jalnotor.app.view.Dialog_ParamSet2;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.libsdl.app.SDLActivity;

/**
 * 带屏幕分割的飞行控制界面
 */
public class MainActivity_Control2 extends IntroductionView_Control2 implements SetParamBean.OnResult {

    private static final String TAG = "MainActivity_Control2";

    /**
     * Values stored as btn_switch's tag. onClick casts that tag to int and picks photo or video by
     * comparing it with TAG_PIC; the mode button cycles it 0, 1, 0.
     */
    private static final int TAG_PIC = 0;
    private static final int TAG_VIDEO = 1;

    /**
     * All bound in initUi, so they are null until onCreate has run.
     */
    ImageView btn_3d, btn_floder, farui_btn_rotate, btn_hide,
            tv_conn_status, btn_signal_wifi, btn_control_signal, btn_control_vol,
            btn_fly_vol, btn_height, btn_exit, farui_btn_set;
    TextView tv_height;
    Chronometer faRuiTvRecTime;
    ImageView btn_switch;
    ImageView btn_picOrRec;
    RelativeLayout layout_top, layout_right;

    private boolean bVideoRotate = false;

    /**
     * 上次剩余的一包数据（可能一包数据没有一次收完，需要下次继续接收
     */
    private byte[] rvs_last_packet = null;
    /**
     * Count of bytes at the start of rvs_last_packet that were held back from the previous chunk;
     * 0 means nothing is pending.
     */
    private int rvs_last_packet_len = 0;
    /**
     * Offset in rvs_packet of the message being parsed in the current loop pass.
     */
    int rvs_packet_index = 0;
    /**
     * Working buffer: held-back bytes first, then the newly received chunk.
     */
    byte[] rvs_packet = null;
    /**
     * Bytes still unparsed from rvs_packet_index onward; it shrinks by each message length.
     */
    int rvs_packet_len = 0;

    /**
     * Last level drawn for each icon. The timer redraws an icon only when the level changes.
     * Setting a value back to -1 forces a redraw on the next tick for any reported level other
     * than -1.
     */
    private int last_control_signal = -1, last_control_vol = -1, last_fly_vol = -1, last_wifi_level = -1;

    /**
     * Read by the status timer to get the phone's current RSSI.
     */
    private WifiManager wifiManager = null;

    /**
     * Replaced on every onStart and cancelled in onDestroy.
     */
    private Timer updateDroneStatusTimer;
    private TimerTask updateDroneStatusTimerTask;

    /**
     * Created and cancelled in the same way as the status timer pair, with a 300 ms period.
     */
    private Timer sendGPSStatusTimer;
    private TimerTask sendGPSStatusTimerTask;

    /**
     * Filled by incoming messages with id 1; read by the status timer and by the fence dialog.
     */
    private DroneStatusBean droneStatusBean;
    /**
     * Takes messages with id 2 and 3 and reports results back through onSetParamResult.
     */
    private SetParamBean setParamBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View controlView;

        // Inflated with no parent and then added to layout_base_content from the superclass, so
        // the controls sit on top of the base content.
        controlView = getLayoutInflater().inflate(R.layout.activity_main_control2, null);
        hideUI();
        layout_base_content.addView(controlView);
        SoundPlayUtils.init(getApplication());
        // Must run before onStart, which sets images and tags on these views.
        initUi();
        setEnableGPS(true);

        initIntroductionViewPager();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // A chunk longer than 4096 bytes is dropped in callBack_rvsData, so this size caps a
        // single received chunk.
        rvs_last_packet = new byte[4096];
        rvs_packet = new byte[4096];
        rvs_last_packet_len = 0;
        rvs_packet_len = 0;

        droneStatusBean = new DroneStatusBean();
        // Results of parameter sends come back to this activity through onSetParamResult.
        setParamBean = new SetParamBean(SDLActivity.getContext());
        setParamBean.setOnResult(this);
    }

    /**
     * 初始化右边的控件操作空间
     */
    private void initUi() {
        // Each cast assumes the layout element with that id is of that view type; a mismatch
        // throws ClassCastException here.
        btn_3d = (ImageView) findViewById(R.id.btn_3d);
        btn_floder = (ImageView) findViewById(R.id.btn_floder);
        farui_btn_rotate = (ImageView) findViewById(R.id.farui_btn_rotate);
        btn_hide = (ImageView) findViewById(R.id.btn_hide);

        tv_conn_status = (ImageView) findViewById(R.id.tv_conn_status);
        tv_height = (TextView) findViewById(R.id.tv_height);
        btn_height = (ImageView) findViewById(R.id.btn_height);
        btn_control_signal = (ImageView) findViewById(R.id.btn_control_signal);
        btn_signal_wifi = (ImageView) findViewById(R.id.btn_signal_wifi);
        btn_exit = (ImageView) findViewById(R.id.btn_exit);
        farui_btn_set = (ImageView) findViewById(R.id.farui_btn_set);
        faRuiTvRecTime = (Chronometer) findViewById(R.id.farui_tv_recTime);
        // Hidden until a recording starts; the recording callbacks show it again.
        faRuiTvRecTime.setVisibility(View.GONE);

        btn_control_vol = (ImageView) findViewById(R.id.btn_control_vol);
        btn_fly_vol = (ImageView) findViewById(R.id.btn_fly_vol);

        //add listener
        tv_conn_status.setOnClickListener(MainActivity_Control2.this);
        // All clicks go to onClick, which first hands the view to the superclass.
        btn_3d.setOnClickListener(this);
        btn_floder.setOnClickListener(this);
        farui_btn_rotate.setOnClickListener(this);
        btn_hide.setOnClickListener(this);
        btn_height.setOnClickListener(this);
        btn_control_signal.setOnClickListener(this);
        btn_signal_wifi.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        farui_btn_set.setOnClickListener(this);

        btn_picOrRec = (ImageView) findViewById(R.id.btn_picOrRec);
        btn_switch = (ImageView) findViewById(R.id.btn_switch);


        btn_picOrRec.setOnClickListener(this);
        btn_switch.setOnClickListener(this);

        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_right = (RelativeLayout) findViewById(R.id.layout_right);
    }

    @Override
    protected void onStart() {

        // Resets to the disconnected look on every start. The tags set here are what onClick
        // casts: btn_hide false means the overlay is shown, and btn_switch at TAG_PIC means photo
        // mode.
        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        btn_hide.setTag(false);
        btn_switch.setTag(TAG_PIC);
        btn_switch.setImageResource(R.mipmap.btn_switch);
        btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
        faRuiTvRecTime.setVisibility(View.GONE);

        // Opens the command link used by the GPS sender and the setting sends, unless it is
        // already open.
        if (!CMDSendUtil.isConnected())
            CMDSendUtil.connect();

        // Each of these cancels any earlier timer first, so repeated onStart calls do not stack
        // duplicate timers.
        updateDroneStatus();

        updateHandsetStatus();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Makes the overlay visible again. This matches onStart resetting btn_hide's tag to false,
        // which means shown.
        layout_top.setVisibility(View.VISIBLE);
        layout_right.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Closes the link and stops both timers. A Timer's thread keeps firing its task until the
        // Timer is cancelled.
        if (CMDSendUtil.isConnected())
            CMDSendUtil.disconnect();
        if (updateDroneStatusTimerTask != null)
            updateDroneStatusTimerTask.cancel();
        if (updateDroneStatusTimer != null)
            updateDroneStatusTimer.cancel();
        if (sendGPSStatusTimerTask != null)
            sendGPSStatusTimerTask.cancel();
        if (sendGPSStatusTimer != null)
            sendGPSStatusTimer.cancel();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With no device connection, the five camera and settings buttons only show a toast.
        // Folder, hide, exit, Wi-Fi settings and the other buttons still go to the switch below.
        if (!RTDeviceCmd.checkConnectState()) {//判断是否连接
            switch (v.getId()) {
                case R.id.farui_btn_rotate:
                case R.id.btn_3d:
                case R.id.btn_switch:
                case R.id.farui_btn_set:
                case R.id.btn_picOrRec:
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;

            }
        }
        switch (v.getId()) {
            case R.id.farui_btn_rotate://图像旋转180°
                // Disabled for 1500 ms so rapid taps cannot send several rotations.
                farui_btn_rotate.setEnabled(false);
                farui_btn_rotate.postDelayed(new Runnable() {
                    public void run() {
                        farui_btn_rotate.setEnabled(true);
                    }
                }, 1500);

                // A return of 1 shows the rotated icon; any other value shows the normal one.
                int data = rtPresenter.rotationImage();
                if (data == 1) {
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate1);
                } else {
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate);
                }

                break;

            case R.id.btn_3d://全屏
                // Re-enables the button after 500 ms; it is disabled just below, before the mode
                // changes.
                btn_3d.postDelayed(new Runnable() {
                    public void run() {
                        btn_3d.setEnabled(true);
                    }
                }, 500);

                btn_3d.setEnabled(false);
                //全屏模式
                rtPresenter.setIs3dFullScreen(true);

                // Triggers the superclass's split-screen button. The icon is chosen afterwards
                // from isSpliteScreen, so it matches the state that click produced.
                rtBtnSplitScreen.performClick();

                if (rtPresenter.isSpliteScreen()) {
                    btn_3d.setImageResource(R.mipmap.btn_3d_2);
                } else {
                    btn_3d.setImageResource(R.mipmap.btn_3d);
                }
                break;

            case R.id.btn_floder://文件夹
                // Tells MediaTypeSelectActivity which screen opened it through the "activity"
                // extra.
                Intent intent = new Intent(this, MediaTypeSelectActivity.class);
                intent.putExtra("activity", "control2");
                startActivity(intent);

                break;

            case R.id.btn_hide://隐藏与显示()
                Log.d("test", "-------btn_hide-------");
                // A true tag means the overlay is currently hidden. Each click flips it: from
                // false, both bars become INVISIBLE and the tag turns true.
                boolean status = (boolean) btn_hide.getTag();
                if (status) {
                    layout_top.setVisibility(View.VISIBLE);
                    layout_right.setVisibility(View.VISIBLE);
                } else {
                    layout_top.setVisibility(View.INVISIBLE);
                    layout_right.setVisibility(View.INVISIBLE);
                }
                btn_hide.setTag(!status);

                break;
            case R.id.btn_picOrRec:
                // The mode tag chooses the action: TAG_PIC takes a photo; any other value toggles
                // video recording.
                int statue = (int) btn_switch.getTag();
                Log.d(TAG, "onClick: " + statue);

                if (statue == TAG_PIC) {

                    btn_picOrRec.postDelayed(new Runnable() {
                        public void run() {
                            btn_picOrRec.setEnabled(true);
                        }
                    }, 1000);

                    btn_picOrRec.setEnabled(false);
                    // A result of 1 shows an enlarged "OK" toast and 0 shows a failure toast;
                    // other values show nothing. The shutter sound plays in every case.
                    int rec = rtPresenter.takePic();
                    if (rec == 1) {
                        Toast toast = Toast.makeText(this, "OK", Toast.LENGTH_SHORT);
                        // Toast.getView can return null on newer Android versions, and then the
                        // text is left at its normal size.
                        if (toast.getView() != null) {
                            TextView messageTextView = (TextView) toast.getView().findViewById(android.R.id.message);
                            messageTextView.setTextSize(25);
                        }
                        toast.show();
                    } else if (rec == 0) {
                        Toast.makeText(this, "take picture faile", Toast.LENGTH_SHORT).show();
                    }
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);

                } else {
                    btn_picOrRec.postDelayed(new Runnable() {
                        public void run() {
                            btn_picOrRec.setEnabled(true);
                        }
                    }, 2000);

                    btn_picOrRec.setEnabled(false);

                    rtPresenter.setIsRetryAndStopRec(false);
                    // A result of 1 shows the recording label, which callBack_getSaveFrameCount
                    // keeps updating; 0 hides it and stops the chronometer. Other values change
                    // nothing.
                    int status1 = rtPresenter.videoRecord();

                    Log.d(TAG, "onClick: " + status1);
                    if (status1 == 1) {

                        faRuiTvRecTime.setVisibility(View.VISIBLE);

                        faRuiTvRecTime.setText("● REC 00:00:00");
                    } else if (status1 == 0) {
                        faRuiTvRecTime.setVisibility(View.INVISIBLE);
                        faRuiTvRecTime.stop();
                    }
                }
                break;
            case R.id.btn_switch:
                // A visible chronometer means recording is in progress, so the mode cannot change
                // until it stops.
                if (faRuiTvRecTime.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, R.string.switch_record_msg, Toast.LENGTH_SHORT).show();
                } else {

                    // Cycles the mode: 0 becomes 1, and 1 becomes 2, which wraps to 0.
                    int statue2 = (int) btn_switch.getTag();
                    statue2++;
                    if (statue2 >= 2)
                        statue2 = 0;
                    btn_switch.setTag(statue2);
                    if (statue2 == TAG_PIC) {
                        btn_switch.setImageResource(R.mipmap.btn_switch);
                        btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
                    } else {
                        btn_switch.setImageResource(R.mipmap.btn_switch1);
                        btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                    }
                }
                break;

            case R.id.farui_btn_set:
                // Opens the settings dialog with the current fence altitude. When the dialog stops
                // with a different value, that value is stored in setParamBean before the user
                // confirms, so tapping No keeps it stored but unsent.
                Dialog_ParamSet2 dialog_paramSet2 = new Dialog_ParamSet2();
                Bundle bundle = new Bundle();
                bundle.putInt("fence_altitude", droneStatusBean.getFenceAltitude());
                dialog_paramSet2.setArguments(bundle);
                dialog_paramSet2.show(getSupportFragmentManager(), "");
                dialog_paramSet2.setOnStopListener(new Dialog_ParamSet2.OnStopListener() {
                    @Override
                    public void onStop(int fence_altitude) {
                        if (fence_altitude != droneStatusBean.getFenceAltitude()) {
                            setParamBean.setFenceAltitude(fence_altitude);

                            // Built on SDLActivity's context, not on this activity.
                            AlertDialog dialog = new AlertDialog.Builder(SDLActivity.getContext())
                                    .setMessage(R.string.dialog_parm_set3_msg)
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            dialogInterface.dismiss();
                                            // Checks the value again because droneStatusBean can
                                            // change while the dialog is open; it sends only if
                                            // the values still differ.
                                            if (setParamBean.getFenceAltitude() != droneStatusBean.getFenceAltitude()) {
                                                setParamBean.sendFenceData();// 发送数据
                                            }
                                            // Locks the settings button for 3 s after a send; it
                                            // is disabled just below.
                                            farui_btn_set.postDelayed(new Runnable() {
                                                public void run() {
                                                    farui_btn_set.setEnabled(true);
                                                }
                                            }, 3000);

                                            farui_btn_set.setEnabled(false);
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                    }
                });
                break;

            case R.id.tv_conn_status://wifi设置
                // Opens the system Wi-Fi settings so the user can join the device's network.
                Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(mIntent);
                break;

            case R.id.btn_exit:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBack_loading() {
        super.callBack_loading();
        // Shows the disconnected look and clears the cached Wi-Fi level so the next tick redraws
        // it. It also closes the command link while loading.
        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        last_wifi_level = -1;
        CMDSendUtil.disconnect();
    }

    @Override
    public void callBack_loadEnd(boolean b) {
        super.callBack_loadEnd(b);
        // Marks the link as connected and reopens it, whatever the value of b.
        tv_conn_status.setImageResource(R.mipmap.aircraft_connected);
        CMDSendUtil.connect();

        // Clears every cached level so the first tick after reconnecting redraws all icons, even
        // when the levels equal those drawn before.
        last_control_signal = last_control_vol = last_fly_vol = last_wifi_level = -1;//断开重新连接更新下可能状态一致导致无法更新UI
    }

    @Override
    public void callBack_setTakePicState(boolean state) {
        // Uses the same enlarged "OK" toast and failure toast as the photo button.
        if (state) {
            Toast toast = Toast.makeText(this, "OK", Toast.LENGTH_SHORT);
            if (toast.getView() != null) {
                TextView messageTextView = (TextView) toast.getView().findViewById(android.R.id.message);
                messageTextView.setTextSize(25);
            }
            toast.show();
        } else {
            Toast.makeText(this, "take picture faile", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callBack_sdCardStateChange(boolean state) {
        super.callBack_sdCardStateChange(state);
    }

    @Override
    public void barDisplay() {
        //父类调用
        super.barDisplay();
    }

    @Override
    public void callBack_rvsData(byte[] data, int port) {
        // Exact text replies are checked first. Anything else is treated as binary message data.
        String str_rvs = new String(data);
        if (str_rvs.equals("SNAP_OK")) {
            // Only without an SD card does the phone save the picture itself; with a card, nothing
            // happens here.
            if (!rtPresenter.isHaveSDCard()) {
                boolean result = rtPresenter.takePicToPhone();
                if (result)
                    Toast.makeText(MainActivity_Control2.this, "Take picture success", Toast.LENGTH_SHORT).show();
                else //SNAP_Faile
                if (!result)
                    Toast.makeText(MainActivity_Control2.this, "Take picture faile", Toast.LENGTH_SHORT).show();
            }
        } else if (str_rvs.equals("REC_OK")) {
            if (!rtPresenter.isHaveSDCard()) {
                // Starts recording on the phone. On success it switches the UI to video mode and
                // shows the label that frame-count updates will refresh.
                int startRecordingStatus = rtPresenter.videoRecord();
                if (startRecordingStatus == 1) {
                    faRuiTvRecTime.setVisibility(View.VISIBLE);
                    faRuiTvRecTime.setText("REC 00:00:00");
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                    btn_switch.setImageResource(R.mipmap.btn_switch1);
                    btn_switch.setTag(TAG_VIDEO);

                } else if (startRecordingStatus == 0) {
                    faRuiTvRecTime.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // A chunk larger than the buffer is dropped together with any held-back bytes.
            if (data.length > rvs_packet.length) {
                rvs_last_packet_len = 0;
                Log.d(TAG, "callBack_rvsData: data too long");
                return;
            }
            // If held-back plus new bytes would overflow, the held-back bytes are discarded. For
            // example, 4000 held plus 200 new is 4200, above 4096, so parsing starts from the 200
            // new bytes alone.
            if (rvs_last_packet_len + data.length > rvs_packet.length) {
                rvs_last_packet_len = 0;
            }
            if (rvs_last_packet_len > 0) {
                // Held-back bytes go first so a message split across two chunks is contiguous
                // again.
                System.arraycopy(rvs_last_packet, 0, rvs_packet, 0, rvs_last_packet_len);
                Log.d(TAG, "callBack_rvsData: copy old data");
            }
            //合并数据
            System.arraycopy(data, 0, rvs_packet, rvs_last_packet_len, data.length);
            rvs_packet_len = rvs_last_packet_len + data.length;
            // The held-back bytes are now inside rvs_packet; the count is set again below from
            // what is left.
            rvs_last_packet_len = 0;

            int packet_len;
            int result;
            // Minimum byte count needed before a message is checked. Shorter remainders are held
            // back for the next call.
            int check_len = 4;
            if (rvs_packet_len >= check_len) {
                rvs_packet_index = 0;
                packet_len = rvs_packet_len;
                while (true) {
                    // A negative result from checkMsg ends the loop. Its value then decides what
                    // happens to the remaining bytes after the loop.
                    result = BaseBean.checkMsg(rvs_packet, rvs_packet_index, rvs_packet_len, packet_len);
                    if (result < 0)
                        break;

                    // Byte 1 holds the id and byte 2 the length. Both are read as signed bytes, so
                    // a length byte of 0x80 or more becomes negative and stops parsing at the
                    // msg_len check.
                    int msg_id = rvs_packet[rvs_packet_index + 1];
                    int msg_len = rvs_packet[rvs_packet_index + 2];
                    Log.d(TAG, "callBack_rvsData: " + msg_id);
                    switch (msg_id) {
                        case 0x00:
                            // Id 0 always advances by 11 bytes, whatever byte 2 says.
                            msg_len = 11;
                            Log.d(TAG, "callBack_rvsData: control msg");
                            break;
                        case 1:
                            // The beans read from the shared buffer at the message offset. Ids not
                            // listed are only skipped by their length.
                            droneStatusBean.getResult(rvs_packet, rvs_packet_index);
                            break;
                        case 2:
                        case 3:
                            setParamBean.getResult(rvs_packet, rvs_packet_index);
                            break;
                        default:
                            break;
                    }
                    // A non-positive length cannot advance the index, so parsing stops and the
                    // rest is dropped.
                    if (msg_len <= 0) {
                        result = 0;
                        break;
                    }
                    // Moves past this message. For example, 20 bytes with a 12-byte message leave
                    // 8 bytes at index 12, and the loop continues. A 6-byte message next would
                    // leave 2 bytes, and those are held back.
                    rvs_packet_len -= msg_len;
                    rvs_packet_index += msg_len;
                    if (rvs_packet_len <= 0) {
                        result = 0;
                        break;
                    }
                    if (rvs_packet_len < check_len) {
                        result = -2;
                        break;
                    }
                }
                // On -3 the link is closed and reopened with a 300 ms pause, which blocks the
                // calling thread. All buffered bytes are dropped.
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
                } else if (result == -2) {
                    // Moves the unparsed tail to the front of rvs_last_packet so the next chunk is
                    // appended after it.
                    rvs_last_packet_len = rvs_packet_len;
                    System.arraycopy(rvs_packet, rvs_packet_index, rvs_last_packet, 0, rvs_last_packet_len);
                    Log.d(TAG, "callBack_rvsData: data not enough");
                } else {
                    // Normal completion, or any other negative result: nothing is kept.
                    rvs_last_packet_len = 0;
                }
            } else {
                //上次剩余数据
                rvs_last_packet_len = rvs_packet_len;
                // Fewer than 4 bytes in total: all of them are kept for the next call.
                System.arraycopy(rvs_packet, 0, rvs_last_packet, 0, rvs_packet_len);
                Log.d(TAG, "callBack_rvsData: data not enough");
            }
        }
    }

    @Override
    public void callBack_getSaveFrameCount(int saveFrameCount) {
        super.callBack_getSaveFrameCount(saveFrameCount);
        int fps = rtPresenter.getFps();
        String time;
        // Frames divided by fps gives whole seconds; for example, 250 frames at 25 fps gives 10.
        // fps must be non-zero, or the division throws.
        time = "● REC " + SystemUtils.getTimerByPts(saveFrameCount / fps);

        // The text is set through runOnUiThread, so the update is safe whichever thread delivers
        // the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faRuiTvRecTime.setText(time);
            }
        });

    }

    @Override
    public void callBack_isSDCardRecord(boolean isRecordOn) {
        if (isRecordOn) {
            Log.d(TAG, "callBack_isSDCardRecord: isRecordOn");
            // Switches to video mode and starts the chronometer from now only if it is not already
            // showing, so repeated "on" reports do not restart the clock.
            if (faRuiTvRecTime.getVisibility() != View.VISIBLE) {
                btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                btn_switch.setImageResource(R.mipmap.btn_switch1);
                btn_switch.setTag(TAG_VIDEO);

                faRuiTvRecTime.setVisibility(View.VISIBLE);
                faRuiTvRecTime.setText("● TF 00:00");

                faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
                faRuiTvRecTime.setFormat(getResources().getString(R.string.tfrecordformat));
                faRuiTvRecTime.start();
            }

        } else {
            Log.d(TAG, "callBack_isSDCardRecord: isRecordOff");
            // GONE, not INVISIBLE, so the mode button's check in onClick lets the mode change
            // again.
            faRuiTvRecTime.setVisibility(View.GONE);
            faRuiTvRecTime.stop();
        }
    }

    @Override
    public void callBack_setSplite(RelativeLayout.LayoutParams layoutParamsLeft, RelativeLayout.LayoutParams layoutParamsRight) {
        super.callBack_setSplite(layoutParamsLeft, layoutParamsRight);
    }

    @Override
    public void callBack_setRecordState(boolean success, boolean isRecording) {
        // Puts the buttons into video mode and starts the chronometer from zero with the TF
        // format, then confirms with a toast.
        if (isRecording) {
            Log.d(TAG, "callBack_setRecordState: record on");
            btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
            btn_switch.setImageResource(R.mipmap.btn_switch1);
            btn_switch.setTag(TAG_VIDEO);

            faRuiTvRecTime.setVisibility(View.VISIBLE);
            faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
            faRuiTvRecTime.setText("● TF 00:00");

            faRuiTvRecTime.setFormat(getResources().getString(R.string.tfrecordformat));
            faRuiTvRecTime.start();
            Toast.makeText(MainActivity_Control2.this, "record start", Toast.LENGTH_SHORT).show();

        } else {
            Log.d(TAG, "callBack_setRecordState: record off");
            // Hides and resets the chronometer, then reports success or the error string depending
            // on success.
            faRuiTvRecTime.setVisibility(View.GONE);
            faRuiTvRecTime.stop();
            faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
            Toast.makeText(MainActivity_Control2.this, success ? "record success" : getString(R.string.rt_record_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callBack_TextureViewOnClick(View view) {
        super.callBack_TextureViewOnClick(view);
        // Tapping the video only brings a hidden overlay back; it never hides a shown one.
        boolean status = (boolean) btn_hide.getTag();
        if (status) {
            layout_top.setVisibility(View.VISIBLE);
            layout_right.setVisibility(View.VISIBLE);
            btn_hide.setTag(!status);
        }
    }

    /**
     * 发包回复更新无人机的状态
     */
    private void updateDroneStatus() {
        // A cancelled Timer cannot be scheduled again, so a new Timer is created below each time.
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
                    // The task runs on the Timer's background thread, so every view change is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While disconnected, the icons keep whatever they last showed.
                            if (!RTDeviceCmd.checkConnectState()) {
                                Log.d(TAG, "updateDroneStatus: disconnect");
                            } else {
                                //高度
                                tv_height.setText(droneStatusBean.getAltitude() + "m");

                                //控制信号强度
                                if (last_control_signal != droneStatusBean.getControlSignal()) {
                                    // Levels 1 to 3 have their own icons, 4 and 5 share the full
                                    // icon, and any other value shows level 0.
                                    switch (droneStatusBean.getControlSignal()) {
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
                                        case 5:
                                            btn_control_signal.setImageResource(R.mipmap.btn_control_signal_4);
                                            break;
                                        default:
                                            btn_control_signal.setImageResource(R.mipmap.btn_control_signal_0);
                                            break;
                                    }
                                    last_control_signal = droneStatusBean.getControlSignal();
                                }

                                //遥控电量
                                if (last_control_vol != droneStatusBean.getControlVol()) {
                                    // Levels 0 to 5 map to icons. Any other level updates the
                                    // cache but leaves the icon as it was.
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

                                //无人机电量
                                if (last_fly_vol != droneStatusBean.getFlyVol()) {
                                    last_fly_vol = droneStatusBean.getFlyVol();
                                    // Levels 1 to 4 have their own icons; any other value,
                                    // including 5, shows the empty icon.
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

                                //手机WiFi信号强度
                                int wifiLevel;
                                // RSSI in dBm maps to a level: -50 gives 3, -70 gives 2 and -80
                                // gives 1. Zero, positive values, and -100 or below give 0.
                                int wifiSignal = wifiManager.getConnectionInfo().getRssi();
                                if (wifiSignal < 0 && wifiSignal >= -65) {
                                    wifiLevel = 3;
                                } else if (wifiSignal < -65 && wifiSignal >= -75) {
                                    wifiLevel = 2;
                                } else if (wifiSignal < -75 && wifiSignal > -100) {
                                    wifiLevel = 1;
                                } else {
                                    wifiLevel = 0;
                                }
                                if (last_wifi_level != wifiLevel) {
                                    switch (wifiLevel) {
                                        case 1:
                                            btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_1);
                                            break;
                                        case 2:
                                            btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_2);
                                            break;
                                        case 3:
                                            btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_3);
                                            break;
                                        default:
                                            btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
                                            break;
                                    }
                                    last_wifi_level = wifiLevel;
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        updateDroneStatusTimer = new Timer();
        // First run immediately, then every 1000 ms.
        updateDroneStatusTimer.schedule(updateDroneStatusTimerTask, 0, 1000);
    }

    @Override
    public void onSetParamResult(Bundle bundle) {
        // For id 2, result 0 shows a setting error and 2 a timeout; other results stay silent.
        // Other ids are only logged.
        int msg_id = bundle.getInt("msg_id");
        int result = bundle.getInt("result_code");

        if (msg_id == 2) {
            switch (result) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.set_err, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else {
            Log.d(TAG, "onSetParamResult: " + msg_id);
        }
    }

    /**
     * 手机传感器信息发送线程
     */
    private void updateHandsetStatus() {
        Log.d(TAG, "-------sendGPSStatus------");
        if (sendGPSStatusTimerTask != null) {
            sendGPSStatusTimerTask.cancel();
        }
        if (sendGPSStatusTimer != null) {
            sendGPSStatusTimer.cancel();
        }

        // Runs on the Timer's thread. It builds a new GPSStatusBean every period from the latest
        // phone location.
        sendGPSStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                GPSStatusBean bean = new GPSStatusBean();

                // These stay 0 when there is no location, so zeros are sent.
                double lat = 0, lng = 0;
                float accuracy = 0;
                double altitude = 0;
                float speed = 0;

                int gpsSV;
                double pdop;
                int fixMode;

                try {
                    if (getCurrentLocation() != null) {
                        //纬度
                        lat = getCurrentLocation().getLatitude();
                        //经度
                        lng = getCurrentLocation().getLongitude();
                        //水平精度
                        accuracy = getCurrentLocation().getAccuracy();
                        //航向
                        if (getCurrentLocation().hasBearing()) {
                            getCurrentLocation().getBearing();
                        }
                        //海拔
                        if (getCurrentLocation().hasAltitude()) {
                            altitude = getCurrentLocation().getAltitude();
                        }
                        //速度
                        if (getCurrentLocation().hasSpeed()) {
                            speed = getCurrentLocation().getSpeed();
                        }
                    }
                    gpsSV = getSatelliteNum();
                    pdop = getPdop();
                    fixMode = getFixMode();

                    // Degrees are scaled by 1e7 and truncated to int; 22.5431234 becomes
                    // 225431234.
                    bean.setLatitude((int) (lat * 1e7));
                    bean.setLongitude((int) (lng * 1e7));
                    bean.setAccuracy((int) accuracy);
                    bean.setAltitude((int) altitude);
                    bean.setgSpeed((int) speed);
                    bean.setNumSv(gpsSV);
                    // PDOP is sent in tenths; for example, 1.8 becomes 18.
                    bean.setpDOP((int) (pdop * 10));
                    // The value from getFixMode is replaced: 3 when 0 < PDOP <= 10, otherwise 0.
                    // For example, a PDOP of 12 sends 0.
                    if (pdop <= 10 && pdop != 0) {
                        fixMode = 3;
                    } else {
                        fixMode = 0;//不定位
                    }

                    bean.setGpsFix(fixMode);
                    // Reopens the link if it has dropped, so every period tries to send.
                    if (!CMDSendUtil.isConnected())
                        CMDSendUtil.connect();
                    CMDSendUtil.send(bean.getGPSStatusData(), 1, 200);
                } catch (Exception e) {
                    // An exception that escapes a TimerTask ends its Timer, so catching here keeps
                    // the sender running.
                    e.printStackTrace();
                }
            }
        };

        sendGPSStatusTimer = new Timer();
        // First send immediately, then every 300 ms.
        sendGPSStatusTimer.schedule(sendGPSStatusTimerTask, 0, 300);
    }

}
