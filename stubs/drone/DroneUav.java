/*
 * Part of the drone stand-in: the UAV data channel on UAV_PORT (UDP, and TCP for the demo screen's TCP
 * choice). It keeps every packet the phone sends and can send packets back to the phone.
 */
package drone;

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

public class DroneUav {
    public static final int UAV_PORT = Integer.getInteger("drone.uavPort", 8080);

    public final List<byte[]> packets = new CopyOnWriteArrayList<>();
    private DatagramSocket udp;
    private ServerSocket tcpServer;
    private volatile SocketAddress phone;
    private final List<Socket> tcpClients = new CopyOnWriteArrayList<>();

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
    }

    void stop() {
        if (udp != null) udp.close();
        try {
            if (tcpServer != null) tcpServer.close();
            for (Socket c : tcpClients) c.close();
        } catch (Exception ignored) {
        }
    }

    void onPacket(byte[] data) {
        packets.add(data);
    }

    /** Sends a packet to the phone (the last UDP sender and every TCP client). */
    public void sendToPhone(byte[] data) {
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
