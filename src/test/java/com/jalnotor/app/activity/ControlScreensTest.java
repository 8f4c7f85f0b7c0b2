package com.jalnotor.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dash.Const;
import com.dormenix.ui.LiveScreens;
import com.dormenix.ui.RtBaseActivity;
import com.jalnotor.app.R;
import com.jalnotor.app.activity.base.BaseDroneControlActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import drone.DroneServer;
import drone.DroneUav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The two stick screens, MainActivity_Control1 (game mode) and MainActivity_Control2 (telemetry, altitude fence), with the drone. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DroneServer drone;
    private ActivityController<? extends BaseDroneControlActivity> controller;
    private BaseDroneControlActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own drone with an empty card folder.
        drone = new DroneServer(tmp.newFolder("sd")).start();
        Const.rvs_port = DroneUav.UAV_PORT;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LiveScreens.onDroneWifi(drone);
    }

    @After
    public void tearDown() throws Exception {
        // Teardown order: destroy the screen, let its threads settle, close the shared connection,
        // then stop the drone.
        if (controller != null) controller.pause().stop().destroy();
        pass(500);
        RtBaseActivity.rtDeviceCmdUtils.disConnectSocket();
        drone.stop();
    }

    /**
     * Polls in real time for up to 20 s. Each round advances the main looper 20 ms, so both
     * background threads and delayed posts make progress.
     */
    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Unlike Thread.sleep, this keeps running the main looper while the time passes.
     */
    private static void pass(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor("", () -> System.currentTimeMillis() >= end);
    }

    /** Opens the screen, goes through its two intro pages and waits for the preview (the background gives way). */
    private void open(Class<? extends BaseDroneControlActivity> screen, int next, int enter) throws Exception {
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        click(next);
        click(enter);
        // The top bar shows as soon as the intro is entered, before the preview appears.
        assertEquals(View.VISIBLE, view(R.id.layout_top).getVisibility());
        waitFor("the preview and the connected icons", () -> view(R.id.iv_bg).getVisibility() == View.GONE
                && icon(R.id.tv_conn_status) == R.mipmap.aircraft_connected && icon(R.id.btn_signal_wifi) == R.mipmap.btn_signal_wifi_3);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Clicks the view once it is enabled (the screens disable a button for a while after a press). */
    private void click(int id) throws Exception {
        waitFor("the button enabled", () -> view(id).isEnabled());
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitToast(String text) throws Exception {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    @Test
    public void control1PhotoVideoRotate3dHideFolderAndExit() throws Exception {
        open(MainActivity_Control1.class, R.id.btn_next_control1, R.id.btn_enter_control1);
        // Waits until the screen knows a card is in before capturing.
        waitFor("the SD card", () -> activity.rtPresenter.isHaveSDCard());
        click(R.id.btn_picOrRec);
        waitToast("OK");
        // The card folder started empty, so its single file is the photo.
        assertTrue(drone.sdDir.listFiles()[0].getName().endsWith(".jpg"));

        click(R.id.btn_switch);
        // In video mode both the switch icon and the capture icon change.
        assertEquals(R.mipmap.btn_switch1, icon(R.id.btn_switch));
        assertEquals(R.mipmap.btn_pic_recording, icon(R.id.btn_picOrRec));
        click(R.id.btn_picOrRec);
        waitFor("the recording", () -> drone.recording && view(R.id.farui_tv_recTime).getVisibility() == View.VISIBLE);
        click(R.id.btn_switch);
        // Switching mode while recording is refused with a toast.
        assertEquals(activity.getString(R.string.switch_record_msg), ShadowToast.getTextOfLatestToast());
        pass(2100);
        click(R.id.btn_picOrRec);
        waitFor("the recording's end", () -> !drone.recording && view(R.id.farui_tv_recTime).getVisibility() == View.GONE);
        waitToast("record success");

        rotate3dHideFolderExit("control1");
    }

    @Test
    public void control1WithoutSdCardTheCamerasRecordingIsStoppedByTheCaptureButton() throws Exception {
        drone.sdCard = false;
        open(MainActivity_Control1.class, R.id.btn_next_control1, R.id.btn_enter_control1);
        // The preview view gets a surface texture before any capture on the phone.
        activity.rtTextureViewRight.setSurfaceTexture(new SurfaceTexture(0));
        click(R.id.btn_game);
        // Waits for the first stick frame, which shows game mode is on.
        frame(x -> true);
        cameraRecordingStoppedByTheButton();
    }

    /** Rotate, 3D, hide (a tap on the picture brings the bars back), folder and exit: alike on both stick screens. */
    private void rotate3dHideFolderExit(String from) throws Exception {
        click(R.id.farui_btn_rotate);
        assertEquals(R.mipmap.btn_rotate1, icon(R.id.farui_btn_rotate));
        // The rotate button turns the picture over on the drone as well.
        waitFor("the picture turned over", () -> drone.video.flip == 1);
        click(R.id.btn_3d);
        assertEquals(R.mipmap.btn_3d_2, icon(R.id.btn_3d));
        assertTrue(activity.rtPresenter.isSpliteScreen());
        click(R.id.btn_hide);
        assertEquals(View.INVISIBLE, view(R.id.layout_top).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layout_right).getVisibility());
        // A tap on the picture brings the hidden bars back.
        activity.rtTextureViewRight.performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_top).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_right).getVisibility());

        click(R.id.btn_floder);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaTypeSelectActivity.class.getName(), folder.getComponent().getClassName());
        // The folder screen is told which stick screen opened it.
        assertEquals(from, folder.getStringExtra("activity"));
        click(R.id.btn_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void control1LosingTheDroneShowsItAndRefusesTheCameraButtons() throws Exception {
        open(MainActivity_Control1.class, R.id.btn_next_control1, R.id.btn_enter_control1);
        drone.stop();
        // Losing the drone must show both the not-connected icon and an empty wifi signal.
        waitFor("the lost connection", () -> icon(R.id.tv_conn_status) == R.mipmap.aircraft_not_connected
                && icon(R.id.btn_signal_wifi) == R.mipmap.btn_signal_wifi_0);
        for (int id : new int[]{R.id.farui_btn_rotate, R.id.btn_3d, R.id.btn_switch, R.id.btn_picOrRec}) {
            // Reset so that each button's own toast is the one read.
            ShadowToast.reset();
            click(id);
            assertEquals(activity.getString(R.string.no_connect_device), ShadowToast.getTextOfLatestToast());
        }
        // The refused switch leaves photo mode unchanged.
        assertEquals(R.mipmap.btn_switch, icon(R.id.btn_switch));
    }

    /** Touches the screen with one finger a side, x as fractions of the screen's width. */
    private void touch(int action, float... xy) {
        // xy holds one (x, y) pair per finger. x is a fraction of the width and y is in pixels, so
        // 0.25 on a 1000-pixel-wide screen gives x 250.
        int n = xy.length / 2, w = activity.rtPresenter.getScreenWidth();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow finger order, 0 then 1.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] * w;
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are both 0, and the x and y precisions are 1.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private byte[] frame(java.util.function.Predicate<byte[]> wanted) throws Exception {
        // A one-element array lets the lambda hand back the frame it tested.
        byte[][] f = new byte[1][];
        waitFor("a stick frame", () -> (f[0] = drone.uav.sticks) != null && wanted.test(f[0]));
        return f[0];
    }

    @Test
    public void control1GameModeSendsTheSticksEvery50msAndBothSticksDownAndUpStop() throws Exception {
        open(MainActivity_Control1.class, R.id.btn_next_control1, R.id.btn_enter_control1);
        // No stick frames go out until game mode is on.
        assertNull(drone.uav.sticks);
        click(R.id.btn_game);
        assertTrue(view(R.id.btn_game).isSelected());
        frame(x -> true);
        int before = drone.uav.packets.size();
        Thread.sleep(1000);
        int sent = drone.uav.packets.size() - before;
        // One frame every 50 ms makes 20 a second. The 8 to 21 range leaves room for scheduling
        // delays on the test machine.
        assertTrue(sent + " frames in a second", sent >= 8 && sent <= 21);

        touch(MotionEvent.ACTION_DOWN, 0.25f, 200);
        // The second finger goes down as pointer index 1, shifted into the action.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.25f, 200, 0.75f, 200);
        touch(MotionEvent.ACTION_MOVE, 0.25f, 0, 0.75f, 600);
        // While both fingers are held, the two low bits of byte 13 read 2.
        byte[] f = frame(x -> x[3] == 0 && x[5] == 127);
        assertEquals(2, f[13] & 3);
        touch(MotionEvent.ACTION_UP, 0.25f, 0);
        // Lifting a finger brings byte 3 back to 64 and clears those bits.
        assertEquals(0, frame(x -> x[3] == 64)[13] & 3);

        click(R.id.btn_game);
        assertFalse(activity.isGame());
    }

    @Test
    public void control2TelemetryPhoneGpsHeightWifiSettingsRotate3dHideFolderAndExit() throws Exception {
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.6012);
        phone.setLongitude(114.0233);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(phone);
        open(MainActivity_Control2.class, R.id.btn_next_control2, R.id.btn_enter_control2);
        // The GPGSA fix-mode field is 3, a 3D fix, which the drone must receive along with the
        // phone's position.
        shadowOf(lm).simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,,3.1,1.3,2.1*39", 1);
        waitFor("the phone's GPS on the drone", () -> drone.uav.phoneFix == 3);
        assertEquals(22.6012, drone.uav.phoneLat, 1e-6);
        assertEquals(114.0233, drone.uav.phoneLng, 1e-6);
        waitFor("the telemetry", () -> text(R.id.tv_height).equals("10m") && icon(R.id.btn_control_signal) == R.mipmap.btn_control_signal_4
                && icon(R.id.btn_control_vol) == R.mipmap.btn_control_vol_4 && icon(R.id.btn_fly_vol) == R.mipmap.btn_fly_vol_4);
        // The changed telemetry must reach the height label and the icons.
        drone.uav.altitude = 42;
        drone.uav.controlSignal = 1;
        drone.uav.flyVol = 0;
        waitFor("the new telemetry", () -> text(R.id.tv_height).equals("42m") && icon(R.id.btn_control_signal) == R.mipmap.btn_control_signal_1
                && icon(R.id.btn_fly_vol) == R.mipmap.btn_fly_vol_0);
        click(R.id.tv_conn_status);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        rotate3dHideFolderExit("control2");
    }

    @Test
    public void control2WithoutSdCardSnapsAndRecordsOnThePhone() throws Exception {
        drone.sdCard = false;
        open(MainActivity_Control2.class, R.id.btn_next_control2, R.id.btn_enter_control2);
        activity.rtTextureViewRight.setSurfaceTexture(new SurfaceTexture(0));
        // Counted first, because the snapshot folder may hold older files or be absent, in which
        // case this is null.
        File[] before = new File(Const.PHONE_SNAPSHOT_PATH).listFiles();
        click(R.id.btn_picOrRec);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        int had = before == null ? 0 : before.length;
        waitFor("the photo", () -> {
            File[] now = new File(Const.PHONE_SNAPSHOT_PATH).listFiles();
            return now != null && now.length == had + 1;
        });
        click(R.id.btn_switch);
        click(R.id.btn_picOrRec);
        assertEquals(View.VISIBLE, view(R.id.farui_tv_recTime).getVisibility());
        // The timer must show at least one second.
        waitFor("the recording time", () -> text(R.id.farui_tv_recTime).matches("● REC 00:00:0[1-9]"));
        pass(1000);
        click(R.id.btn_picOrRec);
        assertEquals(View.INVISIBLE, view(R.id.farui_tv_recTime).getVisibility());
        click(R.id.btn_switch);
        cameraRecordingStoppedByTheButton();
        // None of this reaches the drone's camera.
        assertFalse(drone.received.contains("TakePicture") || drone.received.contains("SetRecordStatus"));
    }

    /** In photo mode the camera's REC_OK starts a recording on the phone; the capture button then stops it. */
    private void cameraRecordingStoppedByTheButton() throws Exception {
        // The camera's REC_OK starts a phone recording even in photo mode.
        drone.uav.sendText("REC_OK");
        waitFor("the camera's recording", () -> view(R.id.farui_tv_recTime).getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.btn_pic_recording, icon(R.id.btn_picOrRec));
        click(R.id.btn_picOrRec);
        assertEquals(View.INVISIBLE, view(R.id.farui_tv_recTime).getVisibility());
    }

    /** Opens the fence dialog; it shows the fence the telemetry reports. */
    private EditText fenceDialog(String shown) throws Exception {
        click(R.id.farui_btn_set);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText altitude = (EditText) d.findViewById(R.id.et_fence_altitude);
        assertEquals(shown, altitude.getText().toString());
        return altitude;
    }

    private void enter(EditText altitude, String value) {
        altitude.setText(value);
        // The done action submits the value as the keyboard would.
        altitude.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void closeDialog() {
        // Closing the dialog is what brings up the confirmation.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog confirmation() {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(activity.getString(R.string.dialog_parm_set3_msg), shadowOf(confirm).getMessage().toString());
        return confirm;
    }

    private void openControl2WithItsFence() throws Exception {
        open(MainActivity_Control2.class, R.id.btn_next_control2, R.id.btn_enter_control2);
        waitFor("the telemetry", () -> text(R.id.tv_height).equals("10m"));
    }

    @Test
    public void control2AltitudeFenceIsConfirmedSentAndReadBackOrTurnedOff() throws Exception {
        openControl2WithItsFence();
        enter(fenceDialog("120"), "15");
        closeDialog();
        confirmation().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button stays disabled until the drone answers.
        assertFalse(view(R.id.farui_btn_set).isEnabled());
        waitFor("the fence set", () -> drone.uav.fenceAltitude == 15);
        fenceDialog("15");
        // The max button turns the fence off. The drone stores 2000 and the dialog shows N/A.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_max_alt).performClick();
        closeDialog();
        confirmation().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the fence off", () -> drone.uav.fenceAltitude == 2000);
        fenceDialog("N/A");
    }

    @Test
    public void control2FenceOutside15To150IsRefusedAndAnUnchangedFenceAsksNothing() throws Exception {
        openControl2WithItsFence();
        EditText altitude = fenceDialog("120");
        // These values lie just outside the 15 to 150 range, one at each end.
        for (String wrong : new String[]{"14", "151"}) {
            ShadowToast.reset();
            enter(altitude, wrong);
            assertEquals(activity.getString(R.string.input_number_err), ShadowToast.getTextOfLatestToast());
        }
        enter(altitude, "150");
        // 150 is accepted, then 120 returns to the reported fence. Closing therefore asks nothing
        // and sends nothing.
        enter(altitude, "120");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        closeDialog();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(120, drone.uav.fenceAltitude);
    }

    @Test
    public void control2FenceTimesOutWhenTheDroneIsSilent() throws Exception {
        openControl2WithItsFence();
        enter(fenceDialog("120"), "100");
        closeDialog();
        AlertDialog confirm = confirmation();
        // The drone is stopped before confirming, so the setting gets no answer and times out.
        drone.stop();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast(activity.getString(R.string.set_timeout));
    }
}
