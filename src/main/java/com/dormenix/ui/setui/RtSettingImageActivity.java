/*
 * Shows and changes a device's image settings: WDR, mirror and flip switches, plus a mode spinner.
 * After the service connects, the presenter gets the command helper and is asked for the video
 * state. Its answers arrive through getVideoModelCallBack and getVideoStatusCallBack, which fill
 * the controls without sending anything back. Listeners are attached one second after the status
 * arrives. From then on, each switch or spinner change goes to the presenter as a command, and the
 * set callbacks refresh the status labels only when the device confirms.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.RtSettingImagePresenter;
import com.dormenix.presenter.inter.RtSettingImageView;
import com.dormenix.ui.RtBaseActivity;

import java.util.ArrayList;

public class RtSettingImageActivity extends RtBaseActivity implements RtSettingImageView {

    Switch wdrSwitch, mirrorSwitch, flipSwitch;
    TextView wdrStatus, mirrorStatus, flipStatus;
    RtSettingImagePresenter presenter;
    TextView recordMode;
    Spinner modeSetSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_setting_image);
        setTitle(R.string.rt_image);
        wdrStatus = (TextView) findViewById(R.id.wdr_status);
        wdrSwitch = (Switch) findViewById(R.id.wdr_switch);
        mirrorStatus = (TextView) findViewById(R.id.mirror_status);
        mirrorSwitch = (Switch) findViewById(R.id.mirror_switch);
        flipStatus = (TextView) findViewById(R.id.flip_status);
        flipSwitch = (Switch) findViewById(R.id.flip_switch);

        recordMode = (TextView) findViewById(R.id.record_mode);
        modeSetSpinner = (Spinner) findViewById(R.id.mode_set_spinner);
        // Binding starts before the presenter is created here; OnServiceConnected is the first
        // code that uses the presenter.
        doBund();
        presenter = new RtSettingImagePresenter(this);

    }


    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        // Replies come back through the view callbacks below, and nothing is sent to the device
        // until setListener has run.
        presenter.getVideoState();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unBund();
        presenter.dettach();
    }


    @Override
    public void getVideoModelCallBack(String[] modeListStr, int index) {
        // A null list is treated as a failed request; the spinner is then left without an adapter.
        if(modeListStr == null ) {
            Toast.makeText(this,R.string.rt_get_data_fail,Toast.LENGTH_SHORT).show();
        }else {
            ArrayList<String> newModelist = new ArrayList<String>();
            // Null entries are dropped so the spinner lists only real mode names, while index is
            // still applied both to the original array for the label and to the spinner's
            // selection.
            for(int i = 0; i < modeListStr.length; i++) {
                if (modeListStr[i] != null) {
                    newModelist.add(modeListStr[i]);
                }
            }

            ArrayAdapter<String> modeList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, newModelist);
            modeSetSpinner.setAdapter(modeList);
            recordMode.setText(modeListStr[index]);
            modeSetSpinner.setSelection(index);
        }
    }

    @Override
    public void getVideoStatusCallBack(int wdr, int mirror, int flip) {
        Log.d("test","---------getVideoStatusCallBack-------flip="+flip );
        // Only the value 1 means on, and 0 or any other number unchecks the switch; no listener is
        // attached yet, so these setChecked calls send no commands.
        wdrSwitch.setChecked(wdr == 1 ? true : false);
        mirrorSwitch.setChecked(mirror == 1 ? true : false);
        flipSwitch.setChecked(flip == 1 ? true : false);
        wdrStatus.setText(wdrSwitch.isChecked()?R.string.rt_status_yes:R.string.rt_status_no);
        mirrorStatus.setText(mirrorSwitch.isChecked() ?R.string.rt_status_yes:R.string.rt_status_no);
        flipStatus.setText(flipSwitch.isChecked() ?R.string.rt_status_yes:R.string.rt_status_no);
        // getSelectedItem returns null when the spinner has no adapter or no items, for example
        // after a failed mode request, and the resulting exception is caught so the rest of the
        // status still shows.
        try {
            recordMode.setText(modeSetSpinner.getSelectedItem().toString());
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are attached only after the device values have been shown
        Handler handler = new Handler();
        // The one-second delay gives the spinner selection from getVideoModelCallBack time to
        // settle before any listener exists, so the shown values are not echoed back as commands.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListener();
            }
        },1000);

    }

    @Override
    public void setWDRCallback(boolean isSuccess) {
        if(isSuccess){
            Toast.makeText(this,R.string.rt_setting_command_success,Toast.LENGTH_SHORT).show();
            // The label reads the switch's current state, which the user has already changed; on
            // failure the switch stays moved while the label keeps the last confirmed value.
            wdrStatus.setText(wdrSwitch.isChecked()?R.string.rt_status_yes:R.string.rt_status_no);
        }else{
            Toast.makeText(this,R.string.rt_setting_command_fail,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setMirrorCallback(boolean isSuccess) {
        if(isSuccess){
            Toast.makeText(this,R.string.rt_setting_command_success,Toast.LENGTH_SHORT).show();
            mirrorStatus.setText(mirrorSwitch.isChecked() ?R.string.rt_status_yes:R.string.rt_status_no);
        }else{
            Toast.makeText(this,R.string.rt_setting_command_fail,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setFlipCallback(boolean isSuccess) {
        if(isSuccess){
            Toast.makeText(this,R.string.rt_setting_command_success,Toast.LENGTH_SHORT).show();
            flipStatus.setText(flipSwitch.isChecked() ?R.string.rt_status_yes:R.string.rt_status_no);
        }else{
            Toast.makeText(this,R.string.rt_setting_command_fail,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setVideoParamesCaqllBack(boolean isSuccess) {
        if(isSuccess){
            Toast.makeText(this,R.string.rt_setting_command_success,Toast.LENGTH_SHORT).show();
            recordMode.setText(modeSetSpinner.getSelectedItem().toString());
        }else{
            Toast.makeText(this,R.string.rt_setting_command_fail,Toast.LENGTH_SHORT).show();
        }
    }

    public void setListener() {
        modeSetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position is the index in the filtered list held by the adapter, not in the array
                // the device sent.
                presenter.setVideoModel(position);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Each switch maps checked to 1 and unchecked to 0, the same encoding
        // getVideoStatusCallBack reads.
        wdrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                if (isChecked){
                    i = 1;
                }else{
                    i = 0;
                }
                presenter.setWdrState(i);
            }
        });

        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                if (isChecked){
                    i = 1;
                }else{
                    i = 0;
                }
                presenter.setMirrorState(i);
            }
        });

        flipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                if (isChecked){
                    i = 1;
                }else{
                    i = 0;
                }
                presenter.setFilpState(i);
            }
        });
    }
}
