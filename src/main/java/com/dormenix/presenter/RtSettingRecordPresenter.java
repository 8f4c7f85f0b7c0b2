/*
 * Runs the record settings screen. Most request methods open a progress dialog, arm a timeout and
 * send a device command through rtDeviceCmdUtils. The device's reply comes back later as an
 * EventBus Bundle, handled on the main thread by onSocketEvent. That handler closes the dialog,
 * cancels the timeout and uses the JSON "type" to pick the view callback. The constructor
 * registers with EventBus and dettach unregisters, so dettach must run when the view goes away.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.other.PreviewModeParseUtils;
import com.dormenix.presenter.inter.RtSettingRecordView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RtSettingRecordPresenter extends RtBasePresenter<RtSettingRecordView>{

    RtSettingRecordView settingRecordView;
    /**
     * Holds the options parsed from the last getrecordstatus_res reply. setRecordModel reads from
     * this same instance, so a position refers to the array last handed to the view.
     */
    PreviewModeParseUtils previewModeParseUtils;

    public RtSettingRecordPresenter(RtSettingRecordView mView) {
        super(mView);
        this.settingRecordView = mView;
        EventBus.getDefault().register(this);
        previewModeParseUtils = new PreviewModeParseUtils();
    }

    /**
     * 获取录像状态和录像能力值
     */
    public void getRecordCapability() {
        // The dialog and timeout stay open until a socket_msg_receive event arrives or onTimeOut
        // fires.
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.GetRecordStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        // Bundles without socket_msg_type are ignored.
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType != null) {
            if (callBackType.equals("socket_send_faile")) {
                // A send failure only shows a toast. The dialog and timeout are left running until
                // a later reply or the timeout.
                Toast.makeText(settingRecordView.getMyContext(), R.string.rt_connect_not_ready, Toast.LENGTH_SHORT).show();
            } else if (callBackType.equals("socket_connect_faile")) {

            } else if (callBackType.equals("socket_msg_receive")) {
                String receInfo = bundle.getString("socket_msg_receive");
                // Any received message closes the dialog and cancels the timeout, even one of
                // another type or one whose JSON fails to parse.
                closeProgressDialog();
                cancleTimeout();
                try {
                    // A missing key throws JSONException, which is printed. The rest of that reply
                    // is then dropped and no view callback runs.
                    JSONObject json = new JSONObject(receInfo);
                    String cmd_type = json.getString("type");
                    if ("getrecordstatus_res".equals(cmd_type)) {
                        int capability = json.getInt("capability");
                        int length = json.getInt("length");
                        double recstatus = json.getDouble("recstatus");
                        int loop = json.getInt("loop");
                        int resolution = json.getInt("resolution");
                        int fps = json.getInt("fps");
                        int bitrate = json.getInt("bitrate");
                        // The capability value is parsed first so that getShowArrayPosition and
                        // getShowArray work on this reply's options. index is the entry that
                        // matches the device's current resolution, fps and bitrate.
                        previewModeParseUtils.parseCapability(capability,1);
                        int index = previewModeParseUtils.getShowArrayPosition(resolution, fps, bitrate);
                        settingRecordView.getRecordCapabilityCallBack(previewModeParseUtils.getShowArray(), index);
                        settingRecordView.getRecordStateCallBack(recstatus, loop, length);
                    }else if("setrecordstatus_res".equals(cmd_type)){
                        int status = json.getInt("status");
                        // Gives true only when status equals this fixed code; any other value
                        // gives false. Each set reply type below is checked against its own code
                        // in the same way.
                        settingRecordView.setRecordStateCallBack((67072 == status) ? true : false);
                    }else if("setlooprecordstatus_res".equals(cmd_type)){
                        int status = json.getInt("status");
                        settingRecordView.setLoopRecordStateCallBack((74240 == status) ? true : false);
                    }else if("setrecordlength_res".equals(cmd_type)){
                        int status = json.getInt("status");
                        settingRecordView.setLoopRecordLengthCallBack((72960 == status) ? true : false);
                    }else if("setrecordparameters_res".equals(cmd_type)){
                        int status = json.getInt("status");
                        settingRecordView.setRecordModelCallBack((73216 == status) ? true : false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置录像状态
     *
     * @param activation
     */
    public void setRecordState(int activation) {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetRecordStatus(activation);
    }

    /**
     * 设置循环录像状态
     *
     * @param looprecording
     */
    public void setLoopRecordState(int looprecording) {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetLoopRecordStatus(looprecording);
    }

    /**
     * 设置循环录像时长
     *
     * @param length
     */
    public void setLoopRecordLength(int length) {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetRecordLength(length);
    }

    /**
     * 设置录像分辨率，帧率, 比特率
     * @param position
     */
    public void setRecordModel(int position){
        // position is an index into the array passed to getRecordCapabilityCallBack. It is turned
        // back into the bitrate, fps and resolution the device command takes, read from the last
        // parsed capability.
        int bitrate = previewModeParseUtils.getBitrate(position);
        int fps = previewModeParseUtils.getFPS(position);
        int resolution = previewModeParseUtils.getResolution(position);
        rtDeviceCmdUtils.SetRecordParameters(bitrate, fps, resolution);
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTimeOut() {
        // Closes the dialog and tells the user the request ran out of time. The view gets no
        // result callback in this case.
        closeProgressDialog();
        Toast.makeText(settingRecordView.getMyContext(), R.string.rt_overtime, Toast.LENGTH_SHORT).show();
    }

}
