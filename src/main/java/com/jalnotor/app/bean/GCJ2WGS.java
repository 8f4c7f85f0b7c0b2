/*
 * Converts a GCJ-02 latitude and longitude to an approximate WGS-84 position. It evaluates the
 * GCJ-02 offset polynomials at the given point and subtracts the result once, with no iteration.
 * The two transforms give raw offsets in meters, and delta scales them to degrees using the
 * ellipsoid constants.
 */
package com.jalnotor.app.bean;

import java.util.HashMap;

/**
 * 火星坐标(GCJ-02)转GPS坐标(WGS-84)
 */
public class GCJ2WGS {
    /**
     * Semi-major axis in meters and squared eccentricity of the ellipsoid that the GCJ-02 formulas
     * use.
     */
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    public HashMap<String, Double> delta(double lat, double lng) {
        // Offsets are centered on 35°N 105°E, where transformLat(0, 0) gives -100 and
        // transformLng(0, 0) gives 300.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Meters become degrees of latitude through the meridian radius a(1-ee)/magic^1.5, and
        // degrees of longitude through the parallel's radius a/sqrt(magic)·cos(lat).
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        HashMap<String, Double> map = new HashMap<>();
        map.put("gps_lat", lat - dLat);
        map.put("gps_lng", lng - dLng);
        return map;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
