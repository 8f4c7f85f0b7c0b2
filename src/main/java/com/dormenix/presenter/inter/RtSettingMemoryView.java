package com.dormenix.presenter.inter;

public interface RtSettingMemoryView extends RtBaseView {

    void getSDSpaceCallBack(int totalspace, double availablespace, double takenspace);

}
