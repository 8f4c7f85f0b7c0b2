/*
 * Lists flight-record files for a FlyRecordView. On construction it reports the folder held in
 * MainActivity_Control_Map.fold and asks the media scanner to scan it. loadFlyRecords scans a
 * folder on a new thread and hands the sorted files back. dettach interrupts the last started load
 * thread.
 */
package com.jalnotor.app.persenter;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jalnotor.app.activity.MainActivity_Control_Map;
import com.jalnotor.app.persenter.inter.FlyRecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FlyRecordPresenter extends FlyBasePresenter<FlyRecordView>
{
	Thread loadDataThread;
	FlyRecordView flyRecordView;

	public FlyRecordPresenter(FlyRecordView view)
	{
		super(view);
		flyRecordView = view;
		String folder = MainActivity_Control_Map.fold;
		flyRecordView.callBack_flyRecordFolder(folder);
		Log.d("tv_title", "folderPath = " + folder);
		flyRecordView.getMyContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + folder )));
	}
	
	/**
	 * callBack_loadFlyRecords runs on this worker thread, not the UI thread, so the view must
	 * switch threads before touching widgets. Each call replaces loadDataThread, so dettach
	 * reaches only the most recent thread.
	 */
	public void loadFlyRecords(final String filePath)
	{
		loadDataThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<File> list = new ArrayList<>();
				File recordFolder = new File(filePath);
				File[] files = recordFolder.listFiles();
				// listFiles returns null for a missing path or a non-directory, and then no
				// callback is made at all.
				if (files == null)
					return;
				for (int i = 0; i < files.length; i++)
				{
					File file = files[i];
					String filename = file.getName();
					// The match is on the suffix "json" without a dot, so "a.json" and "ajson"
					// both pass, while directories are skipped.
					if (file.isFile()&& filename.endsWith("json"))
						list.add(file);
				}
				// 按修改时间从新到旧排序
				Collections.sort(list, new Comparator<File>()
				{
					@Override
					public int compare(File o1, File o2)
					{
						return Long.compare(o2.lastModified(), o1.lastModified());
					}
				});
				flyRecordView.callBack_loadFlyRecords(list);
			}
		});
		loadDataThread.start();
	}

	public void loadFlyRecords()
	{
		loadFlyRecords(MainActivity_Control_Map.fold);
	}

	@Override
	public void dettach()
	{
		super.dettach();
		if (loadDataThread != null)
			loadDataThread.interrupt();
	}

	@Override
	public void onTimeOut()
	{
		
	}

}
