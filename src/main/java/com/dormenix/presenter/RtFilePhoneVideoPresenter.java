/*
 * Lists recorded videos for the view. The constructor first reports the record folder path and
 * then asks the media scanner to scan it. loadVideos(path) scans any folder on a new thread, keeps
 * avi and mp4 files, sorts them newest first and calls the view from that worker thread, so UI
 * work must be posted by the view. The no-argument form uses the record folder, and dettach
 * interrupts the latest worker so that a late result is dropped.
 */
package com.dormenix.presenter;

import android.content.Intent;
import android.net.Uri;

import com.dash.Const;
import com.dormenix.presenter.inter.RtFilePhoneVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RtFilePhoneVideoPresenter  extends RtBasePresenter<RtFilePhoneVideoView> {
    RtFilePhoneVideoView filePhoneVideoView;
    public RtFilePhoneVideoPresenter(RtFilePhoneVideoView mView) {
        super(mView);
        filePhoneVideoView = mView;
        String folderPath = Const.PHONE_RECORD_PATH;
        filePhoneVideoView.callBack_videoFolder(folderPath);
        filePhoneVideoView.getMyContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.parse("file://" + folderPath)));
    }

    public void onTimeOut() {}

    Thread loadDataThread;
    /**
     * Each call replaces loadDataThread; a path that is not a readable directory yields no
     * callback.
     */
    public void loadVideos(final String filePath) {
        loadDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<File> fileList = new ArrayList<>();
                final File file = new File(filePath);
                File[] imageFiles = file.listFiles();
                if (imageFiles != null) {
                    for (int i = 0; i < imageFiles.length; i++) {
                        File f = imageFiles[i];
                        String name = f.getName();
                        // Case-sensitive suffix test with no dot: "clip.MP4" is skipped, while a
                        // file named "xavi" passes.
                        if (f.isFile() && (name.endsWith("avi")
                                || name.endsWith("mp4"))) {
                            fileList.add(f);
                        }
                    }

                    // newest first
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // Descending by modification time: times 100 and 300 come out as 300,
                            // 100.
                            return Long.compare(o2.lastModified(), o1.lastModified());
                        }
                    });

                    // Checked only after the scan and sort finish, so an interrupt drops the
                    // result but does not shorten the work.
                    if (Thread.currentThread().isInterrupted()) return;// the screen is gone
                    filePhoneVideoView.callBack_loadVideos(fileList);
                }
            }
        });
        loadDataThread.start();
    }

    public void loadVideos() {
        loadVideos(Const.PHONE_RECORD_PATH);
    }

    @Override
    public void dettach() {
        super.dettach();
        if (loadDataThread != null) {
            loadDataThread.interrupt();
        }
    }

}
