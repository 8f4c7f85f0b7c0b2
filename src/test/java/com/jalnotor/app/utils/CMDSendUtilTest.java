package com.jalnotor.app.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.bravador.RTNativeCallBack;
import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.jalnotor.app.bean.CircleModeBean;
import com.jalnotor.app.bean.DroneStatusBean;
import com.jalnotor.app.bean.FollowBean;
import com.jalnotor.app.bean.GuidedModeBean;
import com.jalnotor.app.bean.PointBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.DroneServer;
import drone.DroneUav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The beans' commands over CMDSendUtil to the drone stand-in, and its answers back through CallBack_rvs. */
@RunWith(RobolectricTestRunner.class)
public class CMDSendUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The lists are copy-on-write because EventBus can add to them on another thread while waitFor
     * reads and clears them.
     */
    private final List<byte[]> rvs = new CopyOnWriteArrayList<>();
    private final List<Bundle> results = new CopyOnWriteArrayList<>();
    private DroneServer drone;
    private Activity activity;

    @Subscribe
    public void onEvent(Bundle bundle) {
        if (RTNativeCallBack.MSG_TYPE_RVS.equals(bundle.getString(RTNativeCallBack.JNI_MSG_TYPE))) {
            rvs.add(bundle.getByteArray("data"));
        }
    }

    @Before
    public void setUp() throws Exception {
        drone = new DroneServer(tmp.newFolder("sd")).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferenceUtils.setIP(activity, "127.0.0.1");
        Const.rvs_port = DroneUav.UAV_PORT;
        // The callback exists before any command goes out, so the drone's answers come back as
        // EventBus Bundles with the RVS type.
        RTNativeCallBack.getInstance(activity);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        CMDSendUtil.disconnect();
        drone.stop();
    }

    /**
     * Idles the main looper on each turn so posted results reach the beans. Fails after 6 s.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 6000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void circleCommandReachesTheDroneAndItsAnswerAndTelemetryComeBack() throws Exception {
        CircleModeBean circle = new CircleModeBean(activity);
        circle.setOnResult(results::add);
        DroneStatusBean status = new DroneStatusBean();
        assertTrue(CMDSendUtil.connect());
        circle.start();
        waitFor(() -> {
            for (byte[] data : rvs) {
                // Packets are routed by byte 1: 6 is the circle command's answer and 1 is the
                // telemetry.
                if (data[1] == 6) circle.getResult(data, 0);
                if (data[1] == 1) status.getResult(data, 0);
            }
            // Clearing after each pass keeps a packet from being handled twice.
            rvs.clear();
            return !results.isEmpty() && status.checkCircleMode() == 1;
        });
        assertEquals(6, results.get(0).getInt("msg_id"));
        assertEquals(1, results.get(0).getInt("result_code"));
        assertEquals(22.5431, status.getLat(), 1e-7);
        assertEquals(113.9365, status.getLon(), 1e-7);
        assertEquals(120, status.getFenceAltitude());
        assertEquals(12, status.getNumSV());
    }

    @Test
    public void waypointsGoUpInPacketsOfThreePoints() throws Exception {
        GuidedModeBean guided = new GuidedModeBean(activity);
        guided.setOnResult(results::add);
        // Seven points step by 0.001 degrees, so point 6 is 22.506, -113.906.
        for (int i = 0; i < 7; i++) guided.addPoint(new PointBean(22.5 + i / 1000.0, -113.9 - i / 1000.0));
        assertTrue(CMDSendUtil.connect());
        guided.sendGPSData();
        waitFor(() -> {
            for (byte[] data : rvs) if (data[1] == 16) guided.getResult(data, 0);
            rvs.clear();
            return !results.isEmpty();
        });
        assertEquals(16, results.get(0).getInt("msg_id"));
        assertEquals(1, results.get(0).getInt("result_code"));
        StringBuilder sent = new StringBuilder();
        for (byte[] p : drone.uav.packets) sent.append(p[1]).append(':').append(p.length).append(' ');
        // Seven points go up as 3, 3 and 1, in packets with ids 16, 17 and 18. Byte 4 of the first
        // packet holds its count, 3.
        assertEquals("16:29 17:28 18:12 ", sent.toString());
        assertEquals(3, drone.uav.packets.get(0)[4]);
        assertEquals(7, drone.uav.waypoints.size());
        assertEquals(22.506, drone.uav.waypoints.get(6)[0], 1e-7);
        assertEquals(-113.906, drone.uav.waypoints.get(6)[1], 1e-7);
    }

    @Test
    public void followTimesOutWhenTheDroneDoesNotAnswer() throws Exception {
        drone.stop();
        FollowBean follow = new FollowBean(activity);
        follow.setOnResult(results::add);
        follow.start();
        waitFor(() -> !results.isEmpty());
        assertEquals(4, results.get(0).getInt("msg_id"));
        assertEquals(3, results.get(0).getInt("result_code"));
    }
}
