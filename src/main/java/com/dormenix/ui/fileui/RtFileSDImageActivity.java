/*
 * Lists the images on the device's SD card in a grid and lets the user delete or download one.
 * After doBund, OnServiceConnected hands the shared command helper to RtFileSDImagePresenter and
 * asks it for the list. The presenter answers through the callBack_ methods, which update the
 * progress bar, the toasts and RtFileSDImageAdapter. onStart, onStop and onDestroy are forwarded
 * to the presenter.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.adapter.RtFileSDImageAdapter;
import com.dormenix.presenter.RtFileSDImagePresenter;
import com.dormenix.presenter.inter.RtFileSDImageView;
import com.dormenix.ui.RtBaseActivity;

import java.util.ArrayList;

/**
 * 遥控端的图片列表
 */
public class RtFileSDImageActivity extends RtBaseActivity implements RtFileSDImageView {
    public GridView rtGridView;
    public RtFileSDImagePresenter rtPresenter;
    public ProgressBar rtProgressBar;
    public RtFileSDImageAdapter rtMyAdapter;
    /**
     * Last range reported by onScroll, kept so the idle-state handler can pass it on.
     */
    int gfirstVisibleItem;
    int gtotalItemCount;
    int gvisibleItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_file_sdimage);
        rtGridView = (GridView) findViewById(R.id.rt_gridView);
        rtProgressBar = (ProgressBar) findViewById(R.id.rt_progressBar);
        rtPresenter = new RtFileSDImagePresenter(this);
        rtMyAdapter = new RtFileSDImageAdapter(this);
        rtGridView.setAdapter(rtMyAdapter);
        initListener();
        doBund();
    }

    private void initListener() {
        rtGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openOptionDialog(position);
            }
        });
        rtGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The range is passed only when scrolling stops, so the presenter gets the
                    // final visible rows instead of one update per scroll frame.
                    rtPresenter.setResetStack(gfirstVisibleItem, gvisibleItemCount, gtotalItemCount);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                gfirstVisibleItem = firstVisibleItem;
                gvisibleItemCount = visibleItemCount;
                gtotalItemCount = totalItemCount;
            }
        });
    }

    /**
     * The file is looked up in the adapter's list when a button is pressed, using the position
     * captured at click time. Tapping outside does not dismiss the dialog.
     */
    public void openOptionDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RtFileSDImageActivity.this).setTitle(R.string.select_mode_title).setMessage("")
                .setNeutralButton(R.string.rt_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rtPresenter.deleteFile(rtMyAdapter.getList().get(position));
                    }
                })
                .setNegativeButton(R.string.rt_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rtPresenter.downLoadImageFile(rtMyAdapter.getList().get(position));
                    }
                });
        builder.show().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        rtPresenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        rtPresenter.onStop();
    }

    @Override
    public void OnServiceConnected() {
        rtPresenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        // The progress bar is shown only when getSDImageList returns true; callBack_getImageList,
        // the timeout callback or the no-card callback hides it again.
        if (rtPresenter.getSDImageList()) {
            rtProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Context getMyContext() {
        return RtFileSDImageActivity.this;
    }

    @Override
    public void callBack_getDataTimeOut() {
        Toast.makeText(this, R.string.rt_overtime, Toast.LENGTH_SHORT).show();
        rtProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void callBack_getVideoListBegin() {
        rtProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void callBack_deleteingFile() {
        Toast.makeText(this, R.string.deleteingfile, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callBack_deleteFileStatus(boolean isSuccess) {
        Toast.makeText(this, isSuccess ? R.string.rt_delete_success : R.string.rt_delete_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callBack_downLoadImageThumbnail() {
        // Redraws all cells; the list itself is unchanged.
        rtMyAdapter.notifyDataSetChanged();
    }

    @Override
    public void callBack_getImageList(final ArrayList<String> list) {
        // This is the only callback that switches to the UI thread itself, so it may be called
        // from a worker thread. The others touch views directly and need the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rtProgressBar.setVisibility(View.GONE);
                // An empty list still replaces the adapter's data, so the grid clears as well as
                // showing the no-data toast.
                if (list.size() == 0) {
                    Toast.makeText(getApplication(), R.string.rt_nodata, Toast.LENGTH_SHORT).show();
                }
                rtMyAdapter.setFileArrayList(list);
                rtMyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void callBack_downLoadImage(boolean isSuccess) {
        Toast.makeText(this, isSuccess ? R.string.rt_download_success : R.string.rt_download_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callBack_sdFull() {
        Toast.makeText(this, R.string.rt_sd_full, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callBack_sd_noExist() {
        rtProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.please_input_sdcard, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rtPresenter.dettach();
        unBund();
    }
}
