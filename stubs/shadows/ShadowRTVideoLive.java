/*
 * Stand-in for the vendor's native player (libRtMain) behind com.bravador.RTVideoLive: a Robolectric shadow
 * that opens the drone stand-in's live stream (the URL's host, DroneLive.FRAME_PORT, the URL's path as the
 * stream name), reports the resolution (notify 2) and the start of the picture (10), or that it could not
 * open (11) or dropped (16), 3 s without data included; counts the frames and bytes received for fps,
 * traffic and cache, writes the frames to a file while recording, and hands the current frame to
 * CallBack_PicData for a snapshot.
 */
package shadows;

import com.bravador.RTNativeCallBack;
import com.bravador.RTVideoLive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import drone.DroneLive;

@Implements(RTVideoLive.class)
public class ShadowRTVideoLive {
    private static volatile Socket socket;
    private static volatile DataInputStream input;
    private static volatile byte[] frame;
    private static volatile int frameW, frameH, traffic, fps, count, saved;
    private static long second;
    private static DataOutputStream rec;

    @Implementation
    protected static int start(int tcp, String url, int filter, int x) {
        stop();
        String hostAndName = url.substring(url.indexOf("//") + 2);
        int slash = hostAndName.indexOf('/');
        Socket s = new Socket();
        socket = s;
        new Thread(() -> play(s, hostAndName.substring(0, slash), hostAndName.substring(slash + 1)), "rtvideolive").start();
        return 0;
    }

    private static void play(Socket s, String host, String name) {
        boolean shown = false;
        try {
            s.connect(new InetSocketAddress(host, DroneLive.FRAME_PORT), 3000);
            s.setSoTimeout(3000);
            s.getOutputStream().write((name + "\n").getBytes());
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            input = in;
            in.readInt();
            int height = in.readInt();
            while (true) {
                int w = in.readInt(), h = in.readInt();
                byte[] p = new byte[w * h * 4];
                in.readFully(p);
                onFrame(w, h, p);
                if (!shown) {
                    shown = true;
                    ShadowRTDeviceCmd.callBack("CallBack_Notify", String.valueOf(height >= 1080 ? 2 : height >= 720 ? 1 : 0), RTNativeCallBack.JNI_NOTIFY_RESOLUTION);
                    ShadowRTDeviceCmd.callBack("CallBack_Notify", "", RTNativeCallBack.JNI_NOTIFY_START_SHOWLIVE);
                }
            }
        } catch (Exception e) {
            if (socket == s) {
                socket = null;
                ShadowRTDeviceCmd.callBack("CallBack_Notify", "", shown ? RTNativeCallBack.JNI_NOTIFY_DISCONNECT : RTNativeCallBack.JNI_NOTIFY_RTSP_OPEN_FAILE);
            }
        }
    }

    private static synchronized void onFrame(int w, int h, byte[] p) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        if (now != second) {
            fps = now == second + 1 ? count : 0;
            count = 0;
            second = now;
        }
        count++;
        traffic += p.length + 8;
        frame = p;
        frameW = w;
        frameH = h;
        if (rec != null) {
            rec.writeInt(w);
            rec.writeInt(h);
            rec.write(p);
            saved++;
        }
    }

    @Implementation
    protected static int stop() {
        Socket s = socket;
        socket = null;
        try {
            if (s != null) s.close();
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Implementation
    protected static int getFPS() {
        return socket == null ? 0 : fps;
    }

    @Implementation
    protected static int getReceiveTraffic() {
        return traffic;
    }

    @Implementation
    protected static int getCurCacheFrameNum() {
        try {
            return socket == null || frame == null ? 0 : input.available() / (frame.length + 8);
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected static synchronized int startRecMp4(int type, String filePath, int fps) {
        try {
            rec = new DataOutputStream(new FileOutputStream(filePath));
            saved = 0;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int stopRecMp4() {
        try {
            if (rec != null) rec.close();
        } catch (Exception ignored) {
        }
        rec = null;
        return 0;
    }

    @Implementation
    protected static int getSaveFrameCount() {
        return saved;
    }

    @Implementation
    protected static int takePic(String path) {
        byte[] p = frame;
        if (p == null) return -1;
        ShadowRTDeviceCmd.callBack("CallBack_PicData", ByteBuffer.wrap(p), path, frameW, frameH);
        return 0;
    }
}
