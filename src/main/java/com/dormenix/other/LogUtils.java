package com.dormenix.other;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. The one-argument methods use the fixed tag.
 */
public class LogUtils {
    private static final String TAG = "RtUfo";
    private static LogUtils logUtils;

    /**
     * Lazily created on first use, with no synchronization.
     */
    public static LogUtils getInstance() {
        if (logUtils == null) {
            logUtils = new LogUtils();
        }
        return logUtils;
    }

    public void printD(String msg) {
        Log.d(TAG, msg);
    }

    public void printD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void printE(String msg) {
        Log.e(TAG, msg);
    }
}
