/*
 * Part of the drone stand-in: the camera's video status (resolution, fps, mirror, flip, width, height),
 * read by getvideostatus_res with the WDR setting and the video modes offered (capability, one bit a mode of
 * PreviewModeParseUtils), and changed by the mirror, flip and video parameter commands.
 */
package drone;

public class DroneVideo {
    public volatile int resolution = 1;
    public volatile int fps = 25;
    public volatile int mirror = 0;
    public volatile int flip = 0;
    public volatile int width = 1280;
    public volatile int height = 720;
    public volatile int bitrate = 2000;
    public volatile int capability = 0x1F;

    DroneVideo(DroneServer drone) {
        drone.commands.put("GetVideoStatus", (c, a) -> c.reply("getvideostatus_res", 0x0A, 0,
                "resolution", resolution, "mirror", mirror, "flip", flip, "fps", fps, "width", width, "height", height,
                "bitrate", bitrate, "capability", capability, "wdr", drone.settings.wdr));
        // bitrate, fps, resolution (0: 640 x 360, 1: 1280 x 720, 2: 1920 x 1080); refused while recording
        drone.commands.put("SetVideoParameters", (c, a) -> {
            boolean ok = !drone.recording;
            if (ok && a.length() == 3) {
                bitrate = a.getInt(0);
                fps = a.getInt(1);
                resolution = a.getInt(2);
                width = new int[]{640, 1280, 1920}[resolution];
                height = new int[]{360, 720, 1080}[resolution];
            }
            c.reply("setvideoparameters_res", 0x09, ok ? 0 : 1);
        });
        drone.commands.put("SetMIRROR", (c, a) -> {
            mirror = a.getInt(0);
            c.reply("setmirror_res", 0x0B, 0);
        });
        drone.commands.put("SetFLIP", (c, a) -> {
            flip = a.getInt(0);
            c.reply("setflip_res", 0x0C, 0);
        });
        // one switch turns the picture over: mirror and flip together
        drone.commands.put("setMirrorAndFlip", (c, a) -> {
            mirror = flip = a.getInt(0);
            c.reply("setmirrorandflip_res", 0x0D, 0);
        });
    }
}
