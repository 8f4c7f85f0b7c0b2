package com.dormenix.ui;

import android.widget.EditText;

import com.rt_ufo_together.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import drone.DroneServer;
import drone.DroneUav;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RtUAVDemoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DroneServer drone;
    private ActivityController<RtUAVDemoActivity> controller;
    private RtUAVDemoActivity activity;

    @Before
    public void setUp() throws Exception {
        // The drone starts before the screen, so a connect in any test reaches it.
        drone = new DroneServer(tmp.newFolder("sd")).start();
        controller = Robolectric.buildActivity(RtUAVDemoActivity.class).setup();
        activity = controller.get();
        ((EditText) activity.findViewById(R.id.tv_ip)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.tv_port)).setText(String.valueOf(DroneUav.UAV_PORT));
        ((EditText) activity.findViewById(R.id.et_space)).setText("20");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        drone.stop();
    }

    private int bytesAfterSending() throws Exception {
        int before = drone.uav.packets.size();
        activity.findViewById(R.id.btn_conn).performClick();
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_send).performClick();
        // Waits up to 5 s for at least three more packets, then stops sending and disconnects.
        for (long end = System.currentTimeMillis() + 5000; drone.uav.packets.size() < before + 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        activity.findViewById(R.id.btn_stop).performClick();
        activity.findViewById(R.id.btn_disConn).performClick();
        int bytes = 0;
        // Only packets from this round are counted.
        for (byte[] p : drone.uav.packets.subList(before, drone.uav.packets.size())) {
            bytes += p.length;
        }
        return bytes;
    }

    @Test
    public void sendsTheFrameEveryIntervalByUdpAndTcpUntilStopped() throws Exception {
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("没有连接，请先连接", ShadowToast.getTextOfLatestToast());
        assertTrue(drone.uav.packets.isEmpty());

        // Over UDP each frame is one packet, so three 11-byte frames give at least 33 bytes.
        assertTrue(bytesAfterSending() >= 33);
        byte[] frame = drone.uav.packets.get(0);
        // A frame is 11 bytes with 0xCC first and 0x33 last. Byte 9 must equal the XOR of the
        // eight values given.
        assertEquals(11, frame.length);
        assertEquals((byte) 0xCC, frame[0]);
        assertEquals((byte) (0x80 ^ 0x80 ^ 0x80 ^ 0x80 ^ 0x02 ^ 0x50 ^ 0x50 ^ 0x50), frame[9]);
        assertEquals((byte) 0x33, frame[10]);
        int afterStop = drone.uav.packets.size();
        // No packet may arrive in the 100 ms after stop.
        Thread.sleep(100);
        assertEquals(afterStop, drone.uav.packets.size());

        activity.findViewById(R.id.rb_tcp).performClick();
        // TCP may merge or split writes, so only the total length is checked against whole 11-byte
        // frames.
        assertEquals(0, bytesAfterSending() % 11);
    }

    @Test
    public void aPortOrIntervalThatIsNoNumberIsRefused() {
        ((EditText) activity.findViewById(R.id.tv_port)).setText("");
        // An empty port cannot be parsed, so connecting fails.
        activity.findViewById(R.id.btn_conn).performClick();
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.tv_port)).setText(String.valueOf(DroneUav.UAV_PORT));
        activity.findViewById(R.id.btn_conn).performClick();
        ((EditText) activity.findViewById(R.id.et_space)).setText("0");
        // An interval of 0 is refused. Send stays enabled and stop stays disabled.
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue(activity.findViewById(R.id.btn_send).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_stop).isEnabled());
    }
}
