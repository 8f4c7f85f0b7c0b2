package com.jalnotor.app.bean;

public class PointBean {
    private double lat;
    private double log;

    public PointBean(double lat, double log) {
        this.lat = lat;
        this.log = log;
    }

    public double getLat() {
        return lat;
    }

    public double getLog() {
        return log;
    }
}
