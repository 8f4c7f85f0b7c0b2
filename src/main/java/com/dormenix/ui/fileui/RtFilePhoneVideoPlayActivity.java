package com.dormenix.ui.fileui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rt_ufo_together.R;
import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.RtFilePhoneVideoPlayPresenter;
import com.dormenix.presenter.inter.RtFilePhoneVideoPlayView;
import com.dormenix.ui.RtBaseActivity;

/**
 * 本机视频播放
 */
public class RtFilePhoneVideoPlayActivity extends RtBaseActivity implements RtFilePhoneVideoPlayView {
    SurfaceView surfaceView;
    ProgressBar progressBar;
    ImageView ivPlay;
    TextView tvCurrentTime;
    SeekBar sbVideo;
    TextView tvTotalTime;
    String fileUrl;
    boolean isPause = false;
    RtFilePhoneVideoPlayPresenter presenter;
    final Handler handler = new Handler();
    // 每秒刷新当前播放时间
    final Runnable ptsRunnable = new Runnable() {
        @Override
        public void run() {
            // The pts drives both the seek bar and the time text, so it must use the same units as
            // totalFramePts.
            int pts = (int) presenter.getCurrentPts();
            tvCurrentTime.setText(SystemUtils.getTimerByPts(pts));
            sbVideo.setProgress(pts);
            // Reposts itself every second until onStop removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_file_phone_video_play);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        fileUrl = getIntent().getStringExtra("filename");
        presenter = new RtFilePhoneVideoPlayPresenter(this);
        presenter.setFileUrl(fileUrl);
        surfaceView = (SurfaceView) findViewById(R.id.rt_surfaceView);
        progressBar = (ProgressBar) findViewById(R.id.rt_progressBar);
        ivPlay = (ImageView) findViewById(R.id.rt_iv_play);
        tvCurrentTime = (TextView) findViewById(R.id.rt_tv_currentTime);
        sbVideo = (SeekBar) findViewById(R.id.rt_sb_video);
        tvTotalTime = (TextView) findViewById(R.id.rt_tv_totalTime);

        sbVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks once when the drag ends, not on every progress change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.playSeekTo(seekBar.getProgress());
            }
        });
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause state is kept here, and the presenter is told each new value.
                isPause = !isPause;
                ivPlay.setImageResource(isPause ? R.mipmap.btn_disable : R.mipmap.btn_enable);
                presenter.playPause(isPause);
            }
        });
        presenter.setSurfaceView(surfaceView);
        doBund();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
        // Called on every onStart, paired with presenter.onStop in onStop.
        presenter.playStart();
        // The first refresh comes one second after starting.
        handler.postDelayed(ptsRunnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removed before presenter.onStop so that no refresh runs after the player stops.
        handler.removeCallbacks(ptsRunnable);
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dettach();
    }

    @Override
    public void callBack_onLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void callBack_onLoadEnd() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void callBack_playEnd() {
        // The screen closes as soon as playback ends.
        finish();
    }

    @Override
    public void callBack_totalFramePts(int totalFramePts) {
        sbVideo.setMax(totalFramePts);
        tvTotalTime.setText(SystemUtils.getTimerByPts(totalFramePts));
    }

    @Override
    public void callBack_seekToPtsStatus(int status) {
        // Only status 1 updates the time text to the dragged position.
        if (status == 1) {
            tvCurrentTime.setText(SystemUtils.getTimerByPts(sbVideo.getProgress()));
        }
    }

    @Override
    public void callBack_seetToPtsStart() {
    }

    @Override
    public Context getMyContext() {
        return this;
    }
}
