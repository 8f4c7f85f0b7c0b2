package com.bravador;

import android.os.Bundle;

import com.dash.Const;
import com.dormenix.other.RTDeviceCmdUtils;
import com.dormenix.other.SocketUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import drone.DroneServer;

import static org.junit.Assert.*;

/** The app's device layer (RTDeviceCmdUtils, RTNativeCallBack, SocketUtils) against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
    /**
     * A fresh folder per test holds the drone server's SD card files and the download target.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Collects every EventBus bundle so the test thread can wait on them in order.
     */
    private final LinkedBlockingQueue<Bundle> events = new LinkedBlockingQueue<>();
    private DroneServer drone;
    private RTDeviceCmdUtils cmd;

    @Subscribe
    public void onEvent(Bundle bundle) {
        events.add(bundle);
    }

    @Before
    public void setUp() throws Exception {
        drone = new DroneServer(tmp.newFolder("sd")).start();
        // Points the app's device layer at the local DroneServer.
        Const.sonix_ip = "127.0.0.1";
        // Initialised with the test application before any command is sent.
        RTNativeCallBack.getInstance(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        cmd = new RTDeviceCmdUtils();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Disconnects the client before the server stops.
        cmd.disConnectSocket();
        drone.stop();
    }

    /**
     * Skips events that lack the key. It fails if any single wait passes 5 s with no event.
     */
    private Bundle next(String key) throws Exception {
        while (true) {
            Bundle b = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + key + " event", b);
            if (b.getString(key) != null) return b;
        }
    }

    private JSONObject reply(String type) throws Exception {
        while (true) {
            // Events with no received payload default to an empty type and are skipped.
            JSONObject json = new JSONObject(next(RTNativeCallBack.SOCKET_MSG_TYPE).getString(RTNativeCallBack.SOCKET_TYPE_RECEIVE, "{\"type\":\"\"}"));
            if (type.equals(json.getString("type"))) return json;
        }
    }

    @Test
    public void commandsReachTheDroneAndItsRepliesComeBack() throws Exception {
        cmd.connectSocket("127.0.0.1");
        assertEquals(RTNativeCallBack.SOCKET_TYPE_CONET_SUCC, next(RTNativeCallBack.SOCKET_MSG_TYPE).getString(RTNativeCallBack.SOCKET_MSG_TYPE));
        assertTrue(RTDeviceCmd.checkConnectState());

        cmd.GetDeviceParameter();
        // The reply must echo the server's current ssid.
        assertEquals(drone.settings.ssid, reply("getdeviceparameter_res").getString("ssid"));

        // Read back after the set to show the change was stored.
        cmd.SetWiFiParameters(149, "MyDrone", "secret99");
        assertEquals(75776, reply("setwifiparameters_res").getInt("status"));
        cmd.GetDeviceParameter();
        JSONObject after = reply("getdeviceparameter_res");
        assertEquals("MyDrone", after.getString("ssid"));
        assertEquals(149, after.getInt("wifichannel"));
    }

    @Test
    public void connectingWhereNothingListensReportsFailure() throws Exception {
        // The server is stopped first so the connect finds nothing listening.
        drone.stop();
        cmd.connectSocket("127.0.0.1");
        assertEquals(RTNativeCallBack.SOCKET_TYPE_CONET_FAILE, next(RTNativeCallBack.SOCKET_MSG_TYPE).getString(RTNativeCallBack.SOCKET_MSG_TYPE));
        assertFalse(RTDeviceCmd.checkConnectState());
    }

    @Test
    public void aFileTheDroneHoldsDownloadsWhole() throws Exception {
        File onCard = new File(drone.sdDir, "clip.mp4");
        byte[] body = new byte[50000];
        // A fixed seed makes the file contents repeatable.
        new java.util.Random(1).nextBytes(body);
        Files.write(onCard.toPath(), body);
        File target = new File(tmp.getRoot(), "got.mp4");
        new SocketUtils().downLoadFile(drone.serveFile(onCard), target.getPath(), 0);
        Bundle end;
        // Progress events are skipped. The first event of any other type must be success.
        do {
            end = next(SocketUtils.SOCKET_MSG_TYPE);
        } while (SocketUtils.SOCKET_TYPE_DOWN_FILE_PERCENT.equals(end.getString(SocketUtils.SOCKET_MSG_TYPE)));
        assertEquals(SocketUtils.SOCKET_TYPE_DOWN_FILE_SUCCESS, end.getString(SocketUtils.SOCKET_MSG_TYPE));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }
}
