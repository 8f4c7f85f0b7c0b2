/*
 * Base presenter that owns a view reference, a single delayed timeout and a progress dialog.
 * Subclasses implement onTimeOut. setTimeOut posts it after TIMEOUT milliseconds and cancleTimeout
 * removes it. Dialog methods go through mView, so they must run before dettach clears it.
 */
package com.jalnotor.app.persenter;

import android.app.ProgressDialog;
import android.os.Handler;

import com.jalnotor.app.R;
import com.jalnotor.app.persenter.inter.FlyBaseView;
import com.dormenix.other.RTDeviceCmdUtils;

public abstract class FlyBasePresenter<T extends FlyBaseView>
{
	
	public static final int TIMEOUT = 12000;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the presenter must be built on a
	 * thread that has one, such as the UI thread.
	 */
	final Handler handler = new Handler();
	final TimeRunnable timeRunnable = new TimeRunnable();
	public T mView;
	public RTDeviceCmdUtils rtDeviceCmdUtils;

	public FlyBasePresenter(T view)
	{
		this.mView = view;
	}

	public void dettach()
	{
		this.mView = null;
	}

	public RTDeviceCmdUtils getRtDeviceCmdUtils()
	{
		return rtDeviceCmdUtils;
	}

	public void setRtDeviceCmdUtils(RTDeviceCmdUtils rtDeviceCmdUtils)
	{
		this.rtDeviceCmdUtils = rtDeviceCmdUtils;
	}

	public void setTimeOut()
	{
		// Posting again without cancelling queues a second run of the same Runnable, and
		// removeCallbacks clears every pending copy.
		handler.postDelayed(timeRunnable, TIMEOUT);
	}

	public void cancleTimeout()
	{
		handler.removeCallbacks(timeRunnable);
	}

	private class TimeRunnable implements Runnable
	{
		@Override
		public void run()
		{
			onTimeOut();
		}
	}
	
	public abstract void onTimeOut();
	
	
	ProgressDialog pDialog;
	public void openProgressDialog()
	{
		// Dismisses any dialog still showing, so repeated calls never stack dialogs.
		closeProgressDialog();
		
		pDialog = new ProgressDialog(mView.getMyContext());
        pDialog.setMessage(mView.getMyContext().getString(R.string.please_wait));
        pDialog.setIndeterminate(true);
        pDialog.show();
	}
	
	public void closeProgressDialog()
	{
		if(pDialog!=null&&pDialog.isShowing())
			pDialog.dismiss();
	}

}
