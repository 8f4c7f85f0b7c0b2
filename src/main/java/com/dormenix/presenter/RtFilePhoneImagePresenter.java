/*
 * Lists phone snapshot images for the view. The constructor asks the media scanner to scan the
 * snapshot folder and reports the folder path. loadImages scans that folder on a new thread, keeps
 * jpg and png files, sorts them newest first and calls the view from that worker thread, so the
 * view must switch threads itself before touching UI. dettach interrupts the worker so that a late
 * result is dropped.
 */
package com.dormenix.presenter;

import android.content.Intent;
import android.net.Uri;

import com.dash.Const;
import com.dormenix.presenter.inter.RtFilePhoneImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RtFilePhoneImagePresenter  extends RtBasePresenter<RtFilePhoneImageView> {
    RtFilePhoneImageView filePhoneImageView;
    public RtFilePhoneImagePresenter(RtFilePhoneImageView mView) {
        super(mView);
        filePhoneImageView = mView;
        String folderPath = Const.PHONE_SNAPSHOT_PATH;
        filePhoneImageView.getMyContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.parse("file://" + folderPath)));
        filePhoneImageView.callBack_imageFolder(folderPath);
    }

    public void onTimeOut() {}
    Thread loadDataThread;
    /**
     * Each call replaces loadDataThread, so dettach interrupts only the latest worker.
     */
    public void loadImages() {
        loadDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<File> fileList = new ArrayList<>();
                final File file = new File(Const.PHONE_SNAPSHOT_PATH);
                File[] imageFiles = file.listFiles();
                // listFiles gives null when the path is not a readable directory; then no callback
                // is made at all.
                if (imageFiles != null) {
                    for (int i = 0; i < imageFiles.length; i++) {
                        File f = imageFiles[i];
                        String name = f.getName();
                        // Case-sensitive suffix test with no dot: "a.JPG" is skipped, while a file
                        // named "xjpg" passes.
                        if (f.isFile() && (name.endsWith("jpg")
                                || name.endsWith("png"))) {
                            fileList.add(f);
                        }
                    }

                    // newest first
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // Comparing o2 before o1 sorts descending; modification times 100 and
                            // 200 come out as 200, 100.
                            return Long.compare(o2.lastModified(), o1.lastModified());
                        }
                    });

                    // Checked only once, after listing and sorting, so an interrupt cannot stop
                    // the scan, only the callback.
                    if (Thread.currentThread().isInterrupted()) return;// the screen is gone
                    filePhoneImageView.callBack_loadImages(fileList);
                }
            }
        });
        loadDataThread.start();
    }

    @Override
    public void dettach() {
        super.dettach();
        if (loadDataThread != null) {
            loadDataThread.interrupt();
        }
    }
}
