/*
 * Displays one private-message picture full screen in a zoomable view, loaded through Universal
 * Image Loader with memory and disk caching. A tap on the image or on the layout around it closes
 * the screen.
 */
package com.jallenex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.ui.TouchImageView;
import com.jallenex.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 私信里的图片全屏查看。extra "TEMP" 是图片地址：网址，或自己发出的图片的本地路径。点一下关闭。
 */
public class PriMsgShowPicActivity extends BaseActivity implements View.OnClickListener {

	private TouchImageView siv_primsg_im_showpic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.primsg_im_showpic);
		String url = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("TEMP") != null) {
			url = bundle.getString("TEMP");
		}
		findViewById(R.id.layout).setOnClickListener(this);
		siv_primsg_im_showpic = (TouchImageView) findViewById(R.id.siv_primsg_im_showpic);
		// The layout and the image share onClick, so any tap finishes.
		siv_primsg_im_showpic.setOnClickListener(this);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// 本地路径要加 file:// 才能给 ImageLoader
		if (!StringUtils.isUrl(url)) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, siv_primsg_im_showpic, options);
	}

	@Override
	public void onClick(View v) {
		finish();
		// Uses the same transition pair that the list screens use when they open other screens.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
