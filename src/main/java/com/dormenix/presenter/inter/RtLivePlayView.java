/*
 * Contract between the live preview logic and its screen. The view receives callbacks for
 * connection loss, the protocol name, recording and snapshot results, and SD card changes. Others
 * cover resolution, loading, frame buffers and stream statistics such as fps, Wi-Fi signal and
 * received traffic. In return it hands back its left and right TextureViews, its Window and its
 * WindowManager for the caller to use.
 */
package com.dormenix.presenter.inter;

import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;

public interface RtLivePlayView extends RtBaseView{

    /**
     * Layout parameters for the left and right views are delivered together as one pair.
     */
    void callBack_setSplite(RelativeLayout.LayoutParams leftParam, RelativeLayout.LayoutParams rightParam);

    TextureView getTextTureViewLeft();

    TextureView getTextTureViewRight();

    void callBack_rtspDisConnect();

    void callBack_getProtocolName(String schema);

    void callBack_sdCardStateChange(boolean isInserted);

    void callBack_recordTimeOutListener();

    void callBack_isSDCardRecord(boolean isCard);

    void callBack_setTakePicState(boolean takePictureOk);

    void callBack_setRecordState(boolean isStarted, boolean isOk);

    /**
     * Raw bytes arrive together with the port they came from.
     */
    void callBack_rvsData(byte[] data, int port);

    void callBack_tfCardFull(boolean isFull);

    void callBack_getCacheNum(int cachenum);

    void callBack_resolutionChange(int resolution);

    void callBack_loading();

    void callBack_loadEnd(boolean isSuccess);

    WindowManager getMyWindowManager();

    Window getMyWindow();

    /**
     * A video buffer is delivered together with its width and height.
     */
    void callBack_onVideoBuffer(ByteBuffer buffer, int width, int height);

    void callBack_getSaveFrameCount(int writes);

    void callBack_getFps(int fps);

    void callBack_getResolution(int resolution);

    void callBack_getWifiSignal(int signal);

    void callBack_getReceiveTraffic(int kb);
}
