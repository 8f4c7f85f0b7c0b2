package com.jalnotor.app.persenter.inter;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives from the presenter the record folder path and the newest-first list of record files.
 */
public interface FlyRecordView extends FlyBaseView
{

	public abstract void callBack_loadFlyRecords(ArrayList<File> list);

	public abstract void callBack_flyRecordFolder(String filePath);

}
