package com.jalnotor.app.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.ui.RtBaseActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import drone.DroneServer;
import drone.DroneUav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map flight screen against the drone stand-in, the phone's location given through the location service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainActivity_Control_MapTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Locale locale = Locale.getDefault();
    private DroneServer drone;
    private ActivityController<MainActivity_Control_Map> controller;
    private MainActivity_Control_Map activity;
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        drone = new DroneServer(tmp.newFolder("sd")).start();
        Const.rvs_port = DroneUav.UAV_PORT;
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setIP(app, "127.0.0.1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(drone.settings.ssid);
        shadowOf(wifi).setRssi(-45);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5435);
        phone.setLongitude(113.9365);
        shadowOf(lm).simulateLocation(phone);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        pass(500);
        RtBaseActivity.rtDeviceCmdUtils.disConnectSocket();
        drone.stop();
        Locale.setDefault(locale);
    }

    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void pass(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor("", () -> System.currentTimeMillis() >= end);
    }

    /** Opens the screen, passes the intro pages, waits for the preview; pdop is the phone's GPS quality (0: none). */
    private void open(Intent intent, double pdop) throws Exception {
        controller = Robolectric.buildActivity(MainActivity_Control_Map.class, intent).setup();
        activity = controller.get();
        activity.findViewById(R.id.btn_next_map).performClick();
        activity.findViewById(R.id.btn_enter_map).performClick();
        if (pdop > 0) shadowOf(lm).simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,," + pdop + ",1.3,2.1*39", 1);
        waitFor("the preview", () -> image(R.id.tv_conn_status) == R.mipmap.aircraft_connected);
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void goOnHomeOpensTheMapScreenWhichShowsTheTelemetryAndSendsThePhonesGps() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_go).performClick();
        open(shadowOf(home).getNextStartedActivity(), 1.5);
        waitFor("the telemetry", () -> text(R.id.tv_height).equals("10m") && text(R.id.tv_gps).equals("12"));
        assertEquals("0m", text(R.id.tv_distance));
        assertEquals(R.mipmap.btn_signal_gps1, image(R.id.btn_signal_gps));
        assertEquals(R.mipmap.btn_control_signal_4, image(R.id.btn_control_signal));
        assertEquals(R.mipmap.btn_control_vol_4, image(R.id.btn_control_vol));
        assertEquals(R.mipmap.btn_fly_vol_4, image(R.id.btn_fly_vol));
        assertEquals(R.mipmap.btn_signal_wifi_3, image(R.id.btn_signal_wifi));
        waitFor("the phone's GPS on the drone", () -> drone.uav.phoneFix == 3);
        assertEquals(22.5435, drone.uav.phoneLat, 1e-6);
        assertEquals(113.9365, drone.uav.phoneLng, 1e-6);
        waitFor("both markers", () -> activity.handsetDistanceToDrone() > 0);
        assertEquals(44, activity.handsetDistanceToDrone(), 2);

        activity.findViewById(R.id.tv_conn_status).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        home.finish();
    }
}
