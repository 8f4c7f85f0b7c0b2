/*
 * Shows a memory card's total and free space and lets the user format it. Once the service
 * connects, the presenter receives the command helper and requests the space, which it reports
 * through getSDSpaceCallBack; the format button just forwards to the presenter.
 */
package com.dormenix.ui.setui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.presenter.RtSettingMemoryPresenter;
import com.dormenix.presenter.inter.RtSettingMemoryView;
import com.dormenix.ui.RtBaseActivity;

public class RtSettingMemoryActivity extends RtBaseActivity implements RtSettingMemoryView {
    TextView tvSpace,tvShengyu;
    Button btnFormat;
    RtSettingMemoryPresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_setting_memory);
        setTitle(R.string.rt_memory_card);
        presenter = new RtSettingMemoryPresenter(this);
        tvSpace =(TextView)findViewById(R.id.tv_space);
        tvShengyu=(TextView)findViewById(R.id.tv_shengyu);
        btnFormat=(Button)findViewById(R.id.btn_format);
        // The button works as soon as the screen opens, before the service has connected and
        // before setRtDeviceCmdUtils has run.
        btnFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.formatSD();
            }
        });
        doBund();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        presenter.getSDSpace();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
        unBund();
    }

    @Override
    public void getSDSpaceCallBack(int error, double space, double totalSpace) {
        // Error codes 3 and 16 each get their own message and leave the text views unchanged; any
        // other code is treated as success.
        if (error == 3){
            Toast.makeText(this,R.string.please_input_sdcard,Toast.LENGTH_SHORT).show();
        }else if(error == 16){
            Toast.makeText(this,R.string.sd_card_type_error,Toast.LENGTH_SHORT).show();
        }else {
            // Worked example: space 25 and totalSpace 32 give 0.25 × 32 = 8.00 GB free; both sizes
            // print with two decimals.
            tvSpace.setText(String.format("%.2f", totalSpace) + " GB");
            // space is the free share in percent of totalSpace
            tvShengyu.setText(String.format("%.2f", ((float) space / 100) * totalSpace) + " GB");
        }
    }

    @Override
    public Context getMyContext() {
        return this;
    }


}
