package com.dormenix.ui;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dormenix.other.SharedPreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

import drone.DroneServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screens that play the drone's stream need in a test: the phone on the drone's Wi-Fi, waiting, closing. */
public class LiveScreens {
    /** Points the app at the drone and puts the phone on its Wi-Fi, as Robolectric's services report it. */
    public static void onDroneWifi(DroneServer drone) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setIP(app, "127.0.0.1");
        // The screens see a connected Wi-Fi only through these shadows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is taken from the drone's settings so the phone appears to be on that drone's
        // network.
        shadowOf(wifi).setSSID(drone.settings.ssid);
        // The signal text that RtLivePlayActivityTest expects is derived from this value.
        shadowOf(wifi).setRssi(-45);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    public static void waitFor(String what, BooleanSupplier done) throws Exception {
        // Real time passes between checks while the main looper is idled, so work posted from
        // background threads gets to run. The limit is 20 s.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void pass(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Unlike a plain sleep, this keeps draining the main looper while the time passes.
        waitFor("", () -> System.currentTimeMillis() >= end);
    }

    /** Closes the screen, lets EventBus's main-thread poster drain (or it stays stuck for the next test), and stops the drone. */
    public static void close(ActivityController<?> controller, DroneServer drone) throws Exception {
        // controller is null when a test failed before opening a screen.
        if (controller != null) controller.pause().stop().destroy();
        pass(500);
        // The command socket is static and outlives the activity, so it is closed before the drone
        // stops.
        RtBaseActivity.rtDeviceCmdUtils.disConnectSocket();
        drone.stop();
    }
}
