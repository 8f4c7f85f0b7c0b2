/*
 * Hosts a Google map on the drone control screen. It sets up the MapView, keeps one marker for the
 * drone and one for the handset, and draws numbered guide points joined by a green line. mMapInit
 * must run first: it asks for the map asynchronously, and onMapReady stores it in mMap, after
 * which the marker, guide-point and camera methods take effect. Until then most of those methods
 * only log and return, though mMapfromScreenLocation and mMapModel use mMap directly. Guide points
 * live in three lists that grow together and are emptied together by mMapClearGuidedPoint, and map
 * taps are handed to one registered listener as plain latitude and longitude.
 */
package com.jalnotor.app.activity.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalnotor.app.R;
import com.jalnotor.app.utils.MMapScaleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own map-ready callback, passed to getMapAsync in mMapInit, and as the map click
 * listener, registered in onMapReady.
 */
public class GoogleMapActivity extends BaseDroneControlActivity
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    private static final String TAG = "GoogleMapActivity";

    /**
     * Container of the whole map area; the two small buttons show and hide it, and
     * mMapSetLayoutParams resizes it.
     */
    private RelativeLayout ly_map_google;
    /**
     * Button that brings the hidden map back; it is visible only while the map is hidden.
     */
    ImageView map_small_display;
    /**
     * Button that hides the map and the surface view content.
     */
    ImageView map_small_google_hide;

    /**
     * Set only in onMapReady, so it stays null until then, and for good if Play Services is
     * unavailable.
     */
    private GoogleMap mMap = null;

    /**
     * Created on the first drone position update and moved in place afterwards, never re-added.
     */
    private Marker droneMarker = null;
    /**
     * Created on the first handset update once the map is ready, then moved in place.
     */
    private Marker handsetMarker = null;
    /**
     * Every guide point in the order added; each new polyline is built through all of them.
     */
    private List<LatLng> latLngList = new ArrayList<>(20);
    /**
     * One polyline per added guide point, kept so mMapClearGuidedPoint can remove them from the
     * map.
     */
    private List<Polyline> polylineList = new ArrayList<>(20);
    /**
     * One numbered marker per guide point, parallel to latLngList.
     */
    private List<Marker> markerList = new ArrayList<>(20);
    /**
     * Only one listener at a time; the setter replaces any earlier one.
     */
    private OnMmapClickListener onMmapClickListener;

    /**
     * Scale bar built in onMapReady over the map and redrawn on every camera move.
     */
    private MMapScaleBar mScaleBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Must be called after the layout holding these views is set, because every findViewById here
     * expects those ids.
     */
    void mMapInit(Bundle savedInstanceState) {
        //地图初始化
        MapView mapView_google = (MapView)findViewById(R.id.mapview_google);
        // The saved state goes to the MapView before getMapAsync, and the view is resumed at once
        // so it can draw as soon as the map arrives.
        mapView_google.onCreate(savedInstanceState);
        mapView_google.onResume();
        try {
            // A failure here is only printed, and the Play Services check still runs.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int iRet= GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // The map is requested only when Play Services reports SUCCESS; any other code shows the
        // library's error dialog instead.
        if (iRet== ConnectionResult.SUCCESS) {
            mapView_google.getMapAsync(this);
        } else {
            // The request code is 0; in this branch mMap is never set, so the map methods keep
            // logging and returning.
            GooglePlayServicesUtil.getErrorDialog(iRet, this, 0).show();
        }

        ly_map_google = (RelativeLayout) findViewById(R.id.ly_map_google);
        ly_map_google.setVisibility(View.VISIBLE);
        map_small_google_hide = (ImageView) findViewById(R.id.map_small_google_hide);
        map_small_display = (ImageView) findViewById(R.id.map_small_display);
        map_small_google_hide.setVisibility(View.VISIBLE);
        map_small_google_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding collapses both the map and the surface view content and reveals the
                // restore button with its label.
                ly_map_google.setVisibility(View.GONE);
                findViewById(R.id.layout_content_surfaceView).setVisibility(View.GONE);
                map_small_display.setVisibility(View.VISIBLE);
                findViewById(R.id.word_map_small_display).setVisibility(View.VISIBLE);
            }
        });
        map_small_display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact reverse of the hide handler, restoring the map and surface view and hiding
                // the restore button again.
                ly_map_google.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_content_surfaceView).setVisibility(View.VISIBLE);
                map_small_display.setVisibility(View.GONE);
                findViewById(R.id.word_map_small_display).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady: ");
        mMap = googleMap;
        // Map taps reach onMapClick from here on, which forwards them to the registered listener.
        mMap.setOnMapClickListener(this);
        // Zooms in by the map's maximum zoom level, which pushes the camera to its closest zoom.
        mMap.animateCamera(CameraUpdateFactory.zoomBy(mMap.getMaxZoomLevel()));
        mMap.getUiSettings().setZoomControlsEnabled(false);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.mmap_scalebar);
        // The scale bar fills its container and is anchored to the bottom-right corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mScaleBar = new MMapScaleBar(this, mMap);
        mScaleBar.setLayoutParams(params);
        container.addView(mScaleBar);

        // Redraws the scale bar on every camera move so its length follows the current zoom.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                mScaleBar.invalidate();
            }
        });

        ImageView mmap_handset_center = (ImageView)findViewById(R.id.mmap_handset_center);
        // The centre button only has an effect once a handset marker exists.
        mmap_handset_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapHandsetGotoCenter();
            }
        });
    }

    //按屏幕坐标添加引导点
    public void mMapAddGuidedPoint(Point point, int num) {
        // Converts a screen pixel to a map position with the current projection, so the result
        // depends on where the camera is at call time. Each call adds one marker labelled num and
        // a new polyline through every point so far, and older polylines are kept, so after three
        // calls there are three polylines of 1, 2 and 3 vertices.
        if (mMap == null) {
            Log.d(TAG, "mMapAddGuidedPoint: map null");
            return ;
        } else {
            Projection projection = mMap.getProjection();
            LatLng ll1 = projection.fromScreenLocation(point);
            latLngList.add(ll1);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(ll1);
            markerOptions.icon(BitmapDescriptorFactory
                    .fromBitmap(getGuidedBitmap(num+"")));
            Marker sMarkerTmp = mMap.addMarker(markerOptions);
            markerList.add(sMarkerTmp);

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(latLngList)
                    .width(15f)
                    .color(Color.argb(255, 0, 217, 3));

            Polyline polyline = mMap.addPolyline(polylineOptions);
            polylineList.add(polyline);
        }
    }

    //添加引导点
    public void mMapAddGuidedPoint(double google_lat, double google_lng, int num) {
        // Same flow as the screen-point overload, but the coordinates are used exactly as given,
        // with no projection.
        if (mMap == null) {
            Log.d(TAG, "mMapAddGuidedPoint: map null");
            return ; //地图尚未创建
        } else {
            LatLng ll1 = new LatLng(google_lat, google_lng);
            latLngList.add(ll1);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(ll1);
            markerOptions.icon(BitmapDescriptorFactory
                    .fromBitmap(getGuidedBitmap(num+"")));
            Marker sMarkerTmp = mMap.addMarker(markerOptions);
            markerList.add(sMarkerTmp);

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(latLngList)
                    .width(15f)
                    .color(Color.argb(255, 0, 217, 3));

            Polyline polyline = mMap.addPolyline(polylineOptions);
            polylineList.add(polyline);
        }
    }

    //清空航点
    public void mMapClearGuidedPoint() {

        // Runs without mMap, and with no guide points it leaves everything empty.
        if (latLngList != null) {
            latLngList.clear();
        }

        if (polylineList != null) {
            // Each polyline is removed from the map before the list is cleared; clearing the list
            // alone would leave the lines drawn.
            for (int i = 0; i < polylineList.size(); i++) {
                Polyline a_polyline = polylineList.get(i);
                if (a_polyline != null)
                    a_polyline.remove();
            }
            polylineList.clear();
        }

        if (markerList != null) {
            // Same for the numbered markers, so the map and all three lists end up empty together.
            for (int i = 0; i < markerList.size(); i++) {
                Marker a_marker = markerList.get(i);
                if (a_marker != null)
                    a_marker.remove();
            }
            markerList.clear();
        }
    }

    /**
     * Called from mMapDroneUpdatePos only while droneMarker is null; storing the new marker makes
     * later updates move it instead of adding another.
     */
    private void mMapAddDroneMarker(double gps_lat, double gps_lng) {
        if (mMap == null) {
            Log.d(TAG, "mMapAddDroneMarker: map null");
            return ; //地图尚未创建
        } else {
            LatLng ll = latLngConverterFromGPS(gps_lat, gps_lng);
            MarkerOptions droneMarkerOption = new MarkerOptions();
            droneMarkerOption.position(ll);
            droneMarkerOption.draggable(false);
            droneMarkerOption.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.drone_market)));
            droneMarker = mMap.addMarker(droneMarkerOption);
        }
    }

    /**
     * After adding the marker it centres the camera on the handset.
     */
    private void mMapAddHandsetMarker(double gps_lat, double gps_lng) {
        if (mMap == null) {
            Log.d(TAG, "mMapAddHandsetMarker: map null");
            return ; //地图尚未创建
        } else  {
            LatLng ll = latLngConverterFromGPS(gps_lat, gps_lng);
            MarkerOptions handsetMarkerOption = new MarkerOptions();
            handsetMarkerOption.position(ll);
            handsetMarkerOption.draggable(false);
            handsetMarkerOption.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.handset_market)));
            handsetMarker = mMap.addMarker(handsetMarkerOption);

            mMapHandsetGotoCenter();

            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(ll);
            circleOptions.radius(100);
            circleOptions.strokeWidth(10);
            circleOptions.strokeColor(Color.RED);
        }
    }

    /**
     * Jumps straight to the coordinates held in MapActivity's static first-load fields at zoom 20,
     * then animates a pan to the handset marker, so the zoom stays at 20.
     */
    void mMapHandsetGotoCenter() {
        if (mMap != null && handsetMarker != null) {
            Log.d(TAG, "aMapHandsetGotoCenter: 谷歌定位放大 map_lat = "+MapActivity.map_first_load_lat+
                    ", map_lng = "+MapActivity.map_first_load_lng);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MapActivity.map_first_load_lat,
                    MapActivity.map_first_load_lng), 20));
            mMap.animateCamera(CameraUpdateFactory.newLatLng(handsetMarker.getPosition()));
        } else {
            Log.d(TAG, "mMapHandsetGotoCenter: map null");
        }
    }

    /**
     * Pans to the drone without changing the zoom, and does nothing until the drone marker exists.
     */
    public void mMapDroneGotoCenter() {
        if (mMap != null && droneMarker != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(droneMarker.getPosition()));
        } else {
            Log.d(TAG, "mMapDroneGotoCenter: map null");
        }
    }

    public void mMapDroneUpdatePos(double gps_lat, double gps_lng) {
        // If the map is not ready, mMapAddDroneMarker logs and droneMarker stays null, so the next
        // update tries to add it again.
        if (droneMarker == null) {
            mMapAddDroneMarker(gps_lat, gps_lng);
        } else {
            if (mMap != null && droneMarker != null) {
                //将无人机Marker换成新的位置
                LatLng ll = latLngConverterFromGPS(gps_lat, gps_lng);
                droneMarker.setPosition(ll);
            } else {
                Log.d(TAG, "mMapDroneUpdatePos: map null");
            }
        }
    }

    public void mMapHandsetUpdatePos(double gps_lat, double gps_lng) {
        // The map is checked before the marker, so a handset position that arrives before
        // onMapReady is dropped, not kept.
        if (mMap == null) {
            Log.d(TAG, "mMapHandsetUpdatePos: map null");
        } else {
            if (handsetMarker == null) {
                mMapAddHandsetMarker(gps_lat, gps_lng);
            } else {
                //将手机Marker换成新的位置
                LatLng ll = latLngConverterFromGPS(gps_lat, gps_lng);
                handsetMarker.setPosition(ll);
            }
        }
    }

    /**
     * Needs the map to be ready, since mMap is used directly. The result holds two keys,
     * "mmap_lat" and "mmap_lng".
     */
    public HashMap<String, Double> mMapfromScreenLocation(Point point) {
        Projection pj = mMap.getProjection();
        LatLng mmpap_ll = pj.fromScreenLocation(point);

        HashMap<String, Double> return_current_ll_map = new HashMap<>();
        return_current_ll_map.put("mmap_lat", mmpap_ll.latitude);
        return_current_ll_map.put("mmap_lng", mmpap_ll.longitude);
        return return_current_ll_map;
    }

    public void mMapModel(int mmap_model) {
        // 1 is normal, 2 satellite and 3 terrain; any other value leaves the map type as it is.
        if (mmap_model == 1)
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if (mmap_model == 2)
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else if (mmap_model == 3)
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }

    void mMapSetLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        ly_map_google.setLayoutParams(layoutParams);

        // A width equal to the switch button dimension, truncated to whole pixels, marks the small
        // thumbnail mode. That mode hides the scale bar, the centre button with its label, the
        // line button and both markers, and any other width shows them again.
        if (layoutParams.width == (int)getResources().getDimension(R.dimen.switch_button_width)) {
            findViewById(R.id.mmap_scalebar).setVisibility(View.INVISIBLE);
            findViewById(R.id.mmap_handset_center).setVisibility(View.INVISIBLE);
            findViewById(R.id.word_mmap_handset_center).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_map_line_google).setVisibility(View.INVISIBLE);
            if (handsetMarker != null) {
                handsetMarker.setVisible(false);
            }
            if (droneMarker != null) {
                droneMarker.setVisible(false);
            }
        } else {
            findViewById(R.id.mmap_scalebar).setVisibility(View.VISIBLE);
            findViewById(R.id.mmap_handset_center).setVisibility(View.VISIBLE);
            findViewById(R.id.word_mmap_handset_center).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_map_line_google).setVisibility(View.VISIBLE);
            if (handsetMarker != null) {
                handsetMarker.setVisible(true);
            }
            if (droneMarker != null) {
                droneMarker.setVisible(true);
            }
        }
    }

    /**
     * 将地图视图移到最前面
     */
    void mMapviewBringToFront() {
        // Raises the map container above its siblings in its parent's drawing order.
        ly_map_google.bringToFront();
    }


    public float mMapHandsetDistanceToDrone() {
        // Stays 0 unless both markers exist, and is also 0 when they are at the same spot.
        float distance = 0;

        if (handsetMarker != null && droneMarker != null) {
            Location p1 = new Location("ScaleBar location p1");
            Location p2 = new Location("ScaleBar location p2");

            p1.setLatitude(handsetMarker.getPosition().latitude);
            p2.setLatitude(droneMarker.getPosition().latitude);

            p1.setLongitude(handsetMarker.getPosition().longitude);
            p2.setLongitude(droneMarker.getPosition().longitude);

            // Location.distanceTo gives the distance between the two marker positions in metres.
            distance = p1.distanceTo(p2);
        }

        return distance;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.d(TAG, "onMapClick: ");
        // Without a listener, taps are only logged.
        if (onMmapClickListener!=null) {
            onMmapClickListener.onMmapClick(latLng.latitude, latLng.longitude);
        }
    }

    /**
     * Receives tapped positions as separate latitude and longitude values.
     */
    public interface OnMmapClickListener {
        void onMmapClick(double mmap_lat, double mmap_lng);
    }

    public void setOnMmapClickListener(OnMmapClickListener onMmapClickListener) {
        this.onMmapClickListener = onMmapClickListener;
    }

    /**
     * Builds the icon for a guide point by drawing pm_val in blue on a mutable copy of the guide
     * marker image.
     */
    private Bitmap getGuidedBitmap(String pm_val) {

        /** 获得资源图片,并复制成可变的位图  */
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.guided_market)
                .copy(Bitmap.Config.ARGB_8888, true);

        /**
         * 使用一个已经存在的位图图片iconBitmap去创建一个新的位图图片
         * iconBitmap.getWidth(), iconBitmap.getHeight()是创建的位图大小
         */
        Bitmap newS= Bitmap.createBitmap(iconBitmap, 0, 0,
                iconBitmap.getWidth(),
                iconBitmap.getHeight());

        Canvas canvas = new Canvas(newS);

        /** 创建画笔对象后，只需要设置相应的属性即可绘制丰富的图像  */
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Fixed 30-pixel text, so the label placement below assumes the guide image's own size.
        textPaint.setTextSize(30);
        textPaint.setColor(Color.argb(255, 0, 145, 255));

        // pm_val must parse as an integer, or parseInt throws; the callers pass num+"", which
        // always does. Two or more digits start further left at x 33 so they fit, while a single
        // digit starts at x 42, for example 7 at (42, 42) and 12 at (33, 42), both on baseline 42.
        if (Integer.parseInt(pm_val) >= 10)
            canvas.drawText(pm_val, 33,42,textPaint);
        else
            canvas.drawText(pm_val, 42,42,textPaint);
        return newS;
    }

    private Bitmap getHandsetBitmap() {
        /** 获得资源图片,并复制成可变的位图  */
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.handset_market)
                .copy(Bitmap.Config.ARGB_8888, true);

        /**
         * 使用一个已经存在的位图图片iconBitmap去创建一个新的位图图片
         * width和height是创建的位图大小
         */
        Bitmap newS= Bitmap.createBitmap(iconBitmap, 0, 0,
                iconBitmap.getWidth(),
                iconBitmap.getHeight());

        Canvas canvas = new Canvas(newS);

        /** 创建画笔对象后，只需要设置相应的属性即可绘制丰富的图像  */
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(44);
        textPaint.setColor(getResources().getColor(R.color.blue));

        canvas.drawText("", 17,35,textPaint);

        return newS;
    }

    /**
     * Returns the coordinates unchanged, and every drone and handset position passes through here
     * before reaching the map.
     */
    private LatLng latLngConverterFromGPS(double gps_lat, double gps_lng) {
        return new LatLng(gps_lat,gps_lng);
    }
}
