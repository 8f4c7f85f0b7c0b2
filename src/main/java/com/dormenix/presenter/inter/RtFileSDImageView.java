/*
 * Callbacks for browsing images on the device SD card. They cover list loading and timeout,
 * deletion progress and result, thumbnail and image downloads, and a full or missing card.
 */
package com.dormenix.presenter.inter;

import java.util.ArrayList;

public interface RtFileSDImageView extends RtBaseView{

    void callBack_getDataTimeOut();

    void callBack_getVideoListBegin();

    void callBack_deleteingFile();

    void callBack_deleteFileStatus(boolean isSuccess);

    void callBack_downLoadImageThumbnail();

    void callBack_getImageList(ArrayList<String> list);

    void callBack_downLoadImage(boolean isSuccess);

    void callBack_sdFull();

    void callBack_sd_noExist();
}
