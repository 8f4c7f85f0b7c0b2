/*
 * Base for presenters: it holds the view, an optional device-command helper, a one-shot timeout
 * and a progress dialog. A subclass implements onTimeOut, which runs TIMEOUT ms after setTimeOut
 * unless cancleTimeout removes it first; dettach clears the view.
 */
package com.dormenix.presenter;

import android.app.ProgressDialog;
import android.os.Handler;

import com.rt_ufo_together.R;
import com.dormenix.other.RTDeviceCmdUtils;
import com.dormenix.presenter.inter.RtBaseView;

public abstract class RtBasePresenter<T extends RtBaseView> {
    /**
     * Milliseconds, so the timeout fires 12 seconds after setTimeOut.
     */
    public static final int TIMEOUT = 12000;
    public T mView;

    public RTDeviceCmdUtils rtDeviceCmdUtils;

    public RtBasePresenter(T mView) {
        this.mView = mView;
    }

    public void dettach(){
        mView = null;
    }

    /**
     * Bound to the looper of the thread that builds the presenter, so onTimeOut runs on that
     * thread.
     */
    final Handler handler = new Handler();
    /**
     * One shared instance lets cancleTimeout remove exactly what setTimeOut posted.
     */
    final TimeRunnable timeRunnable = new TimeRunnable();
    private class TimeRunnable implements Runnable{
        @Override
        public void run() {
            onTimeOut();
        }
    }
    public abstract void onTimeOut();
    public RTDeviceCmdUtils getRtDeviceCmdUtils() {
        return rtDeviceCmdUtils;
    }

    public void setRtDeviceCmdUtils(RTDeviceCmdUtils rtDeviceCmdUtils) {
        this.rtDeviceCmdUtils = rtDeviceCmdUtils;
    }

    public void setTimeOut() {
        handler.postDelayed(timeRunnable, TIMEOUT);
    }

    public void cancleTimeout() {
        handler.removeCallbacks(timeRunnable);
    }
    ProgressDialog pDialog;
    public void openProgressDialog(){
        // Only the newest dialog stays on screen; needs mView, so call before dettach.
        closeProgressDialog();
        pDialog = new ProgressDialog(mView.getMyContext());
        pDialog.setMessage(mView.getMyContext().getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        pDialog.show();
    }
    public void closeProgressDialog(){
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }
}
