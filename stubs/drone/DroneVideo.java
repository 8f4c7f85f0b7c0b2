/*
 * Part of the drone stand-in: the camera's video status (resolution, fps, mirror, flip, width, height),
 * read by getvideostatus_res and changed by the mirror and flip commands.
 */
package drone;

public class DroneVideo {
    public volatile int resolution = 720;
    public volatile int fps = 25;
    public volatile int mirror = 0;
    public volatile int flip = 0;
    public volatile int width = 1280;
    public volatile int height = 720;

    DroneVideo(DroneServer drone) {
        drone.commands.put("GetVideoStatus", (c, a) -> c.reply("getvideostatus_res", 0x0A, 0,
                "resolution", resolution, "mirror", mirror, "flip", flip, "fps", fps, "width", width, "height", height));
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
