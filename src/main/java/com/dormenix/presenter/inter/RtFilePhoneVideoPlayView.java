/*
 * Callbacks for playing a phone video: loading start and end, playback end, total frame
 * timestamps, and seek start and status.
 */
package com.dormenix.presenter.inter;

public interface RtFilePhoneVideoPlayView extends RtBaseView{

    void callBack_onLoading();

    void callBack_onLoadEnd();

    void callBack_playEnd();

    void callBack_totalFramePts(int totalFramePts);

    void callBack_seekToPtsStatus(int status);

    void callBack_seetToPtsStart();


}
