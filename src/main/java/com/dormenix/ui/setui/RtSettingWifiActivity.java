/*
 * Shows and edits the device's Wi-Fi channel, SSID and password. Once connected, it asks the
 * presenter for the current values, which arrive in getWifiParamsCallBack. Save sends all three
 * fields at once, and the result comes back to setWifiParamsCallBack, which shows it as a toast.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.RtSettingWifiPresenter;
import com.dormenix.presenter.inter.RtSettingWifiView;
import com.dormenix.ui.RtBaseActivity;

public class RtSettingWifiActivity extends RtBaseActivity implements RtSettingWifiView {

    EditText etChannel, etSsid, etPwd;
    Button btnSave;
    RtSettingWifiPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_setting_wifi);
        setTitle(R.string.rt_wifi);
        etChannel = (EditText) findViewById(R.id.et_channel);
        etSsid = (EditText) findViewById(R.id.et_ssid);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        btnSave = (Button) findViewById(R.id.btn_save);
        presenter = new RtSettingWifiPresenter(this);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int channel;
                try {
                    // A blank or non-numeric channel is reported locally as a failed setting, and
                    // nothing is sent to the presenter.
                    channel = Integer.parseInt(etChannel.getText().toString());
                } catch (NumberFormatException e) {
                    setWifiParamsCallBack(false);
                    return;
                }
                presenter.setWifiParams(channel, etSsid.getText().toString(), etPwd.getText().toString());
            }
        });
        doBund();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getWifiParams();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
        unBund();
    }

    @Override
    public void getWifiParamsCallBack(int channel, String ssid, String pwd) {
        // The channel is shown as decimal text so the save handler can parse it back.
        etChannel.setText("" + channel);
        etSsid.setText(ssid);
        etPwd.setText(pwd);
    }

    @Override
    public void setWifiParamsCallBack(boolean isSucsess) {
        Toast.makeText(this, isSucsess ? R.string.rt_setting_command_success : R.string.rt_setting_command_fail, Toast.LENGTH_SHORT).show();
    }
}
