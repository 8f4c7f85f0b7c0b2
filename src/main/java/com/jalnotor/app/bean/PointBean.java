package com.jalnotor.app.bean;

/**
 * Immutable latitude and longitude pair, stored exactly as given.
 */
public class PointBean {
    private double lat;
    private double lng;

    public PointBean(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
