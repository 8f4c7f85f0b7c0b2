/*
 * Plays a video from the remote device full screen, using the path passed in the "recpath" extra.
 * onCreate gives the presenter the path and the SurfaceView, and the presenter follows onStart and
 * onStop. Streaming starts only once the service connects and the command utility has been handed
 * over. The presenter reports positions in pts: the total sets the SeekBar's maximum, and each
 * current value moves the bar and the time label. Releasing the bar asks the presenter to seek to
 * that pts, and the end of playback closes the activity.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.RtFileSDVideoPlayPresenter_Rt;
import com.dormenix.presenter.inter.RtFileSDVideoPlayView;
import com.dormenix.ui.RtBaseActivity;

public class RtFileSDVideoPlayActivity_Rt extends RtBaseActivity implements RtFileSDVideoPlayView {
    RelativeLayout layoutContent;
    SurfaceView surfaceView;
    ProgressBar progressBar;
    TextView tvCurrentTime;
    SeekBar sbVideo;
    TextView tvTotalTime;
    String fileUrl;
    RtFileSDVideoPlayPresenter_Rt presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_file_sdvideo_player__ipcam);

        WindowManager.LayoutParams lp = this.getWindow()
                .getAttributes();
        // Assigning flags replaces every existing window flag with FULLSCREEN alone; addFlags then
        // adds no-limits layout on top of it.
        lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        // Passed to the presenter as is, so it is null when the extra is missing.
        fileUrl = getIntent().getStringExtra("recpath");
        presenter = new RtFileSDVideoPlayPresenter_Rt(this);
        presenter.setFileUrl(fileUrl);
        surfaceView = (SurfaceView) findViewById(R.id.rt_surfaceView);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        progressBar = (ProgressBar) findViewById(R.id.rt_progressBar);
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

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens once, on release, rather than on every drag step; the bar
                // position is a pts value in the same units as its maximum.
                presenter.playSeekTo(seekBar.getProgress());
            }
        });
        presenter.setSurfaceView(surfaceView);
        doBund();

    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void OnServiceConnected() {
        presenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);

        // Requested only after setRtDeviceCmdUtils, which the stream request needs.
        presenter.getStreamVideo();
    }

    @Override
    public int getProgressPts() {
        // Returns the bar position in pts, the same value as getCurrentProgress.
        return sbVideo.getProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unBund();
        presenter.dettach();
    }

    @Override
    public void onLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadEnd(String filepath) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getCurrentProgress() {
        return sbVideo.getProgress();
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onPlayEnd() {
        // Playback ending closes the player and returns to the previous screen.
        finish();
    }

    @Override
    public void onProgressMax(int progressMax) {
    }
    @Override
    public void getCurrentPtsCallBack(final int curPts) {
        // Posted to the UI thread because the position reports may arrive from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvCurrentTime.setText("" + SystemUtils.getTimerByPts(curPts));
                sbVideo.setProgress(curPts);
            }
        });
    }

    @Override
    public void totalFramePtsCallBack(int totalFramePts) {
        // The total pts becomes the bar's maximum, so later getCurrentPtsCallBack values map
        // directly onto it.
        sbVideo.setMax(totalFramePts);
        tvTotalTime.setText(SystemUtils.getTimerByPts(totalFramePts));

    }

    @Override
    public void seekToPtsStatusCallBack(int statuscode) {
        // A status code of 1 means the seek succeeded; any other value is reported as a failure.
        if (statuscode==1){
            Toast.makeText(this,"快进成功",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,"快进失败",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void seetToPtsStart() {

    }

    @Override
    public Context getMyContext() {
        return this;
    }
}
