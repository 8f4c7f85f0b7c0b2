/*
 * Moves whole files between the device and a peer at Const.sonix_ip over plain TCP sockets, one
 * socket per transfer, with the work run on a fixed pool of five threads. An upload sends the
 * file's raw bytes with no header. A download reads a 4-byte big-endian length header followed by
 * the payload and writes it to a local file. Neither call returns a result: progress and outcome
 * are posted on the default EventBus as Bundles tagged under SOCKET_MSG_TYPE. The static
 * isDownLoading flag lets only one download run at a time.
 */
package com.dormenix.other;

import android.os.Bundle;

import com.dash.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class SocketUtils {
    /**
     * Each value below is the string stored under SOCKET_MSG_TYPE in a posted Bundle; download
     * events add an int "percent" or "tag" extra so receivers can tell transfers apart.
     */
    public static final String SOCKET_MSG_TYPE = "socket_msg_type";
    public static final String SOCKET_TYPE_CONET_SUCC = "socket_connect_success";
    public static final String SOCKET_TYPE_CONET_FAILE = "socket_connect_faile";
    public static final String SOCKET_TYPE_SEND_SUCC = "socket_send_success";
    public static final String SOCKET_TYPE_SEND_FAILE = "socket_send_faile";
    public static final String SOCKET_TYPE_RECEIVE = "socket_msg_receive";
    public static final String SOCKET_TYPE_RECEIVE_BYTE = "socket_msg_receive_byte";
    public static final String SOCKET_TYPE_DISCON = "socket_discon";

    public static final String SOCKET_TYPE_UPLOAD_SUCC="socket_upload_succ";
    public static final String SOCKET_TYPE_UPLOAD_FAILE="socket_upload_faile";

    public static final String SOCKET_TYPE_DOWN_FILE_PERCENT="socket_download_file_percent";
    public static final String SOCKET_TYPE_DOWN_FILE_SUCCESS="socket_download_file_success";
    public static final String SOCKET_TYPE_DOWN_FILE_FAILE="socket_download_file_faile";


    private static Thread receiveThread;
    private ExecutorService pool;

    private boolean isRunning = false;

    /**
     * Clears the static download flag shared by every instance and creates the worker pool; each
     * transfer holds one of the five workers until it finishes.
     */
    public SocketUtils() {
        isDownLoading = false;
        pool = Executors.newFixedThreadPool(5);
    }

    /**
     * Set on the caller's thread before the task is queued and cleared by the worker on both the
     * normal and the exception path; while it is true, downLoadFile returns at once and posts no
     * event.
     */
    static boolean isDownLoading = false;

    /**
     * Any failure posts UPLOAD_FAILE: a failed connect, a missing file or an I/O exception.
     * Success is posted only after the bytes are written and the stream is closed.
     */
    public void upLoadFile(final String filepath, final int port) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(InetAddress.getByName(Const.sonix_ip), port)) {// closed on every path
                    socket.setSoTimeout(10000);
                    OutputStream output = socket.getOutputStream();

                    File fw = new File(filepath);
                    if (!fw.exists()) {
                        LogUtils.getInstance().printD("Sonix", "upLoadFile  " + filepath + "  not exist");
                        Bundle bundle = new Bundle();
                        bundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_UPLOAD_FAILE);
                        EventBus.getDefault().post(bundle);
                    } else {
                        LogUtils.getInstance().printD("Sonix", "upLoadFile  " + filepath);
                        FileInputStream fin = new FileInputStream(fw);
                        // The file goes into one array sized from available() and is sent in a
                        // single write; closing the output tells the peer the data has ended.
                        byte[] data = new byte[fin.available()];
                        fin.read(data);
                        fin.close();
                        output.write(data);
                        output.close();
                        socket.close();

                        Bundle bundle = new Bundle();
                        bundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_UPLOAD_SUCC);
                        EventBus.getDefault().post(bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_UPLOAD_FAILE);
                    EventBus.getDefault().post(bundle);
                }
            }
        });
    }

    /**
     * Downloads take the port, the local path to write and a caller tag, which is echoed in the
     * success and failure events. Calling again while a download runs is silently ignored.
     */
    public void downLoadFile(final int port, final String filename, final int tag) {
        if (isDownLoading) {
            LogUtils.getInstance().printD("---isDownLoading---");
            return;
        } else {
            isDownLoading=true;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    Socket mSocket = null;
                    int recv_size = 0;
                    InputStream mInput = null;
                    int file_size = 0;
                    FileOutputStream output = null;

                    try {
                        mSocket = new Socket(Const.sonix_ip, port);
                        mSocket.setTcpNoDelay(true);
                        // The 120 KiB read buffer holds up to 122880 bytes per read; the first
                        // read also carries the 4-byte length header.
                        mSocket.setReceiveBufferSize(153600);

                        mInput = mSocket.getInputStream();
                        byte[] recvBuf = new byte[122880];
                        boolean first = true;
                        int tmpPercent = 0;
                        output = new FileOutputStream(filename);
                        int num = 0;

                        while ((num = mInput.read(recvBuf)) != -1) {
                            int offset = 0;
                            byte[] data = null;
                            if (first) {
                                // the first 4 bytes carry the big-endian file size
                                first = false;
                                int more;
                                // Keeps reading until at least the 4 header bytes are present,
                                // because a TCP read may return fewer bytes than were sent.
                                while (num < 4 && (more = mInput.read(recvBuf, num, recvBuf.length - num)) != -1) {
                                    num += more;
                                }
                                // Bytes are made unsigned and weighted by powers of 256. For
                                // example 0x00 0x01 0x00 0x00 gives 0 + 65536 + 0 + 0 = 65536, and
                                // a byte read as -1 counts as 255.
                                for (int i = 0; i < num; i++) {
                                    int value;
                                    value = recvBuf[i];
                                    if (value < 0)
                                        value += 256;
                                    file_size += value * Math.pow(256, 3 - i);
                                }
                                // With a zero size the loop ends at once, recv_size 0 >= 0 holds,
                                // and the download is reported as a success with an empty file.
                                if (file_size == 0)
                                    break;//如果文件大小为0，直接跳出
                                // If the first read held only the header, nothing is written yet;
                                // otherwise the payload in this chunk starts after the 4 header
                                // bytes.
                                if (num == 4)
                                    continue;
                                else {
                                    offset = 4;
                                }
                            }
                            data = new byte[num - offset];
                            System.arraycopy(recvBuf,
                                    offset, data, 0, num - offset);
                            recv_size += (num - offset);

                            // When the total passes the announced size, only index + 1 bytes of
                            // this chunk are written. With a 100-byte chunk that is 10 bytes over,
                            // the default index is 89, so 90 bytes are kept. If an FF D9 pair is
                            // found scanning backwards, the chunk is cut right after that D9.
                            if (recv_size > file_size) {
                                int index = data.length - 1 - (recv_size - file_size);// without an end marker, up to the file size

                                // cut the data after the JPEG end marker 0xFF 0xD9
                                for (int i = data.length - 1; i > 0; i--) {
                                    if (data[i] == (byte) 0xD9 && data[i - 1] == (byte) 0xFF) {
                                        index = i;
                                        break;
                                    }
                                }
                                output.write(data, 0, data.length - (data.length - 1 - index));
                            } else {

                                output.write(data);
                            }

                            int nowPercent = percent(recv_size, file_size);

                            // A progress event is posted only when the whole-number percentage
                            // changes, so a large file posts at most about a hundred of them.
                            if (tmpPercent != nowPercent) {
                                tmpPercent = nowPercent;
                                Bundle bundle = new Bundle();
                                bundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_DOWN_FILE_PERCENT);
                                bundle.putInt("percent", tmpPercent);
                                EventBus.getDefault().post(bundle);
                            }
                            // Stops as soon as the announced size is reached, without waiting for
                            // the peer to close the connection.
                            if (recv_size >= file_size)
                                break;
                        }
                        mSocket.close();
                        mSocket = null;

                        if (mInput != null) {
                            mInput.close();
                            mInput = null;
                        }

                        if (output != null) {
                            output.close();
                            output = null;
                        }

                        // If the stream ended before the announced size, the partly written file
                        // is deleted and a failure is posted with the caller's tag.
                        if (recv_size >= file_size) {
                            Bundle bundle = new Bundle();
                            bundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_DOWN_FILE_SUCCESS);
                            bundle.putInt("tag", tag);
                            EventBus.getDefault().post(bundle);
                        } else {
                            LogUtils.getInstance().printD("接收文件的长度不够，下载失败 recv_size=" + recv_size + "    file_size" + file_size);
                            File file = new File(filename);
                            if (file.exists())
                                file.delete();//文件大小不够的话就删除
                            Bundle bundle = new Bundle();
                            bundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_DOWN_FILE_FAILE);
                            bundle.putInt("tag", tag);
                            EventBus.getDefault().post(bundle);
                        }
                        isDownLoading=false;

                    } catch (Exception e) {
                        // The flag is cleared first, so a later download can start even if the
                        // cleanup below throws.
                        e.printStackTrace();
                        isDownLoading=false;
                        try {
                            File file = new File(filename);
                            if (file.exists())
                                file.delete();//出异常了就删除
                            if (mSocket != null)
                                mSocket.close();
                            if (mInput != null)
                                mInput.close();
                            if (output != null)
                                output.close();
                            Bundle bundle = new Bundle();
                            bundle.putString(SOCKET_MSG_TYPE, SOCKET_TYPE_DOWN_FILE_FAILE);
                            bundle.putInt("tag", tag);
                            EventBus.getDefault().post(bundle);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            isDownLoading=false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Rounds received/total as a percentage to a whole number using NumberFormat. For example 512
     * of 1024 gives 50.
     */
    private int percent(int received, int total) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后0位
        numberFormat.setMaximumFractionDigits(0);
        String tmpResult = numberFormat.format((float) received / (float) total * 100F);
        int result = Integer.valueOf(tmpResult);
        // A value that rounds up to 100 before all bytes arrive is held at 99. For example
        // 999/1000 = 99.9 formats as "100" and is returned as 99, so 100 means the transfer is
        // complete.
        if (result >= 100) {
            if (received >= total) {
                result = 100;
            } else {
                result = 99;
            }
        }

        return result;
    }
}
