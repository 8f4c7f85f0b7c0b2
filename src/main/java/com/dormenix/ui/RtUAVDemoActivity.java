/*
 * Connects to a UAV endpoint over TCP or UDP through the UAVNative wrapper, then sends a fixed
 * 11-value frame on a repeating Timer until the user stops it. The buttons, isConn and the
 * timer/timerTask pair hold the session state; every connect, disconnect, send or stop updates
 * them together. Sending is refused until a connect returns 0, and onStop cancels the timer and
 * disconnects. The IP field is restored from preferences at creation and saved each time sending
 * starts.
 */
package com.dormenix.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.bravador.UAVNative;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

//UAV协议连接Activity
public class RtUAVDemoActivity extends AppCompatActivity implements View.OnClickListener{
    Button btn_conn,btn_disConn,btn_send,btn_stop;
    RadioGroup radioGroup;
    /**
     * Transport type passed to RVSTConnect: UDP until the radio group selects otherwise.
     */
    private int conType;
    EditText tv_ip;
    EditText tv_port;
    UAVNative uavNative;
    SharedPreferences preferences;
    /**
     * Gate for the send button: set only after RVSTConnect returns 0, and cleared by disconnect, a
     * radio change and onStart.
     */
    boolean isConn = false;
    EditText tv_text;
    EditText et_space;
    /**
     * The periodic send job; every start and stop path cancels and nulls both fields first, so at
     * most one schedule is live.
     */
    Timer timer;
    TimerTask timerTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_uav);
        // Private preferences file "a"; only the key "ip" is read and written here.
        preferences = getSharedPreferences("a",MODE_PRIVATE);
        btn_conn = (Button)findViewById(R.id.btn_conn);
        btn_conn.setOnClickListener(this);
        btn_disConn = (Button)findViewById(R.id.btn_disConn);
        btn_disConn.setOnClickListener(this);
        btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_stop = (Button)findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(this);
        tv_ip = (EditText)findViewById(R.id.tv_ip);
        tv_port = (EditText)findViewById(R.id.tv_port);
        et_space = (EditText)findViewById(R.id.et_space);
        conType = UAVNative.SEND_TYPE.UDP;
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching transport drops any live connection and resets the buttons, so the
                // user must connect again with the new type.
                uavNative.RVSTDisConnect();
                btn_conn.setEnabled(true);
                btn_disConn.setEnabled(false);
                isConn = false;
                if(checkedId == R.id.rb_tcp){
                   conType = UAVNative.SEND_TYPE.TCP;
                }else if(checkedId == R.id.rb_upd){
                  conType = UAVNative.SEND_TYPE.UDP;
                }
            }
        });
        // Restores the last saved IP, falling back to Const.sonix_ip on first run.
        tv_ip.setText(preferences.getString("ip", Const.sonix_ip));
        uavNative = new UAVNative();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start shows the disconnected state; onStop disconnects, so a returning activity
        // must connect again.
        btn_send.setEnabled(true);
        btn_stop.setEnabled(false);
        btn_disConn.setEnabled(false);
        btn_conn.setEnabled(true);
        isConn = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_conn:
                // Starts at -1 so that a blank or non-numeric port, caught below, lands in the
                // failure branch; only 0 counts as success.
                int ok = -1;
                try {
                    ok = uavNative.RVSTConnect(tv_ip.getText().toString(),Integer.parseInt(tv_port.getText().toString()),conType,0);
                } catch (NumberFormatException e) {// 端口为空或非数字: 连接失败
                }
                if(ok == 0){
                    btn_conn.setEnabled(false);
                    btn_disConn.setEnabled(true);
                    isConn = true;
                    Toast.makeText(this,"连接成功",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this,"连接失败",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_disConn:
                uavNative.RVSTDisConnect();
                btn_conn.setEnabled(true);
                btn_disConn.setEnabled(false);
                isConn = false;
                break;
            case R.id.btn_send:
                //发送数据
                if(!isConn){
                    Toast.makeText(this,"没有连接，请先连接",Toast.LENGTH_LONG).show();
                }else{
                    // Buttons are flipped before scheduling and restored in the catch below if
                    // scheduling throws.
                    btn_send.setEnabled(false);
                    btn_stop.setEnabled(true);
                    if(timerTask!=null){
                        timerTask.cancel();
                        timerTask = null;
                    }
                    if(timer!=null){
                        timer.cancel();
                        timer=null;
                    }
                    // commit() writes synchronously, so the IP is on disk before the first frame
                    // goes out.
                    preferences.edit().putString("ip",tv_ip.getText().toString()).commit();
                    Random random = new Random();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own background thread, not the UI thread, once
                            // per period.
                            runTime++;

                            // Every slot except index 9 is a constant; the order of the
                            // assignments does not matter.
                            int []sendBuff = new int[11];
                            sendBuff[0] = 0xCC;
                            sendBuff[1] = 0x80;
                            sendBuff[2] = 0x80;
                            sendBuff[4] = 0x80;
                            sendBuff[3] = 0x80;
                            sendBuff[6] = 0x50;
                            sendBuff[7] = 0x50;
                            sendBuff[8] = 0x50;
                            sendBuff[10] = 0x33;
                            sendBuff[5] = 0x02;
                            // XOR of indices 1 to 8: the four 0x80 values cancel, and 0x02 ^ 0x50
                            // ^ 0x50 ^ 0x50 gives 0x52.
                            sendBuff[9] = (sendBuff[1]^sendBuff[2]^sendBuff[3]^sendBuff[4]^sendBuff[5]^sendBuff[6]^sendBuff[7]^sendBuff[8]);
                            uavNative.RVSTSendUAVData(sendBuff.length,sendBuff);
                            Log.d("test",sendBuff[1]+"-"+sendBuff[2]+"-"+sendBuff[3]+"-"+sendBuff[4]+"-"+sendBuff[5]+"-"+sendBuff[6]+"-"+sendBuff[7]+"-"+sendBuff[8]+"-"+sendBuff[9]+"-"+sendBuff[10]);
                        }
                    };
                    timer = new Timer();
                    try {
                        // The same field supplies both the initial delay and the period in
                        // milliseconds; "100" sends the first frame after 100 ms and then one
                        // every 100 ms.
                        timer.schedule(timerTask,Integer.parseInt(et_space.getText().toString()),Integer.parseInt(et_space.getText().toString()));
                    } catch (IllegalArgumentException e) {// 间隔为空、非数字或不大于0
                        btn_send.setEnabled(true);
                        btn_stop.setEnabled(false);
                    }
                }
                break;
            case R.id.btn_stop:
                // Stopping only ends the send loop; the connection and isConn stay as they are.
                if(timerTask!=null){
                    timerTask.cancel();
                    timerTask = null;
                }
                if(timer!=null){
                    timer.cancel();
                    timer=null;
                }
                btn_send.setEnabled(true);
                btn_stop.setEnabled(false);
                break;
        }
    }
    private int runTime = 0;
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the send loop before disconnecting; isConn is reset later by onStart, not here.
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        uavNative.RVSTDisConnect();
    }
    private int[] checks = {1,2,3,4,5,6,7,8};
}
