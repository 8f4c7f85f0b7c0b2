package com.dormenix.presenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dash.Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.FileUtils;
import com.dormenix.other.LogUtils;
import com.dormenix.other.SocketUtils;
import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.inter.RtFileSDImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the images on the device SD card. It loads the index, fetches missing thumbnails
 * one at a time from a stack of list positions, and downloads full images into the snapshot
 * folder.
 */
public class RtFileSDImagePresenter extends RtBasePresenter<RtFileSDImageView> {
    ArrayList<String> list;
    int fileSize = 0;
    int returnImagesListTimes = 0;
    int recvSize = 0;
    String downLoadFileName;
    String waitingFileName;
    String downLoadFilePath;
    FileOutputStream output = null;
    RtFileSDImageView fileSDImageView;
    SocketUtils socketUtils;
    public DisplayImageOptions options; // 配置图片加载及显示选项（还有一些其他配置）
    private final static int IMAGE_TAG = 2;
    private final static int IMAGE_THUMBNAIL_TAG = 3;
    Handler getImageThumbnailHandler;
    GetImageThumbnailRunnable getImageThumbnailRunnable;
    boolean isDownImageThumbnail = false;
    boolean isGetImageThumbnail = true;
    Stack<Integer> stack = new Stack<>();
    boolean isStop = false;
    boolean isDeleteingFile = false;

    public RtFileSDImagePresenter(RtFileSDImageView mView) {
        super(mView);
        fileSDImageView = mView;
        EventBus.getDefault().register(this);
        socketUtils = new SocketUtils();
        getImageThumbnailHandler = new Handler();
        getImageThumbnailRunnable = new GetImageThumbnailRunnable();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ic_launcher) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(false)// 设置下载的图片是否缓存在SD卡中 default:false
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();
    }

    /**
     * Positions are pushed in reverse so the first visible one is popped first. For example,
     * first=5 and count=3 push 7, 6, 5. Clearing first drops positions that have scrolled away.
     */
    public void setResetStack(int firstVisiableItem, int visibleItemCount, int totalItemCount) {
        synchronized (stack) {
            stack.clear();
            for (int i = (firstVisiableItem + visibleItemCount - 1); i >= firstVisiableItem; i--) {
                stack.push(i);
            }
            LogUtils.getInstance().printD("栈中的元素是:" + stack);
            startToGetImageThumbnail();
        }
    }

    /**
     * Returns false only when not connected. Otherwise it requests the index for today's date;
     * Calendar.MONTH is zero-based, hence the +1. The reply arrives later as getindexfile_res.
     */
    public boolean getSDImageList() {
        boolean success = true;
        if (!RTDeviceCmd.checkConnectState()) {
            success = false;
        } else {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            {
                rtDeviceCmdUtils.GetIndexFile(1, year, month, day);
            }
        }
        return success;
    }

    /**
     * Only one delete runs at a time. The flag is cleared by the deletefile_res reply or by
     * onTimeOut.
     */
    public void deleteFile(String filename) {
        if (isDeleteingFile) {
            fileSDImageView.callBack_deleteingFile();
            return;
        }
        openProgressDialog();
        isDeleteingFile = true;
        rtDeviceCmdUtils.DeleteFile(filename, IMAGE_TAG);
    }

    public void downLoadImageFile(String filename) {
        // wait until a running thumbnail download has finished: its finish reply starts this one
        if (isDownImageThumbnail) {
            waitingFileName = filename;
            openProgressDialog();
            return;
        }
        // Cleared so the next thumbnail finish reply does not start this download a second time.
        waitingFileName = null;
        downLoadFileName = filename;
        openProgressDialog();
        // If the thumbnail is already stored under the same base name, it is copied into the
        // snapshot folder and nothing is requested from the device.
        File file = new File(Const.PHONE_PIC_THUMBNAIL_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1));
        if (file != null && file.exists()) {
            downLoadFilePath = Const.PHONE_SNAPSHOT_PATH + "/" + downLoadFileName;
            String[] tmpFilePath = getFileSaveName(Const.PHONE_SNAPSHOT_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), downLoadFileName.substring(downLoadFileName.lastIndexOf("."))).split("/");
            String fileSaveName = tmpFilePath[tmpFilePath.length - 1];
            FileUtils.fileChannelCopy(file, new File(Const.PHONE_SNAPSHOT_PATH + "/" + fileSaveName), IMAGE_TAG);
            return;
        }
        // Pending thumbnail positions are dropped so they do not compete with this download. All
        // positions are pushed back when it succeeds or fails.
        stack.clear();
        rtDeviceCmdUtils.DownloadFile(downLoadFileName, 0, 2, IMAGE_TAG);
    }


    public void onStart() {
        isStop = false;
        isDownImageThumbnail = false;
    }

    /**
     * Setting the flag while stopped makes startToGetImageThumbnail and the thumbnail runnable do
     * nothing. onStart clears it.
     */
    public void onStop() {
        isStop = true;
        isDownImageThumbnail = true;
    }


    /**
     * 网络返回的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(final Bundle bundle) {
        if (isStop) {
            return;
        }
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType == null) {
            return;
        }
        if (callBackType.equals("socket_send_faile") || callBackType.equals("socket_connect_faile")) {
            return;
        }

        if (callBackType.equals("socket_download_file_faile")) {
            closeProgressDialog();
            int tag = bundle.getInt("tag");
            // The finish notice goes to the device whether the transfer failed or succeeded. For a
            // full image, the stack is refilled with every list position, last first, so position
            // 0 pops first.
            rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 2, tag);
            if (tag == IMAGE_TAG) {
                fileSDImageView.callBack_downLoadImage(false);
                isDownImageThumbnail = false;
                if (list != null) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        stack.push(i);
                    }
                }
            } else if (tag == IMAGE_THUMBNAIL_TAG) {
                fileSDImageView.callBack_downLoadImageThumbnail();
            }
        } else if (callBackType.equals("socket_download_file_success")) {//下载完成
            closeProgressDialog();
            int tag = bundle.getInt("tag");
            rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 2, tag);
            if (tag == IMAGE_TAG) {
                fileSDImageView.callBack_downLoadImage(true);
                isDownImageThumbnail = false;
                Log.d("test", "downLoadFilePath=" + downLoadFilePath);
                SystemUtils.mediaFrush(fileSDImageView.getMyContext(), downLoadFilePath);

                if (list != null) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        stack.push(i);
                    }
                }
            } else if (tag == IMAGE_THUMBNAIL_TAG) {
                fileSDImageView.callBack_downLoadImageThumbnail();
            }
        } else if (callBackType.equals("socket_download_file_percent")) {
            // progress updates are ignored
        } else if (callBackType.equals("socket_msg_receive")) {
            String receInfo = bundle.getString("socket_msg_receive");
            try {
                JSONObject json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");
                int status = json.getInt("status");
                // The dialog is closed for every reply that parses, before its type is checked.
                closeProgressDialog();
                if ("deletefile_res".equals(cmd_type)) {//删除文件回应
                    isDeleteingFile = false;
                    if (status == 69888) {
                        fileSDImageView.callBack_deleteFileStatus(true);
                        // After a successful delete, the list is requested again after 1000 ms.
                        handler.postDelayed(new Runnable() {// the list again after a second, not blocking the screen
                            @Override
                            public void run() {
                                if (mView != null) getSDImageList();
                            }
                        }, 1000);
                    } else {
                        fileSDImageView.callBack_deleteFileStatus(false);
                    }
                } else if ("getindexfile_res".equals(cmd_type)) {// 返回拿到的文件夹内文件列表
                    // The index comes either inline as an items array or, without items, as a port
                    // from which the index file is streamed.
                    if (json.has("items")) {
                        JSONArray jsonArray = json.getJSONArray("items");// 所有图片的列表
                        list = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            list.add(jsonObject.getString("recpath"));
                        }
                        fileSDImageView.callBack_getImageList(list);
                        return;
                    } else {
                        //判断sd卡是否满
                        int isSDfull = json.getInt("sdisfull");
                        if (isSDfull == 1) {
                            fileSDImageView.callBack_sdFull();
                        } else if (status == 69122) {
                            fileSDImageView.callBack_sd_noExist();
                            return;
                        }
                    }

                    int port = json.getInt("port");
                    // Port 0 is reported as an empty list.
                    if (port == 0) {
                        fileSDImageView.callBack_getImageList(new ArrayList<>());
                    } else {
                        // Read only to require the field; if it is absent, handling ends in the
                        // catch block.
                        json.getInt("seed");
                        if (status == 69120) {
                            openGetListSocket(port);
                        } else {
                            fileSDImageView.callBack_getImageList(new ArrayList<>());
                        }
                    }
                } else if ("downloadfile_res".equals(cmd_type)) {// 下载文件回应
                    if (status == 69376) {
                        int tag = json.getInt("tag");
                        int port = json.getInt("port");
                        // Thumbnails keep the device file's base name. Full images get a free name
                        // from getFileSaveName.
                        if (tag == IMAGE_THUMBNAIL_TAG) {
                            File mFilePath = new File(Const.PHONE_PIC_THUMBNAIL_PATH);
                            if (!mFilePath.exists()) {
                                mFilePath.mkdirs();
                            }
                            socketUtils.downLoadFile(port, Const.PHONE_PIC_THUMBNAIL_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), IMAGE_THUMBNAIL_TAG);
                        } else {
                            openProgressDialog();
                            File mFilePath = new File(Const.PHONE_SNAPSHOT_PATH);
                            if (!mFilePath.exists()) {
                                mFilePath.mkdirs();
                            }
                            String filePath = getFileSaveName(Const.PHONE_SNAPSHOT_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), downLoadFileName.substring(downLoadFileName.lastIndexOf(".")));
                            String[] tmpFilePath = filePath.split("/");
                            String fileSaveName = tmpFilePath[tmpFilePath.length - 1];
                            downLoadFilePath = Const.PHONE_SNAPSHOT_PATH + "/" + fileSaveName;
                            socketUtils.downLoadFile(port, downLoadFilePath, IMAGE_TAG);
                        }
                    } else if (status == 69377) {
                        // Here the image is fetched with loadImageSync on a worker thread and
                        // saved as a yyyy-MM-dd-HH-mm-ss.jpg file. A failed write deletes the
                        // partial file.
                        closeProgressDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(downLoadFileName);
                                File filePath = new File(Const.PHONE_SNAPSHOT_PATH);
                                if (!filePath.exists()) {
                                    filePath.mkdirs();
                                }
                                Date curDate = new Date(System.currentTimeMillis());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                String tmpName = formatter.format(curDate);
                                File saveFile = new File(filePath, tmpName + ".jpg");
                                try (FileOutputStream out = new FileOutputStream(saveFile)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    saveFile.delete();
                                }
                            }
                        }).start();
                    } else {
                        fileSDImageView.callBack_downLoadImage(false);
                    }
                } else if ("downloadfilefinish_res".equals(cmd_type)) {
                    // Only thumbnail finish replies advance the queue. A waiting full download
                    // starts first; if it goes to the device it clears the stack, and the call
                    // below then finds nothing to fetch.
                    int tag = json.getInt("tag");
                    if (tag == IMAGE_THUMBNAIL_TAG) {
                        isDownImageThumbnail = false;
                        if (waitingFileName != null) {
                            downLoadImageFile(waitingFileName);
                        }
                        startToGetImageThumbnail();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * If the name exists, it tries (1) to (9) before the extension; for example, a.jpg becomes
     * a(1).jpg. If all nine exist, the (9) name is returned. replace acts on every occurrence of
     * type in the whole path.
     */
    private String getFileSaveName(String name, String type) {
        String strFileName = name;
        File file = new File(name);
        if (file.exists()) {
            for (int i = 1; i < 10; i++) {
                strFileName = name.replace(type, ("(" + i + ")" + type));
                File tmpFile = new File(strFileName);
                if (!tmpFile.exists()) {
                    break;
                }
            }
        }
        return strFileName;
    }

    /**
     * Runs on its own thread. The stream is a 4-byte big-endian length followed by the index body,
     * which is written to pic_file_index_path.
     */
    private void openGetListSocket(final int port) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket mSocket = new Socket(Const.sonix_ip, port)) {// closed on every path
                    mSocket.setSoTimeout(1000000);
                    mSocket.setTcpNoDelay(true);
                    InputStream mInput = mSocket.getInputStream();
                    byte[] recvBuf = new byte[64000];
                    int recv_size = 0;
                    int file_size = 0;
                    boolean first = true;
                    File mFilePath = new File(Const.FILE_FOLDER);
                    if (!mFilePath.exists()) {
                        mFilePath.mkdirs();
                    }
                    output = new FileOutputStream(Const.pic_file_index_path);
                    while (true) {
                        int num = mInput.read(recvBuf);
                        if (num == -1) {
                            break;
                        }
                        Log.d("test", "file_size=" + file_size + "  num=" + num);
                        int offset = 0;
                        if (first) {
                            // the first chunk starts with the big-endian file size
                            first = false;
                            int more;
                            // Keeps reading until the whole 4-byte length header is in the buffer.
                            while (num < 4 && (more = mInput.read(recvBuf, num, recvBuf.length - num)) != -1) {
                                num += more;
                            }
                            for (int i = 0; i < num; i++) {
                                int value = recvBuf[i];
                                if (value < 0)
                                    value = value + 256; // 负数应该先转正数
                                // For example, header bytes 00 00 01 02 give 1*256 + 2 = 258.
                                // Negative Java bytes were first shifted into 0..255.
                                file_size = (int) (file_size + value * Math.pow(256, 3 - i));
                            }

                            // A zero length stops without writing a body. Since 0 >= 0, the empty
                            // index file is still read below.
                            if (file_size == 0) {
                                break;
                            }
                            // The chunk held only the header, so the body starts with the next
                            // read.
                            if (num == 4) {
                                continue;
                            }
                            offset = 4;
                        }
                        byte[] data = new byte[num - offset];
                        System.arraycopy(recvBuf, offset, data, 0, num - offset);

                        recv_size += (num - offset);
                        output.write(data);

                        // Stops at exactly the announced size without waiting for the peer to
                        // close.
                        if (recv_size == file_size) {
                            break;
                        }
                    }

                    mSocket.close();
                    if (mInput != null) mInput.close();
                    if (output != null) {
                        output.close();
                        output = null;
                    }

                    // A stream that ended short is reported as an empty list.
                    if (recv_size >= file_size) {
                        //recv file ok!
                        readFileGetImageList();
                    } else {
                        fileSDImageView.callBack_getImageList(new ArrayList<>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * First tells the device the index transfer is finished. Only the first comma field of each
     * line is used. Lines containing "txt" are skipped. An error line with "exist" reports a
     * missing card, and one with "reading" aborts without a list callback. Only .jpg and .jpeg
     * entries are kept. A line that throws is logged and skipped.
     */
    private void readFileGetImageList() {
        rtDeviceCmdUtils.DownloadFileFinish("filelist.txt", 7, 0);

        File file = new File(Const.pic_file_index_path);
        if (!file.exists()) {
            Log.e("test", "文件列表不存在");
            return;
        }
        if (list != null) {
            list.clear();
            list = null;
        }
        list = new ArrayList<String>();
        try {
            FileInputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            list = new ArrayList<String>();
            while (true) {
                try {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }   // 如果 line 为空说明读完了
                    String[] result = line.split(",");
                    if (result[0].contains("txt")) {
                        continue;
                    }
                    if (result[0].contains("error")) {
                        if (result[0].contains("exist")) {
                            fileSDImageView.callBack_sd_noExist();
                        } else if (result[0].contains("reading")) {
                            getImageThumbnailHandler.post(new Runnable() {// the list is read on the socket thread
                                @Override
                                public void run() {
                                    Toast.makeText(fileSDImageView.getMyContext(), R.string.sdcard_is_reading, Toast.LENGTH_SHORT).show();
                                }
                            });
                            reader.close();
                            return;
                        }
                        continue;
                    }

                    if (result[0].contains(".jpg") || result[0].contains(".jpeg")) {
                        list.add(result[0]);
                        Log.d("test", result[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fileSDImageView.callBack_getImageList(list);
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (is != null) {
                is.close();
                is = null;
            }
            // Every position is pushed, last first, so thumbnails are fetched from position 0
            // upward.
            if (list.size() > 0) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    stack.push(i);
                }
                startToGetImageThumbnail();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while thumbnails are disabled, while one is downloading, or when the stack is
     * empty. Otherwise it runs the runnable after 500 ms.
     */
    public synchronized void startToGetImageThumbnail() {
        if (!isGetImageThumbnail) {
            LogUtils.getInstance().printD("--------isGetImageThumbnail-------");
            return;
        }
        if (isDownImageThumbnail) {
            LogUtils.getInstance().printD("--------isDownImageThumbnail-------");
            return;
        }
        if (stack.size() <= 0) {
            return;
        }
        synchronized (getImageThumbnailHandler) {
            getImageThumbnailHandler.postDelayed(getImageThumbnailRunnable, 500);
        }
    }

    /**
     * Pops positions until it finds one whose thumbnail file is absent, then sends that single
     * request and sets the busy flag. Positions with a stored thumbnail are dropped. A position
     * beyond the list ends the run and stays on the stack.
     */
    private final class GetImageThumbnailRunnable implements Runnable {
        @Override
        public void run() {
            if (isDownImageThumbnail) {
                LogUtils.getInstance().printD("--------isDownImageThumbnail-----2--");
                return;
            }
            try {
                int size = stack.size();
                for (int i = 0; i < size; i++) {
                    if (list == null || stack.peek() >= list.size()) {
                        return;
                    }
                    downLoadFileName = list.get(stack.peek());
                    stack.pop();
                    File file = new File(Const.PHONE_PIC_THUMBNAIL_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1));
                    if (file == null || !file.exists()) {
                        {
                            isDownImageThumbnail = true;
                            rtDeviceCmdUtils.DownloadFile(downLoadFileName, 0, 2, IMAGE_THUMBNAIL_TAG);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // Clearing the flag lets later calls request thumbnails again after a failure.
                isDownImageThumbnail = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
        // A pending thumbnail run is removed so it cannot fire after detach. An index stream left
        // open is closed.
        getImageThumbnailHandler.removeCallbacks(getImageThumbnailRunnable);
        cancleTimeout();
        if (output != null) {
            try {
                output.close();
                output = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeOut() {
        // Clearing the flag allows a new delete after a timed-out one.
        isDeleteingFile = false;
        fileSDImageView.callBack_getDataTimeOut();
    }
}
