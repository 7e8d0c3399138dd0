/*
 * Shows images full-screen in a ViewPager and lets the user toggle each one into a selection
 * capped at a count the caller passes in. initData builds the page list from the XIANGCELIST
 * extra, or from SELECTEDLIST when that is absent or empty. initPagerAdapter opens on CURIMG, and
 * each page change refreshes curImg and the check icon. Back, the back key and the finish button
 * all return RESULT_OK with the current SELECTEDLIST, so the caller receives the edited selection.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.adapter.PushSunPreviewAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片界面
 * 
 */
public class PushSunPreviewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Page name reported to MobclickAgent by the start/end pair in onResume and onPause.
	 */
	private static String TAG = PushSunPreviewActivity.class.getSimpleName();
	private ViewPager viewPager;
	private PushSunPreviewAdapter adapter;
	private ImageView iv_select;
	private IMTextView tv_num;
	private View ll_finish;
	private ArrayList<String> selectedList;
	private List<String> imgList;
	private String curImg;
	/**
	 * Upper limit read from IMGCNT; with the default 0, each select attempt shows the limit
	 * dialog.
	 */
	private int selectCnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pushsunpreview);
		setTheme(R.style.CustomLightThemezdy);
		initUI();
		initData();
		initPagerAdapter();
		setBottomStyle();
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.clearNetData();
		}
		// Before the base destroy runs, the adapter drops its loaded data, the view tree is
		// swapped for an empty layout, and a garbage collection is requested.
		setContentView(R.layout.viewnull);
		System.gc();
		super.onDestroy();
	}

	private void initUI() {
		viewPager = (ViewPager) findView(R.id.viewPager);
		// Leaves a 20-pixel gap between pages.
		viewPager.setPageMargin(20);

		IMTextView iv_back = (IMTextView) findView(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_select = (ImageView) findView(R.id.iv_select);
		iv_select.setOnClickListener(this);
		ll_finish = findView(R.id.ll_finish);
		ll_finish.setOnClickListener(this);
		tv_num = (IMTextView) findView(R.id.tv_num);
	}

	private void initData() {
		imgList = new ArrayList<String>();

		Intent intent = getIntent();
		selectCnt = intent.getIntExtra("IMGCNT", 0);
		selectedList = intent.getStringArrayListExtra("SELECTEDLIST");
		if (selectedList == null) {
			selectedList = new ArrayList<String>();
		}
		ArrayList<String> xiangceList = intent
				.getStringArrayListExtra("XIANGCELIST");
		curImg = intent.getStringExtra("CURIMG");
		if (xiangceList != null && xiangceList.size() > 0) {
			imgList.addAll(xiangceList);
		} else {
			// Without an album list, the pages are the already selected images and the preview
			// starts on the first. For example, SELECTEDLIST [a, b] with no XIANGCELIST shows a
			// and b, starting on a.
			if (selectedList.size() > 0) {
				imgList.addAll(selectedList);
				curImg = selectedList.get(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickFilter.filter()) {
			return;
		}

		switch (v.getId()) {
		case R.id.iv_back:
			finishSelf();
			break;
		case R.id.iv_select:
			// Tapping toggles curImg. An unselected image is added only while the selection is
			// below selectCnt; with selectCnt 3 and three chosen, a fourth shows the limit dialog
			// and nothing changes.
			if (!selectedList.contains(curImg)) {
				if (selectedList.size() < selectCnt) {
					selectedList.add(curImg);
					iv_select.setImageResource(R.drawable.xiangce_selected);
				} else {
					SimpleDialogFragment
							.createBuilder(this, getSupportFragmentManager())
							.setCancelable(true)
							.setMessage("你最多只能选择" + selectCnt + "张照片")
							.setPositiveButtonText(" 我知道了").show();
				}
			} else {
				selectedList.remove(curImg);
				iv_select.setImageResource(R.drawable.xiangce_unselected);
			}
			setBottomStyle();
			break;
		case R.id.ll_finish:
			// An empty selection keeps the activity open with a prompt instead of returning.
			if (selectedList.size() == 0) {
				SimpleDialogFragment
						.createBuilder(this, getSupportFragmentManager())
						.setCancelable(true).setMessage("请选择照片")
						.setPositiveButtonText(" 我知道了").show();
				return;
			}
			finishSelf();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishSelf();
		}
		// Every key-up is reported as consumed, and only back triggers an exit.
		return true;
	}

	private void finishSelf() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("SELECTEDLIST", selectedList);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	/**
	 * 设置adapter
	 */
	private void initPagerAdapter() {
		adapter = new PushSunPreviewAdapter(this);

		viewPager.setAdapter(adapter);

		adapter.clearData();
		adapter.addListData(imgList);
		adapter.notifyDataSetChanged();
		viewPager.setOnPageChangeListener(new YuLanChangeListener());
		if (imgList != null) {
			int index = imgList.indexOf(curImg);
			if (index > -1) {
				// setCurrentItem on the page already shown does not fire onPageSelected, so when
				// CURIMG is at index 0 on a fresh pager the icon is set here directly. If CURIMG
				// is not in the list, no page is chosen and the icon keeps its layout default.
				if (viewPager.getCurrentItem() == index) {
					setSelectStatus(index);
				}
				viewPager.setCurrentItem(index);
			}
		}
	}

	/**
	 * 设置选择状态
	 * 
	 * @param position
	 */
	private void setSelectStatus(int position) {
		// curImg changes only when there are pages, and an empty or null curImg leaves the icon
		// untouched.
		if (imgList.size() > 0) {
			curImg = imgList.get(position);
		}
		if (StringUtils.isNotEmpty(curImg)) {
			if (selectedList.contains(curImg)) {
				iv_select.setImageResource(R.drawable.xiangce_selected);
			} else {
				iv_select.setImageResource(R.drawable.xiangce_unselected);
			}
		}
	}

	private void setBottomStyle() {
		// This only enables the finish button; the empty-selection check in onClick covers a
		// selection that is emptied again.
		if (selectedList.size() > 0) {
			ll_finish.setEnabled(true);
		}
		// The counter shows the selection size, for example "2" after two images are toggled on.
		tv_num.setText("" + selectedList.size());

	}

	// ViewPager滚动监听器
	public class YuLanChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			setSelectStatus(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

}
