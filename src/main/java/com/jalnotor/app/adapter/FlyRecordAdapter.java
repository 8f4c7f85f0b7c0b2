/*
 * Lists flight record files, one row per file. Each row reads its file from disk in getView and
 * shows the first object of the JSON array it holds, formatted with fly_record_format.
 */
package com.jalnotor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * 飞行记录：每个json文件一格（日期、距离、高度、位置）
 */
public class FlyRecordAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<File> fileArrayList = new ArrayList<>();

    public FlyRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference; the list view only shows the change after
     * notifyDataSetChanged.
     */
    public void setFileArrayList(ArrayList<File> fileArrayList) {
        this.fileArrayList = fileArrayList;
    }

    @Override
    public int getCount() {
        return fileArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_fly_record, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_fly_record);
        File file = fileArrayList.get(position);
        try {
            // The file is read and parsed again every time the row is drawn, and only element 0 of
            // the array is used.
            JSONObject record = new JSONArray(new String(Files.readAllBytes(file.toPath()))).getJSONObject(0);
            tv.setText(context.getString(R.string.fly_record_format, record.getString("date"), record.getInt("distance"),
                    record.getInt("altitude"), record.getDouble("latitude"), record.getDouble("longitude")));
        } catch (Exception e) {
            // Any failure, such as an unreadable file, bad JSON or a missing key, falls back to
            // showing the file name.
            tv.setText(file.getName());
        }
        return convertView;
    }
}
