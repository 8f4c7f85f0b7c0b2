/*
 * Static wrapper over UAVNative for one UDP link. connect opens it and starts the subscribed
 * receive thread, the send methods push packets out, and disconnect tears both down.
 */
package com.jalnotor.app.utils;

import com.bravador.UAVNative;
import com.dash.Const;

import java.util.List;

/**
 * 与无人机的数据通道（UDP），无人机的数据经 RTNativeCallBack.CallBack_rvs 回调给界面
 */
public class CMDSendUtil {
    private static volatile boolean isConnected = false;

    public static boolean connect() {
        // A return of 0 counts as connected, and only then are the UART port subscribed and the
        // receive thread created.
        isConnected = UAVNative.RVSTConnect(Const.rvs_ip, Const.rvs_port, UAVNative.SEND_TYPE.UDP, 3000) == 0;
        if (isConnected) {
            UAVNative.RVSTSubscribe(UAVNative.PORT_UART);
            UAVNative.RVSTCreatSubscribeDataThread();
        }
        return isConnected;
    }

    public static boolean isConnected() {
        return isConnected;
    }

    public static void disconnect() {
        isConnected = false;
        UAVNative.RVSTDestoryRecvSubscribeDataThread();
        UAVNative.RVSTDisConnect();
    }

    /**
     * @param times 发送次数，每次间隔 gapMs
     */
    public static void send(byte[] data, int times, int gapMs) {
        int[] arr = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Masks each signed byte to 0–255, so 0xFF is sent as 255 rather than -1.
            arr[i] = data[i] & 0xFF;
        }
        for (int i = 0; i < times; i++) {
            // Waits only between repeats and not after the last one; a times value of zero or less
            // sends nothing.
            if (i > 0) {
                sleep(gapMs);
            }
            send(arr);
        }
    }

    public static void send(List<byte[]> list, int times, int gapMs) {
        for (int i = 0; i < times; i++) {
            for (byte[] data : list) {
                send(data, 1, 0);
                // Here the pause follows every packet, including the last.
                sleep(gapMs);
            }
        }
    }

    public static void send(int[] data) {
        UAVNative.RVSTSendUAVData(1, data);
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption is only logged, and the send loop keeps going.
            e.printStackTrace();
        }
    }
}
