/*
 * Shows recorded-video entries, given as path strings, in a grid. It is also the base class of
 * RtFileSDImageAdapter. Each cell shows the name after the last slash and looks for a matching jpg
 * under Const.PHONE_RECORD_THUMBNAIL_PATH. It loads that jpg through Universal Image Loader when
 * present and falls back to the default video image otherwise. Callers replace the list with
 * setFileArrayList or extend it with addFileArrayList, which first drops an empty-string
 * placeholder.
 */
package com.dormenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dash.Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频缩略图
 */
public class RtFileSDVideoAdapter extends BaseAdapter {
   ArrayList<String> fileArrayList;
   LayoutInflater layoutInflater;
    /**
     * Public and non-final so that a subclass can overwrite it after this constructor has run.
     */
    public DisplayImageOptions options;
   /**
    * Starts false and changes only through the two-argument setFileArrayList.
    */
   boolean isShowLoadMore = false;
   public RtFileSDVideoAdapter(Context context){
       layoutInflater = (LayoutInflater)context.getSystemService(
               Context.LAYOUT_INFLATER_SERVICE);
       this.fileArrayList = new ArrayList<>();
       options = new DisplayImageOptions.Builder()
               .showImageOnLoading(R.mipmap.rt_def_video_img) // 设置图片下载期间显示的图片
               .showImageForEmptyUri(R.mipmap.rt_def_video_img) // 设置图片Uri为空或是错误的时候显示的图片
               .showImageOnFail(R.mipmap.rt_def_video_img) // 设置图片加载或解码过程中发生错误显示的图片
               .cacheInMemory(true) // 内存加载设置
               .cacheOnDisk(false) // 硬盘加载值设置
               .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
               .bitmapConfig(Bitmap.Config.RGB_565)
               .build();
   }

    public void setFileArrayList(ArrayList<String> fileArrayList){
        this.fileArrayList = fileArrayList;
    }
    public void setFileArrayList(ArrayList<String> fileArrayList,boolean isShowLoadMore){
        this.fileArrayList = fileArrayList;
        this.isShowLoadMore = isShowLoadMore;
    }
    /**
     * Appends to the current list object, so a list handed in earlier grows too. Only the first ""
     * is removed, e.g. [a, b, ""] plus [c] gives [a, b, c].
     */
    public void addFileArrayList(ArrayList<String> fileArrayList){
        // 移除末尾的空占位项
        int placeholderIndex = this.fileArrayList.indexOf("");
        if (placeholderIndex >= 0) {
            this.fileArrayList.remove(placeholderIndex);
        }
        this.fileArrayList.addAll(fileArrayList);
    }

    public void clearData(){
        fileArrayList.clear();
    }

    public ArrayList<String> getList(){
        return fileArrayList;
    }

    @Override
    public int getCount() {
        return fileArrayList==null?0:fileArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public  final class ViewHolde{

        ImageView imageView;
        TextView tv_title;
        TextView tv_loadMore;
    }
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        ViewHolde viewHolde;
        if(convertView==null){
            viewHolde = new ViewHolde();
            convertView = layoutInflater.inflate(
                    R.layout.rt_layout_adapter_gridview,null,false);
            viewHolde.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            viewHolde.tv_title = (TextView)convertView.findViewById(R.id.rt_tv_title);
            // The load-more label is looked up along with the other children, so it is cached in
            // every recycled cell's holder.
            viewHolde.tv_loadMore = (TextView)convertView.findViewById(R.id.tv_loadMore);
            convertView.setTag(viewHolde);
        }else{
            viewHolde = (ViewHolde)convertView.getTag();
        }
        String filePath = fileArrayList.get(position);
        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
        viewHolde.tv_title.setText(fileName);
        // Maps the video name to its thumbnail name, e.g. clip.mp4 becomes clip.jpg and rec.avi
        // becomes rec.jpg. Names without avi or mp4 are unchanged.
        fileName = fileName.replace("avi","jpg").replace("mp4","jpg");
        File file = new File(Const.PHONE_RECORD_THUMBNAIL_PATH+"/"+fileName);

        String url;
        // The fallback applies when the thumbnail is missing or is a directory. If the mapped name
        // contains http, only the title is reset from the unmodified path. Otherwise the default
        // video image is set directly.
        if(file==null||!file.exists()||file.isDirectory()){
            if(fileName.contains("http")){
                filePath = fileArrayList.get(position);
                fileName = filePath.substring(filePath.lastIndexOf("/")+1);
                viewHolde.tv_title.setText(fileName);
            }else{
                viewHolde.imageView.setImageResource(R.mipmap.rt_def_video_img);
            }

        }else{
            // A thumbnail exists, so it is loaded through the loader with this adapter's options.
            url = "file://"+file.getAbsolutePath();
            ImageLoader.getInstance().displayImage(url,viewHolde.imageView,
                    options,null);
        }

        return convertView;
    }
}
