/*
 * Shows a dialog for camera video settings: record resolution, the video EIS toggle with its
 * matching transmission size text, four image sliders, six image-effect choices, and an SD card
 * space readout with a format action. Each control stores its choice in SaveData and sends it
 * through the static presenter held by MainActivity_Control_Map, so this state is shared with code
 * outside the dialog. Resolution and EIS changes lock those controls behind a progress bar until a
 * worker thread posts an unlock message four seconds later. A Timer posts an SD space refresh
 * every second until onDestroy cancels it.
 */
package com.jalnotor.app.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnotor.app.R;
import com.jalnotor.app.activity.MainActivity_Control_Map;
import com.jalnotor.app.utils.SaveData;
import com.dormenix.ui.RtBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Dialog_Set_Video extends DialogFragment {

    /**
     * Log tag used by every Log.d call in this dialog.
     */
    private String TAG = "Dialog_Set_Video";

    /**
     * Tab images: a click on one shows its panel, hides the other, and gives the active tab the
     * dialog_video_set1 colour and the inactive one dialog_video_set2.
     */
    ImageView ivResolutionSet, ivVideoParametersSet;
    /**
     * The two panels those tabs switch between; exactly one is VISIBLE after any tab click, while
     * their state before the first click comes from the layout.
     */
    LinearLayout lineResolutionSet, lineVideoParametersSet;
    /**
     * Resolution choices plus the transmission size text; the three choices are highlighted with
     * dialog_circle_yellow one at a time, and tvPicTransmissionResolution reads 1280*720 30FPS
     * while EIS is 0 and 640*360 30FPS while it is 1.
     */
    TextView tvResolution4K, tvResolution2_5K, tvResolution1080p, tvPicTransmissionResolution;
    /**
     * Shows btn_enable when SaveData holds EIS 1 and btn_disable when it holds 0; for any other
     * stored value onCreateView leaves the layout's image.
     */
    ImageView btnVideoEis;
    /**
     * Sliders for the four image parameters; their ranges come from the layout, and each is paired
     * with the TextView on the next line that shows its current number.
     */
    SeekBar seekBarBrightness, seekBarContrastRatio, seekBarSaturation, seekBarSharpness;
    TextView displayBrightness, displayContrast, displaySaturation, displaySharpness;
    /**
     * Latest value of each slider. Every onStopTrackingTouch sends all four together, so one
     * slider's send also carries the other three exactly as they last stood in these fields.
     */
    int brightnessProgress = 0, contrastRatioProgress = 0, saturationProgress = 0, sharpnessProgress = 0;
    /**
     * tvCallDefault resets the image effect to 0, tvSdSpace shows remaining and total SD space,
     * and tvSdFormat starts an SD format.
     */
    TextView tvCallDefault, tvSdSpace, tvSdFormat;
    /**
     * Image-effect choices sent as effect numbers 1 to 5 in the order sunny, cloudy, black-white,
     * colorful, nostalgic; at most one of the five shows dialog_circle_yellow at a time.
     */
    TextView tvExposureSunny, tvExposureCloudy;
    TextView tvEffectBlackWhite, tvEffectColorful, tvEffectNostalgic;
    /**
     * Visible while the resolution and EIS controls are locked, and hidden again by the 291
     * message.
     */
    ProgressBar dialogProgressBar;

    /**
     * Timer and task that post the SD space refresh; onCreateView replaces any earlier pair, and
     * onDestroy cancels the Timer.
     */
    Timer mTimer;
    TimerTask mTimerTask;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment, so
     * worker threads can post here and have the views touched on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 291 comes only from the four-second unlock threads below; it undoes the lock by
            // re-enabling the controls setEnable(false) turned off, hiding the progress bar and
            // letting the dialog be dismissed again.
            if(msg.what == 291){
                setEnable(true);
                dialogProgressBar.setVisibility(View.GONE);
                // getDialog() is checked because this runs four seconds after the click, and the
                // dialog may already be gone by then.
                if(getDialog() != null) getDialog().setCancelable(true);
            }
        }
    };

    /**
     * Receives the Timer's once-a-second posts; the Timer runs on its own thread, so the view
     * update has to be handed to this Handler.
     */
    private Handler sdHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 292){
                // The text is RemainSpace, then G/, then TotalSpace, then G, read fresh from the
                // static fields of MainActivity_Control_Map on each tick, so it follows whatever
                // last wrote those fields.
                tvSdSpace.setText(MainActivity_Control_Map.RemainSpace+"G/"+MainActivity_Control_Map.TotalSpace+"G");
                Log.d(TAG, "RemainSpace: "+MainActivity_Control_Map.RemainSpace+", TotalSpace"+MainActivity_Control_Map.TotalSpace);
            }
        }
    };

    // 更新 亮度 对比度 饱和度 锐度 的值
    private Handler isVideoParameterHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 293 is posted 100 ms after a preset or default click; it shows whatever
            // SaveData holds at that moment, and nothing here waits for the reply to the parameter
            // request sent 10 ms after the click.
            if(msg.what == 293){
                // setProgress fires the slider's onProgressChanged when the value changes, which
                // also updates the matching progress field, so values later sent with a drag match
                // what is shown here.
                seekBarBrightness.setProgress(SaveData.getBrightness());
                displayBrightness.setText(SaveData.getBrightness()+"");
                seekBarContrastRatio.setProgress(SaveData.getContrast());
                displayContrast.setText(SaveData.getContrast()+"");
                seekBarSaturation.setProgress(SaveData.getSaturation());
                displaySaturation.setText(SaveData.getSaturation()+"");
                seekBarSharpness.setProgress(SaveData.getSharpness());
                displaySharpness.setText(SaveData.getSharpness()+"");
                Log.d(TAG, "callBack_getIspVideoParameter: 亮度 = "+SaveData.getBrightness()+", 对比度 = "+SaveData.getContrast()
                        +", 饱和度 = "+SaveData.getSaturation()+", 锐度 = "+SaveData.getSharpness());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, so this comes
        // first; here it asks for no title.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // Transparent for now; onStart swaps in dialog_circle once the window is sized.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated with no parent, so root layout parameters in the file are not applied; onStart
        // sets the window size instead.
        View view = inflater.inflate(R.layout.dialog_set_video, null, false);

        ivResolutionSet = (ImageView) view.findViewById(R.id.iv_resolution_set);
        ivVideoParametersSet = view.findViewById(R.id.iv_video_parameters_set);
        lineResolutionSet = view.findViewById(R.id.line_resolution_set);
        lineVideoParametersSet = view.findViewById(R.id.line_video_parameters_set);
        tvResolution4K = view.findViewById(R.id.tv_resolution_4k);
        tvResolution2_5K = view.findViewById(R.id.tv_resolution_2_5K);
        tvResolution1080p = view.findViewById(R.id.tv_resolution_1080p);
        tvPicTransmissionResolution = view.findViewById(R.id.tv_pic_transmission_resolution);
        btnVideoEis = view.findViewById(R.id.btn_video_eis);
        Log.d(TAG, "getVideoEis: "+ SaveData.getVideoEis());
        // The stored EIS state picks the toggle image and the transmission text together: 0 gives
        // btn_disable with 1280*720 30FPS, 1 gives btn_enable with 640*360 30FPS, and any other
        // value changes neither.
        if(SaveData.getVideoEis() == 0){
            btnVideoEis.setImageResource(R.mipmap.btn_disable);
            tvPicTransmissionResolution.setText("1280*720 30FPS");
        }else if(SaveData.getVideoEis() == 1){
            btnVideoEis.setImageResource(R.mipmap.btn_enable);
            tvPicTransmissionResolution.setText("640*360 30FPS");
        }
        seekBarBrightness = view.findViewById(R.id.seekbar_brightness);
        seekBarContrastRatio = view.findViewById(R.id.seekbar_contrast_ratio);
        seekBarSaturation = view.findViewById(R.id.seekbar_saturation);
        seekBarSharpness = view.findViewById(R.id.seekbar_sharpness);
        tvCallDefault = view.findViewById(R.id.tv_call_default);
        // Seeded here because the slider listeners are attached further down, after the initial
        // setProgress calls, so onProgressChanged never reports the starting values into these
        // fields.
        brightnessProgress = SaveData.getBrightness();
        contrastRatioProgress = SaveData.getContrast();
        saturationProgress = SaveData.getSaturation();
        sharpnessProgress = SaveData.getSharpness();
        displayBrightness = view.findViewById(R.id.display_brightness);
        displayContrast = view.findViewById(R.id.display_contrast);
        displaySaturation = view.findViewById(R.id.display_saturation);
        displaySharpness = view.findViewById(R.id.display_sharpness);
        tvExposureSunny = view.findViewById(R.id.tv_exposure_sunny);
        tvExposureCloudy = view.findViewById(R.id.tv_exposure_cloudy);
        tvEffectBlackWhite = view.findViewById(R.id.tv_effect_black_white);
        tvEffectColorful = view.findViewById(R.id.tv_effect_colorful);
        tvEffectNostalgic = view.findViewById(R.id.tv_effect_nostalgic);
        dialogProgressBar = view.findViewById(R.id.dialog_progressBar);
        tvSdSpace = view.findViewById(R.id.tv_sd_space);

        // 读取 SD卡 剩余空间
        if(mTimer != null){
            // Stop and drop any earlier Timer and task so a repeated onCreateView on the same
            // instance does not leave two timers posting.
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }

        // java.util.Timer runs its tasks on one background thread, so the task only posts 292 and
        // leaves the view update to sdHandler.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                sdHandler.sendEmptyMessage(292);
            }
        };

        // First post after 1000 ms, then every 1000 ms, so tvSdSpace keeps its layout text for
        // about the first second.
        mTimer.schedule(mTimerTask, 1000, 1000);
        tvSdFormat = view.findViewById(R.id.tv_sd_format);

        // 当前预设曝光值、特效的显示
        if(SaveData.getBrightness()==50 && SaveData.getContrast()==0 && SaveData.getSaturation()==33 && SaveData.getSharpness()==0){
            // Each branch matches one full set of brightness, contrast, saturation and sharpness
            // and highlights at most one choice: 50/0/33/0 clears all five, 35/26/33/18 lights
            // tvExposureSunny, and the next sets light cloudy, black-white, colorful and nostalgic
            // in turn. Any other set leaves the layout backgrounds, and the saved effect number
            // itself is never read here.
            tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
            tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);
        }else if(SaveData.getBrightness()==35 && SaveData.getContrast()==26 && SaveData.getSaturation()==33 && SaveData.getSharpness()==18){
            tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_yellow);
            tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);
        }else if(SaveData.getBrightness()==90 && SaveData.getContrast()==45 && SaveData.getSaturation()==33 && SaveData.getSharpness()==26){
            tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
            tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_yellow);
            tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);
        }else if(SaveData.getBrightness()==50 && SaveData.getContrast()==13 && SaveData.getSaturation()==0 && SaveData.getSharpness()==29){
            tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
            tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_yellow);
            tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);
        }else if(SaveData.getBrightness()==50 && SaveData.getContrast()==23 && SaveData.getSaturation()==90 && SaveData.getSharpness()==21){
            tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
            tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_yellow);
            tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);
        }else if(SaveData.getBrightness()==36 && SaveData.getContrast()==42 && SaveData.getSaturation()==67 && SaveData.getSharpness()==25){
            tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
            tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
            tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_yellow);
        }

        ivResolutionSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the resolution panel; the colour swap marks this tab as the active one.
                lineResolutionSet.setVisibility(View.VISIBLE);
                lineVideoParametersSet.setVisibility(View.GONE);
                ivResolutionSet.setBackgroundResource(R.color.dialog_video_set1);
                ivVideoParametersSet.setBackgroundResource(R.color.dialog_video_set2);
            }
        });

        ivVideoParametersSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the tab above, for the parameter panel.
                lineResolutionSet.setVisibility(View.GONE);
                lineVideoParametersSet.setVisibility(View.VISIBLE);
                ivResolutionSet.setBackgroundResource(R.color.dialog_video_set2);
                ivVideoParametersSet.setBackgroundResource(R.color.dialog_video_set1);
            }
        });

        Log.d(TAG, "resolution: previewWidth = "+MainActivity_Control_Map.previewWidth+", previewHeight = "+MainActivity_Control_Map.previewHeight
                +", recordWidth = "+MainActivity_Control_Map.recordWidth+", recordHeight = "+MainActivity_Control_Map.recordHeight
            +", SaveData.getRecordWidth() = "+SaveData.getRecordWidth()+", SaveData.getRecordHeight() = "+SaveData.getRecordHeight());
        // 根据保存的录像分辨率显示选中项
        if(SaveData.getRecordWidth() == 3840 && SaveData.getRecordHeight() == 2160){
            // Only these three sizes are recognised; any other saved record size leaves all three
            // choices at their layout backgrounds.
            tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_yellow);
            tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_white);
            tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_white);
        }else if(SaveData.getRecordWidth() == 2560 && SaveData.getRecordHeight() == 1440){
            tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_white);
            tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_yellow);
            tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_white);
        }else if(SaveData.getRecordWidth() == 1920 && SaveData.getRecordHeight() == 1080){
            tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_white);
            tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_white);
            tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_yellow);
        }

        // 4K choice. The resolution command goes out at once on the main thread, EIS is switched
        // off 50 ms later on a worker thread, and the UI and SaveData change straight away without
        // waiting for the device; the controls then stay locked for four seconds.
        tvResolution4K.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The EIS 0 and EIS 1 branches run the same steps; a stored value other than 0 or
                // 1 makes this click do nothing at all.
                if(SaveData.getVideoEis() == 0){
                    // Arguments are 1280, 720 and then 3840, 2160; only the second pair is saved
                    // below as the record size, and the same first pair is sent for every
                    // resolution choice.
                    MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoChangeInfoValue(1280,720, 3840, 2160);
                    tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_yellow);
                    tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_white);
                    tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_white);

                    // Saved so the next open highlights 4K, and so the EIS toggle, which reads
                    // this size, ignores clicks while it is 3840x2160.
                    SaveData.setRecordWidth(3840);
                    SaveData.setRecordHeight(2160);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The EIS command is sent 50 ms after the resolution command and
                                // from a separate thread, so the two calls are not made back to
                                // back on the main thread.
                                Thread.sleep(50);
                                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    btnVideoEis.setImageResource(R.mipmap.btn_disable);
                    // Every resolution click that acts sets EIS to 0 in SaveData, which is why the
                    // toggle image and the 1280*720 text are reset here too.
                    SaveData.setVideoEis(0);
                    tvPicTransmissionResolution.setText("1280*720 30FPS");
                    // Lock: progress shown, the resolution and EIS controls disabled and the
                    // dialog made uncancelable; all three are undone by the 291 message.
                    dialogProgressBar.setVisibility(View.VISIBLE);
                    setEnable(false);
                    getDialog().setCancelable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A fixed four-second wait, not a device reply, decides when the
                                // lock ends; another resolution cannot be picked meanwhile because
                                // setEnable(false) disabled the choices.
                                Thread.sleep(4000);
                                handler.sendEmptyMessage(291);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }else if(SaveData.getVideoEis() == 1){
                    // Same steps as the EIS 0 branch above; EIS is switched off whichever state it
                    // was in.
                    MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoChangeInfoValue(1280,720, 3840, 2160);
                    tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_yellow);
                    tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_white);
                    tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_white);

                    SaveData.setRecordWidth(3840);
                    SaveData.setRecordHeight(2160);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(50);
                                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    btnVideoEis.setImageResource(R.mipmap.btn_disable);
                    SaveData.setVideoEis(0);
                    tvPicTransmissionResolution.setText("1280*720 30FPS");
                    dialogProgressBar.setVisibility(View.VISIBLE);

                    setEnable(false);
                    getDialog().setCancelable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(4000);
                                handler.sendEmptyMessage(291);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        // 2.5K choice, the same sequence as the 4K choice but with 2560x1440 as the record size.
        tvResolution2_5K.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SaveData.getVideoEis() == 0){
                    // The first pair 1280, 720 is unchanged; only the last two arguments differ
                    // between the three resolution choices.
                    MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoChangeInfoValue(1280, 720, 2560, 1440);
                    tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_white);
                    tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_yellow);
                    tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_white);

                    // After this the EIS toggle accepts clicks, since 2560x1440 is one of the two
                    // sizes it acts on.
                    SaveData.setRecordWidth(2560);
                    SaveData.setRecordHeight(1440);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(50);
                                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    btnVideoEis.setImageResource(R.mipmap.btn_disable);
                    // EIS reset to 0 as in the 4K choice; turning it back on needs a separate
                    // toggle click.
                    SaveData.setVideoEis(0);
                    tvPicTransmissionResolution.setText("1280*720 30FPS");
                    dialogProgressBar.setVisibility(View.VISIBLE);

                    setEnable(false);
                    getDialog().setCancelable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(4000);
                                handler.sendEmptyMessage(291);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }else if(SaveData.getVideoEis() == 1){
                    // Identical to the EIS 0 branch above.
                    MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoChangeInfoValue(1280, 720, 2560, 1440);
                    tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_white);
                    tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_yellow);
                    tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_white);

                    SaveData.setRecordWidth(2560);
                    SaveData.setRecordHeight(1440);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(50);
                                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    btnVideoEis.setImageResource(R.mipmap.btn_disable);
                    SaveData.setVideoEis(0);
                    tvPicTransmissionResolution.setText("1280*720 30FPS");
                    dialogProgressBar.setVisibility(View.VISIBLE);

                    setEnable(false);
                    getDialog().setCancelable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(4000);
                                handler.sendEmptyMessage(291);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        // 1080p choice, the same sequence with 1920x1080 as the record size.
        tvResolution1080p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SaveData.getVideoEis() == 0){
                    MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoChangeInfoValue(1280, 720, 1920, 1080);
                    tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_white);
                    tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_white);
                    tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_yellow);

                    // Together with 2560x1440, this is one of the two record sizes where the EIS
                    // toggle acts.
                    SaveData.setRecordWidth(1920);
                    SaveData.setRecordHeight(1080);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(50);
                                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    btnVideoEis.setImageResource(R.mipmap.btn_disable);
                    SaveData.setVideoEis(0);
                    tvPicTransmissionResolution.setText("1280*720 30FPS");
                    dialogProgressBar.setVisibility(View.VISIBLE);

                    setEnable(false);
                    getDialog().setCancelable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(4000);
                                handler.sendEmptyMessage(291);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }else if(SaveData.getVideoEis() == 1){
                    // Identical to the EIS 0 branch above.
                    MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoChangeInfoValue(1280, 720, 1920, 1080);
                    tvResolution4K.setBackgroundResource(R.drawable.dialog_circle_white);
                    tvResolution2_5K.setBackgroundResource(R.drawable.dialog_circle_white);
                    tvResolution1080p.setBackgroundResource(R.drawable.dialog_circle_yellow);

                    SaveData.setRecordWidth(1920);
                    SaveData.setRecordHeight(1080);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(50);
                                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    btnVideoEis.setImageResource(R.mipmap.btn_disable);
                    SaveData.setVideoEis(0);
                    tvPicTransmissionResolution.setText("1280*720 30FPS");
                    dialogProgressBar.setVisibility(View.VISIBLE);

                    setEnable(false);
                    getDialog().setCancelable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(4000);
                                handler.sendEmptyMessage(291);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        // EIS toggle. What it does depends on the saved record size: at 3840x2160 the click is
        // ignored, at 2560x1440 or 1920x1080 it flips EIS between 0 and 1, and at any other size
        // nothing happens.
        btnVideoEis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty branch: at 3840x2160 EIS stays as it is, and a resolution click has
                // already set it to 0.
                if(SaveData.getRecordWidth() == 3840 && SaveData.getRecordHeight() == 2160){
                    // 不做响应
                }else if(SaveData.getRecordWidth() == 2560 && SaveData.getRecordHeight() == 1440){
                    // 0 to 1: unlike the resolution choices, the EIS command is sent straight from
                    // the main thread with no 50 ms delay, and before SaveData is updated.
                    if(SaveData.getVideoEis() == 0){
                        btnVideoEis.setImageResource(R.mipmap.btn_enable);
                        MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(1);
                        SaveData.setVideoEis(1);
                        // Enabled EIS pairs with the 640*360 text, the same pairing onCreateView
                        // uses when it opens with EIS 1.
                        tvPicTransmissionResolution.setText("640*360 30FPS");
                        dialogProgressBar.setVisibility(View.VISIBLE);

                        // Same four-second lock as a resolution change, undone by the 291 message.
                        setEnable(false);
                        getDialog().setCancelable(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(4000);
                                    handler.sendEmptyMessage(291);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }else if(SaveData.getVideoEis() == 1){
                        // 1 to 0: the reverse, restoring btn_disable and the 1280*720 text.
                        btnVideoEis.setImageResource(R.mipmap.btn_disable);
                        MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(0);
                        SaveData.setVideoEis(0);
                        tvPicTransmissionResolution.setText("1280*720 30FPS");
                        dialogProgressBar.setVisibility(View.VISIBLE);

                        setEnable(false);
                        getDialog().setCancelable(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(4000);
                                    handler.sendEmptyMessage(291);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }else if(SaveData.getRecordWidth() == 1920 && SaveData.getRecordHeight() == 1080){
                    // Same flip as the 2560x1440 branch; the two branches differ only in the size
                    // they match.
                    if(SaveData.getVideoEis() == 0){
                        btnVideoEis.setImageResource(R.mipmap.btn_enable);
                        MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(1);
                        SaveData.setVideoEis(1);
                        tvPicTransmissionResolution.setText("640*360 30FPS");
                        dialogProgressBar.setVisibility(View.VISIBLE);

                        setEnable(false);
                        getDialog().setCancelable(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(4000);
                                    handler.sendEmptyMessage(291);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }else if(SaveData.getVideoEis() == 1){
                        btnVideoEis.setImageResource(R.mipmap.btn_disable);
                        MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetVideoEisInfoValue(0);
                        SaveData.setVideoEis(0);
                        tvPicTransmissionResolution.setText("1280*720 30FPS");
                        dialogProgressBar.setVisibility(View.VISIBLE);

                        setEnable(false);
                        getDialog().setCancelable(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(4000);
                                    handler.sendEmptyMessage(291);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });

        // seekbar初始值
        seekBarBrightness.setProgress(SaveData.getBrightness());
        // The starting value is set before the listener exists, so this setProgress call does not
        // reach onProgressChanged.
        displayBrightness.setText(SaveData.getBrightness()+"");
        // onProgressChanged runs for drags and for setProgress calls alike, since the fromUser
        // flag b is ignored; only onStopTrackingTouch, at the end of a drag, saves and sends. One
        // drag therefore sends one command, not one per step.
        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(TAG, "progress: 亮度 = "+i);
                brightnessProgress = i;
                displayBrightness.setText(i+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only this slider's value is saved; the other three are sent from the fields
                // without being saved again.
                SaveData.setBrightness(brightnessProgress);
                // Argument order is saturation, sharpness, brightness, contrast, not the order of
                // the sliders. Example: with saturation 33, sharpness 0 and contrast 0, dragging
                // brightness to 60 sends (33, 0, 60, 0).
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetIspVideoParameterValue(saturationProgress, sharpnessProgress, brightnessProgress, contrastRatioProgress);
                Log.d(TAG, "亮度: saturationProgress = "+saturationProgress+", sharpnessProgress = "+sharpnessProgress
                        +", brightnessProgress = "+brightnessProgress+", contrastRatioProgress = "+contrastRatioProgress);
            }
        });

        seekBarContrastRatio.setProgress(SaveData.getContrast());
        displayContrast.setText(SaveData.getContrast()+"");
        // Same pattern as brightness: the field and text follow every change, and contrast is
        // saved and all four are sent at the end of a drag.
        seekBarContrastRatio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(TAG, "progress: 对比度 ="+i);
                contrastRatioProgress = i;
                displayContrast.setText(i+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SaveData.setContrast(contrastRatioProgress);
                // Same argument order as for brightness, so contrast goes last.
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetIspVideoParameterValue(saturationProgress, sharpnessProgress, brightnessProgress, contrastRatioProgress);
                Log.d(TAG, "对比度: saturationProgress = "+saturationProgress+", sharpnessProgress = "+sharpnessProgress
                        +", brightnessProgress = "+brightnessProgress+", contrastRatioProgress = "+contrastRatioProgress);
            }
        });

        seekBarSaturation.setProgress(SaveData.getSaturation());
        displaySaturation.setText(SaveData.getSaturation()+"");
        // Same pattern; saturation is the first argument of the send.
        seekBarSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(TAG, "progress: 饱和度 ="+i);
                saturationProgress = i;
                displaySaturation.setText(i+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SaveData.setSaturation(saturationProgress);
                // Example: saturation dragged to 90 with sharpness 21, brightness 50 and contrast
                // 23 sends (90, 21, 50, 23).
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetIspVideoParameterValue(saturationProgress, sharpnessProgress, brightnessProgress, contrastRatioProgress);
                Log.d(TAG, "饱和度: saturationProgress = "+saturationProgress+", sharpnessProgress = "+sharpnessProgress
                        +", brightnessProgress = "+brightnessProgress+", contrastRatioProgress = "+contrastRatioProgress);
            }
        });

        seekBarSharpness.setProgress(SaveData.getSharpness());
        displaySharpness.setText(SaveData.getSharpness()+"");
        // Same pattern; sharpness is the second argument of the send.
        seekBarSharpness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d(TAG, "progress: 锐度 ="+i);
                sharpnessProgress = i;
                displaySharpness.setText(i+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SaveData.setSharpness(sharpnessProgress);
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetIspVideoParameterValue(saturationProgress, sharpnessProgress, brightnessProgress, contrastRatioProgress);
                Log.d(TAG, "锐度: saturationProgress = "+saturationProgress+", sharpnessProgress = "+sharpnessProgress
                        +", brightnessProgress = "+brightnessProgress+", contrastRatioProgress = "+contrastRatioProgress);
            }
        });

        // Resets the effect to 0: every highlight cleared, 0 saved and sent, then the sliders
        // refreshed the same way as for the effect choices below.
        tvCallDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
                tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);

                SaveData.setImageEffect(0);
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetImageEffectValue(0);

                // 调用 getIspVideoParameter，更新 亮度 对比度 饱和度 锐度 的值
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10);
                            // Called on the worker thread through the static rtDeviceCmdUtils of
                            // RtBaseActivity, after the effect command has already been sent on
                            // the main thread.
                            RtBaseActivity.rtDeviceCmdUtils.GetIspVideoParameter();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                // Two independent threads timed from the click: the parameter request at about 10
                // ms and the slider refresh at about 100 ms, leaving roughly 90 ms for any update
                // to SaveData before isVideoParameterHandler reads it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            // Posted rather than run here because the slider and text views must
                            // be touched on the handler's thread.
                            isVideoParameterHandler.sendEmptyMessage(293);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Effect 1. Highlights only this choice, saves and sends the number, then requests the
        // parameters and refreshes the sliders with the same 10 ms and 100 ms threads as the
        // default reset.
        tvExposureSunny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_yellow);
                tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);

                // The number stored here is not read back by this dialog; the next open picks the
                // highlight from the four slider values instead.
                SaveData.setImageEffect(1);
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetImageEffectValue(1);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10);
                            RtBaseActivity.rtDeviceCmdUtils.GetIspVideoParameter();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            isVideoParameterHandler.sendEmptyMessage(293);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Effect 2, the same steps as effect 1 with only the cloudy choice highlighted.
        tvExposureCloudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
                tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_yellow);
                tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);

                SaveData.setImageEffect(2);
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetImageEffectValue(2);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10);
                            RtBaseActivity.rtDeviceCmdUtils.GetIspVideoParameter();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            isVideoParameterHandler.sendEmptyMessage(293);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Effect 3, the same steps with only black-white highlighted.
        tvEffectBlackWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
                tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_yellow);
                tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);

                SaveData.setImageEffect(3);
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetImageEffectValue(3);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10);
                            RtBaseActivity.rtDeviceCmdUtils.GetIspVideoParameter();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            isVideoParameterHandler.sendEmptyMessage(293);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Effect 4, the same steps with only colorful highlighted.
        tvEffectColorful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
                tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_yellow);
                tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_white);

                SaveData.setImageEffect(4);
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetImageEffectValue(4);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10);
                            RtBaseActivity.rtDeviceCmdUtils.GetIspVideoParameter();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            isVideoParameterHandler.sendEmptyMessage(293);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Effect 5, the same steps with only nostalgic highlighted.
        tvEffectNostalgic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvExposureSunny.setBackgroundResource(R.drawable.dialog_circle_white);
                tvExposureCloudy.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectBlackWhite.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectColorful.setBackgroundResource(R.drawable.dialog_circle_white);
                tvEffectNostalgic.setBackgroundResource(R.drawable.dialog_circle_yellow);

                SaveData.setImageEffect(5);
                MainActivity_Control_Map.rtLivePlayPresenterSupportV1.SetImageEffectValue(5);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(10);
                            RtBaseActivity.rtDeviceCmdUtils.GetIspVideoParameter();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            isVideoParameterHandler.sendEmptyMessage(293);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        tvSdFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the format through the static rsPresenter with no confirmation step and
                // no lock; new space figures appear only when a later Timer tick reads the static
                // fields.
                MainActivity_Control_Map.rsPresenter.formatSD();
            }
        });

        return view;
    }

    /**
     * Runs after onCreateView each time the dialog becomes visible, so the size and background set
     * here take over from those chosen there.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 75% of the display width, truncated to int; for example 1080 px gives 810,
            // while the height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels*0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
            // dialog_circle replaces the transparent background set in onCreateView.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_circle);
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);
    }

    /**
     * Locks or unlocks only the three resolution choices and the EIS toggle; the tabs, sliders,
     * effect choices and SD format stay usable during the four-second lock.
     */
    private void setEnable(boolean boo){
        tvResolution4K.setEnabled(boo);
        tvResolution2_5K.setEnabled(boo);
        tvResolution1080p.setEnabled(boo);
        btnVideoEis.setEnabled(boo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer ends its background thread, so no more 292 messages reach sdHandler
        // after the fragment is destroyed.
        if(mTimer != null){
            mTimer.cancel();
        }
    }
}
