/*
 * Runs the flight-control screen. It adds its own control layout into the parent's base content,
 * sends button clicks to onClick and keeps per-view state in view tags: btn_hide holds a Boolean
 * for whether the top and right bars are hidden, and btn_switch holds an Integer for photo or
 * video mode. While the activity is started, a Timer reads the Wi-Fi RSSI once a second and maps
 * it to one of four signal icons. Callbacks from the parent class update the capture and recording
 * icons, the recording timer and the connection status. The required order is onCreate (inflate,
 * then look up views), then onStart (set tags, start polling), and finally onDestroy (cancel the
 * timer).
 */
package com.jalnotor.app.activity;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.app.R;
import com.jalnotor.app.utils.CMDSendUtil;
import com.jalnotor.app.utils.SoundPlayUtils;
import com.jalnotor.app.view.JoystickControlView;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity_Control1 extends IntroductionView_Control1 {

    ImageView btn_3d;
    ImageView btn_floder;
    ImageView farui_btn_rotate;
    ImageView btn_hide;
    ImageView btn_signal_wifi;
    ImageView btn_game;
    ImageView btn_exit;
    ImageView tv_conn_status;
    ImageView btn_picOrRec;
    ImageView btn_switch;
    JoystickControlView joystickLeft;
    JoystickControlView joystickRight;
    Chronometer faRuiTvRecTime;
    RelativeLayout layout_control;
    RelativeLayout layout_top;
    RelativeLayout layout_right;

    /**
     * Holds the last signal level drawn, from 0 to 3. The starting value of -1 matches no level,
     * so the first poll always sets an icon; callBack_loading sets it back to -1 to force a redraw
     * after a reload.
     */
    private int last_wifi_level = -1;
    private boolean bVideoRotate = false;

    /**
     * The Timer runs its task on its own background thread, so the task only posts work to the UI
     * thread. Both the timer and its task are cancelled before a new pair is scheduled and again
     * in onDestroy.
     */
    private Timer updateDroneStatusTimer;
    private TimerTask updateDroneStatusTimerTask;
    private static final String TAG = "MainActivity_Control1";
    /**
     * These two values are the only ones btn_switch's tag takes. onClick steps between them by
     * adding one and wrapping at 2.
     */
    private static final int TAG_PIC = 0;
    private static final int TAG_VIDEO = 1;

    /**
     * wifi manager
     */
    private WifiManager wifiManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent and then added to the parent class's container.
        // This must happen before initUi, because findViewById only finds these views once they
        // are attached.
        View controlView = getLayoutInflater().inflate(R.layout.activity_main_control1, null);
        layout_base_content.addView(controlView);

        // The sound pool has to be initialised before onClick plays the shutter sound.
        SoundPlayUtils.init(getApplication());

        // initUi must run before initIntroductionViewPager and before onStart, because both of
        // those use the view fields it fills.
        initUi();

        initIntroductionViewPager();

        // The application context is used for WifiManager. The polling task reads RSSI from this
        // field.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }


    /**
     * Looks up every control view and registers this activity as the click listener, so every tap
     * goes through onClick. The recording timer starts out GONE.
     */
    private void initUi() {
        btn_3d = (ImageView) findViewById(R.id.btn_3d);
        btn_floder = (ImageView) findViewById(R.id.btn_floder);
        farui_btn_rotate = (ImageView) findViewById(R.id.farui_btn_rotate);
        btn_hide = (ImageView) findViewById(R.id.btn_hide);
        btn_game = (ImageView) findViewById(R.id.btn_game);
        layout_control = (RelativeLayout) findViewById(R.id.layout_control);
        joystickLeft = (JoystickControlView) findViewById(R.id.joystickLeft);
        joystickRight = (JoystickControlView) findViewById(R.id.joystickRight);

        tv_conn_status = (ImageView) findViewById(R.id.tv_conn_status);
        btn_signal_wifi = (ImageView) findViewById(R.id.btn_signal_wifi);
        btn_exit = (ImageView) findViewById(R.id.btn_exit);
        faRuiTvRecTime = (Chronometer) findViewById(R.id.farui_tv_recTime);
        faRuiTvRecTime.setVisibility(View.GONE);
        btn_3d.setOnClickListener(this);
        btn_floder.setOnClickListener(this);
        farui_btn_rotate.setOnClickListener(this);
        btn_hide.setOnClickListener(this);
        btn_signal_wifi.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        tv_conn_status.setOnClickListener(this);
        btn_game.setOnClickListener(this);
        btn_picOrRec = (ImageView) findViewById(R.id.btn_picOrRec);
        btn_switch = (ImageView) findViewById(R.id.btn_switch);
        btn_picOrRec.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_right = (RelativeLayout) findViewById(R.id.layout_right);
    }


    /**
     * Tags are set here rather than in initUi, and they must be set before any click. onClick and
     * callBack_TextureViewOnClick cast getTag() to a primitive, and a null tag would throw on
     * unboxing. Each start resets the screen to bars shown, photo mode and "not connected" before
     * polling restarts.
     */
    @Override
    protected void onStart() {

        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);

        btn_hide.setTag(false);

        btn_switch.setTag(TAG_PIC);
        btn_switch.setImageResource(R.mipmap.btn_switch);
        btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
        faRuiTvRecTime.setVisibility(View.GONE);

        updateDroneStatus();
        super.onStart();
    }


    /**
     * Shows the bars again when the screen is left. This matches the btn_hide tag that onStart
     * resets to false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        layout_top.setVisibility(View.VISIBLE);
        layout_right.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the one-second polling so its thread ends with the activity. The null checks cover a
     * destroy that happens before onStart ever scheduled the timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateDroneStatusTimerTask != null) {
            updateDroneStatusTimerTask.cancel();
        }

        if (updateDroneStatusTimer != null) {
            updateDroneStatusTimer.cancel();
        }
    }


    public void onClick(View view) {
        // The parent's handler runs first for every view, including the ones gated below.
        super.onClick(view);


        // these buttons need a connected device
        if (!RTDeviceCmd.checkConnectState()) {
            // With no device connected, rotate, 3D, mode switch and capture each show a toast and
            // return before the main switch. Game, exit, folder and hide still work offline.
            switch (view.getId()) {
                case R.id.farui_btn_rotate:
                case R.id.btn_3d:
                case R.id.btn_switch:
                case R.id.btn_picOrRec:
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
            }
        }

        switch (view.getId()) {
            case R.id.btn_game:
                // Flips the selected state and passes the new value to setGame, so the button
                // highlight and game mode stay in step.
                btn_game.setSelected(!btn_game.isSelected());
                setGame(btn_game.isSelected());
                break;
            case R.id.btn_exit:
                finish();
                break;
            case R.id.btn_floder:
                Intent intent = new Intent(this, MediaTypeSelectActivity.class);
                // The "control1" extra tells MediaTypeSelectActivity.finish to start this activity
                // again when the picker closes.
                intent.putExtra("activity", "control1");
                startActivity(intent);
                break;
            case R.id.btn_hide:
                Log.d("test", "-------btn_hide-------");
                // A tag of true means the bars are hidden right now. The click shows or hides both
                // bars together and then flips the tag. INVISIBLE keeps the bars' layout space.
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
            case R.id.btn_3d:

                // Disables the button for 500 ms so rapid taps cannot toggle split screen twice.
                // The re-enable is posted to the view's own handler.
                btn_3d.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_3d.setEnabled(true);
                    }
                }, 500);
                btn_3d.setEnabled(false);
                // Sets the full-screen 3D flag before simulating a click on the parent's
                // split-screen button. The icon is then chosen from the split state that click
                // produced.
                rtPresenter.setIs3dFullScreen(true);
                rtBtnSplitScreen.performClick();
                if (rtPresenter.isSpliteScreen()) {
                    btn_3d.setImageResource(R.mipmap.btn_3d_2);
                } else {
                    btn_3d.setImageResource(R.mipmap.btn_3d);
                }

                break;
            case R.id.btn_picOrRec:
                // The mode stored in btn_switch's tag picks the action: TAG_PIC takes a picture,
                // and any other value toggles recording.
                int statue = (int) btn_switch.getTag();
                Log.d(TAG, "onClick: " + statue);
                if (statue == TAG_PIC) {

                    btn_picOrRec.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_picOrRec.setEnabled(true);
                        }
                    }, 1000);
                    btn_picOrRec.setEnabled(false);
                    // takePic returns an int. A result of 1 shows an enlarged "OK" toast, 0 shows
                    // a failure toast, and any other value shows nothing. The shutter sound plays
                    // in every case.
                    int rec = rtPresenter.takePic();
                    if (rec == 1) {
                        Toast toast = Toast.makeText(this, "OK", Toast.LENGTH_SHORT);
                        // Toast.getView can return null on newer Android versions. The text
                        // enlargement is skipped there, but the toast is still shown.
                        if (toast.getView() != null) {
                            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                            v.setTextSize(25);
                        }
                        toast.show();
                    } else if (rec == 0) {

                        Toast.makeText(this, "take picture faile", Toast.LENGTH_SHORT).show();
                    }
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
                } else {
                    // Recording toggles get a longer 2000 ms lockout than photos.
                    btn_picOrRec.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_picOrRec.setEnabled(true);
                        }
                    }, 2000);
                    btn_picOrRec.setEnabled(false);
                    rtPresenter.setIsRetryAndStopRec(false);
                    int status1 = rtPresenter.videoRecord();
                    Log.d(TAG, "onClick: " + status1);
                    // A result of 1 shows the timer with a zero label, and
                    // callBack_getSaveFrameCount later rewrites that label. A result of 0 hides
                    // and stops it. Other values leave the timer as it is.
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
                // A visible recording timer serves as the "recording in progress" signal, so the
                // mode cannot change mid-recording.
                if (faRuiTvRecTime.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, R.string.switch_record_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cycles the mode: tag 0 becomes 1 (video), and 1 becomes 2, which wraps to 0
                // (photo).
                int statue2 = (int) btn_switch.getTag();
                statue2++;
                if (statue2 >= 2) {
                    statue2 = 0;
                }
                btn_switch.setTag(statue2);

                if (statue2 == TAG_PIC) {
                    btn_switch.setImageResource(R.mipmap.btn_switch);
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
                } else {
                    btn_switch.setImageResource(R.mipmap.btn_switch1);
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                }

                break;
            case R.id.farui_btn_rotate:
                // Disabled for 1500 ms. rotationImage returning 1 shows the rotated icon, and any
                // other value restores the normal one.
                farui_btn_rotate.setEnabled(false);
               farui_btn_rotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        farui_btn_rotate.setEnabled(true);
                    }
                }, 1500);
                int re = rtPresenter.rotationImage();
                if (re == 1 ) {
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate1);
                } else {
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate);
                }

                break;

        }
    }


    /**
     * During loading the screen shows "not connected" with zero signal. last_wifi_level is reset
     * so the first poll after reconnecting redraws the icon, and CMDSendUtil is disconnected.
     */
    @Override
    public void callBack_loading() {
        super.callBack_loading();

        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);

        last_wifi_level = -1;

        CMDSendUtil.disconnect();
    }

    /**
     * The status flag only goes to the parent; the icon is set to connected whatever its value.
     */
    @Override
    public void callBack_loadEnd(boolean status) {
        super.callBack_loadEnd(status);
        tv_conn_status.setImageResource(R.mipmap.aircraft_connected);
    }

    @Override
    public void callBack_setTakePicState(boolean state) {

        // Uses the same toasts as a direct photo tap, including the enlarged "OK" text.
        if (state) {
            Toast toast = Toast.makeText(this, "OK", Toast.LENGTH_SHORT);
            if (toast.getView() != null) {
                TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                v.setTextSize(25);
            }
            toast.show();

        } else {
            Toast.makeText(MainActivity_Control1.this, "take picture faile", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void callBack_sdCardStateChange(boolean isHaveSDCard) {
        super.callBack_sdCardStateChange(isHaveSDCard);

    }

    @Override
    public void barDisplay() {
        super.barDisplay();

    }

    /**
     * Decodes the bytes with the platform default charset and compares the text with two fixed
     * replies. SNAP_OK and REC_OK are acted on only when the presenter reports no SD card, so
     * capture then goes to the phone. Any other text is shown to the user as a toast.
     */
    @Override
    public void callBack_rvsData(byte[] data, int port) {
        Log.d(TAG, "callBack_rvsData");
        String type = new String(data);

        if (type.equals("SNAP_OK")) {

            if (!rtPresenter.isHaveSDCard()) {
                boolean rec = rtPresenter.takePicToPhone();

                // takePicToPhone returns a boolean, so exactly one of the two toasts appears.
                if (rec == true) {
                    Toast.makeText(MainActivity_Control1.this, "Take picture success", Toast.LENGTH_SHORT).show();
                } else if (rec == false) {
                    Toast.makeText(MainActivity_Control1.this, "Take picture faile", Toast.LENGTH_SHORT).show();
                }

            }

        } else if (type.equals("REC_OK")) {
            if (!rtPresenter.isHaveSDCard()) {
                int status = rtPresenter.videoRecord();
                // On a successful start the switch is moved to video mode, tag included, so the
                // next capture tap takes the recording branch in onClick.
                if (status == 1) {
                    faRuiTvRecTime.setVisibility(View.VISIBLE);
                    faRuiTvRecTime.setText("REC 00:00:00");
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                    btn_switch.setImageResource(R.mipmap.btn_switch1);
                    btn_switch.setTag(TAG_VIDEO);
                } else if (status == 0) {
                    faRuiTvRecTime.setVisibility(View.INVISIBLE);

                }
            }

        } else {
            Toast.makeText(MainActivity_Control1.this, type, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callBack_getSaveFrameCount(int saveFrameCount) {
        super.callBack_getSaveFrameCount(saveFrameCount);
        // Integer division turns saved frames into whole seconds. For example, 250 frames at 25
        // fps gives 10, and 249 gives 9. getFps must not be zero, or this throws.
        int sec = saveFrameCount / rtPresenter.getFps();
        final String time = "● REC " + SystemUtils.getTimerByPts(sec);

        // The label update is posted to the UI thread because views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faRuiTvRecTime.setText(time);
            }
        });
    }

    @Override
    public void callBack_isSDCardRecord(boolean isRecordOn) {

        // The visibility check means only the first "on" report resets the base and starts the
        // timer. Repeated reports leave the elapsed time running.
        if (isRecordOn) {
            Log.d(TAG, "callBack_isSDCardRecord: isRecordOn");
            if (faRuiTvRecTime.getVisibility() != View.VISIBLE) {
                btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                btn_switch.setImageResource(R.mipmap.btn_switch1);
                btn_switch.setTag(TAG_VIDEO);
                faRuiTvRecTime.setVisibility(View.VISIBLE);
                faRuiTvRecTime.setText("● TF 00:00");
                // Setting the base to elapsedRealtime makes the elapsed time zero when start() is
                // called.
                faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());//计时器清零
                faRuiTvRecTime.setFormat(getResources().getString(R.string.tfrecordformat));
                faRuiTvRecTime.start();
            }

        } else {
            Log.d(TAG, "callBack_isSDCardRecord: isRecordOff");
            faRuiTvRecTime.setVisibility(View.GONE);
            faRuiTvRecTime.stop();
        }
    }

    @Override
    public void callBack_setSplite(RelativeLayout.LayoutParams layoutParamsLeft, RelativeLayout.LayoutParams layoutParamsRight) {
        super.callBack_setSplite(layoutParamsLeft, layoutParamsRight);
    }

    /**
     * Unlike callBack_isSDCardRecord, a true status always restarts the timer from zero. A false
     * status hides and stops it, and the toast text depends on isSuccess.
     */
    @Override
    public void callBack_setRecordState(boolean isSuccess, boolean status) {
        if (status) {
            Log.d(TAG, "callBack_setRecordState: record on");

            btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
            btn_switch.setImageResource(R.mipmap.btn_switch1);
            btn_switch.setTag(TAG_VIDEO);

            faRuiTvRecTime.setVisibility(View.VISIBLE);

            faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());
            faRuiTvRecTime.setText("● TF 00:00");
            faRuiTvRecTime.setFormat(getResources().getString(R.string.tfrecordformat));
            faRuiTvRecTime.start();

            Toast.makeText(MainActivity_Control1.this, "record start", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "callBack_setRecordState: record off");
            faRuiTvRecTime.setVisibility(View.GONE);
            faRuiTvRecTime.stop();
            faRuiTvRecTime.setBase(SystemClock.elapsedRealtime());//计时器清零

            Toast.makeText(MainActivity_Control1.this, isSuccess ? "record success" : getString(R.string.rt_record_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tapping the video surface only brings back hidden bars and clears the hidden tag. It never
     * hides them.
     */
    @Override
    public void callBack_TextureViewOnClick(View v) {
        super.callBack_TextureViewOnClick(v);
        boolean status = (boolean) btn_hide.getTag();
        if (status) {
            layout_top.setVisibility(View.VISIBLE);
            layout_right.setVisibility(View.VISIBLE);
            btn_hide.setTag(!status);
        }
    }

    /**
     * Polls the Wi-Fi signal strength every second and updates the signal icon.
     */
    private void updateDroneStatus() {
        // Cancelling any earlier timer keeps a single polling task running when onStart runs more
        // than once.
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
                    // Everything that touches views or the Wi-Fi level field is posted to the UI
                    // thread, so last_wifi_level is only read and written there.
                    MainActivity_Control1.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While disconnected, the poll does nothing and the icon keeps its
                            // last image.
                            if (!RTDeviceCmd.checkConnectState()) {
                                Log.d(TAG, "updateDroneStatus: disconnect");
                                return;
                            }
                            int wifi_rssi = wifiManager.getConnectionInfo().getRssi();
                            int wifi_level;
                            // Maps RSSI in dBm to a level. For example, -60 gives 3, -65 gives 2,
                            // -74 gives 2, -75 gives 1, and -99 gives 1. Values of -100 or lower,
                            // and 0 or above, give 0.
                            if (wifi_rssi < 0 && wifi_rssi > -65) {
                                wifi_level = 3;
                            } else if (wifi_rssi <= -65 && wifi_rssi > -75) {
                                wifi_level = 2;
                            } else if (wifi_rssi <= -75 && wifi_rssi > -100) {
                                wifi_level = 1;
                            } else {
                                wifi_level = 0;
                            }

                            // The icon is only redrawn when the level changes.
                            if (last_wifi_level != wifi_level) {
                                switch (wifi_level) {
                                    case 3:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_3);
                                        break;
                                    case 2:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_2);
                                        break;
                                    case 1:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_1);
                                        break;
                                    default:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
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
        // The first check runs immediately, then again every 1000 ms.
        updateDroneStatusTimer.schedule(updateDroneStatusTimerTask, 0, 1000);


    }
}
