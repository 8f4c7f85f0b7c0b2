/*
 * Static accessors for app settings, each pairing one key in BasePreferences with the default
 * returned when that key has no stored value. The three trim getters also depend on the autoSave
 * flag.
 */
package com.jalnotor.app.utils;

public class SaveData extends BasePreferences {
    public static int getSpeed() {
        return getValue("speed", 30);
    }

    public static void setAutoSave(boolean isAutoSave) {
        setValue("autoSave", isAutoSave);
    }

    public static void setRing(boolean bRing) {
        setValue("ring", bRing);
    }

    public static void setView720p(boolean isView720p) {
        setValue("view720p", isView720p);
    }

    public static void setRightHand(boolean isRightHand) {
        setValue("rightHand", isRightHand);
    }

    public static boolean getAutoSave() {
        // The default is true, so the trim getters return stored values until autoSave is turned
        // off.
        return getValue("autoSave", true);
    }

    public static int getModel() {
        return getValue("model", 1);
    }

    /**
     * Writes the "model" key that getModel reads.
     */
    public static void setMode(int model) {
        setValue("model", model);
    }

    public static boolean getHL() {
        return getValue("hl", false);
    }

    public static void setHL(boolean isHL) {
        setValue("hl", isHL);
    }

    public static boolean getRing() {
        return getValue("ring", true);
    }

    public static boolean getView720p() {
        return getValue("view720p", true);
    }

    public static boolean getRightHand() {
        return getValue("rightHand", false);
    }

    public static void setSpeed(int speed) {
        setValue("speed", speed);
    }

    public static void setCsbhLR(int value) {
        setValue("csbhLR", value);
    }

    public static int getCsbhLR() {
        // With autoSave off, the stored value is ignored and half of MAX minus MIN is returned.
        // For example, a span of 31 gives round(15.5) = 16. setCsbhLR still writes either way.
        if (getAutoSave())
            return getValue("csbhLR", Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN) / 2f));
        else
            return Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN) / 2f);
    }

    public static void setCsbhUD(int value) {
        setValue("csbhUD", value);
    }

    public static int getCsbhUD() {
        // Same rule as getCsbhLR, using the FINE_TUNING_BEFORE_AFTER range.
        if (getAutoSave())
            return getValue("csbhUD", Math.round((ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN) / 2f));
        else
            return Math.round((ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN) / 2f);
    }

    public static void setCsbhSP(int value) {
        setValue("csbhSP", value);
    }

    public static void setRev(boolean value) {
        setValue("rev", value);
    }

    public static boolean getRev() {
        return getValue("rev", false);
    }

    public static int getCsbhSP() {
        // Same rule as getCsbhLR, using the FINE_TUNING_LEFT_RIGHT_TURN range.
        if (getAutoSave())
            return getValue("csbhSP", Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN) / 2f));
        else
            return Math.round((ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN) / 2f);
    }

    public static void setPosition(int position) {
        setValue("position", position);
    }

    public static int getPosition() {
        return getValue("position", 0);
    }
}
