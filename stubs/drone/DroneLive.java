/*
 * Part of the drone stand-in: the live side. The heartbeat, the live stream requests and the stream itself
 * on FRAME_PORT (the phone sends the stream name as one line; the camera answers with the video's width and
 * height, then at its fps one small raw RGBA picture after another, each after its width and height;
 * while streaming is off it sends nothing),
 * photo and recording on the SD card, the Wi-Fi and video channels, and the device events the live screen
 * reads (0: SD card present, 3: recording running, 4: SD card full).
 */
package drone;

import com.bravador.RTNativeCallBack;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class DroneLive {
    public static final int FRAME_PORT = Integer.getInteger("drone.framePort", 17002);
    public static final String STREAM = "live";
    public volatile boolean streaming = true;
    public volatile boolean sdFull = false;
    public volatile int channel = 0;
    private final DroneServer drone;
    private final List<Socket> viewers = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private volatile int frameNo;

    DroneLive(DroneServer drone) {
        this.drone = drone;
        drone.commands.put("getHeartBeatByte", (c, a) -> status(c));
        // an empty name asks for the live stream; a file's name goes on to the SD card's player (DroneFiles)
        drone.commands.put("StreamVideoWithMaks", (c, a) -> {
            if (!a.optString(0).isEmpty()) {
                drone.files.streamFile(c, a);
                return;
            }
            c.reply("streamvideo_res", 0x12, 0, "rtspname", STREAM);
            status(c);
        });
        drone.commands.put("StreamVideoFinish", (c, a) -> {
            if (!STREAM.equals(a.optString(0))) {
                drone.files.finishFile(c);
                return;
            }
            drop();
            c.reply("streamvideofinish_res", 0x13, 0);
        });
        drone.commands.put("GetRTSPURL", (c, a) -> c.reply("getrtspurl_res", 0x14, 0, "rtspname", STREAM));
        drone.commands.put("TakePicture", (c, a) -> {
            boolean ok = drone.sdCard && !sdFull;
            for (int i = 0; ok && i < a.getInt(0); i++) {
                ImageIO.write(picture(), "jpg", new File(drone.sdDir, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg"));
            }
            c.reply("takepicture_res", 0x08, ok ? 0 : 1);
        });
        drone.commands.put("SetRecordStatus", (c, a) -> {
            boolean fail = a.getInt(0) == 1 && (!drone.sdCard || sdFull);
            if (!fail) drone.recording = a.getInt(0) == 1;
            c.reply("setrecordstatus_res", 0x06, fail ? 0x10 : 0);
        });
        drone.commands.put("SetChannel", (c, a) -> {
            drone.settings.wifichannel = a.getInt(0);
            c.reply("setchannel_res", 0x29, 0);
        });
        drone.commands.put("CutVideoChn", (c, a) -> channel ^= 1);
    }

    /** Sends the device's state: SD card, recording, SD card full. */
    public void status(DroneServer.Client c) {
        c.notify(RTNativeCallBack.JNI_NOTIFY_SD_STATUS, drone.sdCard ? 1 : 0);
        if (drone.sdCard) c.notify(RTNativeCallBack.JNI_NOTIFY_REC_RUNNING, drone.recording ? 1 : 0); // only a card records
        c.notify(RTNativeCallBack.JNI_NOTIFY_SD_CAPACITY, sdFull ? 1 : 0);
    }

    void start() throws Exception {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(FRAME_PORT));
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "drone-live").start();
                }
            } catch (Exception ignored) {
            }
        }, "drone-live-accept").start();
    }

    void stop() {
        try {
            server.close();
        } catch (Exception ignored) {
        }
        drop();
    }

    /** Ends every running stream. */
    public void drop() {
        for (Socket s : viewers) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void serve(Socket s) {
        viewers.add(s);
        try (Socket v = s) {
            String name = new BufferedReader(new InputStreamReader(v.getInputStream())).readLine();
            while (!streaming && !v.isClosed()) {
                Thread.sleep(50);
            }
            if (STREAM.equals(name)) {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(v.getOutputStream()));
                out.writeInt(drone.video.width);
                out.writeInt(drone.video.height);
                while (streaming) {
                    BufferedImage p = picture();
                    out.writeInt(p.getWidth());
                    out.writeInt(p.getHeight());
                    for (int rgb : p.getRGB(0, 0, p.getWidth(), p.getHeight(), null, 0, p.getWidth())) {
                        out.writeInt(rgb << 8 | 0xFF);
                    }
                    out.flush();
                    frameNo++;
                    Thread.sleep(1000 / drone.video.fps);
                }
            }
        } catch (Exception ignored) {
        }
        viewers.remove(s);
    }

    /** The camera's current picture, a twentieth of the video's size: a gradient that moves each frame. */
    private BufferedImage picture() {
        int w = drone.video.width / 20, h = drone.video.height / 20;
        BufferedImage p = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                p.setRGB(x, y, ((x * 4 + frameNo) & 0xFF) << 16 | (y * 6 & 0xFF) << 8 | channel * 0xFF);
            }
        }
        return p;
    }
}
