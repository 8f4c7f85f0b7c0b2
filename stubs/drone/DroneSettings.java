/*
 * Part of the drone stand-in: the camera board's device and Wi-Fi settings, kept in fields that the
 * commands change and the answers read.
 */
package drone;

public class DroneSettings {
    public volatile String ssid = "X-DRONE-5G";
    public volatile String pwd = "12345678";
    public volatile int wifichannel = 36;

    DroneSettings(DroneServer drone) {
        drone.commands.put("GetDeviceParameter", (c, a) -> c.reply("getdeviceparameter_res", 0x27, 0,
                "wifichannel", wifichannel, "ssid", ssid, "pwd", pwd));
        drone.commands.put("SetWiFiParameters", (c, a) -> {
            wifichannel = a.getInt(0);
            ssid = a.getString(1);
            pwd = a.getString(2);
            c.reply("setwifiparameters_res", 0x28, 0);
        });
    }
}
