/*
 * Shows a swipeable full-screen gallery of images whose URLs come from the launching Intent, with
 * a "current/total" indicator and an optional save button. initData builds the URL list, clamps
 * the start page and attaches the pager adapter. Each page loads its image through Universal Image
 * Loader. Every bitmap that finishes loading is recorded in maps under its URL, and saveImage
 * later reads that map to write the current page to disk. Tapping any image closes the activity.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallenex.R;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 大图浏览
 */
public class LoadingImageZoomActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	static final String TAG = LoadingImageZoomActivity.class.getSimpleName();
	private ViewPager mViewPager;
	private IMTextView mPageIndex;
	private IMTextView tv_save;
	/**
	 * URL list shared by the adapter, the page indicator and saveImage; it is the Intent's
	 * "imglist" list, possibly with "imgurloading" inserted in front.
	 */
	private List<String> imageUrls;
	/**
	 * Set once in initData to the final list size; used only for the "n/total" text.
	 */
	private int imgCnt = 0;
	/**
	 * Bitmaps from completed loads, keyed by URL; saveImage looks up the current page's URL here,
	 * so a page that never finished loading has no entry.
	 */
	private HashMap<String, Bitmap> maps = new HashMap<String, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_image_pager);
		initUI();
		// initUI must run first because initData uses mViewPager, mPageIndex and tv_save.
		initData();
	}

	private void initData() {
		Intent intent = getIntent();

		if (intent != null) {
			imageUrls = intent.getStringArrayListExtra("imglist");
			int curPos = intent.getIntExtra("position", 0);
			String imageurl = intent.getStringExtra("imgurloading");
			boolean showSave = intent.getBooleanExtra("save", false);

			if (StringUtils.isNotEmpty(imageurl)) {
				if (imageUrls == null) {
					imageUrls = new ArrayList<String>();
				}
				// Inserting at index 0 makes this URL the first page without changing the
				// "position" extra; e.g. imglist [a,b], position 1 and imgurloading x give [x,a,b]
				// with page 1 showing a.
				imageUrls.add(0, imageurl);
			}
			// With nothing to show the activity finishes before any adapter is attached.
			if (imageUrls == null || imageUrls.size() == 0) {
				finish();
				return;
			}
			imgCnt = imageUrls.size();

			// Clamps the start page into 0..imgCnt-1; e.g. 3 images with position 5 start on page
			// 2 and show "3/3".
			if (curPos < 0) {
				curPos = 0;
			}
			if (curPos > imgCnt - 1) {
				curPos = imgCnt - 1;
			}
			mViewPager.setAdapter(new LoadingImageZoomPagerAdapter(this));
			mViewPager.setOnPageChangeListener(this);

			mViewPager.setCurrentItem(curPos);
			// A single image hides the indicator; onPageSelected still updates its text, but it
			// stays hidden.
			if (imgCnt<2) {
				mPageIndex.setVisibility(View.GONE);
			} else {
				mPageIndex.setText((curPos+1)+"/" + imgCnt);}
			// The save button is shown only when the "save" extra is true, which defaults to
			// false.
			if (!showSave) {
				tv_save.setVisibility(View.GONE);
			}
		}
	}

	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mPageIndex = (IMTextView) findViewById(R.id.tv_pageindex);
		tv_save=(IMTextView)findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);
	}

	private void close() {
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Pager positions are 0-based, so page 0 of 4 shows "1/4".
		mPageIndex.setText((position+1)+"/" + imgCnt);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Adapter over imageUrls; each page's inflated layout is also its key object, which is why
	 * isViewFromObject compares by identity.
	 */
	private class LoadingImageZoomPagerAdapter extends PagerAdapter {

		private DisplayImageOptions options;
		private LayoutInflater inflater;

		LoadingImageZoomPagerAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
			// Caches in memory and on disk, shows the default logo while loading and on failure,
			// clears the view before each load and fades images in over 300 ms.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.imageloader_default_logo)
					.showImageOnFail(R.drawable.imageloader_default_logo)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.imageScaleType(ImageScaleType.NONE).build();
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater
					.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// Tapping the image anywhere closes the gallery.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// The listener only toggles this page's spinner and, on success, records the bitmap.
			ImageLoader.getInstance().displayImage(imageUrls.get(position),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// The failure type is turned into a log message only; the user sees
							// the fail placeholder.
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}

							LogUtil.e(TAG, message);

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							// position is the captured page index; the first loaded bitmap for a
							// URL is kept and later loads of the same URL do not replace it.
							if (!maps.containsKey(imageUrls.get(position))) {
								maps.put(imageUrls.get(position), bitmap);
							}
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
							spinner.setVisibility(View.GONE);
						}
					});

			// The layout itself is returned so that isViewFromObject and destroyItem work on the
			// same object.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the page view does not remove its bitmap from maps, so it can still be
			// saved.
			container.removeView((View) object);
		}
	}

	@Override
	public void onClick(View view) {
		// When ClickFilter.filter() returns true the click is dropped.
		if(ClickFilter.filter()){
			return;
		}
		switch (view.getId()) {
		case R.id.tv_save:
			saveImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the target path by appending the last segment of the current URL to the save
	 * directory; e.g. ".../pics/b.jpg" becomes dir + "b.jpg". An existing file is not rewritten,
	 * but the media scan and success toast still run. Any exception shows the failure toast
	 * instead.
	 */
	private void saveImage() {
		try {
			String dir = ImageUtil.getImageSaveDir();
			// With no save directory the method only logs and shows no toast.
			if (StringUtils.isEmpty(dir)) {
				LogDebugUtil.e("ERROR", "没有扩展存储");
			} else {
				File dirFile = new File(dir);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				String url = imageUrls.get(mViewPager.getCurrentItem());
				String fileName = new File(url).getName();
				String fullName = dir + fileName;
				File localFile = new File(fullName);

				if (!localFile.exists()) {
					JalleNexTool.saveFile(maps.get(url), fullName);
				}
				MediaScannerConnection.scanFile(this,
						new String[] { fullName }, null, null);
				JalleNexToast.makeText(this,
						"图片已保存(手机相册>" + dirFile.getName() + ")",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			JalleNexToast.makeText(this,
					"图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}

}
