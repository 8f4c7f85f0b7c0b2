/*
 * Shows phone image files in a grid, fed by a presenter that reports the folder name and file list
 * back through the RtFilePhoneImageView callbacks. onStart asks the presenter to load, and
 * callBack_loadImages hands the list to the adapter on the UI thread. A tap opens the full-screen
 * viewer with the whole list and the tapped index. A long press offers share, delete or cancel.
 * Share sends a FileProvider URI on Android N and later and a file URI before that. Delete removes
 * the file from disk and from the adapter list.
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
import com.dormenix.adapter.RtFilePhoneImageAdapter;
import com.dormenix.presenter.RtFilePhoneImagePresenter;
import com.dormenix.presenter.inter.RtFilePhoneImageView;

import java.io.File;
import java.util.ArrayList;

public class RtFilePhoneImageActivity extends AppCompatActivity implements RtFilePhoneImageView{
    // UI
    public GridView rtGridView;
    public TextView rtTvFolder;
    //图片以网格形式显示
    public RtFilePhoneImageAdapter rtMyAdapter;
    //presenter
    public RtFilePhoneImagePresenter rtPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_file_phone_image);
        rtGridView = (GridView) findViewById(R.id.rt_gridView);
        rtTvFolder = (TextView) findViewById(R.id.tv_folder);
        // The presenter is given this view and reports back through callBack_imageFolder and
        // callBack_loadImages.
        rtPresenter = new RtFilePhoneImagePresenter(this);
        rtMyAdapter = new RtFilePhoneImageAdapter(this);
        rtGridView.setAdapter(rtMyAdapter);
        //图片点击事件
        rtGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplication(),RtFilePhoneImageShowAcitivty.class);
                // The viewer receives the adapter's whole list plus the index, and it opens on
                // that page.
                intent.putExtra("position",position);
                intent.putExtra("list",rtMyAdapter.getList());
                startActivity(intent);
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
        // Loads again on every start, so the grid reflects changes made while the activity was
        // hidden.
        rtPresenter.loadImages();
        Log.d("test", "start loadImages");
    }

    /// 长按图片出来的删除或者分享的操作菜单
    /// open dialog show 操作
    public void openOptionDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.select_mode_title).setMessage("")
                .setPositiveButton(R.string.rt_share, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int number) {
                        // Looks up the file at tap time by the index captured when the dialog was
                        // opened.
                        File file = rtMyAdapter.getList().get(position);
                        shareSingleImage(file.getAbsolutePath());
                    }
                }).setNeutralButton(R.string.rt_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int number) {
                        File file = rtMyAdapter.getList().get(position);
                        // 文件是否存在
                        if (file.exists()) {
                            file.delete();
                            // Tells the media scanner about the path so media listings stop
                            // showing the removed file.
                            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            getMyContext().sendBroadcast(intent);
                            // 移除图片并刷新Adapter
                            rtMyAdapter.getList().remove(file);
                            rtMyAdapter.notifyDataSetChanged();
                        }
                    }
                }).setNegativeButton(R.string.rt_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int number) {
                        dialog.dismiss();
                    }
                });
        // Only the buttons or Back close the dialog; touches outside it are ignored.
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * 单张图片分享
     * @param imagePath
     */
    public void shareSingleImage(String imagePath) {
        // On N and later the authority must match a FileProvider declared for this package, or
        // getUriForFile throws IllegalArgumentException.
        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this.getApplicationContext(),
                this.getApplicationContext().getPackageName() + ".android7.fileprovider", new File(imagePath)) : Uri.fromFile(new File(imagePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);// 分享的内容
        shareIntent.setType("image/*");// 分享发送的数据类型
        // Lets the chosen receiving app read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.rt_share)));// 目标应用选择对话框的标题
    }

    @Override
    public Context getMyContext()
    {
        return this;
    }
    //1.获取到文件夹的名字
    @Override
    public void callBack_imageFolder(String folderPath) {
        rtTvFolder.setText(folderPath);
    }
    //2.加载到内容 网格
    @Override
    public void callBack_loadImages(final ArrayList<File> files) {
        // A null list, or a callback that arrives while the adapter is still null, is ignored.
        if(files != null && rtMyAdapter !=null)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result still replaces the adapter list, which clears the grid, and
                    // also shows a no-data toast.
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
    /** 当前选中的位置 */
    int curentSelectPosition;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's reference to this view.
        rtPresenter.dettach();
    }


}
