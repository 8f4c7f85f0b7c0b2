/*
 * Callbacks for image settings: current wdr, mirror and flip values, the result of each set, and
 * the video modes with the selected index.
 */
package com.dormenix.presenter.inter;

public interface RtSettingImageView extends RtBaseView {

    void getVideoStatusCallBack(int wdr, int mirror, int flip);

    void setVideoParamesCaqllBack(boolean isSuccess);

    void setMirrorCallback(boolean isSuccess);

    void setFlipCallback(boolean isSuccess);

    void setWDRCallback(boolean isSuccess);

    void getVideoModelCallBack(String[] showArray, int index);

}
