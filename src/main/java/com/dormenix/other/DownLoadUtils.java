/*
 * Downloads a URL into a file on a background thread and reports progress and outcome as Bundles
 * posted on the default EventBus, each carrying a socket_msg_type key. startDownLoad starts the
 * thread that runs downLoadFromUrl. That method opens the connection, refuses bodies over 500 MB,
 * and streams the body to savePath/fileName in 1 KB reads, posting a percent event after each
 * read. A success event follows the last read. Failures post the failure type with isLarge set to
 * 1 for the size limit and 0 otherwise.
 */
package com.dormenix.other;

import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;

public class DownLoadUtils {
    /**
     * Returns at once; all events are posted from the worker thread.
     */
    public  static void startDownLoad(final String urlStr, final String fileName, final String savePath){

        new Thread(new Runnable() {
            @Override
            public void run() {
                downLoadFromUrl(urlStr, fileName, savePath);
            }
        }).start();

    }
    /**
     * Rounds received/total*100 to a whole number, e.g. 512 of 2048 bytes gives 25. Rounding can
     * reach 100 early: 99.6% formats as 100, so 100 is returned only once every byte has arrived,
     * and 99 before that.
     */
    private static int percent(int received, int total) {
        if (total <= 0) {
            return 0;// the server gave no length
        }
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 不保留小数
        numberFormat.setMaximumFractionDigits(0);
        String tmpResult =  numberFormat.format((float)received / (float) total * 100);
        int result = Integer.valueOf(tmpResult);
        if (result >= 100) {
            if (received >= total) {
                result = 100;
            } else {
                result = 99;
            }
        }
        return result;
    }
    /**
     * Errors before streaming post the failure event with isLarge 0 and return. These include a
     * malformed URL, whose exception is a subclass of IOException, and a failed openConnection.
     */
    private static void downLoadFromUrl(String urlStr, String fileName, String savePath)  {
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            //设置请求参数    GET POST
            conn.setRequestMethod("POST");
            // A chunk length of 0 selects the default chunk size; no request body is written here.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

        } catch (IOException e) {
            Bundle data = new Bundle();
            data.putString("socket_msg_type","socket_download_file_faile");
            data.putInt("isLarge",0);
            EventBus.getDefault().post(data);
            e.printStackTrace();
            return;
        }




        FileOutputStream fos = null;
        try {
            // getContentLength sends the request and returns -1 when the length is unknown. -1
            // passes the size check, and percent then reports 0 for every read.
            int fileSize = conn.getContentLength();
            LogUtils.getInstance().printD(" download file length = "+fileSize/1024/1024+" m");
            // Integer division gives whole MiB. 524,288,000 bytes is exactly 500 and allowed,
            // while 501 MiB or more is refused with isLarge 1.
            if(fileSize/1024/1024>500){
                Bundle data = new Bundle();
                data.putString("socket_msg_type","socket_download_file_faile");
                data.putInt("isLarge",1);
                EventBus.getDefault().post(data);
                LogUtils.getInstance().printE(" 文件过大 m");
                return;
            }
            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());

            File saveDir = new File(savePath);
            // mkdir creates only the last folder, so savePath's parent must already exist. An
            // existing file with the same name is truncated by the FileOutputStream.
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }
            File file = new File(saveDir + File.separator + fileName);

            fos = new FileOutputStream(file);

            int len;
            byte[] buffer = new byte[1024];
            int    recv_size = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                recv_size += len;

                // One event is posted per read, even when the percent value has not changed since
                // the last one.
                int nowPercent = percent(recv_size,fileSize);

                Bundle data = new Bundle();
                data.putString("socket_msg_type","socket_download_file_percent");
                data.putInt("percent",nowPercent);
                EventBus.getDefault().post(data);
            }

            // Both streams are closed before the success event is posted, so the file is complete
            // when subscribers hear of it.
            if (fos != null) {
                fos.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            Bundle data = new Bundle();
            data.putString("socket_msg_type","socket_download_file_success");
            EventBus.getDefault().post(data);
        } catch (IOException e) {
            e.printStackTrace();

            // Any later read, write or connect error ends here with isLarge 0, including a connect
            // timeout after 3000 ms. Bytes already written stay in the file.
            Bundle data = new Bundle();
            data.putString("socket_msg_type","socket_download_file_faile");
            data.putInt("isLarge",0);
            EventBus.getDefault().post(data);
        } finally {
            // Runs on every path after the connection was opened, including the size refusal.
            conn.disconnect();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 从输入流中获取字节数组
     */
    private static byte[] readInputStream(InputStream inputStream,int fileSize) throws IOException {
        // Uses the same 1 KB reads and per-read percent events as the download loop, but gathers
        // the bytes in memory and returns them.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int    recv_size = 0;
        while((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
            recv_size += len;

            int nowPercent = percent(recv_size,fileSize);

            Bundle data = new Bundle();
            data.putString("socket_msg_type","socket_download_file_percent");
            data.putInt("percent",nowPercent);
            EventBus.getDefault().post(data);
        }
        bos.close();
        return bos.toByteArray();
    }

}
