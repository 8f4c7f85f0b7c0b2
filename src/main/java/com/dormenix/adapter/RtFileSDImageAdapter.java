/*
 * Reuses RtFileSDVideoAdapter's list of path strings, inflater and holder, but with photo
 * placeholders and a different thumbnail lookup. getView first looks for a local file of the same
 * name in Const.PHONE_PIC_THUMBNAIL_PATH. If none exists, it loads the path itself when the path
 * contains http, and otherwise shows the default photo.
 */
package com.dormenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dash.Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;

import java.io.File;

/**
 * 图片缩略图
 */
public class RtFileSDImageAdapter extends RtFileSDVideoAdapter {

    public RtFileSDImageAdapter(Context context){
        super(context);
        // Empties the loader's memory cache, so bitmaps shown earlier are decoded again rather
        // than served from memory.
        ImageLoader.getInstance().clearMemoryCache();
        // Replaces the video placeholders that the superclass constructor put in the shared
        // options field.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.rt_def_photo_img) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.rt_def_photo_img) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.rt_def_photo_img) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 内存加载设置
                .cacheOnDisk(false) // 硬盘加载值设置
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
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
            convertView.setTag(viewHolde);
        }else{
            viewHolde = (ViewHolde)convertView.getTag();
        }
        String filePath = fileArrayList.get(position);
        // Keeps the text after the last slash, e.g. /DCIM/a.jpg gives a.jpg. With no slash,
        // lastIndexOf is -1 and the whole path is kept.
        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
        viewHolde.tv_title.setText(fileName);
        // The thumbnail is found by file name alone, so equal names in different folders map to
        // one thumbnail.
        File file = new File(Const.PHONE_PIC_THUMBNAIL_PATH+"/"+fileName);
        String url;

        if(file==null||!file.exists()){
            // With no local thumbnail, a path containing http goes straight to the loader. Any
            // other path gets the default photo without using the loader.
            if(filePath.contains("http")){
                viewHolde.tv_title.setText(fileName.substring(fileName.lastIndexOf("/")+1));
                ImageLoader.getInstance().displayImage(filePath,viewHolde.imageView,
                        options,null);
            }else{
                viewHolde.imageView.setImageResource(R.mipmap.rt_def_photo_img);
            }
        }else{
            url = "file://"+file.getAbsolutePath();
            ImageLoader.getInstance().displayImage(url,viewHolde.imageView,
                    options,null);
        }


        return convertView;
    }
}
