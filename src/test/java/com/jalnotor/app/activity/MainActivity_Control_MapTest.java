package com.jalnotor.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dash.Const;
import com.jalnotor.app.HomeActivity;
import com.jalnotor.app.R;
import com.jalnotor.app.view.Dialog_Confirm;
import com.jalnotor.app.view.Dialog_ParamSet3;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import drone.DroneServer;
import drone.DroneUav;

import static com.jalnotor.app.bean.DroneStatusBean.*;
import static com.dormenix.ui.LiveScreens.*;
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
        // Each test gets its own card folder, so file counts on the card start at 0.
        drone = new DroneServer(tmp.newFolder("sd")).start();
        // This must be set before open() builds the screen.
        Const.rvs_port = DroneUav.UAV_PORT;
        Application app = RuntimeEnvironment.getApplication();
        // Everything the screens ask for is granted, so no permission dialog covers the intro
        // buttons that open() clicks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        onDroneWifi(drone);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The flight record shows the drone at 22.5431, which is 0.0004° south of here: 0.0004 ×
        // 111 km ≈ 44 m, the distance checked on the map.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5435);
        phone.setLongitude(113.9365);
        shadowOf(lm).simulateLocation(phone);
    }

    @After
    public void tearDown() throws Exception {
        close(controller, drone);
        // The locale taken when the test was built is put back for later tests.
        Locale.setDefault(locale);
    }

    /** Opens the screen, passes the intro pages, waits for the preview; pdop is the phone's GPS quality (0: none). */
    private void open(Intent intent, double pdop) throws Exception {
        controller = Robolectric.buildActivity(MainActivity_Control_Map.class, intent).setup();
        activity = controller.get();
        activity.findViewById(R.id.btn_next_map).performClick();
        activity.findViewById(R.id.btn_enter_map).performClick();
        // pdop goes into the GSA PDOP field with fix mode 3. At 0 no sentence is sent, so the
        // phone has no GPS quality.
        if (pdop > 0) shadowOf(lm).simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,," + pdop + ",1.3,2.1*39", 1);
        // Every test starts from the connected icon.
        waitFor("the preview", () -> image(R.id.tv_conn_status) == R.mipmap.aircraft_connected);
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T shown(Class<T> type) throws Exception {
        // Fragment commits are not immediate, so the dialog is polled for instead of read at once.
        waitFor(type.getSimpleName(), () -> type.isInstance(activity.getSupportFragmentManager().findFragmentByTag("")));
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(""));
    }

    /** Confirms the Dialog_Confirm showing the given layout. */
    private void confirm(int layout) throws Exception {
        Dialog_Confirm dialog = shown(Dialog_Confirm.class);
        // layout_id tells which confirmation is showing, so a wrong dialog fails here instead of
        // being confirmed.
        assertEquals(layout, dialog.getArguments().getInt("layout_id"));
        dialog.getDialog().findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitToast(int text) throws Exception {
        waitFor(activity.getString(text), () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void waitTelemetry() throws Exception {
        // 10m is the height the drone reports. Seeing it means telemetry has been shown at least
        // once.
        waitFor("the telemetry", () -> text(R.id.tv_height).equals("10m"));
    }

    /** Types into the settings dialog's field and presses done. */
    private static void type(View dialog, int id, String value) {
        EditText field = dialog.findViewById(id);
        field.setText(value);
        // Values are checked on done: an out-of-range value gives a toast and the old value stays.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The settings dialog's fence altitude, distance and circle radius. */
    private static String fence(View d) {
        return ((TextView) d.findViewById(R.id.et_fence_altitude)).getText() + " "
                + ((TextView) d.findViewById(R.id.et_fence_distance)).getText() + " " + ((TextView) d.findViewById(R.id.et_circle_radius)).getText();
    }

    /** Closes the settings dialog and confirms sending what changed. */
    private void closeAndConfirm() throws Exception {
        shown(Dialog_ParamSet3.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog after changes raises an alert. Positive sends the changes and
        // negative drops them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void goOnHomeOpensTheMapScreenWhichShowsTheTelemetryAndSendsThePhonesGps() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_go).performClick();
        open(shadowOf(home).getNextStartedActivity(), 1.5);
        // 12 is the satellite count the drone reports.
        waitFor("the telemetry", () -> text(R.id.tv_height).equals("10m") && text(R.id.tv_gps).equals("12"));
        assertEquals("0m", text(R.id.tv_distance));
        assertEquals(R.mipmap.btn_signal_gps1, image(R.id.btn_signal_gps));
        assertEquals(R.mipmap.btn_control_signal_4, image(R.id.btn_control_signal));
        assertEquals(R.mipmap.btn_control_vol_4, image(R.id.btn_control_vol));
        assertEquals(R.mipmap.btn_fly_vol_4, image(R.id.btn_fly_vol));
        assertEquals(R.mipmap.btn_signal_wifi_3, image(R.id.btn_signal_wifi));
        // Fix mode 3 comes from the GSA sentence open() sent.
        waitFor("the phone's GPS on the drone", () -> drone.uav.phoneFix == 3);
        assertEquals(22.5435, drone.uav.phoneLat, 1e-6);
        assertEquals(113.9365, drone.uav.phoneLng, 1e-6);
        waitFor("both markers", () -> activity.handsetDistanceToDrone() > 0);
        // This is 44 ± 2 m, the phone-to-drone distance. The value stays at 0 until both markers
        // are placed, hence the wait.
        assertEquals(44, activity.handsetDistanceToDrone(), 2);

        activity.findViewById(R.id.tv_conn_status).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        home.finish();
    }

    @Test
    public void aMissionTappedOnTheMapGoesUpInPacketsOfThreeIsStartedAndStopped() throws Exception {
        open(null, 1.5);
        waitTelemetry();
        click(R.id.btn_point);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_drawpoint).getVisibility());
        click(R.id.btn_drawpoint);
        // There are 19 taps while drawing, yet 18 waypoints reach the drone, so taps past 18 are
        // dropped.
        for (int i = 0; i < 19; i++) activity.onMapClick(new LatLng(22.5440 + i / 10000.0, 113.9370));
        click(R.id.btn_drawpoint);
        // Drawing is off again, so this tap adds no waypoint.
        activity.onMapClick(new LatLng(22.5500, 113.9400));
        click(R.id.btn_set_point);
        confirm(R.layout.guided_set);
        assertEquals(18, drone.uav.waypoints.size());
        StringBuilder ids = new StringBuilder();
        // p[1] is the packet id. 18 waypoints in threes make 6 packets, ids 16 to 21. The first
        // packet is 29 bytes and the rest 28; a wrong length shows as "?".
        for (byte[] p : drone.uav.packets) if (p[1] >= 16 && p[1] <= 21) ids.append(p[1]).append(p.length == (p[1] == 16 ? 29 : 28) ? " " : "? ");
        assertEquals("16 17 18 19 20 21 ", ids.toString());
        waitFor("the mission", () -> drone.uav.mode == MODE_GUIDED && image(R.id.btn_point) == R.mipmap.btn_point2
                && activity.droneStatusBean.checkGuidedMode() == 1);
        click(R.id.btn_point);
        waitFor("the mission's end", () -> drone.uav.mode == MODE_POSITION && image(R.id.btn_point) == R.mipmap.btn_point);
    }

    @Test
    public void aLineDrawnOnTheMapBecomesWaypoints() throws Exception {
        open(null, 1.5);
        waitTelemetry();
        click(R.id.btn_point);
        click(R.id.btn_drawline);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawLineView_layout).getVisibility());
        View line = activity.findViewById(R.id.drawLineView);
        long t = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // This is a right-angle stroke: 10 moves of 30 px right, then 10 down, ending at (320,
        // 320).
        for (int i = 1; i <= 10; i++) line.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + 30 * i, 20, 0));
        for (int i = 1; i <= 10; i++) line.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + i, MotionEvent.ACTION_MOVE, 320, 20 + 30 * i, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 320, 320, 0));
        // The stroke becomes at least 3 waypoints, and the drawing layer hides once the finger
        // lifts.
        assertTrue(activity.guidedModeBean.getPointCnt() >= 3);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.drawLineView_layout).getVisibility());
    }

    @Test
    public void followCircleAndReturnHomeEachTakeTheDroneIntoTheirModeAndOut() throws Exception {
        open(null, 1.5);
        waitFor("the phone's GPS on the drone", () -> drone.uav.phoneFix == 3);
        // Each row holds the button, the confirm layout, the drone mode, the icon while active and
        // the icon after leaving.
        int[][] modes = {{R.id.btn_follow, R.layout.follow_set, MODE_FOLLOW, R.mipmap.btn_follow2, R.mipmap.btn_follow},
                {R.id.btn_surround, R.layout.surround_set, MODE_CIRCLE, R.mipmap.btn_surrond2, R.mipmap.btn_surrond},
                {R.id.btn_flyBack, R.layout.flyback_set, MODE_RTL, R.mipmap.btn_flyback2, R.mipmap.btn_flyback}};
        for (int[] m : modes) {
            click(m[0]);
            confirm(m[1]);
            waitFor("mode " + m[2], () -> drone.uav.mode == m[2] && image(m[0]) == m[3] && activity.droneStatusBean.getFlightMode() == m[2]);
            // Pressing the same button again returns the drone to position mode.
            click(m[0]);
            waitFor("position mode", () -> drone.uav.mode == MODE_POSITION && image(m[0]) == m[4] && activity.droneStatusBean.checkPositionMode() == 1);
        }
    }

    @Test
    public void remoteControlKeysTakeAPhotoRecordAndSwitchTheWifiChannel() throws Exception {
        open(null, 1.5);
        waitFor("the SD card's state", () -> activity.rtPresenter.isHaveSDCard());
        drone.uav.pressButton(24);
        waitFor("a photo on the card", () -> drone.sdDir.listFiles().length == 1 && drone.sdDir.listFiles()[0].getName().endsWith(".jpg"));
        drone.uav.pressButton(25);
        waitFor("the recording", () -> drone.recording && activity.findViewById(R.id.farui_tv_recTime2).getVisibility() == View.VISIBLE);
        drone.uav.pressButton(26);
        waitFor("the channel switch", () -> drone.received.contains("SetChannel"));
        click(R.id.btn_picOrRec);
        waitFor("the recording's end", () -> !drone.recording);
    }

    @Test
    public void withoutACardTheCamerasSnapAndRecMessagesTakeAPhotoAndARecordingOnThePhone() throws Exception {
        drone.sdCard = false;
        open(null, 1.5);
        waitTelemetry();
        // This gives the right preview a surface before the camera's messages arrive. Without a
        // card, the photo and the recording are made on the phone.
        activity.rtTextureViewRight.setSurfaceTexture(new SurfaceTexture(0));
        drone.uav.sendText("SNAP_OK");
        waitToast(R.string.photo_success);
        waitFor("the photo", () -> new File(Const.PHONE_SNAPSHOT_PATH).list().length == 1);
        // The first REC_OK starts a phone recording. The second ends it, leaving one file.
        drone.uav.sendText("REC_OK");
        waitToast(R.string.record_start);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.farui_tv_recTime2).getVisibility());
        drone.uav.sendText("REC_OK");
        waitToast(R.string.record_success);
        assertEquals(View.GONE, activity.findViewById(R.id.farui_tv_recTime2).getVisibility());
        assertEquals(1, new File(Const.PHONE_RECORD_PATH).list().length);
        // a recording the remote's key or the camera starts in photo mode: the capture button stops it
        for (Runnable start : new Runnable[]{() -> drone.uav.pressButton(25), () -> drone.uav.sendText("REC_OK")}) {
            // btn_switch1 shows record mode. One click returns to photo mode.
            if (image(R.id.btn_switch) == R.mipmap.btn_switch1) click(R.id.btn_switch);
            start.run();
            waitToast(R.string.record_start);
            assertEquals(R.mipmap.btn_pic_recording, image(R.id.btn_picOrRec));
            click(R.id.btn_picOrRec);
            // The toast is already there after one main-looper pass, with no waiting.
            assertEquals(activity.getString(R.string.record_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fenceAndRadiusSetInTheDialogAreReadBackFromTheTelemetryWithSensorChecksAndFlightRecords() throws Exception {
        // With bits 5 and 7 set (32 + 128 = 160), the barometer and GPS checks show err, while
        // gyro and compass show ok.
        drone.uav.status1 = 1 << 5 | 1 << 7;
        open(null, 1.5);
        waitTelemetry();
        // The flight records are only waited for after the screen has been stopped and restarted.
        controller.pause().stop().start().resume();
        waitFor("the flight records", () -> MainActivity_Control_Map.adapter.getCount() > 0);
        click(R.id.farui_btn_set);
        View d = shown(Dialog_ParamSet3.class).getView();
        // These are the drone's starting values: altitude 120, distance 500, radius 20.
        assertEquals("120 500 20", fence(d));
        d.findViewById(R.id.tv_check).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_paramsRight).getVisibility());
        int[] checks = {R.id.btn_check_gyro_status, R.id.btn_check_barometer_status, R.id.btn_check_compasss_status, R.id.btn_check_gps_status};
        StringBuilder s = new StringBuilder();
        for (int id : checks) s.append(shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId() == R.mipmap.status_check_ok ? "ok " : "err ");
        assertEquals("ok err ok err ", s.toString());
        d.findViewById(R.id.tv_flight_data).performClick();
        GridView records = d.findViewById(R.id.fly_record_gridview);
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_fly_data).getVisibility());
        String record = ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.tv_fly_record)).getText().toString();
        // A record shows date and time, distance, altitude, then the position to six decimals.
        assertTrue(record, record.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\nDistance 0m +Altitude 10m\\n22.543100, 113.936500"));

        type(d, R.id.et_fence_altitude, "60");
        type(d, R.id.et_fence_distance, "80");
        type(d, R.id.et_circle_radius, "30");
        closeAndConfirm();
        waitFor("the new fence", () -> activity.droneStatusBean.getFenceAltitude() == 60 && activity.droneStatusBean.getFenceDistance() == 80
                && activity.droneStatusBean.getCircleRadius() == 30);
        // Three seconds pass before the dialog is opened again, as in every test that sends and
        // then reopens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.farui_btn_set);
        d = shown(Dialog_ParamSet3.class).getView();
        assertEquals("60 80 30", fence(d));
    }

    @Test
    public void aMissionIsRefusedForPoorPhoneGpsOrOutsidePositionMode() throws Exception {
        open(null, 0);
        waitTelemetry();
        click(R.id.btn_point);
        assertEquals(activity.getString(R.string.flow_entry_gps_err), ShadowToast.getTextOfLatestToast());
        // The phone's GPS is now good, so the next refusal comes only from altitude mode.
        shadowOf(lm).simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,,1.5,1.3,2.1*39", 2);
        drone.uav.mode = MODE_ALT;
        waitFor("altitude mode", () -> activity.droneStatusBean.checkAltMode() == 1);
        click(R.id.btn_point);
        assertEquals(activity.getString(R.string.flow_entry_position_err), ShadowToast.getTextOfLatestToast());
        // A refused mission leaves the map small.
        assertFalse(activity.checkIsMapFullScrean());
    }

    @Test
    public void theDialogKeepsTheFenceWithinItsLimitsTurnsItOffAndTimesOutWithTheDroneSilent() throws Exception {
        open(null, 1.5);
        waitTelemetry();
        click(R.id.farui_btn_set);
        View d = shown(Dialog_ParamSet3.class).getView();
        // The radius limit is 100 m while the distance fence is 500.
        assertEquals("(5~100m)", ((TextView) d.findViewById(R.id.tv_circle_radius_range)).getText().toString());
        int toasts = ShadowToast.shownToastCount();
        // Each rejected value gives one toast, 7 in all: radius 101, altitude 14 and 121, distance
        // 49 and 501, radius 61 and 4. Distance 60 is accepted.
        type(d, R.id.et_circle_radius, "101");
        type(d, R.id.et_fence_altitude, "14");
        type(d, R.id.et_fence_altitude, "121");
        type(d, R.id.et_fence_distance, "49");
        type(d, R.id.et_fence_distance, "501");
        type(d, R.id.et_fence_distance, "60");
        // The radius limit follows the distance fence down to 60.
        assertEquals("(5~60m)", ((TextView) d.findViewById(R.id.tv_circle_radius_range)).getText().toString());
        type(d, R.id.et_circle_radius, "61");
        type(d, R.id.et_circle_radius, "4");
        assertEquals(toasts + 7, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.input_number_err), ShadowToast.getTextOfLatestToast());
        // Every rejected radius left the drone's 20 in place.
        assertEquals("20", ((TextView) d.findViewById(R.id.et_circle_radius)).getText().toString());
        // The max-altitude button turns the altitude fence off. It is sent as 2000 and shown as
        // N/A, not editable.
        d.findViewById(R.id.btn_max_alt).performClick();
        closeAndConfirm();
        waitFor("no altitude fence", () -> drone.uav.fenceAltitude == 2000 && drone.uav.fenceDistance == 60 && activity.droneStatusBean.getFenceAltitude() == 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.farui_btn_set);
        d = shown(Dialog_ParamSet3.class).getView();
        assertFalse(d.findViewById(R.id.et_fence_altitude).isEnabled());
        assertEquals("N/A", ((TextView) d.findViewById(R.id.et_fence_altitude)).getText().toString());

        // With the server stopped no reply comes, so the send ends in a timeout toast.
        drone.stop();
        type(d, R.id.et_circle_radius, "25");
        closeAndConfirm();
        waitToast(R.string.set_timeout);
    }

    @Test
    public void withNoDistanceFenceTheRadiusGoesUpTo100EvenAfterADialogTypedALowerDistance() throws Exception {
        // 0 means no distance fence.
        drone.uav.fenceDistance = 0;
        open(null, 1.5);
        waitTelemetry();
        click(R.id.farui_btn_set);
        View d = shown(Dialog_ParamSet3.class).getView();
        d.findViewById(R.id.btn_max_distance).performClick();
        type(d, R.id.et_fence_distance, "60");
        // The typed 60 is dropped with the negative button, so the drone keeps no distance fence.
        shown(Dialog_ParamSet3.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(R.id.farui_btn_set);
        d = shown(Dialog_ParamSet3.class).getView();
        // 80 is above the dropped 60, yet is accepted because the limit without a distance fence
        // is 100.
        type(d, R.id.et_circle_radius, "80");
        assertEquals("120 N/A 80", fence(d));
        closeAndConfirm();
        waitFor("the new radius", () -> drone.uav.circleRadius == 80);
    }

    @Test
    public void photoAndRecordingOnTheCardRotate3dHideSwapMapTypeFolderAndExit() throws Exception {
        open(null, 1.5);
        waitFor("the SD card's state", () -> activity.rtPresenter.isHaveSDCard());
        click(R.id.btn_picOrRec);
        waitFor("a photo on the card", () -> drone.sdDir.listFiles().length == 1);
        waitToast(R.string.photo_success);
        click(R.id.btn_switch);
        assertEquals(R.mipmap.btn_pic_recording, image(R.id.btn_picOrRec));
        click(R.id.btn_picOrRec);
        // " TF" marks a recording on the card.
        waitFor("the recording", () -> drone.recording && text(R.id.farui_tv_recTime3).equals(" TF")
                && activity.findViewById(R.id.farui_tv_recTime2).getVisibility() == View.VISIBLE);
        click(R.id.btn_switch);
        // Switching to photo mode is refused while recording.
        assertEquals(activity.getString(R.string.switch_record_msg), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(R.id.btn_picOrRec);
        waitFor("the recording's end", () -> !drone.recording && activity.findViewById(R.id.farui_tv_recTime2).getVisibility() == View.GONE);

        click(R.id.farui_btn_rotate);
        waitFor("the picture turned over", () -> drone.video.mirror == 1 && drone.video.flip == 1);
        click(R.id.btn_3d);
        // 3D shows the preview at half the screen width.
        assertEquals(activity.rtPresenter.getScreenWidth() / 2, activity.findViewById(R.id.layout_content_surfaceView).getLayoutParams().width);
        assertEquals(R.mipmap.btn_3d_2, image(R.id.btn_3d));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.btn_3d);
        assertEquals(R.mipmap.btn_3d, image(R.id.btn_3d));
        click(R.id.btn_hide);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_top).getVisibility());
        click(R.id.btn_hide);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_top).getVisibility());
        // A map tap makes the map full screen. The small preview switches back.
        activity.onMapClick(new LatLng(22.5440, 113.9370));
        assertTrue(activity.checkIsMapFullScrean());
        click(R.id.surfaceView_small);
        assertFalse(activity.checkIsMapFullScrean());
        click(R.id.btn_map_sate_gaode);
        assertEquals(R.mipmap.btn_map_sate, image(R.id.btn_map_switch_gaode));

        click(R.id.btn_floder);
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaTypeSelectActivity.class.getName(), media.getComponent().getClassName());
        // The chooser is told which screen opened it, and its exit returns there.
        assertEquals("gaodemap", media.getStringExtra("activity"));
        click(R.id.btn_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void abroadTheCodeChoosesTheGoogleMapWhichStopsWithoutPlayServices() throws Exception {
        Location abroad = new Location(LocationManager.GPS_PROVIDER);
        abroad.setLatitude(48.8584);
        abroad.setLongitude(2.2945);
        shadowOf(lm).simulateLocation(abroad);
        open(null, 1.5);
        waitFor("the Google map", () -> activity.findViewById(R.id.ly_map_google).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.ly_map_gaode).getVisibility() == View.GONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.setMapType(22.5435, 113.9365); // the map type is static: back to AMap for the next screens
    }
}
