/*
 * Dialog for the OSD: a switch for the time OSD, plus a text field with a set button, both
 * reporting to an OnOSDListener.
 */
package com.dormenix.ui.wedget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.rt_ufo_together.R;

/**
 * OSD设置对话框: 开关时间OSD, 设置OSD字符
 */
public class OSDDialog extends DialogFragment {

    Switch osdSwitch;
    EditText etOsd;
    Button btnOsdSet;
    int osd;
    String txtOsd;
    OnOSDListener onOSDListener;

    public interface OnOSDListener {
        void onOSDStateChange(int isOpen);

        void onOSDSetString(String osdString);
    }

    /**
     * Must be called before the view is created, since onCreateView reads osd and txtOsd to fill
     * the controls.
     */
    public void setOSDInfo(int osd, String txtOsd) {
        this.osd = osd;
        this.txtOsd = txtOsd;
    }

    /**
     * osdSwitch only exists after onCreateView, so this needs the view created. Once the listener
     * is attached, a changed state here also calls onOSDStateChange.
     */
    public void setSwitch(int status) {
        osd = status;
        osdSwitch.setChecked(status == 1);
    }

    public void setOnOSDListener(OnOSDListener onOSDListener) {
        this.onOSDListener = onOSDListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rt_dialog_osd, container, false);
        osdSwitch = (Switch) view.findViewById(R.id.osd_switch);
        etOsd = (EditText) view.findViewById(R.id.et_osd);
        btnOsdSet = (Button) view.findViewById(R.id.btn_osd_set);
        // Initial values are set before the listener is attached, so showing the dialog sends
        // nothing.
        osdSwitch.setChecked(osd == 1);
        etOsd.setText(txtOsd);
        osdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // onOSDListener must be set before the user touches a control, because it is used
                // without a null check.
                onOSDListener.onOSDStateChange(isChecked ? 1 : 0);
            }
        });
        btnOsdSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOSDListener.onOSDSetString(etOsd.getText().toString());
            }
        });
        return view;
    }
}
