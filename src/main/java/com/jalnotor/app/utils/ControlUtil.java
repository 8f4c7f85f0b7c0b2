/*
 * Global flag words for the joystick packet; setUp and setStop each toggle one bit in
 * CONTROL_FLAG3.
 */
package com.jalnotor.app.utils;

/**
 * 摇杆数据包的控制标志位
 */
public class ControlUtil {
    public static int CONTROL_FLAG = 0;
    public static int CONTROL_FLAG2 = 0;
    public static int CONTROL_FLAG3 = 0;

    private static final int FLAG_UP = 0x01;   // 一键起飞
    private static final int FLAG_STOP = 0x02; // 一键降落

    public static void setUp(boolean up) {
        // Sets or clears only this bit and leaves the other bits of the word unchanged.
        CONTROL_FLAG3 = up ? CONTROL_FLAG3 | FLAG_UP : CONTROL_FLAG3 & ~FLAG_UP;
    }

    public static void setStop(boolean stop) {
        CONTROL_FLAG3 = stop ? CONTROL_FLAG3 | FLAG_STOP : CONTROL_FLAG3 & ~FLAG_STOP;
    }
}
