/*
 * Drives a device settings screen that shows the power frequency and the IQ and firmware versions,
 * and offers rows for the Wi-Fi screen, OSD text, firmware upgrade, factory reset and time sync.
 * onCreate looks up the views and fills the spinner. Once the service connects, the presenter is
 * given the inherited command helper and asked for the device parameters. Its answers arrive
 * through the RtSettingDeviceView callbacks, which fill the views, toggle the shared progress
 * dialog and show toasts or dialogs. User listeners are attached one second after the parameters
 * arrive, so user actions reach the presenter only after the screen shows the device's state.
 */
package com.dormenix.ui.setui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.RtSettingDevicePresenter;
import com.dormenix.presenter.inter.RtSettingDeviceView;
import com.dormenix.ui.RtBaseActivity;
import com.dormenix.ui.wedget.OSDDialog;

public class RtSettingDeviceActivity extends RtBaseActivity implements RtSettingDeviceView {

    Spinner powerFrquencySpinner;
    TextView powerFrequency;
    RtSettingDevicePresenter presenter;
    RelativeLayout setWifiLayout,setOsdLayout;
    TextView txtIqVersion,txtFwVersion;
    RelativeLayout  upgradeLayout;
    RelativeLayout  layoutReset ;
    ProgressDialog  progressDialog =null;
    /**
     * Spinner positions map to these strings, so position 0 is 50 and position 1 is 60; the same
     * array feeds the adapter and is parsed back into the number sent to the presenter.
     */
    String[] frequency_set = {"50", "60"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_setting_device);
        setTitle(R.string.rt_device);
        powerFrequency = (TextView) findViewById(R.id.power_frequency);
        powerFrquencySpinner = (Spinner) findViewById(R.id.power_frquency_spinner);
        setWifiLayout = (RelativeLayout) findViewById(R.id.set_wifi_layout);
        setOsdLayout  = (RelativeLayout) findViewById(R.id.set_osd_layout);
        txtIqVersion  = (TextView) findViewById(R.id.txt_iq_version);
        txtFwVersion  = (TextView) findViewById(R.id.txt_fw_version);
        upgradeLayout = (RelativeLayout) findViewById(R.id.upgrade_layout);
        layoutReset   = (RelativeLayout) findViewById(R.id.layout_reset);
        layoutSyncTime =(RelativeLayout) findViewById(R.id.layout_syncTime);
        presenter = new RtSettingDevicePresenter(this);

        ArrayAdapter<String> frequencyList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, frequency_set);
        powerFrquencySpinner.setAdapter(frequencyList);
        // Position 0 (50) is only a placeholder until getDeviceParamsCallBack picks the device's
        // value; no listener exists yet, so this selection sends nothing.
        powerFrquencySpinner.setSelection(0,true);
        // One progress dialog is created here and reused: uploadingCallBack shows it, and the
        // firmware callbacks and onDestroy dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("。。。");
        // Binding starts last, after the presenter and the views exist, because OnServiceConnected
        // calls into the presenter.
        doBund();
    }

    /**
     * Looked up in onCreate like the other rows even though it is declared here.
     */
    RelativeLayout layoutSyncTime ;

    @Override
    public void OnServiceConnected() {
        // The command helper is set before the request so the presenter already holds it when
        // getDeviceParmas runs; the reply comes back through getDeviceParamsCallBack.
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getDeviceParmas();
    }

    @Override
    public Context getMyContext() {
        return this;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity if an upload was
        // still showing it; the presenter is then detached and the service unbound.
        progressDialog.dismiss();
        presenter.dettach();
        unBund();
    }

    @Override
    public void getDeviceParamsCallBack(int powerfrequency, String iqversion, String fwversion) {
        txtIqVersion.setText(iqversion);
        txtFwVersion.setText(fwversion);
        // Only exactly 50 selects position 0; any other value, such as 60 or an unexpected 0,
        // selects position 1 and shows 60.
        if (powerfrequency==50){
            powerFrquencySpinner.setSelection(0,true);;
        }else{
            powerFrquencySpinner.setSelection(1,true);
        }
        // The label is read back from the spinner, so it always shows one of the two array strings
        // rather than the raw number.
        powerFrequency.setText(powerFrquencySpinner.getSelectedItem().toString());
        // Listeners are attached only after the device values have been shown
        Handler handler = new Handler();
        // The one-second delay lets the programmatic setSelection above settle before a spinner
        // listener exists, so showing the device's value does not send it straight back as a new
        // command.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListener();
            }
        },1000);

    }

    private void setListener() {
        //设置下拉列表监听
        powerFrquencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes frequency_set, so choosing position 1 parses "60" and sends 60;
                // the label changes only when setPowerFrequencyCallBack reports success.
                presenter.setPowerFrequency(Integer.parseInt(frequency_set[position]));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), RtSettingWifiActivity.class);
                startActivity(intent);
            }
        });

        setOsdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only requests the current OSD state; the dialog opens later, in
                // getOSDStatusCallBack.
                presenter.getOSDStatus();
            }
        });
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.updateFw();
            }
        });

        layoutReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset goes through a confirmation dialog first, and presenter.resetDevice runs
                // only from its positive button.
                showWarnDialog();
            }
        });


        layoutSyncTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.SyncTime();
            }
        });
    }

    /**
     * Shared by sendFwCallBack and upgradeCallBack on success; it only informs the user and closes
     * on OK.
     */
    private void showSureDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upgrade_fw_success);

        builder.setPositiveButton(R.string.rt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showWarnDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.rt_warning_title);
        builder.setMessage(R.string.rt_restore_factory_settings);
        builder.setNegativeButton(R.string.rt_cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.rt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.resetDevice();
            }
        });
        builder.create().show();
    }


    @Override
    public void setPowerFrequencyCallBack(boolean isSuccess) {
        // On failure the spinner keeps the user's choice while the label keeps the last confirmed
        // value, so the two can differ.
        if(isSuccess){
            Toast.makeText(this,R.string.rt_setting_command_success,Toast.LENGTH_SHORT).show();
            powerFrequency.setText(powerFrquencySpinner.getSelectedItem().toString());
        }else{
            Toast.makeText(this,R.string.rt_setting_command_fail,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void sendFwCallBack(boolean isSuccess) {
        // Both branches dismiss the progress dialog that uploadingCallBack showed; success then
        // opens the confirmation dialog, and failure shows a toast instead.
        if (isSuccess){
            progressDialog.dismiss();
            showSureDialog();
        }else{
            Toast.makeText(this,R.string.send_fw_fail,Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    @Override
    public void upgradeCallBack(boolean isSuccess) {
        // Same pattern as sendFwCallBack, with its own failure message.
        if (isSuccess){
            progressDialog.dismiss();
            showSureDialog();
        }else{
            Toast.makeText(this,R.string.upgrade_fw_error,Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    @Override
    public void uploadingCallBack() {
        progressDialog.show();
    }

    /**
     * One dialog instance is kept for the activity's lifetime, so setOSDStatusCallBack can update
     * the switch on the dialog the user has open.
     */
    OSDDialog osdDialog = new OSDDialog();

    @Override
    public void getOSDStatusCallBack(int osd, String txt_osd) {
        // The info is set before show so the dialog opens with the device's values. The listener
        // then forwards switch changes and entered text to the presenter, whose answers arrive in
        // setOSDStatusCallBack and setOSDStringCallBack.
        osdDialog.setOSDInfo(osd,txt_osd);
        osdDialog.show(getSupportFragmentManager(),"osdDialog");
        osdDialog.setOnOSDListener(new OSDDialog.OnOSDListener() {
            @Override
            public void onOSDStateChange(int isOpen) {
                presenter.setOSDStatue(isOpen);
            }

            @Override
            public void onOSDSetString(String osdString) {
                presenter.setOSDString(osdString);
            }
        });
    }

    @Override
    public void setOSDStatusCallBack(int status) {
        // The reported status is pushed to the open dialog's switch before the success toast.
        osdDialog.setSwitch(status);
        Toast.makeText(RtSettingDeviceActivity.this,R.string.rt_setting_command_success,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setOSDStringCallBack(boolean b) {
        if (b){
            // Toasts are posted with runOnUiThread, so they appear on the main thread whichever
            // thread delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RtSettingDeviceActivity.this, getString(R.string.rt_send_file_finish),Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RtSettingDeviceActivity.this, getString(R.string.rt_send_command_fail),Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void resetToDefauleCallBack(boolean b) {
        if (b){
            Toast.makeText(this,getString(R.string.reset_to_default_succcess),Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,getString(R.string.reset_to_default_fail),Toast.LENGTH_SHORT).show();
        }
    }
}
