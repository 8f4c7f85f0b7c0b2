/*
 * Sets up the application: starts Universal Image Loader with the default configuration and keeps
 * the device addresses in Const in step with the stored IP setting.
 */
package com.jalnotor.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dash.Const;
import com.dormenix.other.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        getSharedPreferences(Const.SHART_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        // Calling the listener by hand loads the stored IP at startup, before any preference
        // change.
        onSharedPreferenceChanged(null, "ip");
    }

    // the drone's address follows the app's IP setting
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any other key is ignored; the one IP is copied to all three Const addresses.
        if ("ip".equals(key)) {
            Const.ip = Const.sonix_ip = Const.rvs_ip = SharedPreferenceUtils.getIP(this);
        }
    }
}
