package com.jalnotor.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.dormenix.ui.RtBaseActivity;
import com.jalnotor.app.activity.MainActivity_Control_Map;
import com.jalnotor.app.activity.MediaTypeSelectActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import drone.DroneServer;
import drone.DroneUav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: language, version, permissions and the buttons that lead on (a phone in China: the screen keeps its region). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept because switching the language changes the default locale, which is restored after each
     * test.
     */
    private final Locale locale = Locale.getDefault();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DroneServer drone;

    @After
    public void tearDown() throws Exception {
        // Every activity a test built is torn down. The pause then gives background threads time
        // before idle runs what they posted.
        for (ActivityController<? extends Activity> c : started) c.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Locale.setDefault(locale);
        if (drone == null) return;
        // The connection is held in a static field of RtBaseActivity, so it is closed here before
        // the drone stops and the next test begins.
        RtBaseActivity.rtDeviceCmdUtils.disConnectSocket();
        drone.stop();
    }

    private HomeActivity open(String language) {
        // Saved before setup, because the screen reads the language when it is created.
        SharedPreferenceUtils.setDefaultLanguage(app, language);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        started.add(c);
        return c.get();
    }

    private static void assertLabelled(HomeActivity home, String title, int icon) {
        assertEquals(title, ((TextView) home.findViewById(R.id.choose_device)).getText().toString());
        // The flag icon is compared by the resource it was created from.
        assertEquals(icon, shadowOf(((ImageView) home.findViewById(R.id.language_switch)).getDrawable()).getCreatedFromResId());
    }

    private static String next(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startsInTheSavedLanguageWithItsIconVersionAndFlyTypes() {
        assertLabelled(open("zh"), "选择飞行器", R.mipmap.zh_language);
        assertLabelled(open("ja"), "機体を選択", R.mipmap.ja_language);
        HomeActivity home = open("en");
        assertLabelled(home, "Select the aircraft", R.mipmap.en_language);
        assertEquals("app ver：1.0", ((TextView) home.findViewById(R.id.help_version)).getText().toString());
        Spinner flyType = (Spinner) home.findViewById(R.id.spinner);
        assertEquals(2, flyType.getCount());
        assertEquals("GPS", flyType.getItemAtPosition(0).toString());
    }

    @Test
    public void languageButtonCyclesZhJaEnSavesItAndRelabels() {
        HomeActivity home = open("zh");
        // The expected values start after zh, so the third click brings the screen back to
        // Chinese.
        String[] titles = {"機体を選択", "Select the aircraft", "选择飞行器"};
        String[] languages = {"ja", "en", "zh"};
        int[] icons = {R.mipmap.ja_language, R.mipmap.en_language, R.mipmap.zh_language};
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.language_switch).performClick();
            assertLabelled(home, titles[i], icons[i]);
            assertEquals(languages[i], SharedPreferenceUtils.getDefaultLanguage(app));
        }
    }

    @Test
    public void refusedPermissionsShowTheDialogWhoseButtonsOpenTheSettingsOrClose() {
        // Location is granted up front, so only storage and phone state are asked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = open("en");
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked));
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        home.onRequestPermissionsResult(code, asked, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.notifyMsg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalnotor.app", settings.getDataString());
        assertFalse(home.isFinishing());

        // A second refusal shows the dialog again, and its negative button finishes the screen.
        home.onRequestPermissionsResult(code, asked, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void goOpensTheMapFlightScreenWhichConnectsToTheDrone() throws Exception {
        drone = new DroneServer(tmp.newFolder("sd")).start();
        // Points the app at the local drone on the loopback address.
        Const.rvs_port = DroneUav.UAV_PORT;
        SharedPreferenceUtils.setIP(app, "127.0.0.1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = open("en");
        home.findViewById(R.id.btn_go).performClick();
        // Robolectric only records the started intent, so the map screen is built from it by hand.
        ActivityController<MainActivity_Control_Map> c = Robolectric.buildActivity(MainActivity_Control_Map.class, shadowOf(home).getNextStartedActivity()).setup();
        started.add(c);
        ImageView connection = (ImageView) c.get().findViewById(R.id.tv_conn_status);
        // Polls for up to 20 s of real time, idling the main looper so the connection's posted
        // updates take effect.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(connection.getDrawable()).getCreatedFromResId() != R.mipmap.aircraft_connected; Thread.sleep(20)) {
            assertTrue("not connected", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void helpAndPhotosLeadOnQuitAndBackClose() {
        HomeActivity home = open("en");
        assertEquals(HelpActivity.class.getName(), next(home, R.id.btn_help));
        // Built directly, since the help intent is only recorded.
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        started.add(help);
        assertEquals(home.getString(R.string.help_text), ((TextView) help.get().findViewById(R.id.help_text)).getText().toString());
        assertFalse(home.isFinishing());
        home.findViewById(R.id.btn_photos).performClick();
        Intent photos = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaTypeSelectActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("home", photos.getStringExtra("activity"));
        // Photos finishes the launcher, but help does not.
        assertTrue(home.isFinishing());

        home = open("en");
        home.findViewById(R.id.btn_quit).performClick();
        assertTrue(home.isFinishing());
        home = open("en");
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
