/*
 * Native bindings for an RVST data link: connect, subscribe, send int arrays and manage a receive
 * thread. The same four libraries load on first use.
 */
package com.bravador;

public class UAVNative {
    static {
        System.loadLibrary("SDL2");
        System.loadLibrary("mp4v2");
        System.loadLibrary("RtMain");
        System.loadLibrary("fdk-aac");
    }

    public native static void RVSTSubscribe(int portType);

    public native static int RVSTConnect(String ip, int port, int sendType, int timeOutMs);

    public native static void RVSTDisConnect();

    public native static void RVSTSwitchIoArUart(int ioport);

    public native static int RVSTSendUAVData(int sendTimes, int[] byteArray);

    public native static void RVSTCreatSubscribeDataThread();

    public native static void RVSTDestoryRecvSubscribeDataThread();

    /**
     * TCP and UDP codes, named to pair with RVSTConnect's sendType argument.
     */
    public static final class SEND_TYPE {
        public static final int TCP = 1;
        public static final int UDP = 2;
    }

    /**
     * Port codes, named to pair with RVSTSwitchIoArUart's ioport argument.
     */
    public static final int PORT_IO = 0;
    public static final int PORT_UART = 1;
}
