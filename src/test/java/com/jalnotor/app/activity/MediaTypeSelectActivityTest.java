package com.jalnotor.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravador.RTDeviceCmd;
import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.ui.fileui.RtFilePhoneImageActivity;
import com.dormenix.ui.fileui.RtFilePhoneVideoActivity;
import com.dormenix.ui.fileui.RtFileSDImageActivity;
import com.dormenix.ui.fileui.RtFileSDVideoActivity;
import com.jalnotor.app.HomeActivity;
import com.jalnotor.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import drone.DroneServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The media chooser: which lists it offers, where they and its exit lead. */
@RunWith(RobolectricTestRunner.class)
public class MediaTypeSelectActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Locale locale = Locale.getDefault();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private DroneServer drone;

    @Before
    public void setUp() throws Exception {
        drone = new DroneServer(tmp.newFolder("sd")).start();
        // The app's saved IP points at the local server.
        SharedPreferenceUtils.setIP(RuntimeEnvironment.getApplication(), "127.0.0.1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // The socket is static. Closing it keeps a connection from leaking into the next test,
        // where the no-drone test expects none.
        RTDeviceCmd.disConnectSocket();
        drone.stop();
        shadowOf(Looper.getMainLooper()).idle();
        Locale.setDefault(locale);
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private MediaTypeSelectActivity chooser(String from) {
        return open(MediaTypeSelectActivity.class, new Intent().putExtra("activity", from));
    }

    private static String exit(MediaTypeSelectActivity chooser) {
        chooser.findViewById(R.id.btn_exit).performClick();
        assertTrue(chooser.isFinishing());
        return shadowOf(chooser).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertSdButtons(MediaTypeSelectActivity chooser, int visibility) {
        assertEquals(visibility, chooser.findViewById(R.id.rt_btn_remoteVideo).getVisibility());
        assertEquals(visibility, chooser.findViewById(R.id.rt_btn_remotePic).getVisibility());
        assertEquals(visibility, chooser.findViewById(R.id.word_remoteVideo).getVisibility());
        assertEquals(visibility, chooser.findViewById(R.id.word_remotePic).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.rt_btn_photoPic).getVisibility());
    }

    @Test
    public void fromHomeOnlyThePhonesListsAreOfferedAndExitGoesHome() {
        // Even while connected, the card lists stay hidden when the chooser comes from home.
        RTDeviceCmd.connectSocket(Const.sonix_ip);
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.btn_photos).performClick();
        MediaTypeSelectActivity chooser = open(MediaTypeSelectActivity.class, shadowOf(home).getNextStartedActivity());
        assertSdButtons(chooser, View.GONE);
        assertEquals(HomeActivity.class.getName(), exit(chooser));
    }

    @Test
    public void fromAFlightScreenWithTheDroneItOpensTheFourListsAndExitGoesBack() {
        RTDeviceCmd.connectSocket(Const.sonix_ip);
        // "control1" names the opener. With the drone connected, all four lists are offered.
        MediaTypeSelectActivity chooser = chooser("control1");
        assertSdButtons(chooser, View.VISIBLE);
        // buttons[i] opens lists[i]: card video, card images, phone video, phone images.
        int[] buttons = {R.id.rt_btn_remoteVideo, R.id.rt_btn_remotePic, R.id.rt_btn_photoVideo, R.id.rt_btn_photoPic};
        Class<?>[] lists = {RtFileSDVideoActivity.class, RtFileSDImageActivity.class, RtFilePhoneVideoActivity.class, RtFilePhoneImageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            chooser.findViewById(buttons[i]).performClick();
            assertEquals(lists[i].getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(MainActivity_Control1.class.getName(), exit(chooser));
        // Each opener name leads back to its own screen: control2 and gaodemap as well.
        assertEquals(MainActivity_Control2.class.getName(), exit(chooser("control2")));
        assertEquals(MainActivity_Control_Map.class.getName(), exit(chooser("gaodemap")));
    }

    @Test
    public void openedWithoutItsOpenerItOffersTheListsAndExitOnlyCloses() {
        RTDeviceCmd.connectSocket(Const.sonix_ip);
        // With no "activity" extra the lists are still offered, but exit starts nothing and only
        // finishes.
        MediaTypeSelectActivity chooser = open(MediaTypeSelectActivity.class, new Intent());
        assertSdButtons(chooser, View.VISIBLE);
        chooser.findViewById(R.id.btn_exit).performClick();
        assertTrue(chooser.isFinishing());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void withoutTheDroneTheSdCardListsAreHidden() {
        // No connectSocket here: without the drone the card lists are hidden, even from a flight
        // screen.
        assertSdButtons(chooser("control2"), View.GONE);
    }
}
