package com.jallenex.struct;

import com.jallenex.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools.FilterType;

/**
 * The filters offered on the post screen, the original picture first.
 */
public class GpuList {

	private static GpuList instance = null;
	private List<GpuItem> items = new ArrayList<GpuItem>();

	private GpuList() {
		items.add(new GpuItem("原生", R.drawable.yuansheng, FilterType.NOFILTER));
	}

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
