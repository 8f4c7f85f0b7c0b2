/*
 * Callbacks that RtSettingRecordPresenter invokes on the main thread. They carry the record state,
 * the record mode choices with the current index, and one success flag for each set command.
 */
package com.dormenix.presenter.inter;

public interface RtSettingRecordView extends RtBaseView {

    /**
     * 获取录像状态
     * @param recstatus
     * @param loop
     * @param length
     */
    void getRecordStateCallBack(double recstatus, int loop, int length);

    /**
     * disPlayArray comes from PreviewModeParseUtils.getShowArray, and index is the current mode's
     * position in it. setRecordModel expects positions in this same array.
     */
    void getRecordCapabilityCallBack(String[] disPlayArray, int index);

    void setRecordStateCallBack(boolean isSuccess);

    void setLoopRecordStateCallBack(boolean isSuccess);

    void setLoopRecordLengthCallBack(boolean isSuccess);


    /**
     * true 分辨率，帧率，比特率设置成功
     * @param isSuccess
     */
    void setRecordModelCallBack(boolean isSuccess);

}
