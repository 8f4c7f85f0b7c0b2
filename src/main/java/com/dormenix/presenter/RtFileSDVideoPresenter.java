/*
 * Drives a screen that lists, downloads and deletes video files stored on a connected device's
 * card, sending commands through rtDeviceCmdUtils and reacting to socket results delivered as
 * EventBus Bundles on the main thread. getSDVideoList asks for the list, and the reply arrives
 * either as JSON or, when it fails to parse as JSON, as raw byte chunks with a 4-byte length
 * header. Those chunks are written to Const.file_list_path and then parsed into `list`. Thumbnails
 * are fetched one at a time: `stack` holds indices into `list`, and isDownVideoThumbnail marks a
 * request in flight. Each downloadfilefinish_res schedules the next thumbnail, while
 * isGetVideoThumbnail pauses thumbnail fetching during a video download. downLoadFileName is
 * shared by video and thumbnail transfers, and its extension decides which branch handles a
 * transfer result.
 */
package com.dormenix.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.DownLoadUtils;
import com.dormenix.other.LogUtils;
import com.dormenix.other.SocketUtils;
import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.inter.RtFileSDVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtFileSDVideoPresenter extends RtBasePresenter<RtFileSDVideoView> {
    /**
     * Total length of the raw file list, read from the 4-byte header of the first chunk.
     */
    int fileSize = 0;
    /**
     * Counts raw list chunks received; 0 means the next chunk is the first one and carries the
     * length header.
     */
    int returnVideoListTimes = 0;
    /**
     * Bytes of the raw list written so far, not counting the 4-byte header.
     */
    int recvSize = 0;
    /**
     * Stream to Const.file_list_path that stays open across raw list chunks until recvSize reaches
     * fileSize.
     */
    FileOutputStream output = null;
    /**
     * True while one thumbnail request is outstanding; it blocks the runnable and
     * startToGetVideoThumbnail from starting another.
     */
    boolean isDownVideoThumbnail = false;
    /**
     * Device path of the current transfer, overwritten by the thumbnail runnable with a .jpg path
     * as well as by downLoadVideo.
     */
    String downLoadFileName = "";
    /**
     * Local path of the video being saved, handed to SystemUtils.mediaFrush on success.
     */
    String downLoadFileNamePath = "";
    /**
     * Current video paths ("recpath" or first CSV field); stack entries are indices into this
     * list.
     */
    ArrayList<String> list;

    RtFileSDVideoView fileSDVideoView;
    Handler getVideoThumbnailHandler;
    GetVideoThumbnailRunnable getVideoThumbnailRunnable;
    SocketUtils socketUtils;

    boolean isGetVideoThumbnail = true;//true表示可以获取缩略图，false表示正在下载视频
    /**
     * Indices still waiting for a thumbnail; the top is fetched next.
     */
    Stack<Integer> stack = new Stack<>();
    boolean isDeleteingFile = false;

    /**
     * Tags sent with DownloadFile and echoed back in replies, so replies are routed to video or
     * thumbnail handling.
     */
    static final int VIDEO_TAG = 3;
    static final int VIDEO_THUMBNAIL_TAG = 4;
    boolean isStop = false;

    /**
     * Pushes the visible range from the last index down, so the first visible row ends on top;
     * e.g. first=5, count=3 pushes 7, 6, 5 and 5 is fetched first.
     */
    public void setResetStack(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        synchronized (stack) {
            stack.clear();
            for (int i = firstVisibleItem + visibleItemCount - 1; i >= firstVisibleItem; i--) {
                stack.push(i);
            }
            LogUtils.getInstance().printD("栈中的元素是:" + stack);
            startToGetVideoThumbnail();
        }
    }

    /**
     * Registers with EventBus, which dettach undoes; new Handler() binds to the constructing
     * thread's looper, and getMyContext must return an Activity or the cast throws.
     */
    public RtFileSDVideoPresenter(RtFileSDVideoView mView) {
        super(mView);
        fileSDVideoView = mView;
        EventBus.getDefault().register(this);
        getVideoThumbnailHandler = new Handler();
        getVideoThumbnailRunnable = new GetVideoThumbnailRunnable();
        socketUtils = new SocketUtils();
        isStop = false;
        SystemUtils.verifyStoragePermissions((Activity) fileSDVideoView.getMyContext());
    }

    /**
     * 获取视频列表
     */
    public boolean getSDVideoList() {
        //判断连接状态
        boolean result = false;
        // When not connected nothing is sent and false is returned; otherwise the timeout is armed
        // before sending, and the raw-list counters are reset so a fresh header is expected.
        if (RTDeviceCmd.checkConnectState()) {
            setTimeOut();
            fileSDVideoView.callBack_getVideoListBegin();
            returnVideoListTimes = 0;
            fileSize = 0;
            recvSize = 0;

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added before sending today's date.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            rtDeviceCmdUtils.GetVideoList(year, month, day);
            result = true;
        }
        return result;
    }

    /**
     * 删除文件
     */
    public void deleteFile(String filename) {
        // Only one delete may run; the flag is cleared by deletefile_res or by onTimeOut.
        if (isDeleteingFile) {
            fileSDVideoView.callback_deleteingFile();
        } else {
            openProgressDialog();
            rtDeviceCmdUtils.DeleteFile(filename, 0);
            isDeleteingFile = true;
            setTimeOut();
        }
    }

    /**
     * 下载视频
     */
    public void downLoadVideo(final String filename) {
        // Pausing thumbnails and clearing the stack keeps the runnable from reusing
        // downLoadFileName mid-download; the video result or downloadfilefinish_res sets the flag
        // back to true.
        downLoadFileName = filename;
        isGetVideoThumbnail = false;
        stack.clear();
        // Both view callbacks and the command run on this new thread, not on the main thread.
        new Thread(new Runnable() {//下载文件之前需要告诉硬件端准备传输文件
            @Override
            public void run() {
                fileSDVideoView.callBack_downLoadReadyBegin();
                fileSDVideoView.callBack_downLoadReadyEnd(filename);
                rtDeviceCmdUtils.DownloadFile(filename, 0, 0, VIDEO_TAG);
            }
        }).start();
    }

    /**
     * The "socket_msg_type" string selects the branch; send and connect failures are received but
     * ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType == null) return;
        if (callBackType.equals("socket_send_faile")) {

        } else if (callBackType.equals("socket_connect_faile")) {

        } else if (callBackType.equals("socket_download_file_faile")) {
            // A name without "avi" or "mp4" counts as a thumbnail; in both cases
            // DownloadFileFinish is sent with the matching tag.
            if (downLoadFileName.contains("avi") || downLoadFileName.contains("mp4")) {
                rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 0, VIDEO_TAG);
                fileSDVideoView.callBack_downLoadVideo(false);
                isGetVideoThumbnail = true;
                int isLarge = bundle.getInt("isLarge");
                // isLarge == 1 adds a file-too-large toast to the failure callback.
                if (isLarge == 1) {
                    Toast.makeText(fileSDVideoView.getMyContext(), R.string.file_toLarge, Toast.LENGTH_SHORT).show();
                }
            } else {
                rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 0, VIDEO_THUMBNAIL_TAG);
                fileSDVideoView.callBack_downLoadVideoThumbnail(false);
            }
        } else if (callBackType.equals("socket_download_file_success")) {
            if (downLoadFileName.contains("avi") || downLoadFileName.contains("mp4")) {
                rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 0, VIDEO_TAG);
                fileSDVideoView.callBack_downLoadVideo(true);
                isGetVideoThumbnail = true;
                SystemUtils.mediaFrush(fileSDVideoView.getMyContext(), downLoadFileNamePath);
            } else {
                rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 0, VIDEO_THUMBNAIL_TAG);
                fileSDVideoView.callBack_downLoadVideoThumbnail(true);
            }
        } else if (callBackType.equals("socket_download_file_percent")) {
            int percent = bundle.getInt("percent");
            // Percent is forwarded only for video names; thumbnails report no progress.
            if (downLoadFileName.contains(".avi") || downLoadFileName.contains("mp4")) {
                fileSDVideoView.callBack_downLoadPercent(percent);
            }
        } else if (callBackType.equals("socket_msg_receive")) {
            // The reply text is stored under the key equal to the type, "socket_msg_receive".
            String receInfo = bundle.getString(callBackType);
            try {
                JSONObject json = new JSONObject(receInfo);

                String cmd_type = json.getString("type");
                int status = json.getInt("status");

                // Every parsed reply closes the dialog and cancels the timeout, whatever its type;
                // a reply missing "type" or "status" throws and takes the raw-bytes path below.
                closeProgressDialog();
                cancleTimeout();
                if ("deletefile_res".equals(cmd_type)) {
                    isDeleteingFile = false;
                    // Status 69888 is handled as a successful delete; the list is requested again
                    // after 1000 ms through the base class handler.
                    if (status == 69888) {
                        fileSDVideoView.callback_deleteFileStatus(true);
                        handler.postDelayed(new Runnable() {// the list again after a second, not blocking the screen
                            @Override
                            public void run() {
                                if (mView != null) getSDVideoList();
                            }
                        }, 1000);
                    } else {
                        fileSDVideoView.callback_deleteFileStatus(false);
                    }
                } else if ("downloadfile_res".equals(cmd_type)) {
                    int tag = json.getInt("tag");
                    // Status 69376 comes with a port for a socket transfer; videos get a
                    // non-clashing name, while thumbnails are saved under their device base name.
                    if (status == 69376) {
                        int port = json.getInt("port");
                        if (tag == VIDEO_TAG) {
                            File mFilePath = new File(Const.PHONE_RECORD_PATH);
                            if (!mFilePath.exists())
                                mFilePath.mkdirs();

                            // E.g. "/rec/a.mp4" gives base "a.mp4" and type ".mp4"; if that file
                            // already exists locally, getFileSaveName tries "a(1).mp4" and so on.
                            String filePath = getFileSaveName(Const.PHONE_RECORD_PATH +
                                    "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), downLoadFileName.substring(downLoadFileName.lastIndexOf(".")));
                            // Only the last segment of the chosen path is kept and rejoined to
                            // PHONE_RECORD_PATH.
                            String[] tmpFilePath = filePath.split("/");
                            String fileSaveName = tmpFilePath[tmpFilePath.length - 1];
                            downLoadFileNamePath = Const.PHONE_RECORD_PATH + "/" + fileSaveName;

                            socketUtils.downLoadFile(port, downLoadFileNamePath, VIDEO_TAG);
                        } else if (tag == VIDEO_THUMBNAIL_TAG) {
                            File mFilePath = new File(Const.PHONE_RECORD_THUMBNAIL_PATH);
                            if (!mFilePath.exists())
                                mFilePath.mkdirs();
                            socketUtils.downLoadFile(port, Const.PHONE_RECORD_THUMBNAIL_PATH + "/" +
                                    downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), VIDEO_THUMBNAIL_TAG);
                        }
                    } else if (status == 69377) {
                        //此状态下通过DownLoadUtils下载文件
                        File mFilePath = new File(Const.PHONE_RECORD_PATH);
                        if (!mFilePath.exists())
                            mFilePath.mkdirs();
                        // Status 69377 hands the transfer to DownLoadUtils with the device name,
                        // the chosen save name and the folder.
                        String filePath = getFileSaveName(Const.PHONE_RECORD_PATH +
                                "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), downLoadFileName.substring(downLoadFileName.lastIndexOf(".")));
                        String[] tmpFilePath = filePath.split("/");
                        String fileSaveName = tmpFilePath[tmpFilePath.length - 1];
                        DownLoadUtils.startDownLoad(downLoadFileName, fileSaveName, Const.PHONE_RECORD_PATH + "/");
                    } else {
                        // A failed thumbnail is dropped silently while thumbnails are paused;
                        // otherwise the in-flight flag is cleared and the view is told, but no
                        // next thumbnail is scheduled here.
                        if (tag == VIDEO_THUMBNAIL_TAG) {
                            if (!isGetVideoThumbnail) return;
                            isDownVideoThumbnail = false;
                        }
                        fileSDVideoView.callback_downFileStatus(false);
                    }
                } else if ("downloadfilefinish_res".equals(cmd_type)) {
                    int tag = json.getInt("tag");
                    // A finished thumbnail frees the slot and schedules the next index, unless a
                    // video download has paused thumbnails.
                    if (tag == VIDEO_THUMBNAIL_TAG) {
                        if (isGetVideoThumbnail) {
                            isDownVideoThumbnail = false;
                            startToGetVideoThumbnail();
                        }
                    } else if (tag == VIDEO_TAG) {
                        isGetVideoThumbnail = true;
                        isDownVideoThumbnail = false;
                    }
                } else if ("getvideolist_res".equals(cmd_type)) {
                    // Replaces the field list, so the stack's indices refer to these entries; a
                    // reply without "items" leaves the view untouched.
                    if (json.has("items")) {
                        JSONArray jsonArray = json.getJSONArray("items");
                        list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            list.add(jsonObject.getString("recpath"));
                        }
                        fileSDVideoView.callBack_getVideoList(list);
                    }
                } else if ("loadvideomore_res".equals(cmd_type)) {
                    if (json.has("items")) {
                        JSONArray jsonArray = json.getJSONArray("items");
                        // Uses a local list, so the field list and the thumbnail indices are not
                        // changed by this page.
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            list.add(jsonObject.getString("recpath"));
                        }
                        fileSDVideoView.callBack_loadVideoMore(list);
                    }
                } else if ("loadmorevideolist_res".equals(cmd_type)) {
                    // Entries are delivered only with status 1; any other reply gives the view
                    // null.
                    if (json.has("items") && status == 1) {
                        JSONArray jsonArray = json.getJSONArray("items");
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            list.add(jsonObject.getString("recpath"));
                        }
                        fileSDVideoView.callBack_loadMoreVideoList(list);
                    } else {
                        fileSDVideoView.callBack_loadMoreVideoList(null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not JSON is treated as a chunk of the raw file list, read from
                // "socket_msg_receive_byte".
                startReceiveVideoInfo(bundle.getByteArray("socket_msg_receive_byte"));
            }
        }
    }

    /**
     * Returns name when free; otherwise tries "(1)" through "(4)" before type, and if all four
     * exist it returns the "(4)" name; replace swaps every occurrence of type in the path.
     */
    private String getFileSaveName(String name, String type) {
        String strFileName = name;
        File file = new File(strFileName);
        if (file.exists()) {
            for (int i = 1; i < 5; i++) {
                strFileName = name.replace(type, "(" + i + ")" + type);
                File tmpFile = new File(strFileName);
                if (!tmpFile.exists()) {
                    return strFileName;
                }
            }
        }
        return strFileName;
    }

    private void startReceiveVideoInfo(byte[] resp) {
        try {
            // The first chunk closes any stream left from an earlier list, creates the folder and
            // truncates the list file.
            if (returnVideoListTimes == 0) {
                returnVideoListTimes++;

                if (output != null) {
                    output.close();
                    output = null;
                }
                fileSize = 0;
                recvSize = 0;

                File mFilePath = new File(Const.FILE_FOLDER);
                if (!mFilePath.exists()) {
                    mFilePath.mkdirs();
                }

                output = new FileOutputStream(Const.file_list_path);

                // 前4个字节为大端序的文件长度
                for (int i = 0; i < 4; i++) {
                    // Adding 256 turns a negative signed byte into 0–255; e.g. 00 00 01 2C gives 0
                    // + 0 + 256 + 44 = 300 bytes.
                    int value = resp[i];
                    if (value < 0) value += 256;
                    fileSize = (int) (fileSize + value * Math.pow(256, 3 - i));
                }

                Log.d("test", "fileSize=" + fileSize);
                recvSize += (resp.length - 4);

                byte[] data = new byte[resp.length - 4];
                System.arraycopy(resp, 4, data, 0, resp.length - 4);
                output.write(data);

                // A list that fits in one chunk is finished here; otherwise later chunks are
                // appended until the count matches.
                if (fileSize == recvSize) {
                    output.close();
                    returnVideoListTimes = 0;
                    output = null;
                    readFileGetVideoList();
                }
            } else {
                // Later chunks carry no header and are written whole to the stream opened by the
                // first chunk.
                returnVideoListTimes++;
                recvSize += resp.length;
                output.write(resp);
                if (fileSize == recvSize) {
                    output.close();
                    output = null;
                    returnVideoListTimes = 0;
                    readFileGetVideoList();
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readFileGetVideoList() {
        // Tells the device the list file transfer is done before the local copy is parsed.
        rtDeviceCmdUtils.DownloadFileFinish("filelist.txt", 7, 7);
        File file = new File(Const.file_list_path);
        if (!file.exists()) {
            LogUtils.getInstance().printE("文件列表不存在");
            return;
        } else {
            try {
                FileInputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = "";
                if (list != null) {
                    list.clear();
                    list = null;
                }
                list = new ArrayList<>();
                while (line != null) {
                    try {
                        line = reader.readLine();
                        if (line == null) break;
                        // Only the first comma-separated field is used; "txt" lines are skipped,
                        // and "error" lines with "exist" or "reading" report the card state and
                        // stop parsing.
                        String[] result = line.split(",");
                        if (result[0].contains("txt")) continue;
                        if (result[0].contains("error")) {
                            if (result[0].contains("exist")) {
                                fileSDVideoView.callBack_getVideoListNoSDCard();
                                reader.close();
                                return;
                            } else if (result[0].contains("reading")) {
                                fileSDVideoView.callBack_getVideoListReadSDCard();
                                reader.close();
                                return;
                            } else
                                continue;
                        }
                        // Only .avi and .mp4 paths reach the list; a line that throws is logged
                        // and skipped.
                        if (result[0].contains(".avi") || result[0].contains(".mp4")) {
                            list.add(result[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileSDVideoView.callBack_getVideoList(list);

                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
                // Pushes list.size() down to 0 so index 0 is on top; e.g. three entries push 3, 2,
                // 1, 0.
                if (list.size() > 0) {
                    for (int i = list.size(); i >= 0; i--) {
                        stack.push(i);
                    }
                    startToGetVideoThumbnail();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        // Closes the list stream when parsing leaves it open.
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 异步下载视频缩略图
     */
    private final class GetVideoThumbnailRunnable implements Runnable {
        /**
         * Runs on the handler's looper 500 ms after being posted; a request still in flight makes
         * it return at once.
         */
        @Override
        public void run() {
            if (isDownVideoThumbnail) {
                LogUtils.getInstance().printD("--------isDownVideoThumbnail-----2--");
                return;
            }
            try {
                int size = stack.size();
                // The bound is the stack size taken before popping; the loop stops at an index
                // outside list.
                for (int i = 0; i < size; i++) {
                    if (list == null) break;
                    if (stack.peek() >= list.size()) break;
                    downLoadFileName = list.get(stack.peek());
                    stack.pop();
                    // Every "avi" or "mp4" in the path becomes "jpg"; e.g. "/rec/a.mp4" becomes
                    // "/rec/a.jpg", which is also the name whose result is matched by extension.
                    downLoadFileName = downLoadFileName.replace("avi", "jpg").replace("mp4", "jpg");
                    File file = new File(Const.PHONE_RECORD_THUMBNAIL_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1));
                    // Thumbnails already saved locally are popped and skipped; the first missing
                    // one is requested and ends the loop until its finish reply arrives.
                    if (file != null && file.exists()) {
                        continue;
                    } else {
                        isDownVideoThumbnail = true;
                        rtDeviceCmdUtils.DownloadFile(downLoadFileName, 0, 4, VIDEO_THUMBNAIL_TAG);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception clears the in-flight flag so a later call can start again.
                e.printStackTrace();
                isDownVideoThumbnail = false;
            }
        }
    }

    public synchronized void startToGetVideoThumbnail() {
        // Posts only when thumbnails are not paused, none is in flight and indices remain.
        if (isGetVideoThumbnail) {
            if (isDownVideoThumbnail) {
                LogUtils.getInstance().printD("--------isDownVideoThumbnail-------");
            } else {
                if (stack.size() > 0) {
                    synchronized (getVideoThumbnailHandler) {
                        getVideoThumbnailHandler.postDelayed(getVideoThumbnailRunnable, 500);
                    }
                }
            }
        }
    }

    /**
     * 加载更多视频
     */
    public void loadVideoMore() {
        Log.d("test", "---loadVideoMore----");
        // Sends the request only; the reply's entries reach the view through onSocketEvent.
        rtDeviceCmdUtils.LoadMoreVideoList();
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
        isStop = true;
        isDownVideoThumbnail = false;
        cancleTimeout();
        getVideoThumbnailHandler.removeCallbacks(getVideoThumbnailRunnable);
    }

    @Override
    public void onTimeOut() {
        //超时处理
        isDeleteingFile = false;
        fileSDVideoView.callBack_getDataTimeOut();
    }
}
