/*
 * Shows a map and a small video TextureView on one screen, swaps which of the two fills the screen
 * on a tap, and runs two background timers that feed the phone's own location to the map and to
 * CMDSendUtil. onCreate inflates the layout, wires the map look buttons and registers this class
 * as the map click listener. A map tap makes the map full screen and a tap on the small video
 * makes the video full screen, with mapFullScrean recording which layout is active. onStart starts
 * the timers: every 300 ms a GPSStatusBean is packed from the current fix and sent when a drone
 * mode check returns 1, and every 2000 ms the handset marker moves while PDOP is in range.
 * onDestroy cancels both timers and disconnects the command link.
 */
package com.jalnotor.app.activity.base;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnotor.app.R;
import com.jalnotor.app.bean.DroneStatusBean;
import com.jalnotor.app.bean.GPSStatusBean;
import com.jalnotor.app.utils.CMDSendUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends MapAdapterActivity implements MapAdapterActivity.OnMapClickListener {
    private static String TAG = "MapActivity";
    /**
     * Last position read by the GPS status tick, rewritten on every tick and read by the one-shot
     * first-load task; as static fields they are shared by all instances of this class.
     */
    public static double map_first_load_lat = 0.0;
    public static double map_first_load_lng = 0.0;
    private TextureView surfaceView_small;
    private RelativeLayout layout_content_surfaceView;

    private ImageView btn_map_switch_gaode, btn_map_show_gaode, btn_map_switch_google, btn_map_show_google;
    public RelativeLayout layout_gaodeBase_content, layout_map_control;
    /**
     * Must be set before sendGPSStatus runs its first tick, which reads it without a null check;
     * an exception there is caught and printed, and no packet is sent on that tick.
     */
    public  DroneStatusBean droneStatusBean;
    /**
     * Each timer is paired with its task; both are cancelled before a new pair is made, so a
     * restart leaves a single schedule running.
     */
    private Timer sendGPSStatusTimer, handsetMarkerTimer;
    private TimerTask sendGPSStatusTimerTask, handsetMarkerTimerTask;
    //a:Map is full screan true, Video is small screan.
    //b:Map is small screan , Video is full screan.
    public boolean mapFullScrean = false;
    /**
     * True until the first GPS tick schedules the one-time map type choice; it is cleared on the
     * timer thread right after that scheduling.
     */
    private boolean map_first_load = true;
    private boolean ismodel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is added into layout_base_content first, because the findViewById calls below
        // can only find its views once it is attached.
        View view = getLayoutInflater().inflate(R.layout.activity_gaodemap_base, null);
        layout_base_content.addView(view);
        layout_gaodeBase_content = (RelativeLayout) findViewById(R.id.layout_gaodeBase_content);
        layout_map_control = (RelativeLayout) findViewById(R.id.layout_map_control);
        surfaceView_small = (TextureView) this.findViewById(R.id.surfaceView_small);
        layout_content_surfaceView = (RelativeLayout) findViewById(R.id.layout_content_surfaceView);

        btn_map_switch_gaode = (ImageView) findViewById(R.id.btn_map_switch_gaode);
        btn_map_show_gaode = (ImageView) findViewById(R.id.btn_map_show_gaode);
        btn_map_switch_google = (ImageView) findViewById(R.id.btn_map_switch_google);
        btn_map_show_google = (ImageView) findViewById(R.id.btn_map_show_google);


        // Every touch on the map container passes through touchListener, which hides the two show
        // buttons on ACTION_DOWN.
        layout_gaodeBase_content.setOnTouchListener(touchListener);
        // mapViewInit sets up the map views that the later layout, marker and map type calls of
        // this class act on.
        mapViewInit(savedInstanceState);
        setOnMapClickListener(this);
        setEnableGPS(true);
        // The same small TextureView is returned by getTextTureViewLeft, so the presenter and this
        // class refer to one view.
        rtPresenter.setTextureViewLeft(surfaceView_small);

        findViewById(R.id.btn_map_default_gaode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // aMapModel and mMapModel receive 1 from the default buttons and 2 from the
                // satellite buttons, and the switch button icon is set to match.
                aMapModel(1);
                btn_map_switch_gaode.setImageResource(R.mipmap.btn_map_default);
                btn_map_show_gaode.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_map_sate_gaode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMapModel(2);
                btn_map_switch_gaode.setImageResource(R.mipmap.btn_map_sate);
                btn_map_show_gaode.setVisibility(View.VISIBLE);
            }
        });


        findViewById(R.id.btn_map_default_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapModel(1);
                btn_map_switch_google.setImageResource(R.mipmap.btn_map_default);
                btn_map_show_google.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_map_sate_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapModel(2);
                btn_map_switch_google.setImageResource(R.mipmap.btn_map_sate);
                btn_map_show_google.setVisibility(View.VISIBLE);
            }
        });


        surfaceView_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The btn_hide tag must hold a Boolean or this cast throws; when it is true the
                // views are shown again and the tag is set to false. Only after that does the tap
                // swap the video to full screen, and only if the map is full screen now.
                boolean b = (boolean) findViewById(R.id.btn_hide).getTag();
                if (b == true) {
                    showAllView();
                    findViewById(R.id.btn_hide).setTag(!b);
                }

                if (checkIsMapFullScrean() == true) {
                    VideoSwitchFullScrean();
                    Log.d(TAG, "surfaceView_small onClick: ");
                }
            }
        });
    }

    @Override
    public void callBack_setSplite(RelativeLayout.LayoutParams layoutParamsLeft, RelativeLayout.LayoutParams layoutParamsRight) {

    }

    @Override
    public TextureView getTextTureViewLeft() {
        return surfaceView_small;
    }

    public boolean checkIsMapFullScrean() {
        return mapFullScrean;
    }

    /**
     * Gives the map a screen-sized layout and shrinks the video container to a button-sized box
     * pinned bottom-left. The box is brought to front so it stays drawn over the map. btn_3d is
     * reset to unselected if its tag was true; that tag must hold a Boolean or the cast fails.
     */
    public void MapSwitchFullScrean() {

        RelativeLayout.LayoutParams layoutParams_big = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth(), rtPresenter.getScreenHeight());
        layoutParams_big.leftMargin = 0;
        layoutParams_big.bottomMargin = 0;
        mapviewSetLayoutParams(layoutParams_big);

        RelativeLayout.LayoutParams layoutParams_small = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.switch_button_width), (int) this.getResources().getDimension(R.dimen.switch_button_height));
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams_small.leftMargin = (int) this.getResources().getDimension(R.dimen.switch_button_margin_left);
        layoutParams_small.bottomMargin = (int) this.getResources().getDimension(R.dimen.switch_button_margin_bottom);
        layout_content_surfaceView.setLayoutParams(layoutParams_small);
        layout_content_surfaceView.bringToFront();

        mapFullScrean = true;

        boolean btn3d_btn_Selected = (boolean) findViewById(R.id.btn_3d).getTag();
        if (btn3d_btn_Selected == true) {
            ((ImageView) findViewById(R.id.btn_3d)).setImageResource(R.mipmap.btn_3d);
            findViewById(R.id.btn_3d).setTag(false);
        }
    }

    /**
     * Mirrors MapSwitchFullScrean: the map and the video container take the small bottom-left box,
     * the map control layout is raised over them, and the right TextureView gets the screen size.
     * It then resets btn_3d, hides the draw buttons and the track layout, and shows btn_point.
     */
    public void VideoSwitchFullScrean() {
        RelativeLayout.LayoutParams layoutParams_small = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.switch_button_width), (int) this.getResources().getDimension(R.dimen.switch_button_height));
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams_small.leftMargin = (int) this.getResources().getDimension(R.dimen.switch_button_margin_left);
        layoutParams_small.bottomMargin = (int) this.getResources().getDimension(R.dimen.switch_button_margin_bottom);
        mapviewSetLayoutParams(layoutParams_small);
        // One params object is applied to both the map and the video container, so both occupy the
        // same bottom-left box.
        layout_content_surfaceView.setLayoutParams(layoutParams_small);
        findViewById(R.id.layout_map_control).bringToFront();

        RelativeLayout.LayoutParams layoutParams_big = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth(), rtPresenter.getScreenHeight());
        layoutParams_big.leftMargin = 0;
        layoutParams_big.bottomMargin = 0;
        this.getTextTureViewRight().setLayoutParams(layoutParams_big);

        mapFullScrean = false;

        boolean btn3d_btn_Selected = (boolean) findViewById(R.id.btn_3d).getTag();
        if (btn3d_btn_Selected == true) {
            ((ImageView) findViewById(R.id.btn_3d)).setImageResource(R.mipmap.btn_3d);
            findViewById(R.id.btn_3d).setTag(false);
        }

        findViewById(R.id.btn_drawline).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_drawpoint).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_gps_track1).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_point).setVisibility(View.VISIBLE);
        // The btn_drawpoint tag is set to true while the button itself stays hidden.
        findViewById(R.id.btn_drawpoint).setTag(true);// do the auto selected for drawpoint btn;//

    }
    /**
     * Hides the top, side, track and refresh views. In map full screen the map control and the
     * small video stay visible. Otherwise the map control is hidden, and the small video container
     * is also hidden unless the btn_3d tag is true.
     */
    public void hideAllView() {
        findViewById(R.id.layout_top).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_gps_track).setVisibility(View.INVISIBLE);
        findViewById(R.id.refresh_connection).setVisibility(View.INVISIBLE);
        if (checkIsMapFullScrean() == true) {

        } else {
            findViewById(R.id.layout_map_control).setVisibility(View.INVISIBLE);
            boolean btn_Selected = (boolean) findViewById(R.id.btn_3d).getTag();
            if (btn_Selected == false) {
                findViewById(R.id.layout_content_surfaceView).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows every view hideAllView can hide. In video full screen it also raises the map control
     * layout so the small map box stays above the video.
     */
    public void showAllView() {
        findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_map_control).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_gps_track).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_content_surfaceView).setVisibility(View.VISIBLE);
        findViewById(R.id.refresh_connection).setVisibility(View.VISIBLE);
        if (this.checkIsMapFullScrean() == true) {

        } else {
            findViewById(R.id.layout_map_control).bringToFront();
        }

    }

    /**
     * Returns false so the touch still reaches the map's own handling; only ACTION_DOWN hides the
     * show buttons.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btn_map_show_gaode.setVisibility(View.INVISIBLE);
                btn_map_show_google.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    };



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Restarts the 300 ms status timer. Any earlier task and timer are cancelled first, so calls
     * such as the one on each onStart keep a single schedule. The task runs on the Timer's
     * background thread, so its UI work goes through runOnUiThread.
     */
    public void sendGPSStatus(){
        Log.d(TAG, "-------sendGPSStatus------");
        if(sendGPSStatusTimerTask!=null){
            sendGPSStatusTimerTask.cancel();
        }
        if(sendGPSStatusTimer!=null){
            sendGPSStatusTimer.cancel();
        }

        sendGPSStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Each value starts at zero and stays zero when there is no current location, so
                // the bean is still built, with position 0,0.
                GPSStatusBean gpsStatusBean = new GPSStatusBean();
                double lat=0.0;
                double lng=0.0;
                float accuracy=0.0f;
                double altitude=0.0;
                float speed=0f;
                try {
                    if(getCurrentLocation()!=null){
                        lat = getCurrentLocation().getLatitude();
                        lng = getCurrentLocation().getLongitude();
                        accuracy = getCurrentLocation().getAccuracy();
                        if(getCurrentLocation().hasBearing()){
                            double bearing = getCurrentLocation().getBearing();
                        }
                        if(getCurrentLocation().hasAltitude()){
                            altitude = getCurrentLocation().getAltitude();
                        }
                        if(getCurrentLocation().hasSpeed()){
                            speed = getCurrentLocation().getSpeed();
                        }
                    }

                    int numSV = getSatelliteNum();
                    double pdop = getPdop();
                    int fix3d = getFixMode();

                    // fix becomes 3 only when PDOP is nonzero and at most 10; a PDOP of 0 or above
                    // 10 leaves it at 0. For example, PDOP 1.8 gives fix 3.
                    int fix = 0;
                    if(pdop!=0.0){
                        if (pdop<=10.0){
                            fix = 3;
                        }else{
                            //gps信号差
                        }

                    }

                    // Latitude and longitude are sent as whole units of 1e-7 degree: 22.5431234
                    // becomes 225431234, with the cast cutting toward zero. Longitude 180 gives
                    // 1800000000, which still fits in an int.
                    gpsStatusBean.setLatitude((int)(lat*10000000));
                    gpsStatusBean.setLongitude((int)(lng*10000000));
                    gpsStatusBean.setAccuracy((int)accuracy);
                    gpsStatusBean.setAltitude((int)altitude);
                    gpsStatusBean.setgSpeed((int)speed);
                    gpsStatusBean.setNumSv(numSV);
                    // PDOP is sent in tenths, so 1.85 becomes 18.
                    gpsStatusBean.setpDOP((int)(pdop*10));
                    gpsStatusBean.setGpsFix(fix);
                    // 发送手机Gps模块位置到遥控器
                    if(droneStatusBean.checkAltMode()==1||
                            droneStatusBean.checkPositionMode()==1 ||
                            droneStatusBean.checkFollowMode()==1){
                        // The packet is sent only when one of the three mode checks on
                        // droneStatusBean returns 1; the position is still stored below either
                        // way.
                        CMDSendUtil.send(gpsStatusBean.getGPSStatusData(),1,200);
                    }
                    Log.d(TAG, "setMapType pdop: "+pdop+ " lat:"+lat +" lng:"+lng);
                    // Written even when there is no location, so these fields may hold 0,0.
                    map_first_load_lat = lat;
                    map_first_load_lng = lng;

                    // The first tick schedules a one-shot timer that fires 1500 ms later;
                    // map_first_load is cleared at once so later ticks schedule nothing more. That
                    // timer cancels itself and posts the map type choice and the marker update to
                    // the UI thread. Both read the static fields when they run, so they use the
                    // newest position written by the ticks in between.
                    if(map_first_load == true){
                        Timer timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setMapType(map_first_load_lat,map_first_load_lng);
                                        handsetUpdatePos(map_first_load_lat,map_first_load_lng);
                                    }
                                });
                            }
                        };
                        timer.schedule(timerTask,1500);
                        map_first_load = false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        sendGPSStatusTimer = new Timer();
        // Runs at once, then again 300 ms after each run ends, because Timer.schedule with a
        // period uses fixed delay.
        sendGPSStatusTimer.schedule(sendGPSStatusTimerTask,0,300);
    }


    /**
     * Restarts a 2000 ms timer that moves the handset marker while PDOP is nonzero and at most 10,
     * the same range that gives fix 3 in sendGPSStatus. PDOP is checked on the timer thread. The
     * location read and the marker move run on the UI thread, where a null location skips the
     * update.
     */
    public void updateHandsetMarkerTimer(){
        if(handsetMarkerTimerTask!=null) {
            handsetMarkerTimerTask.cancel();
        }
        if(handsetMarkerTimer!=null){
            handsetMarkerTimer.cancel();
        }

        handsetMarkerTimerTask = new TimerTask(){
            @Override
            public void run() {
                try{
                    double pdop = getPdop();
                    if (pdop<=10.0&&pdop!=0.0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(getCurrentLocation()!=null){
                                    handsetUpdatePos(getCurrentLocation().getLatitude(),getCurrentLocation().getLongitude());
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        handsetMarkerTimer = new Timer();
        handsetMarkerTimer.schedule(handsetMarkerTimerTask,0,2000);
    }


    /**
     * Both timers are restarted on each onStart; their restart methods cancel any earlier schedule
     * first.
     */
    @Override
    protected void onStart() {
        super.onStart();

        sendGPSStatus();

        updateHandsetMarkerTimer();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * The command link is closed only if it is connected. Both timers and their tasks are then
     * cancelled so no further ticks are scheduled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(CMDSendUtil.isConnected()){
            CMDSendUtil.disconnect();
        }

        if(sendGPSStatusTimerTask!=null){
            sendGPSStatusTimerTask.cancel();
        }
        if(sendGPSStatusTimer!=null){
            sendGPSStatusTimer.cancel();
        }
        if(handsetMarkerTimerTask!=null) {
            handsetMarkerTimerTask.cancel();
        }
        if(handsetMarkerTimer!=null){
            handsetMarkerTimer.cancel();
        }
    }

    /**
     * A map tap in video full screen swaps back to map full screen; in map full screen it only
     * logs. The tapped coordinates are not used.
     */
    @Override
    public void onMapClick(double lat, double lng) {
        if (!checkIsMapFullScrean()) {
            MapSwitchFullScrean();
        }
        Log.d(TAG, "onMapClick onClick: ");
    }
}
