/*
 * A dialog fragment for editing an altitude limit between 15 and 150, or switching it off, which
 * stores the value 2000. The starting value comes from the "fence_altitude" argument. The current
 * value goes to OnStopListener whenever the fragment stops. The on/off state lives in the
 * ImageView's tag, "on" or "off", which onClick reads.
 */
package com.jalnotor.app.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.app.R;

/***@des :     dialog_params_set2.xml只负责设置限制高度
 ***/
public class Dialog_ParamSet2 extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "Dialog_ParamSet2";
    private static final int invalid_data = 2000;
    private static final int min_fence_altitude = 15;
    private static final int max_fence_altitude = 150;
    EditText et_fence_altitude;
    private ImageView btn_max_alt;
    /**
     * Stays 0 when no arguments are given, so the listener then receives 0.
     */
    private int fence_altitude = 0;
    private OnStopListener onStopListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_params_set2, null, false);

        et_fence_altitude = (EditText) view.findViewById(R.id.et_fence_altitude);
        btn_max_alt = (ImageView) view.findViewById(R.id.btn_max_alt);

        btn_max_alt.setOnClickListener(this);

        et_fence_altitude.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action commits input. A valid or out-of-range number returns
                // false, leaving the action to its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (et_fence_altitude.getText().toString().length() > 0) {

                        Log.d(TAG, "onEditorAction: et_fence_altitude");

                        int edit_fence_altitude;
                        try {
                            edit_fence_altitude = Integer.parseInt(et_fence_altitude.getText().toString());
                            // Out-of-range input keeps the previous value, so 10 or 200 only shows
                            // the error.
                            if (edit_fence_altitude >= min_fence_altitude && edit_fence_altitude <= max_fence_altitude) {
                                fence_altitude = edit_fence_altitude;
                            } else {
                                Toast.makeText(getContext(), R.string.input_number_err, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), R.string.input_number_err, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            fence_altitude = bundle.getInt("fence_altitude");
            // The value 2000 means switched off, so the field is disabled and the toggle tagged
            // "off".
            if (invalid_data == fence_altitude) {

                et_fence_altitude.setText("N/A");
                et_fence_altitude.setEnabled(false);
                btn_max_alt.setImageResource(R.mipmap.btn_disable);
                btn_max_alt.setTag("off");

            } else {

                et_fence_altitude.setText("" + fence_altitude);
                btn_max_alt.setImageResource(R.mipmap.btn_enable);
                btn_max_alt.setTag("on");
            }
        }

        // Removing the title must happen before the dialog sets its content, which is why it runs
        // here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window dialogWindow = dialog.getWindow();
            // Width is 75% of the screen width, so a 1080 px screen gives 810 px. Height wraps the
            // content.
            dialogWindow.setLayout((int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // No dimming behind the dialog.
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (onStopListener != null) {

            // Runs on every stop, including when the host activity stops. It delivers 2000, the
            // last confirmed number or the initial argument.
            onStopListener.onStop(fence_altitude);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_max_alt:
                Log.d(TAG, "onClick: " + fence_altitude);
                // The == test matches because every tag comes from the same interned string
                // literals. With no arguments the tag is null, so the first click takes the close
                // branch.
                if (btn_max_alt.getTag() == "off") {// open
                    btn_max_alt.setImageResource(R.mipmap.btn_enable);
                    // Opening clears the text but leaves fence_altitude at 2000 until a valid
                    // number is confirmed with Done.
                    et_fence_altitude.setText("");
                    et_fence_altitude.setEnabled(true);
                    btn_max_alt.setTag("on");
                } else {//close
                    btn_max_alt.setImageResource(R.mipmap.btn_disable);
                    et_fence_altitude.setText(R.string.INVALID_DATA);
                    et_fence_altitude.setEnabled(false);
                    // Closing sets 2000 at once, discarding any entered limit.
                    fence_altitude = invalid_data;
                    btn_max_alt.setTag("off");
                }
                break;
        }
    }

    public OnStopListener getOnStopListener() {
        return onStopListener;
    }

    public void setOnStopListener(OnStopListener onStopListener) {
        this.onStopListener = onStopListener;
    }

    public interface OnStopListener {
        /**
         * @param param 设置的限制高度
         */
        void onStop(int param);

    }

}
