/*
 * Shows an AMap map inside an activity that extends GoogleMapActivity. It draws a drone marker, a
 * handset marker and a numbered guided route with connecting lines. GPS fixes go through
 * latLngConverterFromGPS into the map's coordinate system before they are placed. Guided points
 * come either from screen pixels projected through the map or from coordinates already in map
 * form. aMapInit assigns mapView and aMap, which the lifecycle overrides and the drawing methods
 * use, so it has to run first. Map taps go to a registered OnAmapClickListener.
 */
package com.jalnotor.app.activity.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dash.Const;
import com.jalnotor.app.R;
import com.jalnotor.app.utils.AMapScaleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GaodeMapActivity extends GoogleMapActivity implements AMap.OnMapClickListener, AMap.OnCameraChangeListener {
    private static final String TAG = "GaodeMapActivity";
    private AMap aMap = null;
    private MapView mapView = null;
    private Marker droneMarker = null;
    private Marker handsetMarker = null;

    /**
     * Ordered vertices of the guided route. Each added point is appended here, and a new polyline
     * is drawn through the whole list.
     */
    private List<LatLng> latLngList = new ArrayList<LatLng>(20);

    /**
     * Holds one polyline per added guided point, each covering the route up to that point, so that
     * aMapClearGuidedPoint can remove all of them.
     */
    private List<Polyline> polylineList = new ArrayList<Polyline>(20);
    /**
     * Numbered guided-point markers, kept in insertion order so they can be removed together.
     */
    private List<Marker> markerList = new ArrayList<Marker>(20);

    /**
     * Created in aMapInit and redrawn in onCameraChangeFinish.
     */
    private AMapScaleBar mScaleBar = null;

    private OnAmapClickListener onAmapClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Converts the GPS fix to map coordinates and asks AMap whether its data covers that spot. A
     * covered result is kept only if the device locale country is null or contains "CN". For
     * example, a covered point with country "US" returns false, and the same point with "CN"
     * returns true.
     */
    public boolean aMapCheckInChina(double gps_lat, double gps_lng){
        LatLng latLng = latLngConverterFromGPS(gps_lat, gps_lng);
        String locale = getApplicationContext().getResources().getConfiguration().locale.getCountry();
        CoordinateConverter converter = new CoordinateConverter(getContext());
        boolean bInChina = CoordinateConverter.isAMapDataAvailable(latLng.latitude, latLng.longitude);
        Log.d(TAG, "1 aMapCheckInChina locale:" + locale + " gps_lat:" + gps_lat + " gps_lng:" + gps_lng + " bInChina:" + bInChina);

        if((bInChina==false) || (locale==null) || (locale.indexOf("CN")!=-1)){
        }else{
            bInChina = false;
        }

        Log.d(TAG, "2 aMapCheckInChina locale:" + locale + " gps_lat:" + gps_lat + " gps_lng:" + gps_lng + " bInChina:" + bInChina);

        return bInChina;
    }
    ImageView map_small_gaode_hide,map_small_display;
    private RelativeLayout ly_map_gaode;
    /**
     * Returns early when the layout has no map_gaode view, which leaves mapView and aMap null.
     * Otherwise it sets the GPS folder, creates the map, wires the hide/show buttons, the custom
     * scale bar and the recenter button.
     */
    void aMapInit(Bundle savedInstanceState){
        mapView = (MapView) findViewById(R.id.map_gaode);
        if(mapView==null){
            Log.d(TAG, "onCreate: mapView null!!!!!!!!!!!!!!!  map_gaode:0x" + Integer.toHexString(R.id.map_gaode));
            return;
        }
        // The folder path is assigned to the SDK and created on disk before mapView.onCreate runs.
        MapsInitializer.sdcardDir = Const.getFileFolder() + "/GPS";
        File file=new File(Const.getFileFolder() + "/GPS");
        if (!file.exists()) {
            file.mkdirs();
        }
        mapView.onCreate(savedInstanceState);
        ly_map_gaode = (RelativeLayout) findViewById(R.id.ly_map_gaode);
        ly_map_gaode.setVisibility(View.VISIBLE);
        map_small_gaode_hide= (ImageView) findViewById(R.id.map_small_gaode_hide);
        map_small_display = (ImageView) findViewById(R.id.map_small_display);
        map_small_gaode_hide.setVisibility(View.VISIBLE);
        // Hiding collapses both the map container and the surface view layout and shows the small
        // display icon and its label. The display listener below reverses exactly these four
        // visibility changes.
        map_small_gaode_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ly_map_gaode.setVisibility(View.GONE);
                findViewById(R.id.layout_content_surfaceView).setVisibility(View.GONE);
                map_small_display.setVisibility(View.VISIBLE);
                findViewById(R.id.word_map_small_display).setVisibility(View.VISIBLE);
            }
        });
        map_small_display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ly_map_gaode.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_content_surfaceView).setVisibility(View.VISIBLE);
                map_small_display.setVisibility(View.GONE);
                findViewById(R.id.word_map_small_display).setVisibility(View.GONE);

            }
        });
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);//地图点击监听
        // The camera opens at the map's maximum zoom until a handset position recenters it.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()));

        UiSettings mUiSettings = aMap.getUiSettings();
        // The built-in zoom and scale controls are turned off. An AMapScaleBar aligned
        // bottom-right in the amap_scalebar container is used instead.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(false);

        RelativeLayout scalebar = (RelativeLayout) findViewById(R.id.amap_scalebar);
        RelativeLayout.LayoutParams scalebar_layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        scalebar_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scalebar_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mScaleBar = new AMapScaleBar(GaodeMapActivity.this, aMap);

        mScaleBar.setLayoutParams(scalebar_layout);
        scalebar.addView(mScaleBar);

        // Registering this listener is what lets onCameraChangeFinish refresh the scale bar after
        // each camera move.
        aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器

        findViewById(R.id.amap_handset_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMapHandsetGotoCenter();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AMap MapView must receive the activity lifecycle calls, so onResume, onPause,
        // onSaveInstanceState and onDestroy all forward to the mapView set in aMapInit.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Receives tap positions already in the map's coordinate system, not raw GPS.
     */
    public interface OnAmapClickListener{
        void onAmapClick(double gaode_lat, double gaode_lng);
    }

    /**
     * Does nothing when no listener is registered.
     */
    public void onMapClick(LatLng latLng ) {
        if(onAmapClickListener!=null){
            onAmapClickListener.onAmapClick(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * Projects the screen pixel to a map LatLng, then appends it and adds a marker labelled num.
     * It then draws another polyline through every point so far. After three calls, there are
     * three overlapping polylines of one, two and three vertices.
     */
    public void aMapAddGuidedPoint(Point point, int num) {
        LatLng latLng = aMap.getProjection().fromScreenLocation(point);

        latLngList.add(latLng);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getGuidedBitmap("" + num)));

        Marker localMarker = aMap.addMarker(markerOptions);
        markerList.add(localMarker);

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngList).width(15).color(Color.argb(255, 0, 217, 3));
        Polyline polyline = aMap.addPolyline(polylineOptions);
        polylineList.add(polyline);
    }

    /**
     * Same flow as the screen-point overload, but the coordinates are used as given, with no GPS
     * conversion.
     */
    public void aMapAddGuidedPoint(double gaode_lat, double gaode_lng, int num) {
        LatLng latLng = new LatLng(gaode_lat, gaode_lng);

        latLngList.add(latLng);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        Log.d(TAG, "aMapAddGuidedPoint: " + num + " latitude:" + latLng.latitude + " longitude:" + latLng.longitude);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getGuidedBitmap("" + num)));

        Marker localMarker = aMap.addMarker(markerOptions);
        markerList.add(localMarker);

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngList).width(15).color(Color.argb(255, 0, 217, 3));
        Polyline polyline = aMap.addPolyline(polylineOptions);
        polylineList.add(polyline);
    }

    /**
     * Removes every drawn polyline and marker from the map before emptying the lists. Emptying the
     * lists alone would leave the shapes on screen.
     */
    public void aMapClearGuidedPoint(){
        if(latLngList!=null){
            latLngList.clear();
        }

        if(polylineList!=null){
            for(int j = 0; j<polylineList.size(); j++){
                Polyline polyline = polylineList.get(j);
                if (polyline != null) {
                    polyline.remove();
                }
            }
            polylineList.clear();
        }

        if(markerList!=null){
            for(int j = 0; j<markerList.size(); j++){
                Marker marker = markerList.get(j);
                if (marker != null) {
                    marker.remove();
                }
            }
            markerList.clear();
        }
    }

    /**
     * Called only from aMapDroneUpdatePos while droneMarker is null. It creates a flat,
     * non-draggable marker at the converted position.
     */
    private void aMapAddDroneMarker(double gps_lat, double gps_lng){
        LatLng latLng = latLngConverterFromGPS(gps_lat, gps_lng);

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);//设置Marker不可拖动
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.drone_market)));
        markerOption.setFlat(true);

        droneMarker = aMap.addMarker(markerOption);
    }

    /**
     * Creates the handset marker, then recenters the camera on it through aMapHandsetGotoCenter.
     */
    private void aMapAddHandsetMarker(double gps_lat, double gps_lng){
        LatLng latLng = latLngConverterFromGPS(gps_lat, gps_lng);

        MarkerOptions handsetMarkerOption = new MarkerOptions();
        handsetMarkerOption.position(latLng);
        handsetMarkerOption.draggable(false); // 设置Marker不可拖动
        handsetMarkerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.handset_market)));
        handsetMarkerOption.setFlat(true);

        handsetMarker = aMap.addMarker(handsetMarkerOption);

        aMapHandsetGotoCenter();

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);// 设置圆心位置
        circleOptions.radius(100);// 设置圆环半径，单位：米
        circleOptions.strokeWidth(10);// 设置线宽
        circleOptions.strokeColor(0xFFFF0000);// 设置边框颜色
    }

    /**
     * When the handset marker exists, the camera first starts an animated pan to it. It is then
     * moved immediately to zoom 19 at the handset, or at MapActivity's first-load position if
     * there is no handset marker yet.
     */
    void aMapHandsetGotoCenter(){
        if ((aMap != null) && (handsetMarker != null)) {
            CameraUpdate cu = CameraUpdateFactory.changeLatLng(handsetMarker.getPosition());
            aMap.animateCamera(cu);
        }
        //自动获取定位将高德地图放大
        Log.d(TAG, "aMapHandsetGotoCenter: 高德定位放大 map_lat = "+ MapActivity.map_first_load_lat+", map_lng = "+MapActivity.map_first_load_lng);
        aMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(handsetMarker != null ? handsetMarker.getPosition() : new LatLng(MapActivity.map_first_load_lat,
                        MapActivity.map_first_load_lng), 19));
    }

    /**
     * Pans without changing zoom. Does nothing until the first drone position has created the
     * marker.
     */
    public void aMapDroneGotoCenter(){
        if ((aMap != null) && (droneMarker != null)) {
            CameraUpdate cu = CameraUpdateFactory.changeLatLng(droneMarker.getPosition());
            aMap.animateCamera(cu);
        }
    }

    /**
     * The first fix creates the marker; later fixes only move it after GPS conversion.
     */
    public void aMapDroneUpdatePos(double gps_lat, double gps_lng){
        if(droneMarker==null){
            aMapAddDroneMarker(gps_lat, gps_lng);
        }else{
            LatLng latLng = latLngConverterFromGPS(gps_lat, gps_lng);
            droneMarker.setPosition(latLng);
        }
    }

    /**
     * Same lazy pattern as the drone. The first handset fix also recenters the camera, but later
     * fixes do not.
     */
    public void aMapHandsetUpdatePos(double gps_lat, double gps_lng){
        if(handsetMarker==null){
            aMapAddHandsetMarker(gps_lat, gps_lng);
        }else {
            LatLng latLng = latLngConverterFromGPS(gps_lat, gps_lng);
            handsetMarker.setPosition(latLng);
        }
    }

    /**
     * Returns the map coordinates under the keys "amap_lat" and "amap_lng", with no conversion
     * back to GPS.
     */
    public HashMap<String, Double> aMapfromScreenLocation(Point point){
        LatLng latLng = aMap.getProjection().fromScreenLocation(point);
        HashMap<String, Double> map = new HashMap<String,Double>();
        map.put("amap_lat", latLng.latitude);
        map.put("amap_lng", latLng.longitude);
        return map;
    }

    /**
     * Modes 1, 2 and 3 select normal, satellite and night. Any other value leaves the current map
     * type unchanged.
     */
    public void aMapModel(int mode){
        if(mode==1){// 地图模式：1、2、3 直接作为地图类型传入
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }else if(mode==2){
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }else if(mode==3){
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }
    }

    /**
     * 获得引导标签的图
     *
     * @param num 标签上显示的编号
     */
    private Bitmap getGuidedBitmap(String num) {
        int orgID = R.mipmap.guided_market;

        Bitmap bitmap = BitmapDescriptorFactory.fromResource(orgID).getBitmap();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(30);
        paint.setColor(Color.argb(255, 0, 145, 255));

        // num must parse as an integer, or parseInt throws. Two-digit labels start further left so
        // they stay over the icon: "7" is drawn at x 42 and "12" at x 33, both on baseline y 42
        // with text size 30.
        if(Integer.parseInt(num)>=10){
            canvas.drawText(num, 33, 42, paint);
        }else{
            canvas.drawText(num, 42, 42, paint);
        }

        return bitmap;
    }

    /**
     * Builds a copy of the handset marker image in the same way as getGuidedBitmap, with text size
     * 44. The text drawn is empty, so the bitmap shows only the resource image.
     */
    private Bitmap getHandsetBitmap() {
        int orgID = R.mipmap.handset_market;

        Bitmap bitmap = BitmapDescriptorFactory.fromResource(orgID).getBitmap();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(44);
        paint.setColor(getResources().getColor(R.color.blue));

        canvas.drawText("", 17, 35, paint);

        return bitmap;
    }

    /**
     * Treats the input as a GPS fix and returns the equivalent point in the map's coordinate
     * system. A new converter is built for each call.
     */
    private LatLng latLngConverterFromGPS(double lat, double lng) {
        CoordinateConverter converter = new CoordinateConverter(getApplicationContext());
        converter.from(CoordinateConverter.CoordType.GPS);

        LatLng sourceLatLng = new LatLng(lat,lng);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * A width equal to the switch_button_width dimension, cast to int pixels, marks the small
     * thumbnail map. That state hides the scale bar, recenter button, its label and the line
     * button; any other width shows all four.
     */
    void aMapSetLayoutParams(RelativeLayout.LayoutParams params){
        ly_map_gaode.setLayoutParams(params);
         if(params.width == (int)getResources().getDimension(R.dimen.switch_button_width)){
        findViewById(R.id.amap_scalebar).setVisibility(View.INVISIBLE);
        findViewById(R.id.amap_handset_center).setVisibility(View.INVISIBLE);
        findViewById(R.id.word_amap_handset_center).setVisibility(View.INVISIBLE);
             findViewById(R.id.btn_map_line_gaode).setVisibility(View.INVISIBLE);
         }else{
             findViewById(R.id.amap_scalebar).setVisibility(View.VISIBLE);
             findViewById(R.id.amap_handset_center).setVisibility(View.VISIBLE);
             findViewById(R.id.word_amap_handset_center).setVisibility(View.VISIBLE);
             findViewById(R.id.btn_map_line_gaode).setVisibility(View.VISIBLE);
         }
    }

    public void aMapviewBringToFront(){
        ly_map_gaode.bringToFront();
    }

    /**
     * Returns the straight-line distance in meters between the two marker positions using
     * Location.distanceTo. Returns 0 when either marker is missing, so 0 also means no data.
     */
    public float aMapHandsetDistanceToDrone() {
        if ((handsetMarker != null) && (droneMarker != null)) {
            Location p1 = new Location("ScaleBar location p1");
            Location p2 = new Location("ScaleBar location p2");

            p1.setLatitude(handsetMarker.getPosition().latitude);
            p2.setLatitude(droneMarker.getPosition().latitude);
            p1.setLongitude(handsetMarker.getPosition().longitude);
            p2.setLongitude(droneMarker.getPosition().longitude);

            return p1.distanceTo(p2);
        }

        return 0;
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Continuous camera movement is ignored in onCameraChange. The scale bar is redrawn once the
     * move ends, when zoom and position are final.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        mScaleBar.invalidate();
    }

    /**
     * Passing null stops tap forwarding.
     */
    public void setOnAmapClickListener(OnAmapClickListener onAmapClickListener) {
        this.onAmapClickListener = onAmapClickListener;
    }

}
