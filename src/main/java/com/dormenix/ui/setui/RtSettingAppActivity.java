/*
 * Shows the application settings screen, loads the stored preferences into its views, and writes
 * each change back through SharedPreferenceUtils. onCreate binds every view, then initUI fills the
 * spinners, switches, radio buttons and text fields from stored values. initUI then schedules
 * setListener one second later, so listeners are attached only after the views already show their
 * saved state. Most listeners save a single preference and show a toast. The IP button also
 * updates the shared Const.ip, the cache row deletes thumbnail folders and image-loader caches,
 * and the RVS radio group sends a command to the device through UAVNative.
 */
package com.dormenix.ui.setui;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dash.Const;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;
import com.bravador.UAVNative;
import com.dormenix.other.SharedPreferenceUtils;

import java.io.File;

public class RtSettingAppActivity extends AppCompatActivity {
    /**
     * Each view field is bound once in onCreate and then read and written by initUI and the
     * listeners from setListener.
     */
    TextView recordLength;
    Spinner recordLengthSpinner;
    TextView contiunsPicCount;
    Spinner countinusPicCountSpinner;
    Switch ivDropswitch;
    Switch stAudioSwith;
    TextView connectDevice;
    Switch ivAutoFixSwitch;
    TextView tvAutoFixSet;
    EditText etIp;
    Button checkbox;
    RadioButton rbTcp;
    RadioButton rbUdp;
    RadioButton rbSonixLine;
    RadioButton rbIpcamLine;
    RadioButton rbAotoLine;
    RadioGroup radioGroup;
    RadioGroup radioGroupLine;

    EditText etCacheFrameNum;
    RelativeLayout tvCacle;
    Button btnSave;
    Switch liveLineSwitch;
    TextView tvLiveLineSet;
    Switch ivRvsSwitch;
    RadioButton rbRvsIo;
    RadioButton rbRvsuart;
    RadioGroup radioGroupRvs;
    TextView tvRvsState;

    /**
     * These are the choices for the continuous picture count spinner. The chosen string is parsed
     * to an int when saved, so index 2 stores 3.
     */
    private String[] coutinus_pic = {"1", "2", "3", "4", "5"};
    /**
     * These are the record length choices shown in the spinner. initUI maps a stored length back
     * to its index, so 10 becomes index 3.
     */
    private String[] record_length_set = {"1", "3", "5", "10", "30"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_setting_app);
        recordLength= (TextView)findViewById(R.id.record_length);
        recordLengthSpinner = (Spinner)findViewById(R.id.record_length_spinner);
        contiunsPicCount = (TextView)findViewById(R.id.contiuns_pic_count);
        countinusPicCountSpinner = (Spinner)findViewById(R.id.countinus_pic_count_spinner);
        ivDropswitch   =(Switch)findViewById(R.id.iv_dropswitch);
        stAudioSwith= (Switch) findViewById(R.id.iv_audiowitch);
        connectDevice = (TextView)findViewById(R.id.connect_device);
        etIp = (EditText)findViewById(R.id.et_ip);
        checkbox = (Button) findViewById(R.id.checkbox);
        rbTcp = (RadioButton)findViewById(R.id.rb_tcp);
        rbUdp = (RadioButton)findViewById(R.id.rb_udp);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        rbIpcamLine = (RadioButton) findViewById(R.id.rb_ipcamLine);
        rbSonixLine = (RadioButton) findViewById(R.id.rb_sonixLine);
        rbAotoLine = (RadioButton) findViewById(R.id.rb_aotoLine);
        radioGroupLine = (RadioGroup) findViewById(R.id.radioGroupLine);
        tvCacle = (RelativeLayout) findViewById(R.id.tv_cacle);
        etCacheFrameNum = (EditText)findViewById(R.id.et_cacheFrameNum);
        btnSave = (Button) findViewById(R.id.btn_save);
        tvLiveLineSet = (TextView) findViewById(R.id.tv_liveLine_set);
        liveLineSwitch = (Switch) findViewById(R.id.liveLineSwitch);
        ivAutoFixSwitch = (Switch) findViewById(R.id.iv_autoFixSwitch);
        tvAutoFixSet = (TextView) findViewById(R.id.tv_autoFix_set);
        tvRvsState = (TextView) findViewById(R.id.tv_rvsState);
        ivRvsSwitch = (Switch) findViewById(R.id.iv_rvsSwitch);
        radioGroupRvs = (RadioGroup) findViewById(R.id.radioGroupRvs);
        rbRvsIo = (RadioButton) findViewById(R.id.rvs_io);
        rbRvsuart = (RadioButton) findViewById(R.id.rvs_uart);
        // initUI runs last, after every findViewById, because it reads and sets all of these
        // views.
        setTitle(R.string.application);
        initUI();
    }

    /**
     * Both spinner adapters are built from the option arrays before any stored value is applied,
     * since the setSelection calls below need an adapter with items.
     */
    public void initUI(){

        ArrayAdapter picCountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, coutinus_pic);
        countinusPicCountSpinner.setAdapter(picCountAdapter);

        ArrayAdapter<String> minList = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,record_length_set);
        recordLengthSpinner.setAdapter(minList);

        //获取SharedPreferences中信息，下次打开时自动填充
        int recordLeng = SharedPreferenceUtils.getRecordLength(this);
        int takePicCount = SharedPreferenceUtils.getTakePicCount(this);
        boolean isDrop = SharedPreferenceUtils.getDropflagStatus(this);
        int socketModel = SharedPreferenceUtils.getSocketModel(this);
        int cmdLineType = SharedPreferenceUtils.getCmdLineType(this);
        int cacheFrame = SharedPreferenceUtils.getCacheFrame(this);
        boolean isOpenAudio = SharedPreferenceUtils.getEnableAudio(this);
        int liveLine = SharedPreferenceUtils.getLiveLine(this);
        boolean isAutoFixCache = SharedPreferenceUtils.getAutoFixCache(this);
        boolean isEnableRvs = SharedPreferenceUtils.getRvsRecevieState(this);
        // Android wraps a UTF-8 SSID in double quotes, so those quotes are stripped before the
        // name is displayed.
        WifiManager mwifiManager = (WifiManager) getApplication().getSystemService(WIFI_SERVICE);
        String ssid = mwifiManager.getConnectionInfo().getSSID().replace("\"", "");

        // Stored values appear as label text as well as in the controls. The record length and
        // picture count labels show the raw stored number.
        recordLength.setText(""+recordLeng);
        contiunsPicCount.setText(""+takePicCount);
        ivDropswitch.setChecked(isDrop);
        stAudioSwith.setChecked(isOpenAudio);
        connectDevice.setText(ssid);
        etCacheFrameNum.setText("" + cacheFrame);
        // The RVS switch and its open/close label are set together, so the label matches the
        // switch from the start.
        if(isEnableRvs) {
            ivRvsSwitch.setChecked(true);
            tvRvsState.setText(R.string.open);
        } else {
            ivRvsSwitch.setChecked(false);
            tvRvsState.setText(R.string.close);
        }
        // Only 1 means the main stream. Any other stored value, including 0, shows the sub stream.
        if(liveLine == 1) {
            tvLiveLineSet.setText(R.string.liveMainLine);
            liveLineSwitch.setChecked(true);
        } else {
            tvLiveLineSet.setText(R.string.liveSubLine);
            liveLineSwitch.setChecked(false);
        }
        // Any socket model other than TCP checks the UDP button.
        if(socketModel == SharedPreferenceUtils.TCP){
            rbTcp.setChecked(true);
        }else {
            rbUdp.setChecked(true);
        }
        if(isAutoFixCache) {
            ivAutoFixSwitch.setChecked(true);
            tvAutoFixSet.setText(R.string.open);
        } else {
            ivAutoFixSwitch.setChecked(false);
            tvAutoFixSet.setText(R.string.close);
        }

        // A line type that is neither the IPCAM nor the SNOIX constant falls through to the auto
        // option.
        if (cmdLineType == SharedPreferenceUtils.CMD_LINE_IPCAM){
            rbIpcamLine.setChecked(true);
        }else if(cmdLineType == SharedPreferenceUtils.CMD_LINE_SNOIX) {
            rbSonixLine.setChecked(true);
        } else {
            rbAotoLine.setChecked(true);
        }
        // This maps the stored length to its spinner index. A value outside 1, 3, 5, 10 and 30
        // matches no case, so the spinner keeps its first item while the label still shows the
        // stored number.
        switch (recordLeng) {
            case 1:
                recordLengthSpinner.setSelection(0);
                break;
            case 3:
                recordLengthSpinner.setSelection(1);
                break;
            case 5:
                recordLengthSpinner.setSelection(2);
                break;
            case 10:
                recordLengthSpinner.setSelection(3);
                break;
            case 30:
                recordLengthSpinner.setSelection(4);
                break;
        }
        // This assumes a stored count from 1 to 5. A count of 1 maps to index 0 and 5 maps to
        // index 4.
        countinusPicCountSpinner.setSelection(takePicCount-1);
        // The IP field shows the address saved in preferences, not the current Const.ip.
        etIp.setText(SharedPreferenceUtils.getIP(this));

        // Listeners are attached one second later. As a result, the setChecked and setSelection
        // calls above find no listener, nothing is written back, and no toast appears.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setListener();
            }
        }, 1000);
    }

    /**
     * This is called once from the delayed runnable in initUI. Each call replaces the previous
     * listener on every view.
     */
    public void setListener() {
        recordLengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes record_length_set, so position 4 stores 30 and the label
                // shows 30.
                SharedPreferenceUtils.setRecordLength(getApplicationContext(), Integer.parseInt(record_length_set[position]));
                recordLength.setText(""+record_length_set[position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countinusPicCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes coutinus_pic, so position 0 stores 1 and position 4 stores
                // 5.
                SharedPreferenceUtils.setTakePicCount(getApplicationContext(), Integer.parseInt(coutinus_pic[position]));
                contiunsPicCount.setText(""+coutinus_pic[position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ivDropswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The filter flag is stored straight from the switch state, and initUI reads it
                // back on the next open.
                SharedPreferenceUtils.setDropflagStatus(getApplicationContext(),isChecked);
                if(isChecked) {
                    Toast.makeText(getApplication(), "过滤", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplication(), "不过滤", Toast.LENGTH_SHORT).show();
                }
            }
        });
        stAudioSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same value is written to two separate preferences: the enable flag that
                // initUI reads and the audio open state.
                SharedPreferenceUtils.setEnableAudio(getApplicationContext(), isChecked);
                SharedPreferenceUtils.setAudioOpenState(getApplicationContext(), isChecked);
                if(isChecked){
                    Toast.makeText(getApplication(), "开启", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplication(), "关闭", Toast.LENGTH_SHORT).show();
                }
            }
        });
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input falls back to a fixed default address, which goes
                // to both Const.ip and preferences. Any other input is stored as typed, without
                // trimming, so surrounding spaces are kept.
                String ip = etIp.getText().toString();
                if(ip.trim().equals("")){
                    Const.ip = "192.168.234.1";
                    SharedPreferenceUtils.setIP(getApplicationContext(), "192.168.234.1");
                }else {
                    Const.ip = ip;
                    SharedPreferenceUtils.setIP(getApplicationContext(), ip);
                }
                // The toast shows the typed text, which is blank when the default address was
                // applied instead.
                Toast.makeText(getApplication(), "ip=" +  ip+"设置成功", Toast.LENGTH_SHORT).show();
            }
        });

        // The cache frame count is saved only when Save is pressed. Editing the field alone stores
        // nothing.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // parseInt throws on empty or non-numeric text such as "" or "12a", which
                    // lands in the catch, shows the failure toast and saves nothing. A negative
                    // number parses and is saved.
                    int frame = Integer.parseInt(etCacheFrameNum.getText().toString());
                    SharedPreferenceUtils.setCacheFrame(getApplicationContext(), frame);
                    Toast.makeText(getApplication(), "缓存帧数为" + frame + " " + "设置成功", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplication(), "设置失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the TCP button stores UDP.
                if (checkedId == R.id.rb_tcp){
                    Toast.makeText(getApplication(), "TCP", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setSocketModel(getApplicationContext(), SharedPreferenceUtils.TCP);
                }else {
                    Toast.makeText(getApplication(), "UDP", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setSocketModel(getApplicationContext(), SharedPreferenceUtils.UDP);
                }
            }
        });
        radioGroupLine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });
        tvCacle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs on the UI thread. Both thumbnail folders are removed recursively, then
                // the image loader's disk and memory caches are cleared.
                deleteAll(new File(Const.PHONE_RECORD_THUMBNAIL_PATH));
                deleteAll(new File(Const.PHONE_PIC_THUMBNAIL_PATH));
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                Toast.makeText(getApplication(), "清楚完毕", Toast.LENGTH_SHORT).show();
            }
        });
        liveLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch stores 1 for the main stream and 0 for the sub stream, the same
                // values initUI compares against.
                if(isChecked) {
                    Toast.makeText(getApplication(), "主码流", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setLiveLine(getApplication(), 1);
                    tvLiveLineSet.setText(R.string.liveMainLine);
                } else {
                    SharedPreferenceUtils.setLiveLine(getApplication(), 0);
                    tvLiveLineSet.setText(R.string.liveSubLine);
                    Toast.makeText(getApplication(), "子码流", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ivAutoFixSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This saves the choice and updates the label text. initUI reads the same
                // preference to restore the switch and its label.
                if(isChecked){
                    Toast.makeText(getApplication(), "开启", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setAutoFixCache(getApplication(), true);
                    tvAutoFixSet.setText(R.string.open);
                } else {
                    SharedPreferenceUtils.setAutoFixCache(getApplication(), false);
                    tvAutoFixSet.setText(R.string.close);
                    Toast.makeText(getApplication(), "关毕", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This follows the same pattern as the auto-fix switch: it saves the RVS receive state,
        // updates its label and shows a toast.
        ivRvsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(getApplication(), "开启", Toast.LENGTH_SHORT).show();
                    SharedPreferenceUtils.setRvsRecevieState(getApplication(), true);
                    tvRvsState.setText(R.string.open);
                } else {
                    SharedPreferenceUtils.setRvsRecevieState(getApplication(), false);
                    tvRvsState.setText(R.string.close);
                    Toast.makeText(getApplication(), "关毕", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each change of the RVS port choice connects, sends the switch and disconnects. The
        // choice is not saved, so initUI does not restore either radio button.
        radioGroupRvs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A UDP connection to the RVS address and port in Const is opened before the line
                // is chosen. The switch command follows 500 ms later.
                UAVNative.RVSTConnect(Const.rvs_ip, Const.rvs_port, UAVNative.SEND_TYPE.UDP, 0);
                // The line defaults to the IO port, so a checked id matching neither button still
                // sends PORT_IO.
                int line = UAVNative.PORT_IO;
                if(checkedId == R.id.rvs_io) {
                    Toast.makeText(getApplication(), "io口", Toast.LENGTH_SHORT).show();
                    line = UAVNative.PORT_IO;
                } else if(checkedId == R.id.rvs_uart) {
                    Toast.makeText(getApplication(), "串口", Toast.LENGTH_SHORT).show();
                    line = UAVNative.PORT_UART;
                }
                // The line is copied to a final local so the anonymous Runnable can capture it.
                final int finalLine = line;
                // radioGroup here only supplies a main-thread queue for the delay. The RVS buttons
                // belong to radioGroupRvs.
                radioGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The port switch is sent before the disconnect, so it goes out over the
                        // connection opened above.
                        Toast.makeText(getApplication(), "请过3秒后断电重启", Toast.LENGTH_SHORT).show();
                        UAVNative.RVSTSwitchIoArUart(finalLine);
                        UAVNative.RVSTDisConnect();
                    }
                },500);
            }
        });
    }

    /**
     * This deletes a file, or a directory depth-first with its children before the directory
     * itself. For a folder a that holds b.jpg and sub/c.jpg, sub/c.jpg is removed before sub, and
     * everything inside a is removed before a.
     */
    public void deleteAll(File path) {
        // A missing path returns at once, so calling this on an absent thumbnail folder does
        // nothing.
        if (!path.exists())
            return;
        if (path.isFile()) {
            path.delete();
            Log.d("test", "delete:" + path.getAbsolutePath());
            return;
        }
        // listFiles returns null when the directory cannot be listed. In that case neither its
        // contents nor the directory itself are deleted.
        File[] files = path.listFiles();
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteAll(files[i]);
            }
            path.delete();
            Log.d("test", "delete:" + path.getAbsolutePath());
        }
    }
}
