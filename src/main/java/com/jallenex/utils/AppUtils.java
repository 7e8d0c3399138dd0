/*
 * The ImageLoader singleton is given fresh options on each call and defaultRes is used for the
 * loading, empty-address and failed states. Images are cached in memory and on disk. The listener
 * only shows or hides the optional loading view.
 */
package com.jallenex.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AppUtils {

	// 显示网络图片：加载中显示loading(可为null)，地址为空或失败时显示defaultRes
	public static void displayNetImage(ImageView iv, String url, final View loading, int defaultRes) {
		// RGB_565 uses two bytes per pixel and has no alpha, so transparent parts of an image lose
		// their transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Every way loading can end hides the loading view, so it never stays on screen after a
		// failure or cancel.
		ImageLoader.getInstance().displayImage(url, iv, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		});
	}
}
