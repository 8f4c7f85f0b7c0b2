/*
 * Stand-in for the drone and its camera board (a device that cannot be had here). One small server on
 * this machine: the command channel on TCP CMD_PORT, where each line is a command {"cmd":name,"args":[...]}
 * sent by the native-library stand-in (stubs/shadows); it answers with the JSON the app's presenters parse,
 * {"type":"<command>_res","status":(0x01 << 16) | (command id << 8) | error,...}, and sends device events as
 * "NOTIFY <type> <data>" lines. Its state is kept in its parts (stubs/drone/Drone*.java), one a job area,
 * which register the commands they answer. Files move on one-shot TCP ports (serveFile, receiveFile).
 * Run on its own: java drone.DroneServer [sd-card folder]; in a test: new DroneServer(folder).start().
 */
package drone;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DroneServer {
    public static final int CMD_PORT = Integer.getInteger("drone.cmdPort", 17001);

    /** One command the drone answers; args are the native's arguments in order. */
    public interface Command {
        void run(Client client, org.json.JSONArray args) throws Exception;
    }

    /** A connected phone. */
    public class Client {
        final Socket socket;

        Client(Socket socket) {
            this.socket = socket;
        }

        public synchronized void send(String line) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception ignored) {
            }
        }

        /** Sends {"type":type,"status":(1<<16)|(id<<8)|error} with the given key/value pairs. */
        public void reply(String type, int id, int error, Object... keyValues) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", type);
                json.put("status", (0x01 << 16) | (id << 8) | error);
                for (int i = 0; i + 1 < keyValues.length; i += 2) {
                    json.put((String) keyValues[i], keyValues[i + 1]);
                }
                send(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void notify(int type, Object data) {
            send("NOTIFY " + type + " " + data);
        }
    }

    public final File sdDir;
    public final Map<String, Command> commands = new HashMap<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    final List<Client> clients = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private ServerSocket cmdServer;

    // the parts, one a job area
    public final DroneUav uav = new DroneUav(this);
    public final DroneSettings settings = new DroneSettings(this);
    public final DroneVideo video = new DroneVideo(this);
    public final DroneFiles files = new DroneFiles(this);
    public final DroneLive live = new DroneLive(this);
    // shared device state: SD card present, recording running
    public volatile boolean sdCard = true;
    public volatile boolean recording = false;

    public DroneServer(File sdDir) {
        this.sdDir = sdDir;
        sdDir.mkdirs();
    }

    public DroneServer start() throws Exception {
        cmdServer = new ServerSocket();
        cmdServer.setReuseAddress(true);
        cmdServer.bind(new java.net.InetSocketAddress(CMD_PORT));
        new Thread(() -> {
            try {
                while (true) {
                    Client c = new Client(cmdServer.accept());
                    clients.add(c);
                    new Thread(() -> serve(c), "drone-client").start();
                }
            } catch (Exception ignored) {
            }
        }, "drone-accept").start();
        uav.start();
        live.start();
        return this;
    }

    public void stop() {
        uav.stop();
        live.stop();
        files.closeStream();
        try {
            cmdServer.close();
        } catch (Exception ignored) {
        }
        for (Client c : clients) {
            try {
                c.socket.close();
            } catch (Exception ignored) {
            }
        }
        clients.clear();
        synchronized (servers) {
            for (ServerSocket s : servers) {
                try {
                    s.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void serve(Client c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject json = new JSONObject(line);
                String cmd = json.getString("cmd");
                received.add(cmd);
                Command command = commands.get(cmd);
                if (command != null) {
                    command.run(c, json.getJSONArray("args"));
                }
            }
        } catch (Exception ignored) {
        }
        clients.remove(c);
    }

    /** Sends a device event to every connected phone. */
    public void notifyAll(int type, Object data) {
        for (Client c : clients) {
            c.notify(type, data);
        }
    }

    private ServerSocket oneShot() throws Exception {
        ServerSocket s = new ServerSocket(0);
        s.setSoTimeout(15000);
        synchronized (servers) {
            servers.add(s);
        }
        return s;
    }

    /** Serves the file once as SocketUtils.downLoadFile reads it (4-byte big-endian size, then the bytes); returns the port. */
    public int serveFile(File file) throws Exception {
        final byte[] data = Files.readAllBytes(file.toPath());
        final ServerSocket s = oneShot();
        new Thread(() -> {
            try (ServerSocket server = s; Socket c = server.accept()) {
                DataOutputStream out = new DataOutputStream(c.getOutputStream());
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (Exception ignored) {
            }
        }, "drone-file-out").start();
        return s.getLocalPort();
    }

    /** Receives one upload into dest, then runs done; returns the port. */
    public int receiveFile(final File dest, final Runnable done) throws Exception {
        final ServerSocket s = oneShot();
        new Thread(() -> {
            try (ServerSocket server = s; Socket c = server.accept();
                 InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } catch (Exception ignored) {
            }
            done.run();
        }, "drone-file-in").start();
        return s.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        new DroneServer(new File(args.length > 0 ? args[0] : "drone-sd")).start();
        System.out.println("drone stand-in on port " + CMD_PORT);
        Thread.currentThread().join();
    }
}
