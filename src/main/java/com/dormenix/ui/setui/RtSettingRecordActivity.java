/*
 * Shows and changes the device's recording settings: recording on or off, loop recording on or
 * off, loop segment length and record mode. OnServiceConnected gives the presenter the shared
 * command helper and asks for the record capability. The presenter replies through the
 * get...CallBack methods, which fill the views, and reports the result of each change through the
 * set...CallBack methods. User input reaches the presenter only through the listeners added by
 * setListener.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.RtSettingRecordPresenter;
import com.dormenix.presenter.inter.RtSettingRecordView;
import com.dormenix.ui.RtBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class RtSettingRecordActivity extends RtBaseActivity implements RtSettingRecordView {

    Switch recordSwitch, loopSwitch;
    Spinner loopLengthSpinner, recordModeSpinner;
    TextView recordMode;
    RtSettingRecordPresenter presenter;
    /**
     * Loop lengths offered in the spinner. A row's text is parsed back into the number that is
     * sent, so each entry must be an integer string.
     */
    String[] length_set = {"1", "3", "5", "10"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_setting_record);
        setTitle(R.string.rt_record);
        recordSwitch = (Switch) findViewById(R.id.record_switch);
        loopSwitch = (Switch) findViewById(R.id.loop_switch);
        loopLengthSpinner = (Spinner) findViewById(R.id.loop_length_spinner);
        recordModeSpinner = (Spinner) findViewById(R.id.record_mode_spinner);
        recordMode = (TextView) findViewById(R.id.record_mode);
        loopLengthSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, length_set));
        presenter = new RtSettingRecordPresenter(this);
        doBund();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getRecordCapability();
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
    public void getRecordCapabilityCallBack(String[] disPlayArray, int index) {
        if (disPlayArray == null) {
            Toast.makeText(this, R.string.rt_get_data_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> modeList = new ArrayList<String>();
        for (String mode : disPlayArray) {
            if (mode != null) {
                modeList.add(mode);
            }
        }
        recordModeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeList));
        recordModeSpinner.setSelection(index);
        recordMode.setText(disPlayArray[index]);
    }

    @Override
    public void getRecordStateCallBack(double recstatus, int loop, int length) {
        // recstatus is a double, and only exactly 1 turns the switch on.
        recordSwitch.setChecked(recstatus == 1);
        loopSwitch.setChecked(loop == 1);
        // The device's length is matched as text against length_set, so 5 selects row 2.
        loopLengthSpinner.setSelection(Arrays.asList(length_set).indexOf("" + length));
        // Listeners are attached only after the device values have been shown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setListener();
            }
        }, 1000);
    }

    private void showResult(boolean isSuccess) {
        Toast.makeText(this, isSuccess ? R.string.rt_setting_command_success : R.string.rt_setting_command_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setRecordStateCallBack(boolean isSuccess) {
        showResult(isSuccess);
    }

    @Override
    public void setLoopRecordStateCallBack(boolean isSuccess) {
        showResult(isSuccess);
    }

    @Override
    public void setLoopRecordLengthCallBack(boolean isSuccess) {
        showResult(isSuccess);
    }

    @Override
    public void setRecordModelCallBack(boolean isSuccess) {
        showResult(isSuccess);
        // The label changes only on success, so it keeps the last mode the device accepted even if
        // the spinner shows a rejected choice.
        if (isSuccess) {
            recordMode.setText(recordModeSpinner.getSelectedItem().toString());
        }
    }

    private void setListener() {
        recordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setRecordState(isChecked ? 1 : 0);
            }
        });
        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setLoopRecordState(isChecked ? 1 : 0);
            }
        });
        loopLengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The row text is parsed into the value sent, so row 3 sends 10.
                presenter.setLoopRecordLength(Integer.parseInt(length_set[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        recordModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sends the spinner position, which is the index among the non-null modes shown.
                presenter.setRecordModel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
