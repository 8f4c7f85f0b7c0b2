/*
 * Google Maps scale bar that reuses the parent's drawing and only changes how meters per pixel are
 * found.
 */
package com.jalnotor.app.utils;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * 谷歌地图比例尺
 */
public class MMapScaleBar extends AMapScaleBar {
    private final GoogleMap mMap;

    public MMapScaleBar(Context context, GoogleMap mMap) {
        // No AMap is passed, because the parent reads it only in metersPerPixel, which is
        // overridden here.
        super(context, null);
        this.mMap = mMap;
    }

    @Override
    protected double metersPerPixel() {
        CameraPosition position = mMap.getCameraPosition();
        // Web Mercator ground resolution: 156543.03392 m/px at zoom 0 on the equator, scaled by
        // cos(latitude), halved for each zoom level, then divided by screen density.
        return 156543.03392 * Math.cos(Math.toRadians(position.target.latitude)) / Math.pow(2, position.zoom)
                / getResources().getDisplayMetrics().density;
    }
}
