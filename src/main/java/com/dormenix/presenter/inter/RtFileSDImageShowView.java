/*
 * Single callback reporting whether downloading an image from the SD card succeeded.
 */
package com.dormenix.presenter.inter;

public interface RtFileSDImageShowView extends RtBaseView {

    void callBack_downLoadImage(boolean isSuccess);

}
