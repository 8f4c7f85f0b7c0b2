/*
 * Draws a map scale bar at the bottom right, sized from what metersPerPixel reports; subclasses
 * override that method for other map engines.
 */
package com.jalnotor.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.amap.api.maps.AMap;

/**
 * 地图比例尺：右下角画一段整数距离（1、2、5×10^n 米）的线段
 */
public class AMapScaleBar extends View {
    private final AMap aMap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AMapScaleBar(Context context, AMap aMap) {
        super(context);
        this.aMap = aMap;
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    /** 每像素对应的米数 */
    protected double metersPerPixel() {
        return aMap.getScalePerPixel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double mpp = metersPerPixel();
        // A non-positive scale draws nothing.
        if (mpp <= 0) {
            return;
        }
        double maxMeters = mpp * getWidth() / 3;
        // Picks the largest value of 1, 2 or 5 times a power of ten that fits in a third of the
        // width. At 2 m/px on a 900 px view, 600 m is allowed, so 100 grows to 500 m and the line
        // is 250 px.
        double meters = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        if (meters * 5 <= maxMeters) {
            meters *= 5;
        } else if (meters * 2 <= maxMeters) {
            meters *= 2;
        }
        float right = getWidth() - 20, bottom = getHeight() - 20;
        canvas.drawLine(right - (float) (meters / mpp), bottom, right, bottom, paint);
        // Whole kilometers from 1000 m up, otherwise whole meters.
        canvas.drawText(meters >= 1000 ? (int) (meters / 1000) + "km" : (int) meters + "m", right, bottom - 10, paint);
    }
}
