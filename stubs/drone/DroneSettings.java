/*
 * Part of the drone stand-in: the camera board's device settings (Wi-Fi, power frequency, versions, OSD,
 * WDR, time), record settings and capability, the SD card's space and format, and the firmware upgrade,
 * kept in fields that the commands change and the answers read. NvramResetToDefault puts the defaults back.
 */
package drone;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DroneSettings {
    public volatile String ssid, pwd, osdtext, time = "";
    public volatile int wifichannel, powerfrequency, osd, wdr, loop, length, resolution, fps, bitrate;
    public volatile String iqversion = "IQ-1.2", fwversion = "FW-2.0.1";
    // record modes offered, one bit a mode of PreviewModeParseUtils; the app shows the recording's bitrate doubled
    public volatile int capability = 0x1F;
    public volatile double totalGB = 32;
    public volatile boolean cardTypeOk = true;
    public volatile File firmware;
    private volatile CountDownLatch fwDone;
    private volatile int fwSize;

    void defaults() {
        ssid = "X-DRONE-5G";
        pwd = "12345678";
        wifichannel = 36;
        powerfrequency = 50;
        osd = 1;
        osdtext = "X-DRONE";
        wdr = 0;
        loop = 1;
        length = 3;
        resolution = 2;
        fps = 30;
        bitrate = 8000;
    }

    DroneSettings(DroneServer drone) {
        defaults();
        drone.commands.put("GetDeviceParameter", (c, a) -> c.reply("getdeviceparameter_res", 0x27, 0,
                "wifichannel", wifichannel, "ssid", ssid, "pwd", pwd, "powerfrequency", powerfrequency,
                "iqversion", iqversion, "fwversion", fwversion));
        drone.commands.put("SetWiFiParameters", (c, a) -> {
            wifichannel = a.getInt(0);
            ssid = a.getString(1);
            pwd = a.getString(2);
            c.reply("setwifiparameters_res", 0x28, 0);
        });
        drone.commands.put("SetPowerFrequency", (c, a) -> {
            boolean ok = a.getInt(0) == 50 || a.getInt(0) == 60;
            if (ok) powerfrequency = a.getInt(0);
            c.reply("setpowerfrequency_res", 0x24, ok ? 0 : 1);
        });
        drone.commands.put("NvramResetToDefault", (c, a) -> {
            defaults();
            c.reply("nvramresettodefault_res", 0x25, 0);
        });
        drone.commands.put("GetOSDStatus", (c, a) -> c.reply("getosdstatus_res", 0x2B, 0, "osd", osd, "osdtext", osdtext));
        drone.commands.put("SetOSDOnOff", (c, a) -> {
            osd = a.getInt(0);
            c.reply("setosdonoff_res", 0x2A, 0, "osd", osd);
        });
        drone.commands.put("SetFontString", (c, a) -> {
            osdtext = a.getString(0);
            c.reply("setfontstring_res", 0x2C, 0);
        });
        drone.commands.put("SetWDR", (c, a) -> {
            wdr = a.getInt(0);
            c.reply("setwdr_res", 0x2D, 0);
        });
        drone.commands.put("SyncTime", (c, a) -> {
            time = String.format("%04d-%02d-%02d %02d:%02d:%02d %s", a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3), a.getInt(4), a.getInt(5), a.getString(6));
            c.reply("synctime_res", 0x02, 0);
        });
        drone.commands.put("GetRecordStatus", (c, a) -> c.reply("getrecordstatus_res", 0x1C, 0, "capability", capability,
                "length", length, "recstatus", drone.recording ? 1 : 0, "loop", loop, "resolution", resolution, "fps", fps, "bitrate", bitrate));
        drone.commands.put("SetLoopRecordStatus", (c, a) -> {
            loop = a.getInt(0);
            c.reply("setlooprecordstatus_res", 0x22, 0);
        });
        drone.commands.put("SetRecordLength", (c, a) -> {
            length = a.getInt(0);
            c.reply("setrecordlength_res", 0x1D, 0);
        });
        // the record mode cannot change while recording
        drone.commands.put("SetRecordParameters", (c, a) -> {
            boolean ok = !drone.recording;
            if (ok) {
                bitrate = a.getInt(0);
                fps = a.getInt(1);
                resolution = a.getInt(2);
            }
            c.reply("setrecordparameters_res", 0x1E, ok ? 0 : 1);
        });
        // error 3: no SD card, 16: wrong card type; availablespace is the free share in percent
        drone.commands.put("GetSDSpace", (c, a) -> {
            long used = 0;
            File[] files = drone.sdDir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) used += files[i].length();
            c.reply("getsdspace_res", 0x16, !drone.sdCard ? 3 : cardTypeOk ? 0 : 16,
                    "totalspace", totalGB, "availablespace", 100 - used * 100 / (totalGB * (1 << 30)));
        });
        drone.commands.put("SetSDFormat", (c, a) -> {
            boolean ok = drone.sdCard && !drone.recording;
            File[] files = drone.sdDir.listFiles();
            for (int i = 0; ok && files != null && i < files.length; i++) files[i].delete();
            c.reply("setsdformat_res", 0x17, !drone.sdCard ? 3 : ok ? 0 : 1);
        });
        drone.commands.put("SendFWBin", (c, a) -> {
            fwSize = a.getInt(0);
            fwDone = new CountDownLatch(1);
            firmware = new File(drone.sdDir.getParentFile(), "received-firmware.bin");
            c.reply("sendfwbin_res", 0x30, 0, "port", drone.receiveFile(firmware, fwDone::countDown));
        });
        // upgrades when the whole announced firmware has come
        drone.commands.put("upgradeFW", (c, a) -> {
            boolean ok = fwDone != null && fwDone.await(10, TimeUnit.SECONDS) && firmware.length() == fwSize;
            c.reply("upgradefw_res", 0x31, ok ? 0 : 1);
        });
    }
}
