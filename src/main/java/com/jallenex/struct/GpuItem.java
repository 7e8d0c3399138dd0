/*
 * Pairs a display name and a drawable id with a GPUImage filter type. All three are set once by
 * the constructor and read through getters, though the fields stay public.
 */
package com.jallenex.struct;

import jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools;

/**
 * A picture filter offered on the post screen: its name, its icon and the filter type.
 */
public class GpuItem {
	public String filtername;
	public int resID;
	public GPUImageFilterTools.FilterType type;

	public GpuItem(String filtername, int resID, GPUImageFilterTools.FilterType type) {
		this.filtername = filtername;
		this.resID = resID;
		this.type = type;
	}

	public String getFiltername() {
		return filtername;
	}

	public int getResID() {
		return resID;
	}

	public GPUImageFilterTools.FilterType getType() {
		return type;
	}

	/**
	 * Two items are the same filter when their types are.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof GpuItem))
			return false;
		// Name and icon are ignored, so two items with the same type but different labels compare
		// equal, and contains or indexOf on a list finds an item by its type alone.
		return type == ((GpuItem) o).type;
	}

	@Override
	public int hashCode() {
		// Hashes the type only, which matches equals; a null type gives 0, and two items with null
		// types are equal.
		return type == null ? 0 : type.hashCode();
	}
}
