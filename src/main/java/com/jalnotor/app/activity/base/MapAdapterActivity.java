/*
 * Routes every map operation to one of two map implementations, a gaode map and a google map,
 * chosen by the static maps_type string. setMapType picks gaode when aMapCheckInChina accepts the
 * position and google otherwise; it switches the two container views and sets up the google map
 * the first time it is needed. Each wrapper calls the aMap or mMap method of the same role, and
 * clicks from both maps go to one OnMapClickListener. Position conversions send gaode coordinates
 * through GCJ2WGS.delta and copy google coordinates unchanged under gps_lat and gps_lng.
 */
package com.jalnotor.app.activity.base;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnotor.app.R;
import com.jalnotor.app.bean.GCJ2WGS;

import java.util.HashMap;

/**
 * AMap：负责国内地图的展示
 * Google Map：负责国外地图的展示
 * 根据GPS经纬度信息判断在国内、国外，从而切换Map Types
 **/
public class MapAdapterActivity extends GaodeMapActivity implements GaodeMapActivity.OnAmapClickListener,GoogleMapActivity.OnMmapClickListener {

    private static final String TAG = "MapAdapterActivity";
    /**
     * Starts as gaode and is static, so the last choice carries over to later instances. Every
     * check compares it with == against a literal, so new values must be assigned from those same
     * literals, not from built strings.
     */
    private static String maps_type = "gaode";
    private OnMapClickListener onMapClickListener;

    /**
     * Records that the google map was set up, so mapViewInit and setMapType set it up at most once
     * per instance.
     */
    private boolean mmap_Init = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The gaode map is always set up here; the google map only when maps_type already reads
     * google, which can come from an earlier instance because the field is static.
     */
    public void mapViewInit(Bundle savedInstanceState) {
        aMapInit(savedInstanceState);
        setOnAmapClickListener(this);

        if (maps_type == "google") {
            mMapInit(savedInstanceState);
            setOnMmapClickListener(this);
            mmap_Init = true;
        }
    }

    /**
     * A position accepted by aMapCheckInChina shows the gaode container and hides the google one;
     * any other position shows the google map and sets it up first if needed.
     */
    public void setMapType(double gps_lat, double gps_lng) {
        if (checkInChina(gps_lat, gps_lng) == true) {
            maps_type = "gaode";
            findViewById(R.id.ly_map_google).setVisibility(View.GONE);
            findViewById(R.id.ly_map_gaode).setVisibility(View.VISIBLE);
        } else {
            maps_type = "google";
            if (mmap_Init == false) {
                // Passes null saved state because this setup happens on a GPS result, not during
                // onCreate.
                mMapInit(null);
                setOnMmapClickListener(this);
                mmap_Init = true;
            }
            findViewById(R.id.ly_map_google).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_map_gaode).setVisibility(View.GONE);
        }
    }

    public boolean checkInChina(double gps_lat, double gps_lng) {
        return aMapCheckInChina(gps_lat, gps_lng);
    }

    public void handsetGotoCenter() {
        if (maps_type == "gaode") {
            aMapHandsetGotoCenter();
        } else {
            mMapHandsetGotoCenter();
        }
    }

    public void droneGotoCenter() {
        if (maps_type == "gaode") {
            aMapDroneGotoCenter();
        } else {
            mMapDroneGotoCenter();
        }
    }

    public void handsetUpdatePos(double gps_lat, double gps_lng) {
        if (maps_type == "gaode") {
            aMapHandsetUpdatePos(gps_lat, gps_lng);
        } else {
            mMapHandsetUpdatePos(gps_lat, gps_lng);
        }
    }

    public void droneUpdatePos(double gps_lat, double gps_lng) {
        if (maps_type == "gaode") {
            aMapDroneUpdatePos(gps_lat, gps_lng);
        } else {
            mMapDroneUpdatePos(gps_lat, gps_lng);
        }
    }


    public void mapviewSetLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        if (maps_type == "gaode") {
            aMapSetLayoutParams(layoutParams);
        } else {
            mMapSetLayoutParams(layoutParams);
        }
    }

    public void mapviewBringToFront() {
        if (maps_type == "gaode") {
            aMapviewBringToFront();
        } else {
            mMapviewBringToFront();
        }
    }

    /**
     * The aMap result must contain amap_lat and amap_lng, and the mMap result mmap_lat and
     * mmap_lng; a missing key unboxes null and throws.
     */
    public HashMap<String, Double> mapfromScreenLocation(Point point) {
        HashMap<String, Double> latlng = null;
        if (maps_type == "gaode") {
            HashMap<String, Double> aMaplatlng = aMapfromScreenLocation(point);
            double amap_lat = aMaplatlng.get("amap_lat");
            double amap_lng = aMaplatlng.get("amap_lng");
            GCJ2WGS GCJ2WGS = new GCJ2WGS();
            latlng = GCJ2WGS.delta(amap_lat, amap_lng);
        } else {
            HashMap<String, Double> mMaplatlng = mMapfromScreenLocation(point);
            double mmap_lat = mMaplatlng.get("mmap_lat");
            double mmap_lng = mMaplatlng.get("mmap_lng");

            latlng = new HashMap<String, Double>();
            latlng.put("gps_lat", mmap_lat);
            latlng.put("gps_lng", mmap_lng);
        }

        return latlng;
    }

    /**
     * Converts a position on the current map to GPS form: gaode values go through GCJ2WGS.delta,
     * while google values are returned as they are under gps_lat and gps_lng.
     */
    public HashMap<String, Double> GPSConverterFromMapLatLng(double map_lat, double map_lng) {
        HashMap<String, Double> latlng = null;
        if (maps_type == "gaode") {
            GCJ2WGS GCJ2WGS = new GCJ2WGS();
            latlng = GCJ2WGS.delta(map_lat, map_lng);
        } else {
            latlng = new HashMap<String, Double>();
            latlng.put("gps_lat", map_lat);
            latlng.put("gps_lng", map_lng);
        }

        return latlng;
    }

    public void addGuidedPoint(Point point, int num) {
        if (maps_type == "gaode") {
            aMapAddGuidedPoint(point, num);
        } else {
            mMapAddGuidedPoint(point, num);
        }
    }

    public void addGuidedPoint(double lat, double lng, int num) {
        if (maps_type == "gaode") {
            aMapAddGuidedPoint(lat, lng, num);
        } else {
            mMapAddGuidedPoint(lat, lng, num);
        }
    }

    public void clearGuidedPoint() {
        if (maps_type == "gaode") {
            aMapClearGuidedPoint();
        } else {
            mMapClearGuidedPoint();
        }
    }

    public float handsetDistanceToDrone() {
        if (maps_type == "gaode") {
            return aMapHandsetDistanceToDrone();
        } else {
            return mMapHandsetDistanceToDrone();
        }

    }

    // 国外地图Listener
    @Override
    public void onMmapClick(double lat, double lng) {
        // Clicks are dropped until setOnMapClickListener is called; MapActivity registers itself
        // in onCreate.
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(lat, lng);
        }

    }
    // CALL BACK

    public interface OnMapClickListener {
        void onMapClick(double lat, double lng);
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    // 国内地图Listener
    @Override
    public void onAmapClick(double lat, double lng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(lat, lng);
        }
    }

}
