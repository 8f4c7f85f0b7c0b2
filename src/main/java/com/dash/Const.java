/*
 * Holds process-wide static settings: the device address and port, a customer ID, and local
 * storage paths built from the external storage root. The static block fills the paths when the
 * class loads, and setFileFolder can recompute them all later. sonix_ip and rvs_ip copy ip only at
 * class initialisation, so assigning ip alone leaves them unchanged.
 */
package com.dash;

import android.os.Environment;

import java.io.File;

public class Const {
    public static final String SHART_NAME = "rt_ufo_together";

    public static String ip = "192.168.234.1";
    public static String sonix_ip = ip;
    public static String rvs_ip = ip;
    public static int rvs_port = 8080;

    public static String customerID = "";

    public static String FILE_FOLDER;
    public static String PHONE_SNAPSHOT_PATH;
    public static String PHONE_RECORD_PATH;
    public static String PHONE_PIC_THUMBNAIL_PATH;
    public static String PHONE_RECORD_THUMBNAIL_PATH;
    public static String file_list_path;
    public static String pic_file_index_path;

    static {
        setFileFolder("Ophelia GPS", "Ophelia GPS_video", "Ophelia GPS_image");
    }

    /**
     * Video and image folders sit beside root under the storage root, while thumbnails and the two
     * index files go inside root. With root "A" and videoDir "B" the results are base/A, base/B
     * and base/A/video_thumbnail. Nothing here creates the directories.
     */
    public static void setFileFolder(String root, String videoDir, String imageDir) {
        String base = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        FILE_FOLDER = base + root;
        PHONE_RECORD_PATH = base + videoDir;
        PHONE_SNAPSHOT_PATH = base + imageDir;
        PHONE_RECORD_THUMBNAIL_PATH = FILE_FOLDER + File.separator + "video_thumbnail";
        PHONE_PIC_THUMBNAIL_PATH = FILE_FOLDER + File.separator + "image_thumbnail";
        file_list_path = FILE_FOLDER + File.separator + "file_list.txt";
        pic_file_index_path = FILE_FOLDER + File.separator + "pic_file_index.txt";
    }

    public static String getFileFolder() {
        return FILE_FOLDER;
    }

    public static void setCustomerID(String id) {
        customerID = id;
    }
}
