/*
 * Full-screen pager over the image files passed in the intent, opening at the given index. The
 * page counter and file name are set on creation and refreshed on each page change from the same
 * list the adapter pages through.
 */
package com.dormenix.ui.fileui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.rt_ufo_together.R;
import com.dormenix.adapter.RtFilePhoneImageShowAdapter;
import com.dormenix.ui.wedget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

public class RtFilePhoneImageShowAcitivty extends AppCompatActivity{
    HackyViewPager localViewPager;
    ArrayList<File> fileArrayList;
    // 图片页数和文件名显示
    TextView localNumPageTv,localFilenameTv;
    RtFilePhoneImageShowAdapter adapter;
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rt_activity_file_phone_image_show_acitivty);
        localViewPager = (HackyViewPager) findViewById(R.id.local_view_pager);
        localNumPageTv = (TextView) findViewById(R.id.local_numPage_tv);
        localFilenameTv = (TextView) findViewById(R.id.local_filename_tv);
        // 当前的位置
        position = getIntent().getIntExtra("position", 0);
        fileArrayList = (ArrayList<File>) getIntent().getSerializableExtra("list");
        if(fileArrayList!=null){
            // The counter is 1-based: position 2 in a list of 5 shows "3/5".
            localNumPageTv.setText((position + 1) + "/" + fileArrayList.size());
            localFilenameTv.setText(fileArrayList.get(position).getName());
        }
        // 配置适配器
        adapter = new RtFilePhoneImageShowAdapter();
        localViewPager.setAdapter(adapter);
        // The list is set after the adapter is attached and before setCurrentItem, so the target
        // page exists when the pager moves to it.
        adapter.setFileArrayList(fileArrayList);
        adapter.notifyDataSetChanged();
        localViewPager.setCurrentItem(position);
        // 页面改变时更新页码和文件名
        localViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // The position parameter here shadows the field and is the page just selected.
                if(fileArrayList!=null){
                    localNumPageTv.setText((position + 1) + "/" + fileArrayList.size());
                    localFilenameTv.setText(fileArrayList.get(position).getName());
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the received list when the viewer closes.
        fileArrayList.clear();
    }
}
