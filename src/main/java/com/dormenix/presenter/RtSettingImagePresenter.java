package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.other.PreviewModeParseUtils;
import com.dormenix.presenter.inter.RtSettingImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image settings screen for WDR, mirror, flip and the video mode chosen from the device's
 * capabilities.
 */
public class RtSettingImagePresenter extends RtBasePresenter<RtSettingImageView> {

    RtSettingImageView settingImageView;
    PreviewModeParseUtils previewModeParseUtils;

    public RtSettingImagePresenter(RtSettingImageView mView) {
        super(mView);
        this.settingImageView = mView;
        EventBus.getDefault().register(this);
        // Holds the mode list built by the last getvideostatus_res. setVideoModel positions index
        // into that list.
        previewModeParseUtils = new PreviewModeParseUtils();
    }

    /**
     * 获取视频状态和视频能力值
     */
    public void getVideoState() {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.GetVideoStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType != null) {
            if (callBackType.equals("socket_send_faile")) {
                Toast.makeText(settingImageView.getMyContext(), R.string.rt_connect_not_ready, Toast.LENGTH_SHORT).show();
            } else if (callBackType.equals("socket_msg_receive")) {
                String receInfo = bundle.getString("socket_msg_receive");
                // Any reply closes the dialog and cancels the timeout, whatever its type.
                closeProgressDialog();
                cancleTimeout();
                try {
                    JSONObject json = new JSONObject(receInfo);
                    String cmd_type = json.getString("type");
                    if ("getvideostatus_res".equals(cmd_type)) {
                        // Rebuilds the selectable modes from the capability value. The current
                        // resolution, fps and bitrate then pick the selected row.
                        previewModeParseUtils.parseCapability(json.getInt("capability"), 0);
                        int index = previewModeParseUtils.getShowArrayPosition(json.getInt("resolution"), json.getInt("fps"), json.getInt("bitrate"));
                        settingImageView.getVideoModelCallBack(previewModeParseUtils.getShowArray(), index);
                        settingImageView.getVideoStatusCallBack(json.getInt("wdr"), json.getInt("mirror"), json.getInt("flip"));
                    } else if ("setwdr_res".equals(cmd_type)) {
                        // Each set command has its own success status. Any other value reports
                        // failure.
                        settingImageView.setWDRCallback(77056 == json.getInt("status"));
                    } else if ("setmirror_res".equals(cmd_type)) {
                        settingImageView.setMirrorCallback(68352 == json.getInt("status"));
                    } else if ("setflip_res".equals(cmd_type)) {
                        settingImageView.setFlipCallback(68608 == json.getInt("status"));
                    } else if ("setvideoparameters_res".equals(cmd_type)) {
                        settingImageView.setVideoParamesCaqllBack(67840 == json.getInt("status"));
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete replies are logged and dropped with no callback.
                    e.printStackTrace();
                }
            }
        }
    }

    public void setWdrState(int wdr) {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetWDR(wdr);
    }

    public void setMirrorState(int mirror) {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetMIRROR(mirror);
    }

    public void setFilpState(int flip) {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetFLIP(flip);
    }

    /**
     * 设置视频分辨率，帧率, 比特率
     * @param position
     */
    public void setVideoModel(int position) {
        // position must come from the list shown after getVideoState, or the parsed values will
        // not match.
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetVideoParameters(previewModeParseUtils.getBitrate(position), previewModeParseUtils.getFPS(position), previewModeParseUtils.getResolution(position));
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTimeOut() {
        closeProgressDialog();
        Toast.makeText(settingImageView.getMyContext(), R.string.rt_overtime, Toast.LENGTH_SHORT).show();
    }
}
