/*
 * Shows the video files on the remote device's SD card in a grid and lets the user delete or
 * download each one. onCreate builds the presenter, the adapter and the listeners, then calls
 * doBund. The list is requested only in OnServiceConnected, after the presenter has received
 * rtDeviceCmdUtils. From then on the presenter reports back through the callBack_ methods, which
 * fill the adapter, toggle the spinner and open the progress and result dialogs. Scroll values are
 * recorded on every onScroll but passed to the presenter only when scrolling stops, and isHideUI
 * makes the list callbacks skip their view updates.
 */
package com.dormenix.ui.fileui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.adapter.RtFileSDVideoAdapter;
import com.dormenix.presenter.RtFileSDVideoPresenter;
import com.dormenix.presenter.inter.RtFileSDVideoView;
import com.dormenix.ui.RtBaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 遥控端的视频列表
 */


public class RtFileSDVideoActivity extends RtBaseActivity implements RtFileSDVideoView {
    public GridView rtGridView;
    public RtFileSDVideoPresenter rtPresenter;
    public ProgressBar rtProgressBar;
    public RtFileSDVideoAdapter rtMyAdapter;
    /**
     * Last values seen by onScroll; they are read only when the scroll state turns idle.
     */
    int gfirstVisibleItem;
    int gtotalItemCount;
    int gvisibleItemCount;
    /**
     * Set only by hideUI; the list callbacks and OnServiceConnected check it before touching the
     * spinner or the adapter.
     */
    public boolean isHideUI = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_file_sdvideo);
        rtGridView = (GridView) findViewById(R.id.rt_gridView);
        rtProgressBar = (ProgressBar) findViewById(R.id.rt_progressBar);
        // The presenter gets this activity as its view, so its results come back through the
        // callBack_ methods below.
        rtPresenter = new RtFileSDVideoPresenter(this);
        rtMyAdapter = new RtFileSDVideoAdapter(this);
        rtGridView.setAdapter(rtMyAdapter);
        initListener();
        // Nothing is fetched here; the list request waits for OnServiceConnected.
        doBund();
    }

    public void hideUI() {
        // The flag is set as well as hiding the views, so later list callbacks leave the spinner
        // and adapter untouched.
        isHideUI = true;
        rtGridView.setVisibility(View.GONE);
        rtProgressBar.setVisibility(View.GONE);
    }

    private void initListener() {
        rtGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed; the file name is looked up in the adapter when a
                // dialog button is pressed.
                openOptionDialog(position);
            }
        });
        rtGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_IDLE:
                        // Touch and fling states are ignored, so the presenter gets one call per
                        // gesture, once it settles. For example, with 8 cells visible after
                        // scrolling to the end of 20 items, it receives 12, 8, 20.
                        rtPresenter.setResetStack(gfirstVisibleItem, gvisibleItemCount, gtotalItemCount);
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires repeatedly while scrolling, so it only stores the values and leaves
                // the work to the idle state.
                gfirstVisibleItem = firstVisibleItem;
                gvisibleItemCount = visibleItemCount;
                gtotalItemCount = totalItemCount;
            }
        });
    }

    public void openOptionDialog(final int position) {
        //创建对话框创建器
        AlertDialog.Builder builder = new AlertDialog.Builder(RtFileSDVideoActivity.this).setTitle(R.string.select_mode_title).setMessage("")//设置内容


                .setNeutralButton(R.string.rt_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The catch covers a position that no longer exists in the adapter's
                            // list, as well as failures inside deleteFile.
                            String filename = rtMyAdapter.getList().get(position);
                            rtPresenter.deleteFile(filename);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.rt_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Free space is measured on the phone's internal data partition, where the
                        // download is expected to land.
                        File file = Environment.getDataDirectory();
                        StatFs statFs = new StatFs(file.getPath());
                        // 获取block的SIZE
                        long blockSizeLong = statFs.getBlockSizeLong();
                        // 获取block的数量
                        long blockCountLong = statFs.getBlockCountLong();
                        // 获取可使用的Block的数量
                        long availableBlocksLong = statFs.getAvailableBlocksLong();
                        // Both sizes are converted to whole megabytes by integer division. For
                        // example, 300000 available blocks of 4096 bytes is 1228800000 bytes,
                        // which gives 1171 MB.
                        long allsize = blockCountLong * blockSizeLong / 1024 / 1024;
                        long size = availableBlocksLong * blockSizeLong / 1024 / 1024;
                        Log.d("Manager", "手机内部存储空间: " + allsize + "M, 可用内存：" + size + "M");
                        // At least 1000 MB must be free before a download starts; otherwise only a
                        // toast is shown.
                        if (size >= 1000) {
                            String filename = rtMyAdapter.getList().get(position);
                            rtPresenter.downLoadVideo(filename);
                        } else {
                            Toast.makeText(RtFileSDVideoActivity.this, R.string.rt_insufficient_space, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        // show() returns the dialog, so outside-touch dismissal can be turned off only after it is
        // displayed.
        builder.show().setCanceledOnTouchOutside(false);
    }


    /**
     * Opened once the presenter reports that the download is ready. The dialog runs from 0 to 100
     * and cannot be cancelled, so it stays until callBack_downLoadVideo dismisses it.
     */
    public void openDownloadProgressDialog(String filename) {
        pDialog = new ProgressDialog(RtFileSDVideoActivity.this);
        pDialog.setTitle(filename + " " + getString(R.string.downloading));
        pDialog.setIndeterminate(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMax(100);
        pDialog.setCancelable(false);
        // A null format hides the "current/max" count and leaves only the percentage.
        pDialog.setProgressNumberFormat(null);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }


    /**
     * Created by openDownloadProgressDialog, advanced by callBack_downLoadPercent and dismissed by
     * callBack_downLoadVideo.
     */
    public ProgressDialog pDialog;

    @Override
    public void OnServiceConnected() {
        // The command utility must be handed over before any presenter request. A true result from
        // getSDVideoList means a request has started, so the spinner is shown.
        rtPresenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        if (rtPresenter.getSDVideoList()) {
            if (!isHideUI)
                rtProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Context getMyContext() {
        return RtFileSDVideoActivity.this;
    }

    @Override
    public void callBack_getVideoListBegin() {
        if (!isHideUI)
            rtProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void callBack_getVideoList(ArrayList<String> filenameList) {
        if (!isHideUI) {
            rtProgressBar.setVisibility(View.GONE);
            if (filenameList.size() == 0) {
                Toast.makeText(getApplication(), R.string.rt_nodata, Toast.LENGTH_SHORT).show();
            }
            if (rtMyAdapter != null) {
                rtMyAdapter.clearData();
                rtMyAdapter.setFileArrayList(filenameList, true);
                rtMyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void callBack_loadMoreVideoList(ArrayList<String> filenameList) {
        if (!isHideUI) {
            rtProgressBar.setVisibility(View.GONE);
            if (filenameList == null || filenameList.size() == 0) {
                Toast.makeText(getApplication(), R.string.rt_nodata, Toast.LENGTH_SHORT).show();
            } else {
                if (rtMyAdapter != null) {
                    rtMyAdapter.addFileArrayList(filenameList);
                    rtMyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void callBack_downLoadReadyEnd(String filename) {
        final String  finalFilename;
        // A name that contains "http" is cut to the part after its last slash; for example, a path
        // ending in /rec/V01.avi becomes V01.avi in the dialog title.
        if (filename.contains("http")) {
            finalFilename = filename.substring(filename.lastIndexOf("/") + 1);
        }else{
            finalFilename = filename;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rtProgressBar.setVisibility(View.GONE);
                openDownloadProgressDialog(finalFilename);
            }
        });

    }

    @Override
    public void callback_deleteingFile() {
        Toast.makeText(this, R.string.deleteingfile, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callback_downFileStatus(boolean isSuccess) {
        Toast.makeText(this, R.string.rt_download_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void callback_deleteFileStatus(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(this, R.string.rt_delete_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.rt_delete_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callBack_downLoadReadyBegin() {
        // Posted to the UI thread, like callBack_downLoadReadyEnd, because the caller may not be
        // on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rtProgressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void callBack_getVideoListNoSDCard() {
        rtProgressBar.setVisibility(View.GONE);
        Toast.makeText(this,R.string.please_input_sdcard,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callBack_getVideoListReadSDCard() {
        rtProgressBar.setVisibility(View.GONE);
        Toast.makeText(this,R.string.sdcard_is_reading,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callBack_downLoadVideo(boolean isDownLoadSuccess) {

        // The progress dialog is closed first, so the result dialog or toast is not shown beneath
        // it.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        if (isDownLoadSuccess) {
            openDownloadSuccessDialog(0);
        } else {
            Toast.makeText(this, R.string.rt_download_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position argument is not read. Cancel only closes the dialog, and the other button opens
     * the phone-side video list where the download can be played.
     */
    private void openDownloadSuccessDialog(int position) {
        //创建对话框创建器
        AlertDialog.Builder builder = new AlertDialog.Builder(RtFileSDVideoActivity.this).setTitle(R.string.rt_download_success).setMessage("")//设置内容


                .setNeutralButton(R.string.rt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.show_playlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getMyContext(), RtFilePhoneVideoActivity.class));
                    }
                });
        builder.show().setCanceledOnTouchOutside(false);


    }

    @Override
    public void callBack_downLoadPercent(int percent) {
        // The percentage fills the 0–100 range set on pDialog, so openDownloadProgressDialog must
        // have run first.
        pDialog.setProgress(percent);
    }

    @Override
    public void callBack_downLoadVideoThumbnail(boolean isSuccess) {
        // Redraws the grid so newly fetched thumbnails appear; isSuccess is not read.
        rtMyAdapter.notifyDataSetChanged();

    }

    @Override
    public void callBack_getDataTimeOut() {
        Toast.makeText(this, R.string.rt_overtime, Toast.LENGTH_SHORT).show();
        rtProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void callBack_loadVideoMore(ArrayList<String> filenameList) {
        if (!isHideUI) {
            rtProgressBar.setVisibility(View.GONE);
            if (filenameList.size() == 0) {
                Toast.makeText(getApplication(), R.string.rt_nodata, Toast.LENGTH_SHORT).show();
            }
            if (rtMyAdapter != null) {
                rtMyAdapter.addFileArrayList(filenameList);
                rtMyAdapter.notifyDataSetChanged();
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter, then unbinds the service that doBund bound.
        rtPresenter.dettach();
        unBund();
    }
}
