/*
 * Wraps the static RTDeviceCmd device commands so that almost every call is handed to a fixed pool
 * of five worker threads and the caller returns at once. Each public method copies its arguments
 * into final parameters. It then submits a Runnable that passes them unchanged to the RTDeviceCmd
 * method of the same name, and none of these methods returns a result. Up to five tasks can run at
 * the same time, so commands issued back to back may reach RTDeviceCmd in a different order.
 * disConnectSocket is the only call made directly on the caller's thread. DownloadFileFinish also
 * records the last finished filename in a static field.
 */
package com.dormenix.other;

import com.bravador.RTDeviceCmd;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RTDeviceCmdUtils {

    /**
     * Static, so every instance shares it, and each constructor call clears it; creating a second
     * instance forgets the name the first one recorded.
     */
    static String filenameBefore = "";

    //线程池
    private ExecutorService pool;

    /**
     * Each instance builds its own pool, so the five-thread limit applies per instance rather than
     * across the whole app.
     */
    public RTDeviceCmdUtils() {
        filenameBefore = "";
        pool = Executors.newFixedThreadPool(5);
    }

    /**
     * The connect runs on a pool thread, so this returns before the socket is open. A command
     * submitted right after it can run at the same time on another thread and reach RTDeviceCmd
     * before the connect finishes.
     */
    public void connectSocket(final String ip) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // Logged on the worker thread just before the connect, which shows when the queued
                // task actually started.
                LogUtils.getInstance().printD("--connectSocket--A--");
                RTDeviceCmd.connectSocket(ip);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, so it can execute while commands submitted
     * earlier are still queued or running on the pool.
     */
    public void disConnectSocket() {
        RTDeviceCmd.disConnectSocket();
    }

    public void NvramResetToDefault() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.NvramResetToDefault();
            }
        });
    }

    public void SetOSDOnOff(final int osd) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetOSDOnOff(osd);
            }
        });
    }

    public void GetOSDStatus() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetOSDStatus();
            }
        });
    }

    public void GetRecordCapability() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetRecordCapability();
            }
        });
    }

    public void SetGSensor(final int sensitivity) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetGSensor(sensitivity);
            }
        });
    }

    public void SetPowerFrequency(final int frequency) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetPowerFrequency(frequency);
            }
        });
    }

    /**
     * This overload forwards all thirteen encoder values untouched and in the same order, so
     * swapping two int arguments at a call site compiles silently.
     */
    public void SetVideoParameters(final int bitrate, final int fps, final int resolution, final int gop, final int pre_ext_pframe_num, final int pre_ext_qp_range,
                                   final int pre_ext_qp_max, final int pre_ext_upper_pframe, final int pre_ext_upper_pframe_dup1, final int pre_qp_max, final int pre_qp_min, final int resume, final int suspend) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetVideoParameters(bitrate, fps, resolution, gop, pre_ext_pframe_num, pre_ext_qp_range, pre_ext_qp_max, pre_ext_upper_pframe, pre_ext_upper_pframe_dup1, pre_qp_max, pre_qp_min, resume, suspend);
            }
        });
    }

    /**
     * A three-argument call with an int bitrate resolves to this overload, because the only
     * three-parameter version takes a long and int widens to it.
     */
    public void SetVideoParameters(final long bitrate, final int fps, final int resolution) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetVideoParameters(bitrate, fps, resolution);
            }
        });
    }

    /**
     * Same shape as the short SetVideoParameters, but forwards to SetRecordParameters, so the two
     * commands are sent separately.
     */
    public void SetRecordParameters(final long bitrate, final int fps, final int resolution) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetRecordParameters(bitrate, fps, resolution);
            }
        });
    }

    /**
     * Takes the same arguments as setWifi below but forwards to a different RTDeviceCmd method, so
     * the two are not interchangeable.
     */
    public void SetWiFiParameters(final int channel, final String ssid, final String pwd) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetWiFiParameters(channel, ssid, pwd);
            }
        });
    }

    public void SetRecordLength(final int minutes) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetRecordLength(minutes);
            }
        });
    }

    public void SetRecordAudioStatus(final int level) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetRecordAudioStatus(level);
            }
        });
    }

    public void SetLoopRecordStatus(final int status) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetLoopRecordStatus(status);
            }
        });
    }

    /**
     * Only the size is passed here; nothing in this class waits for the transfer to end before
     * another command, such as upgradeFW, is run.
     */
    public void SendFWBin(final int fileSize) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SendFWBin(fileSize);
            }
        });
    }

    /**
     * If submitted right after SendFWBin, both tasks can run at once on separate pool threads,
     * because the pool does not chain them.
     */
    public void upgradeFW() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.upgradeFW();
            }
        });
    }

    /**
     * Forwards to RTDeviceCmd.setWifi, not SetWiFiParameters, even though the parameters match.
     */
    public void setWifi(final int channel, final String ssid, final String pwd) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.setWifi(channel, ssid, pwd);
            }
        });
    }

    public void SetChannel(final int channel) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetChannel(channel);
            }
        });
    }

    public void SetPWD(final String pwd) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetPWD(pwd);
            }
        });
    }


    public void SetWDR(final int status) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetWDR(status);
            }
        });
    }

    public void SetMIRROR(final int status) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetMIRROR(status);
            }
        });
    }

    public void SetFLIP(final int status) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetFLIP(status);
            }
        });
    }

    public void GetSDSpace() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetSDSpace();
            }
        });
    }

    public void SetSDFormat() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetSDFormat();
            }
        });
    }

    public void SetRecordStatus(final int status) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetRecordStatus(status);
            }
        });
    }

    public void TakePicture(final int pic_num) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.TakePicture(pic_num);
            }
        });
    }

    /**
     * All seven values are passed through without checks or conversion, so month numbering and the
     * timezone format are whatever RTDeviceCmd expects.
     */
    public void SyncTime(final int year, final int month, final int day, final int hour, final int min, final int sec, final String timezone) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SyncTime(year, month, day, hour, min, sec, timezone);
            }
        });
    }

    public void GetTime(final int status) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetTime(status);
            }
        });
    }

    public void GetBatteryStatus() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetBatteryStatus();
            }
        });
    }

    /**
     * The date fields are passed as given, with no range check.
     */
    public void GetVideoList(final int year, final int month, final int day) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetVideoList(year, month, day);
            }
        });
    }

    /**
     * Queued independently of GetVideoList, so if both are issued together this request can reach
     * RTDeviceCmd first.
     */
    public void LoadMoreVideoList() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.LoadMoreVideoList();
            }
        });
    }

    public void DownloadFile(final String filename, final int pos, final int filetype, final int tag) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.DownloadFile(filename, pos, filetype, tag);
            }
        });
    }

    /**
     * Synchronized on this instance, so concurrent calls on the same object update filenameBefore
     * one at a time before each submits its task.
     */
    public synchronized void DownloadFileFinish(final String filename, final int filetype, final int tag) {
        // A null filename sends nothing and leaves filenameBefore unchanged.
        if (filename != null) {

            // A repeated name is only logged and the finish command is still sent. For example,
            // two calls with the same name in a row log once, on the second call, and submit two
            // finish tasks.
            if (filenameBefore.equals(filename)) {
                LogUtils.getInstance().printD("-------filenameBefore--------");
            }
            // Recorded before the task is submitted, so the next call compares against this name
            // even if this task has not run yet.
            filenameBefore = filename;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    RTDeviceCmd.DownloadFileFinish(filename, filetype, tag);
                }
            });
        }
    }

    public void GetIndexFile(final int type, final int year, final int month, final int day) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetIndexFile(type, year, month, day);
            }
        });
    }

    /**
     * The delete is queued like the other commands, so a download or stream of the same file
     * submitted earlier may still be running when it executes.
     */
    public void DeleteFile(final String filename, final int filetype) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.DeleteFile(filename, filetype);
            }
        });
    }

    /**
     * Returns before streaming starts; whatever RTDeviceCmd produces for the stream is not passed
     * back through this method.
     */
    public void StreamVideo(final String filename, final int mode, final int filetype) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.StreamVideo(filename, mode, filetype);
            }
        });
    }

    public void StreamVideoWithMaks(final String filename, final int mode, final int filetype, final String mask) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.StreamVideoWithMaks(filename, mode, filetype, mask);
            }
        });
    }

    /**
     * Takes a filename and mask, the same pair that StreamVideoWithMaks receives along with mode
     * and filetype.
     */
    public void StreamVideoFinish(final String filename, final String mask) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.StreamVideoFinish(filename, mask);
            }
        });
    }

    public void SetFontString(final String show) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SetFontString(show);
            }
        });
    }

    /**
     * The Runnable captures the array reference, so changes the caller makes to the array before
     * the task runs are seen by SendFontFile.
     */
    public void SendFontFile(final int[] show, final int fileSize) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.SendFontFile(show, fileSize);
            }
        });
    }

    //获取摄像头参数
    public void GetDeviceParameter() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetDeviceParameter();
            }
        });
    }

    /**
     * The filename is forwarded and nothing is returned here, so the URL is not handed back
     * through this method.
     */
    public void GetRTSPURL(final String filename) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetRTSPURL(filename);
            }
        });
    }

    public void GetVideoStatus() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetVideoStatus();
            }
        });
    }

    public void GetRecordStatus() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.GetRecordStatus();
            }
        });
    }


    public void setHeartBeatByte() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.getHeartBeatByte();
            }
        });
    }

    /**
     * A single int is passed for the combined setting, separate from SetMIRROR and SetFLIP above.
     */
    public void setMirrorAndFlip(final int flip) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.setMirrorAndFlip(flip);
            }
        });
    }

    /**
     * Both doubles and the ID string are forwarded exactly as given, with no checks.
     */
    public void StreamCheck(final double val1, final double val2, final String customerID) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                RTDeviceCmd.StreamCheck(val1, val2, customerID);
            }
        });
    }


}
