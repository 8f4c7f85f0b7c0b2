/*
 * Holds static Android helpers: reading the platform API level, formatting a seconds count as
 * hh:mm:ss, asking for external storage permission on API 23 and above, and asking the media
 * scanner to index one file.
 */
package com.dormenix.other;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class SystemUtils {
    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static int getAndroidOSVersion() {
        int osVersion;
        try {
            // Parses the legacy string form of the SDK level; a value that is not numeric yields
            // 0, which also skips the permission request below.
            osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            osVersion = 0;
        }
        return osVersion;
    }

    /**
     * 功     能：根据视频的总秒数转换为 xx:xx:xx
     * 参     数：pts 秒数s
     * 返     回：xx:xx:xx
     */
    public static String getTimerByPts(int pts) {
        String pString;
        StringBuffer sb = new StringBuffer();
        // Splits seconds into hours, minutes and seconds, each zero-padded to two digits. For
        // example 3725 gives 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
        int s = pts / 3600;
        pString = (s < 10) ? ("0" + s + ":") : (s + ":");
        sb.append(pString);
        s = pts % 3600 / 60;
        pString = (s < 10) ? ("0" + s + ":") : (s + ":");
        sb.append(pString);
        s = (pts % 3600) % 60;
        pString = (s < 10) ? ("0" + s) : (s + "");
        sb.append(pString);

        return sb.toString();

    }

    /**
     * 6.0 check permission
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        //For Android API >= 23
        if (SystemUtils.getAndroidOSVersion() >= 23) {
            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Only the write permission is checked, but both read and write are requested with
            // code 1; the user's answer arrives later in the activity's permission result
            // callback.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        }
    }

    public static void mediaFrush(Context ctx, String localFile) {
        Log.d("test", "-------mediaFrush----B------");
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + localFile)));
    }
}
