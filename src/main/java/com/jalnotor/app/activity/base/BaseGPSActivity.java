/*
 * Tracks the device position and GPS quality for activities that extend this base class. It holds
 * the latest Location, the number of satellites with signal, the position dilution of precision
 * and the fix mode, and exposes them through getters. A subclass calls setEnableGPS(true) to pick
 * a provider and seed the last known position. From then on, onResume registers the location, GNSS
 * status and NMEA listeners, and onPause removes them. The location listener feeds updateLocation,
 * the satellite callback counts satellites, and the NMEA listener parses GSA sentences with getDop
 * and getFixMode.
 */
package com.jalnotor.app.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalnotor.app.R;
import com.jalnotor.app.utils.DilutionOfPrecision;
import com.jalnotor.app.utils.GPSFixMode;

import org.libsdl.app.SDLActivity;

public class BaseGPSActivity extends CheckPermissionsActivity {

    private static final String TAG = "LOCATION";
    /**
     * Count of satellites with a nonzero signal in the latest GNSS status report; stays 0 until
     * the first report arrives.
     */
    private int satelliteNum;
    /**
     * Last non-null location accepted by updateLocation, or one set directly through
     * setCurrentLocation; null until then.
     */
    private Location currentLocation;
    private double gpsPdop; //gps的dop值
    private int gpsFixMode; //定位模式
    /**
     * 位置管理者
     */
    public LocationManager manager;

    /**
     * Minimum interval in milliseconds and minimum distance in meters passed to
     * requestLocationUpdates; changes made through the setters apply only at the next onResume
     * registration.
     */
    private long minTime = 1000;
    private float minDistance = 0;
    /**
     * Set only by setEnableGPS(true) and never reset in this class; onResume and onPause add and
     * remove the listeners only while it is true.
     */
    private boolean isEnableGPS = false;
    /**
     * 位置监听器
     */
    LocationListener onLocationChange = new LocationListener() {
        // Each new fix from the GPS provider goes straight to updateLocation, which makes it the
        // current location.
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "The location has changed..");
            updateLocation(location);

        }

        // Only logs the provider status; no state changes here.
        @Override
        public void onStatusChanged(String s, int status, Bundle bundle) {
            switch (status) {
                // GPS状态为服务区外状态
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                // GPS状态为暂停服务状态
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
                // GPS状态为可见状态
                case LocationProvider.AVAILABLE:
                    Log.i(TAG, "当前GPS状态为可见状态");
                    break;
            }
        }

        // Seeds the current location from the provider's last known fix as soon as the provider is
        // turned back on; a null last fix is ignored by updateLocation.
        @Override
        public void onProviderEnabled(String s) {
            Log.i(TAG, "Provider now is enabled.." + s);
            if (checkLocationPermission()) {
                @SuppressLint("MissingPermission") Location location = manager.getLastKnownLocation(s);
                updateLocation(location);
            }
        }

        // Asks the user to turn location back on with a short toast, using the context SDLActivity
        // exposes statically rather than this activity.
        @Override
        public void onProviderDisabled(String s) {
            Log.i(TAG, "Provider now is disabled.." + s);
            Toast toast = Toast.makeText(SDLActivity.getContext(), R.string.open_gps_msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    /**
     * Runs for every NMEA sentence but acts only on GSA sentences from GPS ($GPGSA) or combined
     * systems ($GNGSA); an empty or unparseable field leaves the previous PDOP or fix mode in
     * place.
     */
    OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String s, long l) {
            if (s.startsWith("$GNGSA") || s.startsWith("$GPGSA")) {
                DilutionOfPrecision dop = getDop(s);
                if (dop != null) {
                    gpsPdop = dop.getPositionDop();
                }
                Log.d("nmea", s);
                GPSFixMode fixmode = getFixMode(s);
                if (fixmode != null){
                    gpsFixMode = fixmode.getFixMode();
                }
            }
        }
    };

    /**
     * 监听卫星颗数
     */
    GnssStatus.Callback gpsStatusListener = new GnssStatus.Callback() {

        // Counts the satellites whose carrier-to-noise density is nonzero, treating them as
        // received; for example, a report of 12 satellites with 7 nonzero values sets satelliteNum
        // to 7.
        @Override
        public void onSatelliteStatusChanged(GnssStatus gpsStatus) {
            if (checkLocationPermission()) {
                    int maxSatellites = gpsStatus.getSatelliteCount();
                    int count = 0;
                    for (int i = 0; i < maxSatellites; i++) {
                        float snr = gpsStatus.getCn0DbHz(i);
                        if (snr != 0) {
                            count += 1;
                        }

                    }
                    satelliteNum = count;
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The LocationManager is fetched right after this from the application context, so it
        // exists before any setEnableGPS call or listener registration.
        super.onCreate(savedInstanceState);
        //获取位置管理者
        manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * Passing false does nothing, so the flag cannot be cleared here. With true, the flag is set
     * before the permission check, so the listeners are registered at the next onResume whenever
     * permission is present then.
     */
    public void setEnableGPS(boolean b){
        if (b) {
            isEnableGPS = b;
            /**
             * 根据设置进行选择提供者
             */
            Criteria criteria = new Criteria();
            criteria.setAccuracy(criteria.ACCURACY_FINE);//设置为最大精度
            criteria.setAltitudeRequired(true);//要求海拔
            criteria.setBearingRequired(true);//要求方位
            criteria.setHorizontalAccuracy(criteria.ACCURACY_HIGH);
            criteria.setVerticalAccuracy(criteria.ACCURACY_HIGH);
            criteria.setBearingAccuracy(criteria.ACCURACY_HIGH);
            criteria.setSpeedAccuracy(criteria.ACCURACY_HIGH);
            criteria.setSpeedRequired(true);//要求速度
            criteria.setCostAllowed(false);//不允许有花费
            criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗
            //根据设置的Criteria对象，获取最符合此标准的provider对象
            String currentProvider = manager.getBestProvider(criteria, true);
            // The chosen provider is used only for the last-known lookup below, while onResume
            // always subscribes to the GPS provider.
            Log.i(TAG, "we choose " + currentProvider);
            if (!checkLocationPermission()) {
                return;
            }
            // getBestProvider with enabledOnly true returns null when no enabled provider fits the
            // criteria, so the GPS provider is used then.
            if (currentProvider == null) {
                currentProvider = LocationManager.GPS_PROVIDER;
            }
            //根据当前提供者对象获取最后一次位置信息
            Location currentLocation = manager.getLastKnownLocation(currentProvider);
            // This local variable shadows the field; the field is set only through updateLocation,
            // which skips null, so a null result keeps the previous location.
            if (currentLocation == null) {
                Log.d(TAG, "setEnableGPS: location null");
            }
            updateLocation(currentLocation);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, which removes the same three listeners under the same conditions.
        if (checkLocationPermission()) {
            if (isEnableGPS) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, onLocationChange);
                manager.registerGnssStatusCallback(gpsStatusListener);  //监听卫星状态
                manager.addNmeaListener(nmeaListener);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removal repeats the conditions used for registration in onResume, so each remove matches
        // an earlier add.
        if (checkLocationPermission() && isEnableGPS) {
            manager.removeUpdates(onLocationChange);
            manager.unregisterGnssStatusCallback(gpsStatusListener); //监听卫星状态
            manager.removeNmeaListener(nmeaListener);
        }
    }

    /**
     * Reads PDOP, HDOP and VDOP from fields 15 to 17 of a comma-split GSA sentence, after the
     * talker, mode, fix type and twelve satellite slots. For
     * "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39", field 17 is "2.1*39"; cutting the
     * checksum after '*' gives 2.5, 1.3 and 2.1. Returns null for other sentences or when any
     * value is empty or not a number.
     */
    public static DilutionOfPrecision getDop(String gpgsa){
        String[] tokens = gpgsa.split(",");
        DilutionOfPrecision dop = null;
        if (gpgsa.startsWith("$GNGSA") || gpgsa.startsWith("$GPGSA")){
            String pdop = tokens[15];
            String hdop = tokens[16];
            String vdop = tokens[17];
            if (vdop.contains("*")){
                vdop = vdop.split("\\*")[0];
            }
            if (!TextUtils.isEmpty(pdop) && !TextUtils.isEmpty(hdop) && !TextUtils.isEmpty(vdop)){
                try{
                    dop = new DilutionOfPrecision(Double.valueOf(pdop),Double.valueOf(hdop),Double.valueOf(vdop));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid DOP values in NMEA: " + gpgsa);
                }
            }else{
                Log.w(TAG, "Empty DOP values in NMEA: " + gpgsa);
            }
        }
        return dop;
    }

    /**
     * Field 2 of a GSA sentence is the fix type, which the NMEA standard defines as 1 for no fix,
     * 2 for 2D and 3 for 3D; in the example above it is 3. Returns null for other sentences or for
     * an empty or non-numeric field.
     */
    public static GPSFixMode getFixMode(String gpgsa){
        String[] tokens = gpgsa.split(",");
        GPSFixMode gpsFixMode = null;
        if (gpgsa.startsWith("$GNGSA") || gpgsa.startsWith("$GPGSA")){
            String fixmode = tokens[2];
            if (!TextUtils.isEmpty(fixmode)){
                try{
                    gpsFixMode = new GPSFixMode(Integer.valueOf(fixmode));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid DOP values in NMEA: " + gpgsa);
                }
            }else{
                Log.w(TAG, "Empty FIXMODE values in NMEA: " + gpgsa);
            }
        }
        return gpsFixMode;
    }

    // 汇总位置信息并记录为当前位置
    public void updateLocation(Location lastLocation) {
        // A null location is ignored, so the current location keeps its previous value.
        if (lastLocation != null) {
            try {
                double latitude = lastLocation.getLatitude(); // 纬度
                double longitude = lastLocation.getLongitude(); // 经度
                float speed = lastLocation.getSpeed();// 速度
                float accuracy = lastLocation.getAccuracy(); // 精度
                float bearing = lastLocation.getBearing();
                double altitude = lastLocation.getAltitude();

                float elapsedRealtimeNanos = lastLocation.getElapsedRealtimeNanos();
                long time = lastLocation.getTime();

                StringBuilder sb = new StringBuilder();

                sb.append("纬度:").append(latitude).append("\n\n").append("经度:").append(longitude)
                        .append("\n\n");
                sb.append("elapsedRealtimeNanos:").append(String.valueOf(elapsedRealtimeNanos))
                        .append("\n\n").append("时间:").append(time)
                        .append("\n\n");
                if (lastLocation.hasAccuracy()) { // 是否具有精度
                    sb.append("精度:").append(accuracy).append("\n\n");
                }
                if (lastLocation.hasBearing()) { // 是否具有方向
                    sb.append("方位:").append(bearing).append("\n\n");
                }
                if (lastLocation.hasAltitude()) { // 是否具有海拔
                    sb.append("海拔:").append(altitude).append("\n\n");
                }
                if (lastLocation.hasSpeed()) { // 是否具有速度
                    sb.append("速度:").append(speed).append("\n\n");
                }

                // Assigned last, so if any getter above throws, the exception is only printed and
                // the previous location stays.
                this.currentLocation = lastLocation;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final int REQUEST_LOCATION = 1;

    // 检查有无定位权限
    private boolean checkLocationPermission() {
        // Returns true when either fine or coarse permission is granted. When both are missing it
        // also opens the system permission dialog, so every caller, including the satellite
        // callback, can trigger a request.
        boolean isHavePermission = true;

        String[] PERMISSIONS_LOCATION = {"android.permission.ACCESS_FINE_LOCATION",  "android.permission.ACCESS_COARSE_LOCATION"};
        //检测是否有定位权限
        int permission = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        int coarsePermission = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        if ((permission != PackageManager.PERMISSION_GRANTED) && coarsePermission != PackageManager.PERMISSION_GRANTED) {

            // 没有定位权限，去申请定位权限，会弹出对话框
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);

            isHavePermission = false;
        }

        return isHavePermission;
    }

    // 检查权限后的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result decides, which is fine location because it comes first in the
        // requested array. If it is denied, or the request was cancelled with no results, the
        // activity shows a toast and closes even when coarse location was granted.
        switch (requestCode) {
            case REQUEST_LOCATION:
                // 未授予权限则提示并关闭
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplication(), "没有gps权限", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
        // Forwarded for every request code, so the parent activity still sees the results of its
        // own requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public int getSatelliteNum() {
        return satelliteNum;
    }

    /**
     * Returns the raw fix type from the latest GSA sentence, 0 until one has been parsed.
     */
    public int getFixMode() {
        return gpsFixMode;
    }

    /**
     * Latest position DOP, 0.0 until a GSA sentence with DOP values has been parsed; lower values
     * mean better satellite geometry.
     */
    public double getPdop() {
        return gpsPdop;
    }

    /**
     * The value set here is overwritten by the next satellite status report.
     */
    public void setSatelliteNum(int satelliteNum) {
        this.satelliteNum = satelliteNum;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * The value set here is overwritten by the next non-null location from the listener or
     * setEnableGPS.
     */
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

}
