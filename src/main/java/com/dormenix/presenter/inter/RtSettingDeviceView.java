/*
 * Callbacks for device settings. They cover firmware upload, send and upgrade results, reset to
 * defaults, and power frequency with the iq and firmware versions. They also cover reading and
 * setting the OSD text and its show status.
 */
package com.dormenix.presenter.inter;

public interface RtSettingDeviceView extends RtBaseView {

    void uploadingCallBack();

    void upgradeCallBack(boolean isOk);

    void sendFwCallBack(boolean isOk);

    void resetToDefauleCallBack(boolean isSuccess);

    void getDeviceParamsCallBack(int powerfrequency, String iqversion, String fwversion);

    void setPowerFrequencyCallBack(boolean isSuccess);

    void setOSDStringCallBack(boolean isSuccess);

    void getOSDStatusCallBack(int showstatus, String osd);

    /**
     * Unlike the other set callbacks here, this one receives an int status rather than a success
     * flag.
     */
    void setOSDStatusCallBack(int status);


}
