/*
 * Lists phone video files in a grid, with a presenter supplying the folder name and file list
 * through the RtFilePhoneVideoView callbacks after onStart triggers loadVideos. A tap checks that
 * the file exists, then either plays it at once with an external player or asks whether to use the
 * in-app player or an external one, depending on isUserSysPlayer. A long press offers share,
 * delete or cancel. External play and share build a FileProvider URI on Android N and later and a
 * file URI before that. Delete removes the file from disk and from the adapter list.
 */
package com.dormenix.ui.fileui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.adapter.RtFilePhoneVideoAdapter;
import com.dormenix.presenter.RtFilePhoneVideoPresenter;
import com.dormenix.presenter.inter.RtFilePhoneVideoView;

import java.io.File;
import java.util.ArrayList;

public class RtFilePhoneVideoActivity extends AppCompatActivity implements RtFilePhoneVideoView{
    // UI
    public GridView rtGridView;
    public TextView rtTvFolder;
    /**
     * When true, a tap skips the choice dialog and goes straight to the external player; false by
     * default.
     */
    public boolean isUserSysPlayer = false;
    //视频以网格形式显示
    public RtFilePhoneVideoAdapter rtMyAdapter;
    //rtPresenter
    public RtFilePhoneVideoPresenter rtPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_file_phone_video);
        rtGridView = (GridView) findViewById(R.id.rt_gridView);
        rtTvFolder = (TextView) findViewById(R.id.tv_folder);
        rtPresenter = new RtFilePhoneVideoPresenter(this);
        rtMyAdapter = new RtFilePhoneVideoAdapter(this);
        rtGridView.setAdapter(rtMyAdapter);
        //视频点击事件
        rtGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Missing files are reported with a toast instead of being played.
                final File file = rtMyAdapter.getList().get(position);
                if (file.exists()) {
                    if(isUserSysPlayer){
                        playVideo(file.getAbsolutePath());
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(getMyContext())
                                .setTitle(R.string.select_mode_title).setMessage("")
                                .setPositiveButton(R.string.localPlay, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int number) {
                                        // The in-app player receives the absolute path under the
                                        // "filename" key.
                                        Intent intent = new Intent(getMyContext(), RtFilePhoneVideoPlayActivity.class);
                                        intent.putExtra("filename", file.getAbsolutePath());
                                        startActivity(intent);
                                    }
                                }).setNeutralButton(R.string.systemPlay	, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int number) {
                                        playVideo(file.getAbsolutePath());
                                    }
                                }).setNegativeButton(R.string.rt_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int number) {
                                        dialog.dismiss();
                                    }
                                });
                        // Only the buttons or Back close the dialog.
                        builder.show().setCanceledOnTouchOutside(false);
                    }
                } else {
                    Toast.makeText(getApplication(), R.string.rt_fileError, Toast.LENGTH_SHORT).show();
                }
            }
        });
        rtGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the tap listener does not also fire.
                curentSelectPosition = position;
                openOptionDialog(position);
                return true;
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start so the grid matches the current files.
        rtPresenter.loadVideos();
        Log.d("test", "start loadVideo");
    }
    //1.获取到文件夹的名字
    @Override
    public void callBack_videoFolder(String folderPath) {
        rtTvFolder.setText(folderPath);
    }
    //2.加载到内容 网格
    @Override
    public void callBack_loadVideos(final ArrayList<File> files) {
        // A null list, or a callback that arrives while the adapter is still null, is ignored; an
        // empty list clears the grid and shows a toast.
        if(files != null && rtMyAdapter !=null)
        {
            // Posted to the UI thread so the callback can come from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(files.size() == 0)
                    {
                        Toast.makeText(getApplicationContext(), R.string.rt_nodata, Toast.LENGTH_SHORT).show();
                    }
                    rtMyAdapter.setFileArrayList(files);
                    rtMyAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 系统播放
     * @param videoPath
     */
    private void playVideo(String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the external player start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //android7.0
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(),
                    this.getApplicationContext().getPackageName() + ".android7.fileprovider",
                    new File(videoPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(fileUri, "video/*");
        } else {

            String bpath = "file://" + videoPath;
            intent.setDataAndType(Uri.parse(bpath), "video/*");
        }

        startActivity(intent);
    }

    /** 当前选中的位置 */
    int curentSelectPosition;

    /// 长按视频出来的删除或者分享的操作菜单
    /// open dialog show 操作
    public void openOptionDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.select_mode_title).setMessage("")
                .setPositiveButton(R.string.rt_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int number) {
                        // Looks up the file at tap time by the index captured when the dialog was
                        // opened.
                        File file = rtMyAdapter.getList().get(position);
                        shareVideo(file.getAbsolutePath());
                    }
                }).setNeutralButton(R.string.rt_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int number) {
                        File file = rtMyAdapter.getList().get(position);
                        // 文件是否存在
                        if (file.exists()) {
                            file.delete();
                            // Tells the media scanner about the removed path, then the file is
                            // dropped from the adapter list by object.
                            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            getMyContext().sendBroadcast(intent);
                            // 移除视频并刷新Adapter
                            rtMyAdapter.getList().remove(file);
                            rtMyAdapter.notifyDataSetChanged();
                        }
                    }
                }).setNegativeButton(R.string.rt_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int number) {
                        dialog.dismiss();
                    }
                });
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * 视频分享
     * @param videoPath
     */
    public void shareVideo(String videoPath) {

        File file = new File(videoPath);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this.getApplicationContext(),
                this.getApplicationContext().getPackageName() + ".android7.fileprovider", file) : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        // setFlags replaces any flags already set, so both the new task and the read grant are set
        // in this one call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent,  getString(R.string.rt_share)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's reference to this view.
        rtPresenter.dettach();
    }


    @Override
    public Context getMyContext()
    {
        return this;
    }

    public boolean isUserSysPlayer() {
        return isUserSysPlayer;
    }

    /**
     * Lets a caller decide whether taps go straight to the external player.
     */
    public void setUserSysPlayer(boolean userSysPlayer) {
        isUserSysPlayer = userSysPlayer;
    }
}
