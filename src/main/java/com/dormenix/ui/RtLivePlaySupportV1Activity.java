/*
 * Switches the presenter to OpenGL playback after the base activity has set it up for
 * TextureViews. When OpenGL ES 3 is supported, it adds the presenter's GL surface view to the main
 * layout, filling and centred in it, and registers for its taps. A single tap toggles the top bar
 * as texture view taps do, and a double tap does nothing.
 */
package com.dormenix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dormenix.presenter.RtLivePlayPresenterSupportV1;
import com.dormenix.presenter.inter.RtLivePlayView;

public class RtLivePlaySupportV1Activity extends RtLivePlayActivity implements RtLivePlayView, View.OnClickListener, RtLivePlayPresenterSupportV1.OnGLSurefaceViewTouchListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already created the presenter with OpenGL off, so the flag is
        // flipped only afterward.
        super.onCreate(savedInstanceState);

        // rtUseOpenGlToPlay 是否使用openGL  true表示要使用openGL
        rtPresenter.setUseOpenGlToPlay(true);

        if (rtPresenter.isSupportOpenGL3()) {
            if(rtPresenter.getMyGLSurfaceView() != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                rtLayoutLiveMain.addView(rtPresenter.getMyGLSurfaceView(),params);
            }

            rtPresenter.setOnGLSurefaceViewTouchListener(this);
        } else {
            Log.e("teest", "no support openGL3.0");
        }
    }

    // OpenGLSurfaceView  触摸事件监听
    @Override
    public void onGLSurfaceViewClickListener() {
        barDisplay();// 单击事件
    }

    @Override
    public void onGLSurfaceViewDoubleClickListener() {
        // 双击事件
    }
}
