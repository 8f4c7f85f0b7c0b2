/*
 * Part of the drone stand-in: the SD card's media. Videos (.avi, .mp4) and photos (.jpg) lie in drone.sdDir,
 * a video's thumbnail in sdDir/thumb/<name>.jpg (a photo is its own thumbnail). It answers the video list
 * (JSON pages), the photo index (a list file on a one-shot port), download, delete, and the SD player's
 * stream: the streamed file goes to the player (stubs/shadows/ShadowRTVideoSD) on STREAM_PORT.
 */
package drone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DroneFiles {
    public static final int STREAM_PORT = Integer.getInteger("drone.streamPort", 17010);
    static final int PAGE = 50;
    private final DroneServer drone;
    private int next;
    private ServerSocket stream;

    DroneFiles(DroneServer drone) {
        this.drone = drone;
        drone.commands.put("GetVideoList", (c, a) -> {
            if (!drone.sdCard) {
                // the card's answer as a list file (4-byte size, then the text), here one error line
                String error = "error_sd_not_exist";
                c.send("\0\0\0" + (char) error.length() + error);
                return;
            }
            next = 0;
            c.reply("getvideolist_res", 0x14, 0, "items", page());
        });
        drone.commands.put("LoadMoreVideoList", (c, a) -> {
            JSONArray items = page();
            c.send(new JSONObject().put("type", "loadmorevideolist_res").put("status", items.length() > 0 ? 1 : 0)
                    .put("items", items).toString());
        });
        drone.commands.put("GetIndexFile", (c, a) -> {
            if (!drone.sdCard) {
                c.reply("getindexfile_res", 0x0E, 2, "sdisfull", 0);
                return;
            }
            StringBuilder list = new StringBuilder();
            for (String name : names(".jpg")) {
                list.append(name).append(',').append(new File(drone.sdDir, name).length()).append('\n');
            }
            File file = File.createTempFile("filelist", ".txt");
            file.deleteOnExit();
            Files.write(file.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
            c.reply("getindexfile_res", 0x0E, 0, "sdisfull", 0, "port", drone.serveFile(file), "seed", 0);
        });
        drone.commands.put("DeleteFile", (c, a) -> {
            String name = a.getString(0);
            new File(thumbDir(), thumbName(name)).delete();
            c.reply("deletefile_res", 0x11, drone.sdCard && new File(drone.sdDir, name).delete() ? 0 : 1);
        });
        // args: name, position, file type (0 video, 2 photo, 4 video thumbnail), tag (handed back)
        drone.commands.put("DownloadFile", (c, a) -> {
            String name = a.getString(0);
            File file = a.getInt(2) == 4 ? new File(thumbDir(), thumbName(name)) : new File(drone.sdDir, name);
            if (drone.sdCard && file.isFile()) {
                c.reply("downloadfile_res", 0x0F, 0, "tag", a.getInt(3), "port", drone.serveFile(file));
            } else {
                c.reply("downloadfile_res", 0x0F, 1, "tag", a.getInt(3));
            }
        });
        drone.commands.put("DownloadFileFinish", (c, a) -> c.reply("downloadfilefinish_res", 0x10, 0, "tag", a.getInt(2)));
    }

    /** The SD player's stream request (StreamVideoWithMaks with a file's name; DroneLive takes the live one). */
    void streamFile(DroneServer.Client c, JSONArray a) throws Exception {
        File file = new File(drone.sdDir, a.getString(0));
        closeStream();
        if (!drone.sdCard || !file.isFile()) {
            c.reply("streamvideo_res", 0x12, 1);
            return;
        }
        stream(Files.readAllBytes(file.toPath()));
        c.reply("streamvideo_res", 0x12, 0);
    }

    void finishFile(DroneServer.Client c) {
        closeStream();
        c.reply("streamvideofinish_res", 0x13, 0);
    }

    private File thumbDir() {
        return new File(drone.sdDir, "thumb");
    }

    private static String thumbName(String name) {
        return name.replaceAll("\\.[^.]*$", ".jpg");
    }

    private List<String> names(String... extensions) {
        List<String> names = new ArrayList<>();
        String[] all = drone.sdDir.list();
        if (all != null) {
            Arrays.sort(all);
            for (String name : all) {
                for (String ext : extensions) {
                    if (name.endsWith(ext)) names.add(name);
                }
            }
        }
        return names;
    }

    private JSONArray page() throws Exception {
        List<String> videos = names(".avi", ".mp4");
        JSONArray items = new JSONArray();
        for (; next < videos.size() && items.length() < PAGE; next++) {
            items.put(new JSONObject().put("recpath", videos.get(next)));
        }
        return items;
    }

    /** Streams the file once to the player that connects to STREAM_PORT: 4-byte size, then the bytes. */
    private synchronized void stream(byte[] data) throws Exception {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(STREAM_PORT));
        s.setSoTimeout(15000);
        stream = s;
        new Thread(() -> {
            try (ServerSocket server = s; Socket player = server.accept()) {
                DataOutputStream out = new DataOutputStream(player.getOutputStream());
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (Exception ignored) {
            }
        }, "drone-stream").start();
    }

    synchronized void closeStream() {
        try {
            if (stream != null) stream.close();
        } catch (Exception ignored) {
        }
        stream = null;
    }
}
