package com.bravador;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Robolectric supplies the Application and Bundle that the callback needs off a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RTNativeCallBackTest {
    /**
     * Assertions read this right after the calls with no waiting, so they rely on EventBus's
     * default delivery on the posting thread.
     */
    private final List<Bundle> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Bundle bundle) {
        events.add(bundle);
    }

    @Before
    public void setUp() {
        // The default bus is shared by every test, so registration is undone in tearDown.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void nativeReportsBecomeTheBundlesThePresentersRead() {
        RTNativeCallBack cb = RTNativeCallBack.getInstance(RuntimeEnvironment.getApplication());
        cb.CallBack_Notify("0", RTNativeCallBack.JNI_NOTIFY_SD_STATUS);
        cb.CallBack_Notify("1", RTNativeCallBack.JNI_NOTIFY_REC_RUNNING);
        cb.CallBack_Notify("", RTNativeCallBack.JNI_NOTIFY_SOCKET_CONN_FAILE);
        cb.CallBack_Notify("1920", RTNativeCallBack.JNI_NOTIFY_RESOLUTION);
        // Valid JSON arrives as a string under SOCKET_TYPE_RECEIVE. Anything else arrives as raw
        // bytes under SOCKET_TYPE_RECEIVE_BYTE, as asserted below.
        cb.CallBack_deviceCommandMsg("{\"type\":\"takepicture_res\",\"status\":67584}".getBytes());
        cb.CallBack_deviceCommandMsg("not json".getBytes());

        // One Bundle per call, in call order, including the empty payload and the unparsable one.
        assertEquals(6, events.size());
        assertEquals(RTNativeCallBack.MSG_TYPE_SDCARD_STATE, events.get(0).getString(RTNativeCallBack.JNI_MSG_TYPE));
        // The default is true, so a missing key fails the assertion.
        assertFalse(events.get(0).getBoolean("isHaveSDCard", true));
        assertTrue(events.get(1).getBoolean("isRecordOn"));
        assertEquals(RTNativeCallBack.SOCKET_TYPE_CONET_FAILE, events.get(2).getString(RTNativeCallBack.SOCKET_MSG_TYPE));
        assertEquals(1920, events.get(3).getInt("resolution"));
        assertEquals("{\"type\":\"takepicture_res\",\"status\":67584}",
                events.get(4).getString(RTNativeCallBack.SOCKET_TYPE_RECEIVE));
        assertNull(events.get(4).getByteArray(RTNativeCallBack.SOCKET_TYPE_RECEIVE_BYTE));
        assertArrayEquals("not json".getBytes(), events.get(5).getByteArray(RTNativeCallBack.SOCKET_TYPE_RECEIVE_BYTE));
    }
}
