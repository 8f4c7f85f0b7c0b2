package com.dormenix.ui.fileui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.TextView;

import com.dash.Const;
import com.rt_ufo_together.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The phone's photos and videos: the lists, the photo viewer and what a tap or a long press offers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMediaTest extends MediaTestBase {

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the storage root it first saw, and each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it has to be made accessible before it can be read
        // with a null receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Shares the item from its long-press menu: the file leaves the app through the FileProvider. */
    private static void share(Activity list, GridView grid, int position, File file) {
        // A long press opens the item's menu, and its positive button is Share.
        longPress(grid, position);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The list starts a chooser, and the ACTION_SEND intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority has to match the one the FileProvider is declared with, or the Uri cannot
        // be built.
        assertEquals("com.jalnotor.app.android7.fileprovider", shared.getAuthority());
        assertEquals(file.getName(), shared.getLastPathSegment());
    }

    @Test
    public void theChooserOpensTheFourLists() {
        RtFileTypeActivity chooser = start(RtFileTypeActivity.class, null);
        int[] buttons = {R.id.rt_btn_remoteVideo, R.id.rt_btn_remotePic, R.id.rt_btn_photoVideo, R.id.rt_btn_photoPic};
        Class<?>[] lists = {RtFileSDVideoActivity.class, RtFileSDImageActivity.class, RtFilePhoneVideoActivity.class, RtFilePhoneImageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            chooser.findViewById(buttons[i]).performClick();
            // The buttons and lists pair up by index. Each click consumes exactly one started
            // intent.
            assertEquals(lists[i].getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void photosListNewestFirstOpenInTheViewerAndDelete() throws Exception {
        String dir = Const.PHONE_SNAPSHOT_PATH + "/";
        // The list holds only .jpg and .png, with the larger third argument first: new.png
        // (3000000) before old.jpg (1000000). The .jpeg and .mp4 files are left out.
        File old = write(dir + "old.jpg", 10, 1000000);
        File fresh = write(dir + "new.png", 10, 3000000);
        write(dir + "mid.jpeg", 10, 2000000);
        write(dir + "clip.mp4", 10, 4000000);
        RtFilePhoneImageActivity list = start(RtFilePhoneImageActivity.class, null);
        // The folder is read off the main thread, so the test waits for the adapter to fill.
        waitFor("photos", () -> list.rtMyAdapter.getCount() > 0);
        assertEquals(Arrays.asList(fresh, old), list.rtMyAdapter.getList());
        assertEquals(Const.PHONE_SNAPSHOT_PATH, list.rtTvFolder.getText().toString());

        tap(list.rtGridView, 1);
        Intent show = shadowOf(list).getNextStartedActivity();
        assertEquals(RtFilePhoneImageShowAcitivty.class.getName(), show.getComponent().getClassName());
        // Robolectric records the intent but does not launch it, so the viewer is started by hand
        // with that intent.
        RtFilePhoneImageShowAcitivty viewer = start(RtFilePhoneImageShowAcitivty.class, show);
        // The page counter is 1-based: position 1 of two items shows "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.local_numPage_tv)).getText().toString());
        assertEquals("old.jpg", ((TextView) viewer.findViewById(R.id.local_filename_tv)).getText().toString());
        viewer.localViewPager.setCurrentItem(0);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.local_numPage_tv)).getText().toString());
        assertEquals("new.png", ((TextView) viewer.findViewById(R.id.local_filename_tv)).getText().toString());

        share(list, list.rtGridView, 0, fresh);

        longPress(list.rtGridView, 0);
        // In the long-press menu the neutral button deletes. The file goes from disk and from the
        // adapter.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(fresh.exists());
        assertEquals(Arrays.asList(old), list.rtMyAdapter.getList());
    }

    @Test
    public void videosListOnlyMp4AndAviAndOfferLocalAndSystemPlay() throws Exception {
        String dir = Const.PHONE_RECORD_PATH + "/";
        File avi = write(dir + "a.avi", 10, 1000000);
        File mp4 = write(dir + "b.mp4", 10, 2000000);
        write(dir + "c.jpg", 10, 3000000);
        write(dir + "d.mov", 10, 3000000);
        RtFilePhoneVideoActivity list = start(RtFilePhoneVideoActivity.class, null);
        waitFor("videos", () -> list.rtMyAdapter.getCount() > 0);
        // Only .mp4 and .avi are listed, the larger third argument first. The .jpg and .mov files
        // are dropped.
        assertEquals(Arrays.asList(mp4, avi), list.rtMyAdapter.getList());

        tap(list.rtGridView, 0);
        // Tapping a video asks how to play it. The positive button uses the app's own player and
        // passes the absolute path as "filename".
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(RtFilePhoneVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(mp4.getAbsolutePath(), play.getStringExtra("filename"));

        tap(list.rtGridView, 1);
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.jalnotor.app.android7.fileprovider", view.getData().getAuthority());
        assertEquals("video/*", view.getType());

        // The taps above leave the list unchanged, so position 1 is still a.avi.
        share(list, list.rtGridView, 1, avi);

        longPress(list.rtGridView, 1);
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(avi.exists());
        assertEquals(new ArrayList<>(Arrays.asList(mp4)), list.rtMyAdapter.getList());
    }
}
