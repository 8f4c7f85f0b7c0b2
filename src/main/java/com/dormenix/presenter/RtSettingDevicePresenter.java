package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.dormenix.other.SocketUtils;
import com.dormenix.presenter.inter.RtSettingDeviceView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Device settings screen. It sends commands and handles the JSON replies that arrive as EventBus
 * bundles.
 */
public class RtSettingDevicePresenter extends RtBasePresenter<RtSettingDeviceView> {

    RtSettingDeviceView settingDeviceView;
    SocketUtils socketUtils = new SocketUtils();
    // 固件文件, 放在应用目录下
    String fwPath = Const.getFileFolder() + File.separator + "firmware.bin";

    public RtSettingDevicePresenter(RtSettingDeviceView mView) {
        super(mView);
        this.settingDeviceView = mView;
        // Unregistered in dettach. Replies are delivered on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 获取设备参数: 电源频率, IQ版本, 固件版本
     */
    public void getDeviceParmas() {
        // The dialog and timer stay up until any reply arrives or onTimeOut fires.
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.GetDeviceParameter();
    }

    public void setPowerFrequency(int frequency) {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetPowerFrequency(frequency);
    }

    public void getOSDStatus() {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.GetOSDStatus();
    }

    /**
     * No progress dialog or timeout here, but a reply still closes any dialog that is open.
     */
    public void setOSDStatue(int osd) {
        rtDeviceCmdUtils.SetOSDOnOff(osd);
    }

    public void setOSDString(String osd) {
        rtDeviceCmdUtils.SetFontString(osd);
    }

    public void resetDevice() {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.NvramResetToDefault();
    }

    /**
     * 固件升级: 先告知文件长度, 设备返回端口后上传文件, 再通知升级
     */
    public void updateFw() {
        // The firmware must already be at fwPath. If it is missing, failure is reported without
        // contacting the device.
        File fw = new File(fwPath);
        if (!fw.exists()) {
            settingDeviceView.sendFwCallBack(false);
            return;
        }
        // Only the length is sent now. The upload starts when sendfwbin_res returns a port.
        rtDeviceCmdUtils.SendFWBin((int) fw.length());
    }

    /**
     * 同步时间
     */
    public void SyncTime() {
        Calendar c = Calendar.getInstance();
        // "Z" gives an offset like "+0530", which is rewritten as "GMT+05:30".
        String str = new SimpleDateFormat("Z").format(Calendar.getInstance(Locale.getDefault()).getTime());
        String timeZone = "GMT" + str.substring(0, 3) + ":" + str.substring(3, 5);
        // Calendar.MONTH is zero-based, hence the +1.
        rtDeviceCmdUtils.SyncTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), timeZone);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType != null) {
            if (callBackType.equals("socket_send_faile")) {
                Toast.makeText(settingDeviceView.getMyContext(), R.string.rt_connect_not_ready, Toast.LENGTH_SHORT).show();
            } else if (callBackType.equals(SocketUtils.SOCKET_TYPE_UPLOAD_SUCC)) {
                // The upload finished, so the device is now told to apply the firmware.
                rtDeviceCmdUtils.upgradeFW();
            } else if (callBackType.equals(SocketUtils.SOCKET_TYPE_UPLOAD_FAILE)) {
                settingDeviceView.sendFwCallBack(false);
            } else if (callBackType.equals("socket_msg_receive")) {
                String receInfo = bundle.getString("socket_msg_receive");
                // Any reply closes the dialog and cancels the timer, whatever its type.
                closeProgressDialog();
                cancleTimeout();
                try {
                    JSONObject json = new JSONObject(receInfo);
                    String cmd_type = json.getString("type");
                    // Every reply must carry "status". Without it getInt throws and no callback
                    // runs, and that includes getdeviceparameter_res.
                    int status = json.getInt("status");
                    if ("getdeviceparameter_res".equals(cmd_type)) {
                        settingDeviceView.getDeviceParamsCallBack(json.getInt("powerfrequency"), json.getString("iqversion"), json.getString("fwversion"));
                    } else if ("setpowerfrequency_res".equals(cmd_type)) {
                        // Each command has its own success code. Any other status counts as
                        // failure.
                        settingDeviceView.setPowerFrequencyCallBack(74752 == status);
                    } else if ("getosdstatus_res".equals(cmd_type)) {
                        settingDeviceView.getOSDStatusCallBack(json.getInt("osd"), json.getString("osdtext"));
                    } else if ("setosdonoff_res".equals(cmd_type)) {
                        settingDeviceView.setOSDStatusCallBack(json.getInt("osd"));
                    } else if ("setfontstring_res".equals(cmd_type)) {
                        settingDeviceView.setOSDStringCallBack(76800 == status);
                    } else if ("nvramresettodefault_res".equals(cmd_type)) {
                        settingDeviceView.resetToDefauleCallBack(75008 == status);
                    } else if ("synctime_res".equals(cmd_type)) {
                        Toast.makeText(settingDeviceView.getMyContext(), 66048 == status ? R.string.rt_setting_command_success : R.string.rt_setting_command_fail, Toast.LENGTH_SHORT).show();
                    } else if ("sendfwbin_res".equals(cmd_type)) {
                        // Success carries the upload port. The upload result comes back as an
                        // UPLOAD_SUCC or UPLOAD_FAILE event.
                        if (77824 == status) {
                            settingDeviceView.uploadingCallBack();
                            socketUtils.upLoadFile(fwPath, json.getInt("port"));
                        } else {
                            settingDeviceView.sendFwCallBack(false);
                        }
                    } else if ("upgradefw_res".equals(cmd_type)) {
                        settingDeviceView.upgradeCallBack(78080 == status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTimeOut() {
        closeProgressDialog();
        Toast.makeText(settingDeviceView.getMyContext(), R.string.rt_overtime, Toast.LENGTH_SHORT).show();
    }
}
