/*
 * Reads and writes the device's Wi-Fi channel, SSID and password. getWifiParams and setWifiParams
 * only send commands. Results arrive later as EventBus Bundles handled on the main thread by
 * onSocketEvent, which routes on the JSON "type" to the view. No progress dialog or timeout is
 * used here. The constructor registers with EventBus and dettach unregisters.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.inter.RtSettingWifiView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RtSettingWifiPresenter extends RtBasePresenter<RtSettingWifiView> {

    RtSettingWifiView settingWifiView;

    public RtSettingWifiPresenter(RtSettingWifiView mView) {
        super(mView);
        this.settingWifiView = mView;
        EventBus.getDefault().register(this);
    }

    /**
     * 获取wifi 参数信息
     */
    public void getWifiParams(){
        rtDeviceCmdUtils.GetDeviceParameter();
    }

    /***
     * 设置wifi 参数信息
     * @param channel
     * @param ssid
     * @param pwd
     */
    public void setWifiParams(int channel, String ssid, String pwd){
        // The outcome comes back asynchronously as a setwifiparameters_res reply, not as a return
        // value.
        rtDeviceCmdUtils.SetWiFiParameters(channel, ssid, pwd);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        // Bundles without socket_msg_type are ignored.
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType != null) {
            if (callBackType.equals("socket_send_faile")) {
                Toast.makeText(settingWifiView.getMyContext(), R.string.rt_connect_not_ready, Toast.LENGTH_SHORT).show();
            } else if (callBackType.equals("socket_connect_faile")) {

            } else if (callBackType.equals("socket_msg_receive")) {
                String receInfo = bundle.getString("socket_msg_receive");
                try {
                    // Malformed JSON or a missing field is caught and printed, and no view
                    // callback runs.
                    JSONObject json = new JSONObject(receInfo);
                    String cmd_type = json.getString("type");
                    if ("getdeviceparameter_res".equals(cmd_type)) {
                        int wifichannel = json.getInt("wifichannel");
                        String ssid = json.getString("ssid");
                        String pwd = json.getString("pwd");
                        settingWifiView.getWifiParamsCallBack(wifichannel, ssid, pwd);
                    }else if("setwifiparameters_res".equals(cmd_type)){
                        int status = json.getInt("status");
                        // Success is true only when status equals 75776; any other status reports
                        // false.
                        settingWifiView.setWifiParamsCallBack(75776==status ? true : false);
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

    }
}
