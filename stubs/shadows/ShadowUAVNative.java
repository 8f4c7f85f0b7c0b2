/*
 * Stand-in for the vendor's native library behind com.bravador.UAVNative (the drone's data channel):
 * a Robolectric shadow that opens UDP (2; an empty datagram tells the drone where to answer) or TCP (1)
 * to the given address, sends the given bytes, and
 * with a subscription hands each packet from the drone to RTNativeCallBack.CallBack_rvs(data, len, port).
 */
package shadows;

import com.bravador.UAVNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

@Implements(UAVNative.class)
public class ShadowUAVNative {
    private static DatagramSocket udp;
    private static Socket tcp;
    private static int subscribedPort = 0;
    private static Thread reader;
    private static int ioPort = UAVNative.PORT_IO;

    @Implementation
    protected static synchronized int RVSTConnect(String ip, int port, int sendType, int timeOutMs) {
        RVSTDisConnect();
        try {
            if (sendType == UAVNative.SEND_TYPE.TCP) {
                tcp = new Socket();
                tcp.connect(new InetSocketAddress(ip, port), timeOutMs > 0 ? timeOutMs : 3000);
            } else {
                udp = new DatagramSocket();
                // hello: the drone learns where to send (sent before connecting: a connected socket drops an empty datagram)
                udp.send(new DatagramPacket(new byte[0], 0, new InetSocketAddress(ip, port)));
                udp.connect(new InetSocketAddress(ip, port));
            }
            return 0;
        } catch (Exception e) {
            tcp = null;
            udp = null;
            return -1;
        }
    }

    @Implementation
    protected static synchronized void RVSTDisConnect() {
        try {
            if (udp != null) udp.close();
            if (tcp != null) tcp.close();
        } catch (Exception ignored) {
        }
        udp = null;
        tcp = null;
    }

    @Implementation
    protected static synchronized int RVSTSendUAVData(int sendTimes, int[] byteArray) {
        byte[] data = new byte[byteArray.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) byteArray[i];
        }
        try {
            if (udp != null) {
                udp.send(new DatagramPacket(data, data.length));
            } else if (tcp != null) {
                tcp.getOutputStream().write(data);
                tcp.getOutputStream().flush();
            } else {
                return -1;
            }
            return data.length;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static void RVSTSwitchIoArUart(int ioport) {
        ioPort = ioport;
        RVSTSendUAVData(2, new int[]{0xA5, ioport});
    }

    @Implementation
    protected static void RVSTSubscribe(int portType) {
        subscribedPort = portType;
    }

    @Implementation
    protected static synchronized void RVSTCreatSubscribeDataThread() {
        if (reader != null) {
            return;
        }
        reader = new Thread(ShadowUAVNative::read, "uav-subscribe");
        reader.setDaemon(true);
        reader.start();
    }

    @Implementation
    protected static synchronized void RVSTDestoryRecvSubscribeDataThread() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    private static void read() {
        byte[] buf = new byte[2048];
        while (!Thread.currentThread().isInterrupted()) {
            try {
                DatagramSocket u;
                Socket t;
                synchronized (ShadowUAVNative.class) {
                    u = udp;
                    t = tcp;
                }
                int n;
                if (u != null) {
                    u.setSoTimeout(200);
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    u.receive(p);
                    n = p.getLength();
                } else if (t != null) {
                    t.setSoTimeout(200);
                    InputStream in = t.getInputStream();
                    n = in.read(buf);
                } else {
                    Thread.sleep(100);
                    continue;
                }
                if (n > 0) {
                    ShadowRTDeviceCmd.callBack("CallBack_rvs", Arrays.copyOf(buf, n), n, subscribedPort);
                }
            } catch (java.net.SocketTimeoutException e) {
                // poll again
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }
}
