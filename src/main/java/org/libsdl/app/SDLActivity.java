package org.libsdl.app;

import android.content.Context;
import android.os.Bundle;

import com.dormenix.ui.RtBaseActivity;

public class SDLActivity extends RtBaseActivity {
    /**
     * Holds the most recently created or resumed instance for static access.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if this is still the current instance, so a newer instance's reference
        // survives.
        if (mContext == this) {
            mContext = null;
        }
    }
}
