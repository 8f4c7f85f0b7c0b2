/*
 * Shows the about screen: it loads the layout, sets the title, and fills the version text with the
 * version name from this app's own package info.
 */
package com.dormenix.ui.setui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.rt_ufo_together.R;

public class RtSettingAboutActivity extends AppCompatActivity {

    TextView txtTitle, txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_setting_about);
        txtTitle = (TextView)findViewById(R.id.txt_title);
        txtVersion = (TextView)findViewById(R.id.txt_version);
        setTitle(R.string.rt_about);
        txtVersion.setText(getVersion());
    }

    /**
     * Looks up this app's own package name, so the lookup is expected to succeed. If it fails, an
     * AssertionError is thrown and no value is returned.
     */
    private String getVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError();
        }
    }
}
