/*
 * Reads the gravity sensor (the accelerometer on Meizu devices) and turns each reading into two
 * control values from 0 to 127. Each reading is first passed to onAcceleration as raw axes, then
 * to onOrientation as the two values. initSensor must run first because it stores the Context and
 * SensorManager. onResume registers the listener and onPause removes it. Each event stores the
 * three axes in fields, and calibrate reads them to set the zero offsets and the scale.
 */
package com.jalnotor.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

//获取手机的三轴坐标和XY轴角度
public abstract class GSensor {
    private Sensor sensor;
    private SensorManager sensorManager;
    private Context context;

    private float oy = 0, ox = 0;// orientation
    private float sensor_max = 20;
    private float sensor_x, sensor_y, sensor_z;
    private boolean isOpen;
    private int kx;
    private int ky;

    private float max;

    public void initSensor(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // 魅族手机用加速度传感器代替重力传感器
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }

        max = 0.25F * sensor_max;
    }

    public boolean calibrate() {
        // No event has arrived yet, so there is nothing to calibrate.
        if (sensor_z == 0) {
            return false;
        }
        boolean res = true;
        // Calibration is refused unless the z axis carries at least 75% of 9.8, that is 7.35.
        if (sensor_z < 0.75F * 9.8F) {
            System.out.println("calibrate err");
            res = false;
        } else {
            oy = sensor_y;
            ox = sensor_x;
            System.out.println("sensor_y=" + sensor_y + ",sensor_x=" + sensor_x);
            // sensor_max is the tilt span mapped onto 0..127. It becomes 9.8 when the y offset is
            // exactly zero, and the measured z otherwise.
            if (oy == 0) {
                sensor_max = 9.8F;
            } else {
                System.out.println("校准角度nei,sensor_max=" + sensor_max);
                sensor_max = sensor_z;
            }
            System.out.println("oy=" + oy + ",ox=" + ox + ",sensor_max=" + sensor_max);

        }
        return res;
    }

    public abstract void onOrientation(int x, int y);

    public boolean isOpen() {
        return isOpen;
    }

    public abstract void onAcceleration(float ax, float ay, float az);

    private SensorEventListener listener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            sensor_x = event.values[0];
            sensor_y = event.values[1];
            sensor_z = event.values[2];
            outXY(event.values[0], event.values[1]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    public void onPause() {
        isOpen = false;
        sensorManager.unregisterListener(listener);
    }

    public void onResume() {
        isOpen = true;
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    protected void outXY(float sensor_x, float sensor_y) {
        //手机三轴坐标回调
        onAcceleration(sensor_x, sensor_y, sensor_z);
        //当前是竖屏
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Centres the offset tilt in a window of width sensor_max. With sensor_max 20, oy 0
            // and sensor_y 0, y is 10 and kx is round(127 - 63.5) = 64. A sensor_y of 10 gives 0,
            // and -10 gives 127.
            float y = sensor_y - oy + sensor_max / 2;
            float x = sensor_x - ox + sensor_max / 2;
            kx = make(Math.round(127 - y * 127 / sensor_max));
            ky = make(Math.round(127 - x * 127 / sensor_max));
            onOrientation(kx, ky);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the axes swap, and ky is not inverted, so it grows as the y reading
            // grows.
            float y = sensor_x - ox + sensor_max / 2;
            float x = sensor_y - oy + sensor_max / 2;
            kx = make(Math.round(127 - y * 127 / sensor_max));
            ky = make(Math.round(x * 127 / sensor_max));
            onOrientation(kx, ky);
        }

    }


    /**
     * Clamps to 0..127, so tilts more than half of sensor_max from the offset saturate.
     */
    int make(int k) {
        if (k > 127)
            k = 127;
        else if (k < 0)
            k = 0;
        return k;
    }


    /**
     * Call onPause before this, because this only clears fields and does not unregister. onPause
     * or onResume after it would hit a null sensorManager.
     */
    public void onDestory() {
        isOpen = false;
        sensorManager = null;
        sensor = null;
    }
}
