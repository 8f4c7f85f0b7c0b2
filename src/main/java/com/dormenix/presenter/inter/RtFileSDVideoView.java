/*
 * Callbacks for the SD card video list. They cover the start of loading, reading or missing card,
 * the first and further lists of names, and timeouts. They also cover deletion, thumbnail
 * downloads, and a video download reported as ready, as a percentage and as a final result.
 */
package com.dormenix.presenter.inter;

import java.util.ArrayList;

public interface RtFileSDVideoView extends RtBaseView{

    void callback_deleteingFile();

    void callback_deleteFileStatus(boolean isSucsess);

    void callback_downFileStatus(boolean isSucsess);

    void callBack_getVideoListBegin();

    void callBack_getVideoListReadSDCard();

    void callBack_getVideoList(ArrayList<String> list);

    void callBack_getVideoListNoSDCard();

    void callBack_loadVideoMore(ArrayList<String> list);

    void callBack_downLoadVideoThumbnail(boolean isSuccess);

    void callBack_loadMoreVideoList(ArrayList<String> list);

    void callBack_getDataTimeOut();

    void callBack_downLoadReadyBegin();

    void callBack_downLoadReadyEnd(String path);

    void callBack_downLoadVideo(boolean isSuccess);

    void callBack_downLoadPercent(int percent);
}
