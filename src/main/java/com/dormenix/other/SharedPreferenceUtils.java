/*
 * Keeps app settings as separate keys in one private SharedPreferences file named by
 * Const.SHART_NAME, each read and written through a static getter and setter that take a Context.
 * Every getter supplies its own default when the key is absent. Every setter writes with commit(),
 * which blocks the calling thread until the value is written to disk. Some setters return commit's
 * boolean success result and the others discard it. The int constants name values for the
 * command-line type and socket model keys, though the setters accept any int.
 */
package com.dormenix.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.dash.Const;

public class SharedPreferenceUtils {
    /**
     * Of these four, only CMD_LINE_NONE is used here, as the default for getCmdLineType.
     */
    public static final int CMD_LINE_NONE = 0;
    public static final int CMD_LINE_SNOIX = 1;
    public static final int CMD_LINE_IPCAM = 2;
    public static final int CMD_LINE_ANKAI = 3;

    /**
     * TCP is the default getSocketModel returns when nothing has been stored.
     */
    public static final int TCP = 1;
    public static final int UDP = 0;

    /**
     * Defaults to 30 when never set; the stored value is returned as written, with no range check.
     */
    public static int getRecordLength(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getInt("recordLength", 30);
    }

    public static void setRecordLength(Context context, int recordLength) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously, so calling this on the main thread blocks it for the disk
        // write; the success flag is discarded.
        preferences.edit().putInt("recordLength", recordLength).commit();
    }


    /**
     * Defaults to 1 until setTakePicCount stores a value.
     */
    public static int getTakePicCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getInt("takePicCount", 1);
    }

    public static void setTakePicCount(Context context, int takePicCount) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt("takePicCount", takePicCount).commit();
    }

    /**
     * Defaults to true, so the flag counts as on until it is explicitly set false.
     */
    public static boolean getDropflagStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("dropflagStatus", true);
    }

    public static void setDropflagStatus(Context context, boolean dropflagStatus) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("dropflagStatus", dropflagStatus).commit();
    }


    /**
     * Stores the boolean under apModelState exactly as passed; getIsNotAPModel reads the same key
     * and returns it unchanged.
     */
    public static void setIsNotAPModel(Context context, boolean isAP) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("apModelState", isAP).commit();
    }

    /**
     * Returns false when the key has never been written.
     */
    public static boolean getIsNotAPModel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("apModelState", false);
    }


    public static void setLiveLine(Context context, int line) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt("liveLine", line).commit();
    }

    /**
     * Defaults to 0 when no line has been stored.
     */
    public static int getLiveLine(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getInt("liveLine", 0);
    }

    public static void setIP(Context context, String ip) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString("ip", ip).commit();
    }

    /**
     * Falls back to a hard-coded default address when no IP has been saved.
     */
    public static String getIP(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getString("ip", "192.168.234.1");
    }


    /**
     * Defaults to 3 frames until setCacheFrame writes a value.
     */
    public static int getCacheFrame(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getInt("cacheFrame", 3);
    }

    public static void setCacheFrame(Context context, int cacheFrame) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt("cacheFrame", cacheFrame).commit();
    }

    /**
     * Uses the key enableAudio, which is separate from audioState below, so the two flags are
     * stored and read independently; both default to false.
     */
    public static boolean getEnableAudio(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("enableAudio", false);
    }

    /**
     * Returns commit's result, so false means the value was not written to disk.
     */
    public static boolean setEnableAudio(Context context, boolean enableAudio) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean("enableAudio", enableAudio).commit();
    }


    public static boolean getAudioOpenState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("audioState", false);
    }

    /**
     * Writes audioState, not enableAudio, even though the parameter has the same name as in
     * setEnableAudio.
     */
    public static boolean setAudioOpenState(Context context, boolean enableAudio) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean("audioState", enableAudio).commit();
    }


    /**
     * Defaults to true, unlike the other boolean settings here except dropflagStatus.
     */
    public static boolean getAutoFixCache(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("autoFixCache", true);
    }

    public static boolean setAutoFixCache(Context context, boolean autoFix) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean("autoFixCache", autoFix).commit();
    }


    /**
     * Defaults to 200 when never set.
     */
    public static int getNoDataReceiveLimit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getInt("noDataReceiveLimit", 200);
    }

    public static boolean setNoDataReceiveLimit(Context context, int noDataReceiveLimit) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putInt("noDataReceiveLimit", noDataReceiveLimit).commit();
    }


    /**
     * The key keeps the spelling rvsRecevieState; the getter and setter must use the identical
     * string or stored values will not be found.
     */
    public static boolean getRvsRecevieState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("rvsRecevieState", false);
    }

    public static boolean setRvsRecevieState(Context context, boolean rvsRecevieState) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean("rvsRecevieState", rvsRecevieState).commit();
    }

    /**
     * Defaults to false until setRvsEnableSubscribe stores a value.
     */
    public static boolean getRvsEnableSubscribe(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("rvsEnableSubscribe", false);
    }

    public static boolean setRvsEnableSubscribe(Context context, boolean rvsEnableSubscribe) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean("rvsEnableSubscribe", rvsEnableSubscribe).commit();
    }


    /**
     * The key is spelled soketModel in both methods; changing it in only one would make
     * getSocketModel fall back to TCP.
     */
    public static void setSocketModel(Context context, int socketModel) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt("soketModel", socketModel).commit();
    }

    public static int getSocketModel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getInt("soketModel", TCP);
    }

    /**
     * Stored under the key cmdMsgType, which is shared with getCmdLineType.
     */
    public static void setCmdLineType(Context context, int cmdMsgType) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt("cmdMsgType", cmdMsgType).commit();
    }

    public static int getCmdLineType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getInt("cmdMsgType", CMD_LINE_NONE);
    }

    public static void setDefaultLanguage(Context context, String language) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString("language", language).commit();
    }

    /**
     * Defaults to zh when no language has been saved.
     */
    public static String getDefaultLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE);
        return preferences.getString("language", "zh");
    }

}
