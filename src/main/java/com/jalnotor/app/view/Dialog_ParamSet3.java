/*
 * Shows a settings dialog with four radio buttons that switch between a parameter panel, a
 * sensor-check panel, a flight-record grid and a photo panel, and lets the user edit a fence
 * altitude, a fence distance and a circle radius. Starting values and a sensor status bit field
 * come from the fragment arguments in onCreateView. Editor listeners check typed numbers against
 * fixed ranges and store the accepted ones in fields, and the two toggle buttons switch a limit
 * off by storing invalid_data. When the fragment stops, the three current field values go to the
 * registered OnStopListener, which is the only way a caller receives them.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.app.R;
import com.jalnotor.app.activity.MainActivity_Control_Map;

public class Dialog_ParamSet3 extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "Dialog_ParamSet3";

    LinearLayout layoutParamsLeft;
    LinearLayout layoutParamsRight;
    LinearLayout layoutFlyData;
    LinearLayout layoutPhotoSet;
    RadioButton tv_check;
    RadioButton tv_paramSet;
    RadioButton tv_flight_data;
    RadioButton tv_photography_set;
    private GridView fly_record_gridview;

    /**
     * Values reported in onStop; they are seeded from the arguments and then change only through
     * accepted editor input or the toggles.
     */
    private int fence_altitude = 0;
    private int fence_distance = 0;
    private int circle_radius = 0;
    /**
     * Sensor status bit field from the arguments; bits 4 to 7 each choose the error or ok icon for
     * one of the four check buttons.
     */
    private int status1 = 0;

    /**
     * Inclusive bounds checked when Done is pressed, so 15 and 120 are accepted for altitude, and
     * 50 and 500 for distance.
     */
    private static final int min_fence_altitude = 15;
    private static final int max_fence_altitude = 120;
    private static final int min_fence_distance = 50;
    private static final int max_fence_distance = 500;

    /**
     * Sentinel stored in fence_altitude or fence_distance when that limit is switched off; when
     * the arguments are read, 0 is treated the same way.
     */
    private static final int invalid_data = 2000;

    EditText et_fence_altitude;
    EditText et_fence_distance;
    EditText et_circle_radius;
    ImageView btn_max_alt;
    ImageView btn_max_distance;
    ImageView btn_circle_radius;
    ImageView btn_check_gyro_status;
    ImageView btn_check_barometer_status;
    ImageView btn_check_compasss_status;
    ImageView btn_check_gps_status;
    private TextView tv_fence_altitude;
    private TextView tv_fence_distance;
    private TextView tv_circle_radius;
    TextView tv_circle_radius_range;

    /**
     * Upper bound for the radius; it becomes min(fence_distance, 100) once a distance is known and
     * returns to 100 when the distance limit is switched off.
     */
    private int max_circle_radius = 100;
    private static final int min_circle_radius = 5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root layout parameters are ignored; onStart sets the
        // window size instead.
        View view = inflater.inflate(R.layout.dialog_params_set3, null, false);

        tv_check = view.findViewById(R.id.tv_check);
        tv_paramSet = view.findViewById(R.id.tv_paramSet);
        tv_flight_data = view.findViewById(R.id.tv_flight_data);
        tv_photography_set = view.findViewById(R.id.tv_photography_set);

        layoutParamsLeft = view.findViewById(R.id.layout_paramsLeft);
        layoutParamsRight = view.findViewById(R.id.layout_paramsRight);
        layoutFlyData = view.findViewById(R.id.layout_fly_data);
        layoutPhotoSet = view.findViewById(R.id.layout_photo_set);

        et_fence_altitude = view.findViewById(R.id.et_fence_altitude);
        et_fence_distance = view.findViewById(R.id.et_fence_distance);
        et_circle_radius = view.findViewById(R.id.et_circle_radius);

        btn_check_gyro_status = view.findViewById(R.id.btn_check_gyro_status);
        btn_check_barometer_status = view.findViewById(R.id.btn_check_barometer_status);
        btn_check_compasss_status = view.findViewById(R.id.btn_check_compasss_status);
        btn_check_gps_status = view.findViewById(R.id.btn_check_gps_status);

        btn_max_alt = view.findViewById(R.id.btn_max_alt);
        btn_max_distance = view.findViewById(R.id.btn_max_distance);
        btn_circle_radius = view.findViewById(R.id.btn_circle_radius);

        tv_circle_radius_range = view.findViewById(R.id.tv_circle_radius_range);
        fly_record_gridview = view.findViewById(R.id.fly_record_gridview);
        tv_fence_altitude = view.findViewById(R.id.tv_fence_altitude);
        tv_fence_altitude.setSelected(true);
        tv_fence_distance = view.findViewById(R.id.tv_fence_distance);
        tv_fence_distance.setSelected(true);
        tv_circle_radius = view.findViewById(R.id.tv_circle_radius);
        tv_circle_radius.setSelected(true);
        tv_paramSet.setSelected(true);
        tv_photography_set.setSelected(true);


        // Only the two limit toggles are routed to this class's onClick; btn_circle_radius gets no
        // listener here.
        btn_max_alt.setOnClickListener(this);
        btn_max_distance.setOnClickListener(this);


        // Each of the four tab buttons shows exactly one panel and hides the other three, so a new
        // panel needs a GONE call added to every handler.
        tv_paramSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutParamsLeft.setVisibility(View.VISIBLE);
                layoutParamsRight.setVisibility(View.GONE);
                layoutFlyData.setVisibility(View.GONE);
                layoutPhotoSet.setVisibility(View.GONE);
            }
        });
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutParamsLeft.setVisibility(View.GONE);
                layoutParamsRight.setVisibility(View.VISIBLE);
                layoutFlyData.setVisibility(View.GONE);
                layoutPhotoSet.setVisibility(View.GONE);
            }
        });
        tv_flight_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutParamsLeft.setVisibility(View.GONE);
                layoutParamsRight.setVisibility(View.GONE);
                layoutFlyData.setVisibility(View.VISIBLE);
                layoutPhotoSet.setVisibility(View.GONE);
            }
        });
        tv_photography_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutParamsLeft.setVisibility(View.GONE);
                layoutParamsRight.setVisibility(View.GONE);
                layoutFlyData.setVisibility(View.GONE);
                layoutPhotoSet.setVisibility(View.VISIBLE);
            }
        });

        // Acts only on the Done action with non-empty text; a value outside 15..120 shows an error
        // toast and keeps the previous fence_altitude, e.g. typing 130 changes nothing.
        et_fence_altitude.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (et_fence_altitude.getText().toString().length() > 0) {
                        Log.d(TAG, "onEditorAction: et_fence_altitude");
                        try {
                            int edit_fence_altitude = Integer.parseInt(et_fence_altitude.getText().toString());

                            if (edit_fence_altitude < min_fence_altitude || edit_fence_altitude > max_fence_altitude) {
                                Toast.makeText(getContext(), R.string.input_number_err, Toast.LENGTH_SHORT).show();
                                // Returning false lets the default handling of the action run; the
                                // parse-failure path returns true and consumes it.
                                return false;
                            }
                            fence_altitude = edit_fence_altitude;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), R.string.input_number_err, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Same checks as the altitude editor with bounds 50..500. An accepted distance also
        // narrows the radius range and may clamp the radius already entered.
        et_fence_distance.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (et_fence_distance.getText().toString().length() > 0) {
                        try {
                            int edit_fence_distance = Integer.parseInt(et_fence_distance.getText().toString());

                            if (edit_fence_distance < min_fence_distance || edit_fence_distance > max_fence_distance) {
                                Toast.makeText(getContext(), R.string.input_number_err, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            fence_distance = edit_fence_distance;

                            //编辑返航距离时,更新圆航返航半径的最大范围值
                            //半径的范围限定 min(fence_distance,100)
                            max_circle_radius = edit_fence_distance;
                            // Caps the radius at 100: a distance of 60 gives the label (5~60m),
                            // and a distance of 300 gives (5~100m).
                            if (max_circle_radius > 100) {
                                max_circle_radius = 100;
                            }
                            tv_circle_radius_range.setText("(" + min_circle_radius + "~" + max_circle_radius + "m)");

                            //实际返航距离小于圆返航距离,将圆返航距离设置为最接近距离
                            if (et_circle_radius.getText().toString().length() > 0) {
                                // A typed radius above the new cap is clamped to it in both the
                                // field and circle_radius, e.g. radius 80 with distance 60 becomes
                                // 60; a smaller radius stays as it is, and unparsable text is
                                // ignored.
                                try {
                                    int edit_circle_radius = Integer.parseInt(et_circle_radius.getText().toString());
                                    if (edit_circle_radius > max_circle_radius) {
                                        circle_radius = max_circle_radius;
                                        et_circle_radius.setText("" + circle_radius);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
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
        // Rejects a radius below 5, above max_circle_radius, or above a nonzero fence_distance,
        // then puts the last accepted circle_radius back into the field; empty text is refused and
        // refilled the same way.
        et_circle_radius.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (et_circle_radius.getText().toString().length() > 0) {
                        try {
                            int edit_circle_radius = Integer.parseInt(et_circle_radius.getText().toString());
                            // With fence_distance 60 the cap is 60, so 70 fails. With the distance
                            // limit off, fence_distance is 2000, so only the 5..100 bounds apply.
                            if (edit_circle_radius < min_circle_radius || edit_circle_radius > max_circle_radius || (fence_distance != 0 && edit_circle_radius > fence_distance)) {
                                Toast.makeText(getContext(), R.string.input_number_err, Toast.LENGTH_SHORT).show();
                                et_circle_radius.setText("" + Dialog_ParamSet3.this.circle_radius);
                                return false;
                            }
                            circle_radius = edit_circle_radius;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), R.string.input_number_err, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.input_number_err, Toast.LENGTH_SHORT).show();
                        et_circle_radius.setText("" + circle_radius);
                    }
                }
                return false;
            }
        });

        // Bundle.getInt returns 0 for a missing key, and 0 is handled like invalid_data below, so
        // an absent limit shows N/A and its toggle starts off.
        Bundle bd = getArguments();
        if (bd != null) {
            fence_altitude = bd.getInt("fence_altitude");
            fence_distance = bd.getInt("fence_distance");
            circle_radius = bd.getInt("circle_radius");
            status1 = bd.getInt("status1");

            // A disabled limit shows N/A, blocks editing and tags its toggle "off"; onClick reads
            // that tag to choose which way to toggle.
            if ((invalid_data == fence_altitude) || (fence_altitude == 0)) {
                et_fence_altitude.setText("N/A");
                et_fence_altitude.setEnabled(false);
                btn_max_alt.setImageResource(R.mipmap.btn_disable);
                btn_max_alt.setTag("off");
            } else {
                et_fence_altitude.setText("" + fence_altitude);
                btn_max_alt.setImageResource(R.mipmap.btn_enable);
                btn_max_alt.setTag("on");
            }

            if ((invalid_data == fence_distance) || fence_distance == 0) {
                et_fence_distance.setText("N/A");
                et_fence_distance.setEnabled(false);
                btn_max_distance.setImageResource(R.mipmap.btn_disable);
                btn_max_distance.setTag("off");
            } else {
                et_fence_distance.setText("" + fence_distance);
                btn_max_distance.setImageResource(R.mipmap.btn_enable);
                btn_max_distance.setTag("on");

            }

            // The radius is displayed as received, with no range check.
            et_circle_radius.setText("" + circle_radius);

            // A set bit means error: status1 0x30 has bits 4 and 5 set, so the gyro and barometer
            // show the error icon while the compass and GPS show ok.
            if ((status1 & (1 << 4)) == (1 << 4)) {
                btn_check_gyro_status.setImageResource(R.mipmap.status_check_err);
            } else {
                btn_check_gyro_status.setImageResource(R.mipmap.status_check_ok);
            }

            if ((status1 & (1 << 5)) == (1 << 5)) {
                btn_check_barometer_status.setImageResource(R.mipmap.status_check_err);
            } else {
                btn_check_barometer_status.setImageResource(R.mipmap.status_check_ok);
            }

            if ((status1 & (1 << 6)) == (1 << 6)) {
                btn_check_compasss_status.setImageResource(R.mipmap.status_check_err);
            } else {
                btn_check_compasss_status.setImageResource(R.mipmap.status_check_ok);
            }

            if ((status1 & (1 << 7)) == (1 << 7)) {
                btn_check_gps_status.setImageResource(R.mipmap.status_check_err);
            } else {
                btn_check_gps_status.setImageResource(R.mipmap.status_check_ok);
            }

        }
        // Also runs without arguments; fence_distance is then 0 and the default cap of 100 stays.
        if ((fence_distance != invalid_data) && fence_distance != 0) {//根据返航距离限定圆返航半径范围

            max_circle_radius = Math.min(fence_distance, 100);
            tv_circle_radius_range.setText("(" + min_circle_radius + "~" + max_circle_radius + "m)");
        }
        // Removes the title bar; this has to happen before DialogFragment attaches the returned
        // view as the dialog content, which it does after onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The grid uses the static adapter held by MainActivity_Control_Map, so it shows whatever
        // that adapter currently holds.
        fly_record_gridview.setAdapter(MainActivity_Control_Map.adapter);

        return view;
    }


    /**
     * Each time the dialog starts, its width is set to 75% of the screen width and its height
     * wraps the content, e.g. a 1920 px wide screen gives 1440 px.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            //宽度固定,根据屏幕重置
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // A dimAmount of 0 leaves the screen behind the dialog undimmed.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);
    }

    /**
     * Fires on every stop, which can include the app going to the background as well as a
     * dismissal; a disabled limit arrives as 2000.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (onStopListener != null) {
            onStopListener.onStop(fence_altitude, fence_distance, circle_radius);
        }
    }

    /**
     * Enabling a limit clears the field but leaves the stored value unchanged until a valid number
     * is confirmed with Done. Disabling stores invalid_data at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_max_alt:
                Log.d(TAG, "onClick: " + fence_altitude);
                if (btn_max_alt.getTag() == "off") {

                    btn_max_alt.setImageResource(R.mipmap.btn_enable);
                    et_fence_altitude.setText("");
                    et_fence_altitude.setEnabled(true);

                    btn_max_alt.setTag("on");
                } else {
                    btn_max_alt.setImageResource(R.mipmap.btn_disable);
                    et_fence_altitude.setText(R.string.INVALID_DATA);
                    et_fence_altitude.setEnabled(false);
                    fence_altitude = invalid_data;
                    btn_max_alt.setTag("off");

                }
                break;
            case R.id.btn_max_distance:
                if (btn_max_distance.getTag() == "off") {
                    btn_max_distance.setImageResource(R.mipmap.btn_enable);
                    et_fence_distance.setText("");
                    et_fence_distance.setEnabled(true);
                    btn_max_distance.setTag("on");

                } else {
                    btn_max_distance.setImageResource(R.mipmap.btn_disable);
                    et_fence_distance.setText(R.string.INVALID_DATA);
                    et_fence_distance.setEnabled(false);
                    fence_distance = invalid_data;
                    btn_max_distance.setTag("off");
                    // With the distance limit off, the radius range goes back to 5~100; the
                    // current radius is not re-checked here.
                    max_circle_radius = 100;
                    tv_circle_radius_range.setText("(" + min_circle_radius + "~" + max_circle_radius + "m)");

                }
                break;
            default:
                break;

        }

    }


    /**
     * Receives the three values from onStop; 2000 means that limit was switched off.
     */
    public interface OnStopListener {
        void onStop(int fence_altitude, int fence_distance, int circle_radius);
    }

    /**
     * May be null, and in that case onStop reports nothing.
     */
    private OnStopListener onStopListener;

    public OnStopListener getOnStopListener() {
        return onStopListener;
    }

    public void setOnStopListener(OnStopListener onStopListener) {
        this.onStopListener = onStopListener;
    }

}
