/*
 * Reports SD card space, giving an error code alongside available and total space.
 */
package com.dormenix.presenter.inter;

public interface RtSettingMemoryView extends RtBaseView {

    void getSDSpaceCallBack(int error, double availablespace, double totalspace);

}
