/*
 * Callbacks that RtSettingWifiPresenter uses to deliver the current channel, SSID and password,
 * and the result of setting them.
 */
package com.dormenix.presenter.inter;

public interface RtSettingWifiView extends RtBaseView{

    void getWifiParamsCallBack(int channel, String ssid, String pwd);

    void setWifiParamsCallBack(boolean isSucsess);

}
