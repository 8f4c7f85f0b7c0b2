/*
 * Stand-in for the vendor's native library (libRtMain) behind com.bravador.RTDeviceCmd: a Robolectric
 * shadow that does the library's work in Java. It keeps the callback object, connects to the drone
 * stand-in (stubs/drone/DroneServer) over TCP, sends each command with its arguments as one JSON line
 * {"cmd":name,"args":[...]}, and hands what the drone sends back to the callback: each JSON message as it
 * came to CallBack_deviceCommandMsg, each device event line "NOTIFY <type> <data>" to CallBack_Notify.
 */
package shadows;

import com.bravador.RTDeviceCmd;
import com.bravador.RTNativeCallBack;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import drone.DroneServer;

@Implements(RTDeviceCmd.class)
public class ShadowRTDeviceCmd {
    private static Object callBack;
    static Socket socket;

    @Implementation
    protected static void SetCallBack(Object obj) {
        callBack = obj;
    }

    @Implementation
    protected static void setDebug(int level) {
    }

    @Implementation
    protected static synchronized void connectSocket(String host) {
        disConnectSocket();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, DroneServer.CMD_PORT), 3000);
            socket = s;
            new Thread(() -> read(s), "drone-cmd-reader").start();
            callBack("CallBack_Notify", "", RTNativeCallBack.JNI_NOTIFY_SOCKET_CONN_SUCC);
        } catch (Exception e) {
            callBack("CallBack_Notify", "", RTNativeCallBack.JNI_NOTIFY_SOCKET_CONN_FAILE);
        }
    }

    @Implementation
    protected static boolean checkConnectState() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Implementation
    protected static synchronized void disConnectSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            socket = null;
        }
    }

    private static void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("NOTIFY ")) {
                    String[] p = line.split(" ", 3);
                    callBack("CallBack_Notify", p.length > 2 ? p[2] : "", Integer.parseInt(p[1]));
                } else {
                    callBack("CallBack_deviceCommandMsg", (Object) line.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception ignored) {
        }
        synchronized (ShadowRTDeviceCmd.class) {
            if (socket == s) {
                socket = null;
            }
        }
    }

    static void callBack(String method, Object... args) {
        Object cb = callBack;
        if (cb == null) {
            return;
        }
        for (Method m : cb.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                try {
                    m.invoke(cb, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /** Sends one command to the drone; false when there is no connection. */
    static synchronized boolean send(String cmd, Object... args) {
        if (socket == null) {
            callBack("CallBack_Notify", "", RTNativeCallBack.JNI_NOTIFY_SOCKET_SEND_DATA_FAILE);
            return false;
        }
        try {
            JSONArray a = new JSONArray();
            for (Object arg : args) {
                a.put(arg instanceof int[] ? new JSONArray(arg) : arg);
            }
            String line = "{\"cmd\":\"" + cmd + "\",\"args\":" + a + "}\n";
            OutputStream out = socket.getOutputStream();
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            callBack("CallBack_Notify", "", RTNativeCallBack.JNI_NOTIFY_SOCKET_SEND_DATA_FAILE);
            return false;
        }
    }

    @Implementation
    protected static void getHeartBeatByte() {
        send("getHeartBeatByte");
    }

    @Implementation
    protected static void GetTime(int status) {
        send("GetTime", status);
    }

    @Implementation
    protected static void SyncTime(int year, int month, int day, int hour, int min, int sec, String timeZone) {
        send("SyncTime", year, month, day, hour, min, sec, timeZone);
    }

    @Implementation
    protected static void SetWiFiParameters(int WiFiChannel, String WiFiSSID, String WiFiPassword) {
        send("SetWiFiParameters", WiFiChannel, WiFiSSID, WiFiPassword);
    }

    @Implementation
    protected static void SetMIRROR(int mirror) {
        send("SetMIRROR", mirror);
    }

    @Implementation
    protected static void SetFLIP(int flip) {
        send("SetFLIP", flip);
    }

    @Implementation
    protected static void GetBatteryStatus() {
        send("GetBatteryStatus");
    }

    @Implementation
    protected static void GetDeviceParameter() {
        send("GetDeviceParameter");
    }

    @Implementation
    protected static void SetPowerFrequency(int freq) {
        send("SetPowerFrequency", freq);
    }

    @Implementation
    protected static void NvramResetToDefault() {
        send("NvramResetToDefault");
    }

    @Implementation
    protected static void SetPWD(String pwd) {
        send("SetPWD", pwd);
    }

    @Implementation
    protected static void SetOSDOnOff(int flag) {
        send("SetOSDOnOff", flag);
    }

    @Implementation
    protected static void SetWDR(int flag) {
        send("SetWDR", flag);
    }

    @Implementation
    protected static void setWifi(int channel, String ssid, String pwd) {
        send("setWifi", channel, ssid, pwd);
    }

    @Implementation
    protected static void SetFontString(String str) {
        send("SetFontString", str);
    }

    @Implementation
    protected static void SendFontFile(int[] data, int len) {
        send("SendFontFile", data, len);
    }

    @Implementation
    protected static void SetRecordLength(int length) {
        send("SetRecordLength", length);
    }

    @Implementation
    protected static void SetRecordParameters(long length, int vibraSensitivity, int recordRes) {
        send("SetRecordParameters", length, vibraSensitivity, recordRes);
    }

    @Implementation
    protected static void SetLoopRecordStatus(int flag) {
        send("SetLoopRecordStatus", flag);
    }

    @Implementation
    protected static void SetGSensor(int num) {
        send("SetGSensor", num);
    }

    @Implementation
    protected static void SetRecordAudioStatus(int flag) {
        send("SetRecordAudioStatus", flag);
    }

    @Implementation
    protected static void SetVideoParameters(int res, int bright, int contrast, int saturation, int white_balance, int sharpness, int soft_freq, int anti_shake, int venc_speed, int wdrrr, int irflag, int irStrenth, int night_sharpness) {
        send("SetVideoParameters", res, bright, contrast, saturation, white_balance, sharpness, soft_freq, anti_shake, venc_speed, wdrrr, irflag, irStrenth, night_sharpness);
    }

    @Implementation
    protected static void SetVideoParameters(long timeLenght, int audio, int voice) {
        send("SetVideoParameters", timeLenght, audio, voice);
    }

    @Implementation
    protected static void SetRecordStatus(int status) {
        send("SetRecordStatus", status);
    }

    @Implementation
    protected static void GetRecordCapability() {
        send("GetRecordCapability");
    }

    @Implementation
    protected static void CutVideoChn() {
        send("CutVideoChn");
    }

    @Implementation
    protected static void GetRecordStatus() {
        send("GetRecordStatus");
    }

    @Implementation
    protected static void GetSDSpace() {
        send("GetSDSpace");
    }

    @Implementation
    protected static void SetSDFormat() {
        send("SetSDFormat");
    }

    @Implementation
    protected static void GetRTSPURL(String results) {
        send("GetRTSPURL", results);
    }

    @Implementation
    protected static void StreamVideo(String mVRTSPURL, int mResponseType, int frameSkip) {
        send("StreamVideo", mVRTSPURL, mResponseType, frameSkip);
    }

    @Implementation
    protected static int StreamCheck(double leftValue, double rightValue, String path) {
        return send("StreamCheck", leftValue, rightValue, path) ? 0 : -1;
    }

    @Implementation
    protected static void StreamVideoFinish(String mVRTSPURL, String path) {
        send("StreamVideoFinish", mVRTSPURL, path);
    }

    @Implementation
    protected static void StreamVideoWithMaks(String mVRTSPURL, int mResponseType, int frameSkip, String path) {
        send("StreamVideoWithMaks", mVRTSPURL, mResponseType, frameSkip, path);
    }

    @Implementation
    protected static void GetVideoList(int year, int month, int page) {
        send("GetVideoList", year, month, page);
    }

    @Implementation
    protected static void LoadMoreVideoList() {
        send("LoadMoreVideoList");
    }

    @Implementation
    protected static void DeleteFile(String path, int type) {
        send("DeleteFile", path, type);
    }

    @Implementation
    protected static void SendFWBin(int length) {
        send("SendFWBin", length);
    }

    @Implementation
    protected static void upgradeFW() {
        send("upgradeFW");
    }

    @Implementation
    protected static void setMirrorAndFlip(int type) {
        send("setMirrorAndFlip", type);
    }

    @Implementation
    protected static void TakePicture(int W) {
        send("TakePicture", W);
    }

    @Implementation
    protected static void GetVideoStatus() {
        send("GetVideoStatus");
    }

    @Implementation
    protected static void GetOSDStatus() {
        send("GetOSDStatus");
    }

    @Implementation
    protected static void SetChannel(int channel) {
        send("SetChannel", channel);
    }

    @Implementation
    protected static void DownloadFile(String name, int type, int stream_id, int DownloadNum) {
        send("DownloadFile", name, type, stream_id, DownloadNum);
    }

    @Implementation
    protected static void DownloadFileFinish(String name, int type, int stream_id) {
        send("DownloadFileFinish", name, type, stream_id);
    }

    @Implementation
    protected static void GetIndexFile(int year, int month, int day, int channel) {
        send("GetIndexFile", year, month, day, channel);
    }
}
