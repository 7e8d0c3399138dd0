/*
 * Builds a fixed list of five filter items once, on the first getInstance call, and every screen
 * then shares that list. items() returns the list itself rather than a copy, so a change made by
 * one caller is seen by all.
 */
package com.jallenex.struct;

import com.jallenex.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools.FilterType;

/**
 * The filters offered on the post screen, the original picture first: the types that
 * GPUImageFilterTools builds.
 */
public class GpuList {

	private static GpuList instance = null;
	private List<GpuItem> items = new ArrayList<GpuItem>();

	private GpuList() {
		// The unfiltered entry is added first, so index 0 always means no filter.
		items.add(new GpuItem("原生", R.drawable.yuansheng, FilterType.NOFILTER));
		// R has no icon of its own for Amatorka: its colour lookup stands for it
		items.add(new GpuItem("复古", R.drawable.lookup_amatorka_02, FilterType.AMATORKA));
		items.add(new GpuItem("1977", R.drawable.new_1977, FilterType.N1977));
		items.add(new GpuItem("纳什维尔", R.drawable.nashville, FilterType.NASHVILLE));
		items.add(new GpuItem("黑白", R.drawable.inkwell, FilterType.INKWELL));
	}

	/**
	 * Synchronized so that two threads calling at the same moment cannot each build a list.
	 */
	public static synchronized GpuList getInstance() {
		if (instance == null) {
			instance = new GpuList();
		}
		return instance;
	}

	public List<GpuItem> items() {
		return items;
	}
}
