package com.dormenix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 本机图片浏览，一页一张图片
 */
public class RtFilePhoneImageShowAdapter extends PagerAdapter {
    ArrayList<File> fileArrayList;

    /**
     * Replaces the list by reference; the pager only sees the change after notifyDataSetChanged.
     */
    public void setFileArrayList(ArrayList<File> fileArrayList) {
        this.fileArrayList = fileArrayList;
    }

    @Override
    public int getCount() {
        return fileArrayList == null ? 0 : fileArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The ImageView itself is returned as the page key, which is why isViewFromObject compares
     * identity and destroyItem can cast it back and remove it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        ImageLoader.getInstance().displayImage("file://" + fileArrayList.get(position).getAbsolutePath(), imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
