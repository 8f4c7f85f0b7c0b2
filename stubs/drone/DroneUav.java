/*
 * Part of the drone stand-in: the UAV data channel on UAV_PORT (UDP, and TCP for the demo screen's TCP
 * choice). It keeps every packet the phone sends and can send packets back to the phone. It plays the
 * flight controller: telemetry (msg 1, DroneStatusBean's layout) each second from its state; fence and
 * radius settings (2/3), follow (4/5), circle (6/7), waypoints (16.., 8/9) and return home (22/23)
 * answered with the screens' result codes, changing its flight mode; a repeated command (the phone sends
 * each several times) gets the same answer. pressButton sends the remote control's photo, record and
 * Wi-Fi-channel keys (24/25/26); sendText the camera board's text messages ("SNAP_OK", "REC_OK").
 */
package drone;

import com.jalnotor.app.bean.BaseBean;
import com.jalnotor.app.bean.FollowBean;
import com.jalnotor.app.bean.GuidedModeBean;
import com.jalnotor.app.bean.RTLModeBean;
import com.jalnotor.app.bean.SetParamBean;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.jalnotor.app.bean.DroneStatusBean.*;

public class DroneUav {
    public static final int UAV_PORT = Integer.getInteger("drone.uavPort", 8080);

    public final List<byte[]> packets = new CopyOnWriteArrayList<>();
    private DatagramSocket udp;
    private ServerSocket tcpServer;
    private volatile SocketAddress phone;
    private final List<Socket> tcpClients = new CopyOnWriteArrayList<>();

    // the flight controller's state, as the telemetry reports it
    public volatile double lat = 22.5431, lng = 113.9365;
    public volatile int altitude = 10, distance = 0, fenceAltitude = 120, fenceDistance = 500, circleRadius = 20;
    public volatile int numSV = 12, mode = MODE_POSITION, status1 = 0, controlSignal = 5, controlVol = 4, flyVol = 4;
    // what the phone sent: its GPS (degrees, fix 3 = usable), the last stick frame, the uploaded waypoints {lat, lng}
    public volatile double phoneLat, phoneLng;
    public volatile int phoneFix;
    public volatile byte[] sticks;
    public final List<double[]> waypoints = new CopyOnWriteArrayList<>();
    private int waypointPackets;
    // per message id: the last command, when it came, the answer it got
    private final byte[][] lastCmd = new byte[256][], lastReply = new byte[256][];
    private final long[] lastCmdTime = new long[256];
    private final BaseBean bean = new BaseBean();

    DroneUav(DroneServer drone) {
    }

    void start() throws Exception {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(UAV_PORT));
        tcpServer = new ServerSocket();
        tcpServer.setReuseAddress(true);
        tcpServer.bind(new InetSocketAddress(UAV_PORT));
        new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    phone = p.getSocketAddress();
                    onPacket(Arrays.copyOf(p.getData(), p.getLength()));
                }
            } catch (Exception ignored) {
            }
        }, "drone-uav-udp").start();
        new Thread(() -> {
            try {
                while (true) {
                    Socket c = tcpServer.accept();
                    tcpClients.add(c);
                    new Thread(() -> {
                        byte[] buf = new byte[2048];
                        try (InputStream in = c.getInputStream()) {
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                onPacket(Arrays.copyOf(buf, n));
                            }
                        } catch (Exception ignored) {
                        }
                        tcpClients.remove(c);
                    }, "drone-uav-tcp").start();
                }
            } catch (Exception ignored) {
            }
        }, "drone-uav-accept").start();
        new Thread(() -> {
            try {
                while (!udp.isClosed()) {
                    sendToPhone(telemetry());
                    Thread.sleep(1000);
                }
            } catch (InterruptedException ignored) {
            }
        }, "drone-uav-telemetry").start();
    }

    void stop() {
        if (udp != null) udp.close();
        try {
            if (tcpServer != null) tcpServer.close();
            for (Socket c : tcpClients) c.close();
        } catch (Exception ignored) {
        }
    }

    synchronized void onPacket(byte[] data) {
        if (data.length == 0) {
            return; // the phone's hello on connecting: only its address counts
        }
        packets.add(data);
        if (data.length == 15 && data[0] == 0 && data[1] == (byte) 0xFF) {
            sticks = data;
            return;
        }
        for (int i = 0, n; i < data.length && (n = BaseBean.checkMsg(data, i, data.length - i, data.length)) > 0; i += n) {
            byte[] cmd = Arrays.copyOfRange(data, i, i + n);
            int id = cmd[1] & 0xFF;
            long now = System.currentTimeMillis();
            if (!Arrays.equals(cmd, lastCmd[id]) || now - lastCmdTime[id] > 2000) {
                lastReply[id] = answer(cmd);
            }
            lastCmd[id] = cmd;
            lastCmdTime[id] = now;
            if (lastReply[id] != null) {
                sendToPhone(lastReply[id]);
            }
        }
    }

    private byte[] answer(byte[] c) {
        int id = c[1];
        switch (id) {
            case 1:
                phoneLng = get(c, 4, 4) / 1e7;
                phoneLat = get(c, 8, 4) / 1e7;
                phoneFix = c[15];
                return null;
            case 2:
                fenceAltitude = get(c, 4, 2);
                fenceDistance = get(c, 6, 2);
                return reply(2, SetParamBean.SET_FENCE_SUCCESS);
            case 3:
                circleRadius = get(c, 4, 2);
                return reply(3, SetParamBean.SET_CIRCLE_RADIUS_SUCCESS);
            case 4:
                double dy = (phoneLat - lat) * 111320, dx = (phoneLng - lng) * 111320 * Math.cos(Math.toRadians(lat));
                return reply(4, phoneFix != 3 ? FollowBean.FOLLOW_ENTRY_GPS_ERR : Math.hypot(dx, dy) > 100
                        ? FollowBean.FOLLOW_ENTRY_DISTANCE_ERR : enter(MODE_FOLLOW) == 1 ? FollowBean.FOLLOW_ENTRY_SUCCESS
                        : FollowBean.FOLLOW_ENTRY_GPS_ERR);
            case 5:
                return reply(5, leave(MODE_FOLLOW));
            case 6:
                return reply(6, enter(MODE_CIRCLE));
            case 7:
                return reply(7, leave(MODE_CIRCLE));
            case 8:
                return reply(8, waypoints.isEmpty() ? GuidedModeBean.GUIDED_MODE_ERR : enter(MODE_GUIDED));
            case 9:
                return reply(9, leave(MODE_GUIDED));
            case 22:
                return reply(22, mode == MODE_RTL ? RTLModeBean.RTL_ENTRY_ERR : set(MODE_RTL));
            case 23:
                return reply(23, leave(MODE_RTL));
        }
        if (id < 16 || id > 21) {
            return null;
        }
        if (id == 16) {
            waypoints.clear();
            waypointPackets = c[4];
        }
        for (int p = id == 16 ? 5 : 4; p + 8 <= c.length; p += 8) {
            waypoints.add(new double[]{get(c, p + 4, 4) / 1e7, get(c, p, 4) / 1e7});
        }
        return id - 15 < waypointPackets ? null : reply(16, mode == MODE_POSITION ? 1 : 0);
    }

    /** enters the mode from position mode: 1 done, 0 refused */
    private int enter(int to) {
        return mode == MODE_POSITION ? set(to) : 0;
    }

    /** leaves the mode for position mode: 1 done, 0 not in it */
    private int leave(int from) {
        return mode == from ? set(MODE_POSITION) : 0;
    }

    private int set(int to) {
        mode = to;
        return 1;
    }

    private int get(byte[] c, int from, int count) {
        return bean.byteArrayToInt(bean.subBytes(c, from, count));
    }

    private byte[] reply(int id, int code) {
        return packet(new byte[]{0, (byte) id, 0, 0, (byte) code});
    }

    private byte[] packet(byte[] p) {
        p[0] = (byte) 0xAA;
        p[2] = (byte) p.length;
        p[3] = (byte) bean.getCheckSum(p, p.length);
        return p;
    }

    byte[] telemetry() {
        int[] v = new int[LENGTH];
        v[LON] = (int) (lng * 1e7);
        v[LAT] = (int) (lat * 1e7);
        v[ALTITUDE] = altitude;
        v[DISTANCE] = distance;
        v[FENCE_ALTITUDE] = fenceAltitude;
        v[FENCE_DISTANCE] = fenceDistance;
        v[CIRCLE_RADIUS] = circleRadius;
        v[NUM_SV] = numSV;
        v[FLIGHT_MODE] = mode;
        v[STATUS1] = status1;
        v[CONTROL_SIGNAL] = controlSignal;
        v[CONTROL_VOL] = controlVol;
        v[FLY_VOL] = flyVol;
        byte[] p = new byte[LENGTH];
        p[1] = 1;
        for (int f = 0; f + 1 < FIELDS.length; f++) {
            for (int b = FIELDS[f]; b < FIELDS[f + 1]; b++) {
                p[b] = (byte) (v[FIELDS[f]] >> 8 * (b - FIELDS[f]));
            }
        }
        return packet(p);
    }

    /** The remote control's keys: 24 photo, 25 record, 26 Wi-Fi channel. */
    public void pressButton(int id) {
        sendToPhone(reply(id, 1));
    }

    /** The camera board's messages: "SNAP_OK" a photo, "REC_OK" a recording started or stopped. */
    public void sendText(String text) {
        sendToPhone(text.getBytes());
    }

    /** Sends a packet to the phone (the last UDP sender and every TCP client). */
    public synchronized void sendToPhone(byte[] data) {
        try {
            SocketAddress p = phone;
            if (p != null) {
                udp.send(new DatagramPacket(data, data.length, p));
            }
            for (Socket c : tcpClients) {
                c.getOutputStream().write(data);
                c.getOutputStream().flush();
            }
        } catch (Exception ignored) {
        }
    }
}
