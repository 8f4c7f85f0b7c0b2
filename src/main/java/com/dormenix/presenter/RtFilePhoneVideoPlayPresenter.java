/*
 * Plays one local video file through RTVideoSD and passes native events on to the view. Calls go
 * in this order: setFileUrl, setSurfaceView, onStart (shows loading, then init) and playStart;
 * seeking and pausing come after that. Native events arrive as Bundles on the default EventBus and
 * reach the main thread. onJniEvent ends the loading state, while onJniVideoInfoEvent tracks total
 * length, seek results and end of play. dettach unregisters from the bus and then calls
 * RTVideoSD.exit.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.bravador.RTNativeCallBack;
import com.bravador.RTVideoSD;
import com.dormenix.presenter.inter.RtFilePhoneVideoPlayView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RtFilePhoneVideoPlayPresenter extends RtBasePresenter<RtFilePhoneVideoPlayView>  {
    /**
     * Holds the last total reported by JNI_NOTIFY_Total_Pts; until one arrives it keeps this
     * starting value.
     */
    int totalFramePts = 100000000;
    /**
     * 是否正在seek
     */
    boolean isSeeking = false;
    /**
     * True when the last reported seek status was 1.
     */
    boolean seekState = false;
    String fileUrl;
    RtFilePhoneVideoPlayView filePhoneVideoPlayView;

    public RtFilePhoneVideoPlayPresenter(RtFilePhoneVideoPlayView mView) {
        super(mView);
        filePhoneVideoPlayView = mView;
        // Registration must be matched by dettach, which unregisters.
        EventBus.getDefault().register(this);
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.d("test", "-----surfaceCreated-----");
                // Each new Surface goes to native drawing; change and destroy events do nothing
                // here.
                RTVideoSD.DrawInit(surfaceHolder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });
    }

    public void onStart() {
        filePhoneVideoPlayView.callBack_onLoading();
        RTVideoSD.init();
    }

    public void playStart() {
        // Without a url only a toast appears and nothing native starts.
        if (fileUrl == null) {
            Toast.makeText(filePhoneVideoPlayView.getMyContext(), R.string.rt_fileError, Toast.LENGTH_SHORT).show();
        } else {
            Log.d("test", "fileUrl=" + fileUrl);
            int i = RTVideoSD.start(0, 1, fileUrl);
            if (i == 0) {

            }
        }
    }

    public void onStop() {
        RTVideoSD.stop();
        try {
            // Blocks the calling thread 300 ms after stopping; an interrupt ends the wait early
            // and is only printed.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public double getCurrentPts() {
        double progress = RTVideoSD.getCurPts();
        Log.d("test", "progress=" + progress);
        return progress;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJniEvent(Bundle bundle) {
       String callBackType = bundle.getString("jni_msg_type");
        // Bundles without jni_msg_type are ignored here.
        if (callBackType != null) {

            // All three known types end loading; an open failure also shows a toast, and unknown
            // types do nothing.
            if (callBackType.equals("start_resolution")) {
                filePhoneVideoPlayView.callBack_onLoadEnd();
                int mode = bundle.getInt("resolution");
                if (mode == 2) {

                }
            } else if (callBackType.equals("rtsp_open_faile")) {
                Toast.makeText(filePhoneVideoPlayView.getMyContext(), R.string.rt_rtsp_open_faile, Toast.LENGTH_SHORT).show();
                filePhoneVideoPlayView.callBack_onLoadEnd();

            } else if (callBackType.equals("start_showlive")) {
                filePhoneVideoPlayView.callBack_onLoadEnd();
            }
        }
    }

    /**
     * EventBus matches on parameter type, so this gets the same Bundles as onJniEvent; a Bundle
     * with no "type" key reads as 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJniVideoInfoEvent(Bundle bundle) {
        try {
            int type = bundle.getInt("type");
            if (type == RTNativeCallBack.JNI_NOTIFY_Total_Pts) {
                totalFramePts = bundle.getInt("data");
                Log.d("test", "totalFramePts=" + totalFramePts);
                filePhoneVideoPlayView.callBack_totalFramePts(totalFramePts);
            } else if (type == RTNativeCallBack.JNI_NOTIFY_Seek_Status) {
                // Any status means the seek has finished, so isSeeking clears before the status
                // itself is read.
                isSeeking = false;
                int status = bundle.getInt("data");
                seekState = status == 1;
                filePhoneVideoPlayView.callBack_seekToPtsStatus(status);
            } else if (type == RTNativeCallBack.JNI_NOTIFY_Play_End) {
                filePhoneVideoPlayView.callBack_playEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeOut() {
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
        // Runs after unregistering, so events posted during exit no longer reach this presenter.
        RTVideoSD.exit();
    }

    public void playSeekTo(int seekProgress) {
        // Stays true until JNI_NOTIFY_Seek_Status arrives; the view hears of the start before the
        // native call.
        isSeeking = true;
        filePhoneVideoPlayView.callBack_seetToPtsStart();
        RTVideoSD.SeekTo(seekProgress);
    }

    public void playPause(boolean playPause) {
        // true is passed as 1 and false as 0.
        RTVideoSD.videoPause(playPause ? 1 : 0);
    }
}
