/*
 * Adds a runtime permission check for location, storage and phone state on top of
 * RtLivePlayActivity. Each onResume requests only the permissions not yet granted. If any is
 * refused, a dialog that cannot be dismissed offers to close the screen or open the app's system
 * settings page, and checking stops for the rest of this activity's life.
 */
package com.jalnotor.app.activity.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dormenix.ui.RtLivePlayActivity;
import com.jalnotor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请飞行界面需要的权限（定位、存储、手机状态），未授权时提示去设置
 */
public class CheckPermissionsActivity extends RtLivePlayActivity {

    protected String[] needPermissions = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,
    };
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Cleared after the first refusal so onResume does not keep asking. Nothing here sets it back,
     * so a permission granted later in system settings is not rechecked by this activity.
     */
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            List<String> needRequestPermissonList = new ArrayList<>();
            for (String perm : needPermissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissonList.add(perm);
                }
            }
            // Nothing is requested when every permission is granted, so later resumes make no
            // request.
            if (needRequestPermissonList.size() > 0) {
                ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[0]), PERMISSON_REQUESTCODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            // One refused permission is enough to show the dialog; the loop stops at the first
            // one.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showMissingPermissionDialog();
                    isNeedCheck = false;
                    break;
                }
            }
        }
        // Passed on so RtLivePlayActivity and its base classes still see the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showMissingPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notifyTitle)
                .setMessage(R.string.notifyMsg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                    }
                })
                .setCancelable(false)
                .show();
    }
}
