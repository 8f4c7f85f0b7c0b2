/*
 * Callbacks for a view listing phone videos: the folder path and the video files.
 */
package com.dormenix.presenter.inter;

import java.io.File;
import java.util.ArrayList;

public interface RtFilePhoneVideoView extends RtBaseView {

    void callBack_videoFolder(String path);

    void callBack_loadVideos(ArrayList<File> files);

}
