package com.dormenix.ui.setui;

import android.os.Looper;
import android.widget.TextView;

import com.rt_ufo_together.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RtSettingMemoryActivityTest extends DroneScreenTest {

    @Test
    public void showsTheSpaceAndFormatEmptiesTheCard() throws Exception {
        File clip = new File(drone.sdDir, "clip.mp4");
        // A 16 MiB clip on a 0.0625 GB card leaves about 0.047 GB free, shown to two places as
        // 0.05. The total shows as 0.06.
        Files.write(clip.toPath(), new byte[1 << 24]);
        drone.settings.totalGB = 0.0625;
        RtSettingMemoryActivity screen = open(RtSettingMemoryActivity.class, () -> drone.received.contains("GetSDSpace"));
        TextView total = view(screen, R.id.tv_space), free = view(screen, R.id.tv_shengyu);
        waitFor(() -> "0.05 GB".equals(free.getText().toString()));
        assertEquals("0.06 GB", total.getText().toString());

        screen.findViewById(R.id.btn_format).performClick();
        // After formatting, the free space equals the total again.
        waitFor(() -> "0.06 GB".equals(free.getText().toString()));
        assertFalse(clip.exists());
    }

    @Test
    public void noCardOrWrongCardIsReported() throws Exception {
        drone.settings.cardTypeOk = false;
        open(RtSettingMemoryActivity.class, () -> drone.received.contains("GetSDSpace"));
        waitToast(R.string.sd_card_type_error);
        drone.sdCard = false;
        // The first screen already sent one GetSDSpace, so the second screen counts as open once
        // two requests have arrived.
        RtSettingMemoryActivity screen = open(RtSettingMemoryActivity.class, () -> drone.received.size() == 2);
        waitToast(R.string.please_input_sdcard);
        screen.findViewById(R.id.btn_format).performClick();
        waitToast(R.string.rt_setting_command_fail);
        // Without a card the space label stays blank.
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_space)).getText().toString());
    }

    @Test
    public void aDroneThatDoesNotAnswerTimesOut() throws Exception {
        drone.commands.remove("GetSDSpace");
        open(RtSettingMemoryActivity.class, () -> drone.received.contains("GetSDSpace"));
        // Advances the main looper's clock past the screen's timeout without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rt_overtime), ShadowToast.getTextOfLatestToast());
    }
}
