/*
 * Wraps the fix mode number from a GSA sentence, set once at construction.
 */
package com.jalnotor.app.utils;

/**
 * GSA语句的定位模式：1 未定位，2 二维定位，3 三维定位
 */
public class GPSFixMode {
    private int fixMode;

    public GPSFixMode(int fixMode) {
        this.fixMode = fixMode;
    }

    public int getFixMode() {
        return fixMode;
    }
}
