/*
 * Binds sticker cells, each an image with an optional caption under it. AddListData replaces the
 * whole list under the adapter lock. getView creates a holder only for fresh cells and always
 * calls SetViewData, which chooses between a bundled drawable and a local file depending on
 * whether the item has a name.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.TietuItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑图片时横向的贴图列表。NAME 为空的是内置贴图，画资源 srcid；有名字的是下载的贴图组，
 * 画它的图标文件 FPATH，下面写组名。
 */
public class TietuAdapter extends BaseAdapter {
	private List<TietuItem> listViewData = new ArrayList<TietuItem>();
	private Activity act;
	private DisplayImageOptions options;

	public TietuAdapter(Activity act) {
		this.act = act;
		// These options cache in memory only, with no disk caching, and every cell shares them.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * 数据换成 data(复制进来，调用方之后会清空自己的列表)。InsertType 未用。
	 */
	public void AddListData(List<TietuItem> data, int InsertType) {
		synchronized (this) {
			listViewData.clear();
			if (data != null) {
				listViewData.addAll(data);
			}
		}
	}

	private View inflateView(int id) {
		return ((LayoutInflater) MainApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(id, null);
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	@Override
	public TietuItem getItem(int position) {
		// A position past the end returns null instead of throwing.
		return listViewData.size() > position ? listViewData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.pushsunedit_tietu_item);
			holder.image = (ImageView) cv.findViewById(R.id.image);
			holder.tv_tietu_text = (IMTextView) cv.findViewById(R.id.tv_tietu_text);
			cv.setTag(holder);
		}
		// Recycled views are this adapter's own cells, so the tag is always the holder set above.
		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	public static class ViewHolder {
		public ImageView image;
		public IMTextView tv_tietu_text;
	}

	private void SetViewData(int position, ViewHolder vh) {
		TietuItem item = listViewData.get(position);
		if (StringUtils.isEmpty(item.getNAME())) {
			// Cancelling first stops an earlier file load for this recycled view from replacing
			// the drawable set on the next line.
			ImageLoader.getInstance().cancelDisplayTask(vh.image);
			vh.image.setImageResource(item.getSrcid());
			// The text is cleared as well as hidden, so a recycled cell does not keep an old group
			// name.
			vh.tv_tietu_text.setText("");
			vh.tv_tietu_text.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage("file://" + item.getFPATH(), vh.image, options);
			vh.tv_tietu_text.setText(item.getNAME());
			vh.tv_tietu_text.setVisibility(View.VISIBLE);
		}
	}
}
