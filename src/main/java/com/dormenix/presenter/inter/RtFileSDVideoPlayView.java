/*
 * Two-way contract for SD video playback. The view receives loading, end, timestamp and seek
 * callbacks. It also answers getProgressPts and getCurrentProgress, so the caller can read its
 * seek state.
 */
package com.dormenix.presenter.inter;

public interface RtFileSDVideoPlayView extends RtBaseView{

    void onLoading();

    void onLoadEnd(String path);

    void onPlayEnd();

    void totalFramePtsCallBack(int pts);

    int getProgressPts();

    void seetToPtsStart();

    void seekToPtsStatusCallBack(int status);

    void onProgress(int progress);

    void onProgressMax(int progress);

    int getCurrentProgress();

    void getCurrentPtsCallBack(int pts);


}
