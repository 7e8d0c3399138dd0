/*
 * Runs a four-page intro pager on first start, with one indicator dot per page below it. All pages
 * and dots are built once in initViewPager; the pager adapter then adds and removes these same
 * views as pages scroll. onPageSelected moves the highlight from the previous dot to the one at
 * the new page index. The start button on the last page opens RegLoginActivity and closes the
 * intro.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FirstStartActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager vp_guide;
	private LinearLayout ll_dots;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * The dot currently highlighted, so it can be un-highlighted when the page changes.
	 */
	private ImageView preDot;
	private List<RelativeLayout> contentList;
	/**
	 * Image resources, one per page, indexed by page number; textviews below is indexed the same
	 * way.
	 */
	private int[] contents = new int[] { R.drawable.bg_content01,
			R.drawable.bg_content02, R.drawable.bg_content03,
			R.drawable.bg_content04 };
	private int[] textviews = new int[] { R.drawable.bg_text01,
			R.drawable.bg_text02, R.drawable.bg_text03, R.drawable.bg_text04 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mContext = FirstStartActivity.this;
		mInflater = LayoutInflater.from(mContext);
		findView();
		initViewPager();
	}

	private void initViewPager() {
		// One 16x16 params object is shared by all four dots; every pass sets the same margins on
		// it, so all dots end up the same size and spacing.
		LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(16, 16);

		contentList = new ArrayList<RelativeLayout>();
		int iv_dotMarginBottom = 70;
		int iv_dotMaringTop = 70;// 上边距

		// Four pages and dots; the count must match the lengths of contents and textviews.
		for (int i = 0; i < 4; i++) {
			ImageView imageView = new ImageView(mContext);
			// Page 0 opens first, so its dot starts highlighted and is remembered in preDot.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.bg_selected_splash);
				preDot = imageView;
			} else {
				imageView
						.setBackgroundResource(R.drawable.bg_unselected_splash);
			}

			RelativeLayout view = (RelativeLayout) mInflater.inflate(
					R.layout.activity_item_guide, null);

			ImageView iv_guide_textview = (ImageView) view
					.findViewById(R.id.iv_guide_textview);
			ImageView iv_guide_imageview = (ImageView) view
					.findViewById(R.id.iv_guide_imageview);

			ll_dots.addView(imageView);
			// Only the last page (index 3) shows the start button.
			if (i == 3) {
				view.findViewById(R.id.tv_start).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tv_start).setOnClickListener(this);
			}

			iv_guide_textview.setBackgroundResource(textviews[i]);
			iv_guide_imageview.setBackgroundResource(contents[i]);

			// Top and bottom margins pass 70 through Utils.px2dip; the side margins are 8.
			linLayoutParams.setMargins(8, Utils.px2dip(mContext,
					iv_dotMaringTop), 8, Utils.px2dip(mContext,
					iv_dotMarginBottom));
			imageView.setLayoutParams(linLayoutParams);
			contentList.add(view);
		}
		vp_guide.setAdapter(new GuidePagerAdapter());
		vp_guide.setOnPageChangeListener(this);
	}

	private void findView() {
		vp_guide = (ViewPager) findView(R.id.vp_guide);
		ll_dots = (LinearLayout) findView(R.id.ll_dots);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		if (preDot != null) {
			preDot.setBackgroundResource(R.drawable.bg_unselected_splash);
		}
		// Dots were added in page order, so the child at the selected page index is that page's
		// dot.
		ImageView curDot = (ImageView) ll_dots.getChildAt(arg0);
		curDot.setBackgroundResource(R.drawable.bg_selected_splash);
		preDot = curDot;
	}

	/**
	 * Serves the prebuilt views in contentList; isViewFromObject compares by identity because
	 * instantiateItem returns the page view itself as the key.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(contentList.get(position));
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(contentList.get(position), 0);
			return contentList.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the login and registration screen and finishes this one, so Back does not return
		// to the intro.
		case R.id.tv_start:
			Intent intent = new Intent();
			intent.setClass(FirstStartActivity.this, RegLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

}
