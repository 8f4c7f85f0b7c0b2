/*
 * Decodes the drone status message into fields and exposes them through typed getters. getResult
 * fills the values array from a byte buffer, and every getter reads that array. The getters
 * therefore return zeros before the first call and the last decoded message afterwards.
 */
package com.jalnotor.app.bean;

/**
 * 无人机状态（消息id 1），小端；每个字段从其偏移开始，到下一字段偏移结束
 */
public class DroneStatusBean extends BaseBean {

    /**
     * Each constant is a byte offset and also the field's slot in values. A field's width is the
     * gap to the next offset, so LON and LAT take 4 bytes, ALTITUDE through CIRCLE_RADIUS take 2
     * and the rest take 1. LENGTH only marks the end of the last field.
     */
    public static final int LON = 4, LAT = 8, ALTITUDE = 12, DISTANCE = 14, FENCE_ALTITUDE = 16, FENCE_DISTANCE = 18,
            CIRCLE_RADIUS = 20, NUM_SV = 22, FLIGHT_MODE = 23, STATUS1 = 24, CONTROL_SIGNAL = 25, CONTROL_VOL = 26,
            FLY_VOL = 27, LENGTH = 28;
    public static final int[] FIELDS = {LON, LAT, ALTITUDE, DISTANCE, FENCE_ALTITUDE, FENCE_DISTANCE, CIRCLE_RADIUS,
            NUM_SV, FLIGHT_MODE, STATUS1, CONTROL_SIGNAL, CONTROL_VOL, FLY_VOL, LENGTH};

    // 飞行模式
    public static final int MODE_MANUAL = 0, MODE_ALT = 1, MODE_POSITION = 2, MODE_FOLLOW = 3, MODE_CIRCLE = 4,
            MODE_GUIDED = 5, MODE_RTL = 6;

    /**
     * Indexed by offset, so slots 0 to 3 and the slots between offsets stay zero.
     */
    private final int[] values = new int[LENGTH];

    public int getResult(byte[] data, int index) {
        // The loop covers bytes index+4 through index+27. The value returned is the single byte at
        // offset 2 of the message, which is not stored.
        for (int i = 0; i + 1 < FIELDS.length; i++) {
            values[FIELDS[i]] = byteArrayToInt(subBytes(data, index + FIELDS[i], FIELDS[i + 1] - FIELDS[i]));
        }
        return byteArrayToInt(subBytes(data, index + 2, 1));
    }

    public double getLat() {
        // A stored 225000000 gives 22.5.
        return values[LAT] / 1e7;
    }

    public double getLon() {
        return values[LON] / 1e7;
    }

    public int getAltitude() {
        // The cast keeps the low 16 bits as a signed value, so a stored 65535 reads as -1.
        return (short) values[ALTITUDE];
    }

    public int getDistance() {
        return values[DISTANCE];
    }

    public int getFenceAltitude() {
        return values[FENCE_ALTITUDE];
    }

    public int getFenceDistance() {
        return values[FENCE_DISTANCE];
    }

    public int getCircleRadius() {
        return values[CIRCLE_RADIUS];
    }

    public int getNumSV() {
        return values[NUM_SV];
    }

    public int getFlightMode() {
        return values[FLIGHT_MODE];
    }

    public int getStatus1() {
        return values[STATUS1];
    }

    public int getControlSignal() {
        return values[CONTROL_SIGNAL];
    }

    public int getControlVol() {
        return values[CONTROL_VOL];
    }

    public int getFlyVol() {
        return values[FLY_VOL];
    }

    private int checkMode(int mode) {
        // Returns 1 or 0 rather than a boolean. The check methods below use it for each mode
        // except MODE_MANUAL.
        return getFlightMode() == mode ? 1 : 0;
    }

    public int checkAltMode() {
        return checkMode(MODE_ALT);
    }

    public int checkPositionMode() {
        return checkMode(MODE_POSITION);
    }

    public int checkFollowMode() {
        return checkMode(MODE_FOLLOW);
    }

    public int checkCircleMode() {
        return checkMode(MODE_CIRCLE);
    }

    public int checkGuidedMode() {
        return checkMode(MODE_GUIDED);
    }

    public int checkRTLMode() {
        return checkMode(MODE_RTL);
    }
}
