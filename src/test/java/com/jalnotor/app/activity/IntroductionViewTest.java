package com.jalnotor.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnotor.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map screens' base: intro pages, the phone's GPS quality from NMEA, the permissions it asks for. */
@RunWith(RobolectricTestRunner.class)
public class IntroductionViewTest {
    private ActivityController<IntroductionView> controller;
    private IntroductionView activity;

    @Before
    public void setUp() {
        // Only location is granted, so the screen still asks for storage when it starts. The
        // denial test answers that request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(IntroductionView.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void introPagesLeadToTheMap() {
        // From page 0, next moves to page 1, where the enter button shows. Enter hides the intro
        // and shows the map controls.
        activity.findViewById(R.id.btn_next_map).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.introduction_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_enter_map).getVisibility());
        activity.findViewById(R.id.btn_enter_map).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_introduction_map).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_map_control).getVisibility());
    }

    @Test
    public void phoneGpsQualityComesFromSatellitesAndGsaSentences() {
        // 0 means no GSA sentence has been read yet.
        assertEquals(0, activity.getPdop(), 0);
        LocationManager lm = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        GnssStatus.Builder sky = new GnssStatus.Builder();
        // All three satellites are marked as used in the fix, yet only the two with a signal above
        // 0 dB-Hz count: 3 added, 2 expected.
        for (float cn0 : new float[]{30, 0, 25}) sky.addSatellite(GnssStatus.CONSTELLATION_GPS, 1, cn0, 45, 90, true, true, true, false, 0, false, 0);
        shadowOf(lm).simulateGnssStatus(sky.build());
        // GSA fields here are fix mode 3, the satellite IDs, then PDOP 2.5, HDOP 1.3 and VDOP 2.1.
        // Only PDOP and the fix mode are read back.
        shadowOf(lm).simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39", 1);
        // Status and NMEA callbacks reach the screen through the main looper, so it must run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2.5, activity.getPdop(), 1e-9);
        assertEquals(3, activity.getFixMode());
        assertEquals(2, activity.getSatelliteNum());
        // This sentence has empty DOP fields. The next one must still be read, leaving PDOP 1.1
        // and fix mode 2.
        shadowOf(lm).simulateNmeaMessage("$GNGSA,A,2,04,05,,,,,,,,,,,,,*2E", 2);
        shadowOf(lm).simulateNmeaMessage("$GNGSA,A,2,04,05,,,,,,,,,,,1.1,0.8,0.9*2E", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.1, activity.getPdop(), 1e-9);
        assertEquals(2, activity.getFixMode());// a combined GSA gives the fix too
    }

    @Test
    public void deniedPermissionsOfferTheSettingsOrLeave() {
        // Storage must be in the request made at start, since only location was granted.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission is answered as denied, with the request code the screen itself sent.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notifyMsg), shadowOf(dialog).getMessage().toString());
        // The negative button leaves: the screen finishes instead of opening the settings.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
