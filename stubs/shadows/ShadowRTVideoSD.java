/*
 * Stand-in for the vendor's native library behind com.bravador.RTVideoSD (decoder and renderer of recorded
 * video): it "plays" a phone file, or the drone file the drone stand-in streams on DroneFiles.STREAM_PORT,
 * at BYTES_PER_SECOND, on Android's clock. It reports to the callback as the library does: playing (10),
 * length in seconds (17), seek result (18, 1 done, 0 refused), end (19), open failure (11). getCurPts is
 * the position in seconds; a seek lands on the keyframe before the second asked for, as a decoder's does.
 * Drawing does nothing.
 */
package shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.bravador.RTNativeCallBack;
import com.bravador.RTVideoSD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;

import drone.DroneFiles;

@Implements(RTVideoSD.class)
public class ShadowRTVideoSD {
    static final int BYTES_PER_SECOND = 100000;
    static final double KEYFRAME_INTERVAL = 0.5;
    private static int total;
    private static double from;
    private static long since;
    private static boolean paused = true;
    private static Handler handler;
    private static final Runnable end = () -> {
        synchronized (ShadowRTVideoSD.class) {
            from = total;
            paused = true;
        }
        ShadowRTDeviceCmd.callBack("CallBack_Notify", "0", RTNativeCallBack.JNI_NOTIFY_Play_End);
    };

    @Implementation
    protected static int init() {
        return 0;
    }

    @Implementation
    protected static int exit() {
        return stop();
    }

    @Implementation
    protected static int DrawInit(Surface surface) {
        return 0;
    }

    @Implementation
    protected static int start(int fps, int tcp, String playUrl) {
        long size = length(playUrl);
        if (size < 0) {
            ShadowRTDeviceCmd.callBack("CallBack_Notify", "", RTNativeCallBack.JNI_NOTIFY_RTSP_OPEN_FAILE);
            return -1;
        }
        synchronized (ShadowRTVideoSD.class) {
            handler = new Handler(Looper.getMainLooper());
            total = (int) (size / BYTES_PER_SECOND);
            play(0);
        }
        ShadowRTDeviceCmd.callBack("CallBack_Notify", "", RTNativeCallBack.JNI_NOTIFY_START_SHOWLIVE);
        ShadowRTDeviceCmd.callBack("CallBack_Notify", "" + total, RTNativeCallBack.JNI_NOTIFY_Total_Pts);
        return 0;
    }

    /** The size of a phone file, or of the file the drone streams; -1 when there is none. */
    private static long length(String url) {
        if (url == null) return -1;
        File file = new File(url);
        if (file.isFile()) return file.length();
        Socket cmd = ShadowRTDeviceCmd.socket;
        if (cmd == null) return -1;
        try (Socket s = new Socket(cmd.getInetAddress(), DroneFiles.STREAM_PORT)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            int n = in.readInt();
            in.readFully(new byte[n]);
            return n;
        } catch (Exception e) {
            return -1;
        }
    }

    private static void play(double position) {
        from = position;
        since = SystemClock.uptimeMillis();
        paused = false;
        handler.removeCallbacks(end);
        handler.postDelayed(end, (long) ((total - position) * 1000));
    }

    @Implementation
    protected static synchronized double getCurPts() {
        return paused ? from : Math.min(total, from + (SystemClock.uptimeMillis() - since) / 1000.0);
    }

    @Implementation
    protected static synchronized int videoPause(int type) {
        if (handler == null) return -1;
        if (type == 1) {
            from = getCurPts();
            paused = true;
            handler.removeCallbacks(end);
        } else if (paused) {
            play(from);
        }
        return 0;
    }

    @Implementation
    protected static void SeekTo(int value) {
        boolean done;
        synchronized (ShadowRTVideoSD.class) {
            done = handler != null && value >= 0 && value <= total;
            if (done) {
                double at = Math.max(0, value - KEYFRAME_INTERVAL);
                if (paused) from = at;
                else play(at);
            }
        }
        ShadowRTDeviceCmd.callBack("CallBack_Notify", done ? "1" : "0", RTNativeCallBack.JNI_NOTIFY_Seek_Status);
    }

    @Implementation
    protected static synchronized int stop() {
        if (handler != null) handler.removeCallbacks(end);
        paused = true;
        return 0;
    }
}
