/*
 * Callbacks for a view listing images stored on the phone: the folder path and the image files.
 */
package com.dormenix.presenter.inter;

import java.io.File;
import java.util.ArrayList;

public interface RtFilePhoneImageView extends RtBaseView {

    void callBack_imageFolder(String path);

    void callBack_loadImages(ArrayList<File> files);

}
