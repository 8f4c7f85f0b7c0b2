/*
 * Provides a two-page swipe introduction for the first control screen, built only when
 * initIntroductionViewPager is called, not in onCreate. That method inflates the pages into a
 * list, binds an adapter over it and wires the next and enter buttons. Page 0 shows next and page
 * 1 shows enter. Enter hides the introduction and shows the top and right layouts.
 */
package com.jalnotor.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotor.app.R;
import com.jalnotor.app.activity.base.BaseDroneControlActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroductionView_Control1 extends BaseDroneControlActivity implements ViewPager.OnPageChangeListener {
	private ViewPager introductionViewPager;
	private PagerAdapter introductionViewPagerAdapter;
	/**
	 * Page views by position; reused by the adapter, never re-inflated.
	 */
	private List<View> introductionViewPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化两个引导界面
	 */
	public void initIntroductionViewPager() {
		// The ids used here must already be in the activity's current layout, or findViewById
		// returns null and these calls throw.
		introductionViewPager = (ViewPager) findViewById(R.id.introduction_viewpager_control1);
		introductionViewPager.addOnPageChangeListener(this);
		// Builds the adapter field that setAdapter reads next. Pages are appended, so this method
		// expects to run once.
		initPageAdapter(new int[]{R.layout.introduction_view_1,R.layout.introduction_view_2});
		introductionViewPager.setAdapter(introductionViewPagerAdapter);

		findViewById(R.id.btn_enter_control1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.layout_introduction_control1).setVisibility(View.GONE);
				findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.btn_next_control1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.btn_next_control1).setVisibility(View.GONE);
				findViewById(R.id.btn_enter_control1).setVisibility(View.VISIBLE);
				// Also triggers onPageSelected(1), which repeats the same button visibility.
				introductionViewPager.setCurrentItem(1);
			}
		});
	}

	private void initPageAdapter(int[] layout) {
		LayoutInflater mLi = LayoutInflater.from(this);
		for (int i = 0; i < layout.length; i++) {
			// No parent, so the page stays detached until the pager attaches it.
			introductionViewPages.add(mLi.inflate(layout[i], null));
		}
		introductionViewPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return introductionViewPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Matches because instantiateItem returns the view itself as the key.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
									Object object) {
				// Detaches only; the list keeps the view for later reuse.
				container.removeView(introductionViewPages.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = introductionViewPages.get(position);
				container.addView(view);
				return view;
			}
		};
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 1 goes to the else branch, hiding next and showing enter; the same
		// holds for any non-zero position.
		if (position == 0) {
			findViewById(R.id.btn_next_control1).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_enter_control1).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_next_control1).setVisibility(View.GONE);
			findViewById(R.id.btn_enter_control1).setVisibility(View.VISIBLE);
		}
	}
}
