/*
 * Reads the SD card's free and total space from the device and formats the card, reporting back
 * through RtSettingMemoryView. Each request opens the progress dialog, starts the timeout and
 * sends a command. The reply comes later as an EventBus Bundle handled on the main thread in
 * onSocketEvent, and onTimeOut covers a missing reply. The constructor registers with EventBus, so
 * dettach must be called to stop delivery.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.inter.RtSettingMemoryView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RtSettingMemoryPresenter extends RtBasePresenter<RtSettingMemoryView> {

    RtSettingMemoryView settingMemoryView;

    public RtSettingMemoryPresenter(RtSettingMemoryView mView) {
        super(mView);
        this.settingMemoryView = mView;
        EventBus.getDefault().register(this);
    }

    /**
     * 获取SD卡空间
     */
    public void getSDSpace() {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.GetSDSpace();
    }

    /**
     * 格式化SD卡
     */
    public void formatSD() {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetSDFormat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType != null) {
            // A failed send only shows a toast; the dialog and timeout stay until onTimeOut fires.
            if (callBackType.equals("socket_send_faile")) {
                Toast.makeText(settingMemoryView.getMyContext(), R.string.rt_connect_not_ready, Toast.LENGTH_SHORT).show();
            } else if (callBackType.equals("socket_msg_receive")) {
                String receInfo = bundle.getString("socket_msg_receive");
                // Any received message closes the dialog and cancels the timeout before its type
                // is checked.
                closeProgressDialog();
                cancleTimeout();
                try {
                    JSONObject json = new JSONObject(receInfo);
                    String cmd_type = json.getString("type");
                    int status = json.getInt("status");
                    if ("getsdspace_res".equals(cmd_type)) {
                        // the low byte of status is the error: 3 no SD card, 16 wrong card type
                        settingMemoryView.getSDSpaceCallBack(status & 0xFF, json.getDouble("availablespace"), json.getDouble("totalspace"));
                    } else if ("setsdformat_res".equals(cmd_type)) {
                        // Only status 71424 counts as a successful format; it triggers a fresh
                        // getSDSpace so the view shows the new space.
                        if (71424 == status) {
                            getSDSpace();
                        } else {
                            Toast.makeText(settingMemoryView.getMyContext(), R.string.rt_setting_command_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply or missing field is logged and dropped, after the dialog
                    // has already closed.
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
        Toast.makeText(settingMemoryView.getMyContext(), R.string.rt_overtime, Toast.LENGTH_SHORT).show();
    }
}
