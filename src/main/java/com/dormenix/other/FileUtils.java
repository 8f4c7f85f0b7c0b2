/*
 * Two file helpers. fileChannelCopy copies one file to another on a new thread and posts the
 * result on the default EventBus, using the downloader's socket_msg_type values plus the caller's
 * tag. writeTxtFile appends one line of text to a file on the calling thread.
 */
package com.dormenix.other;

import android.os.Bundle;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

import org.greenrobot.eventbus.EventBus;

public class FileUtils {
    /**
     * Returns before the copy finishes. The target is created or truncated, and tag lets
     * subscribers tell several copies apart.
     */
    public static void fileChannelCopy(final File source, final File target, final int tag){

        new Thread(new Runnable() {
            @Override
            public void run() {
                FileInputStream fi = null;
                FileOutputStream fo = null;
                FileChannel in = null;
                FileChannel out = null;
                try {
                    fi = new FileInputStream(source);
                    fo = new FileOutputStream(target);
                    in = fi.getChannel();//得到对应的文件通道
                    out = fo.getChannel();//得到对应的文件通道
                    // transferTo may move fewer bytes than requested, so position advances by each
                    // call's count until it reaches in.size(). An empty source skips the loop and
                    // still reports success.
                    for (long position = 0; position < in.size(); ) {
                        position += in.transferTo(position, in.size() - position, out);//连接两个通道，并且从in通道读取，然后写入out通道
                    }

                    Bundle data = new Bundle();
                    data.putString("socket_msg_type","socket_download_file_success");
                    data.putInt("tag",tag);
                    EventBus.getDefault().post(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    Bundle data = new Bundle();
                    data.putString("socket_msg_type","socket_download_file_faile");
                    data.putInt("tag",tag);
                    EventBus.getDefault().post(data);
                } finally {
                    try {
                        // Closing a stream also closes the channel it returned, so the later
                        // channel close finds it already closed.
                        if (fi != null) {
                            fi.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        if (fo != null) {
                            fo.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * Appends newStr followed by CRLF, e.g. "ok" adds o, k, \r and \n, encoded with the platform
     * default charset. Errors are printed, not thrown.
     */
    public static void writeTxtFile( String filename, String newStr) {

            File file = new File(filename);
            // Creating the file up front is not required: FileOutputStream in append mode also
            // creates a missing file. A failure here is only printed.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            BufferedWriter out = null;
            try {
                // The true flag opens the file in append mode, so earlier lines are kept.
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));


                out.write(newStr + "\r\n");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }
}
