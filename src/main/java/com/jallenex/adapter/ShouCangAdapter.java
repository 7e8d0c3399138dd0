/*
 * Binds liked posts into fixed-size square cells, and every access to the backing list goes
 * through the adapter's own lock. getView inflates a cell once and sizes its image container from
 * the screen width, then SetViewData binds the item on every call. Removed posts get a fixed
 * notice image with no image click. Other posts load a remote image through Universal Image
 * Loader, with a spinner shown while it loads. Clicks go to the hosting activity, which reads the
 * HomeListItem from the clicked view's tag.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * “赞过”的秀，一行三张图。点图片看秀，点删除取消点赞，都交给界面(act 必须实现 OnClickListener)，
 * tag 是那条 HomeListItem。秀已被删除的只显示提示，点图片不打开。
 */
public class ShouCangAdapter extends BaseAdapter {
	private List<HomeListItem> listViewData = new ArrayList<HomeListItem>();
	private Activity act;
	private DisplayImageOptions options;
	/**
	 * Cell side length in pixels, computed once in the constructor.
	 */
	private int imagew = 0;

	public ShouCangAdapter(Activity a) {
		act = a;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// 一行显示三张图片
		imagew = Utils.getScreenWidth(a) / 3 - 2;
	}

	public void clearData() {
		// Uses the same monitor as every other read or write of listViewData.
		synchronized (this) {
			listViewData.clear();
		}
	}

	/**
	 * InsertType 1 换掉现有的，其他值接在后面。数据是复制进来的，调用方之后可以清空自己的列表。
	 */
	public void AddListData(List<HomeListItem> listdata, int InsertType) {
		synchronized (this) {
			if (InsertType == 1) {
				listViewData.clear();
			}
			if (listdata != null) {
				listViewData.addAll(listdata);
			}
		}
	}

	public void Remove(HomeListItem item) {
		synchronized (this) {
			// List.remove matches by equals and drops only the first match; the caller still has
			// to notify the list view.
			listViewData.remove(item);
		}
	}

	private View inflateView(int layoutId) {
		// Inflates through the application context with no parent, so the cell root's XML layout
		// params are not applied.
		return ((LayoutInflater) MainApplication.getInstance()
				.getSystemService("layout_inflater")).inflate(layoutId, null);
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return listViewData.size();
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (this) {
			// A position past the end returns null instead of throwing.
			return listViewData.size() > position ? listViewData.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflateView(R.layout.showoffavouritectivity_item);
			vh.myhome_shoucang_img_rl = (RelativeLayout) convertView.findViewById(R.id.myhome_shoucang_img_rl);
			vh.myhome_shoucang_img = (ImageView) convertView.findViewById(R.id.myhome_shoucang_img);
			vh.myhome_shoucang_del = (ImageView) convertView.findViewById(R.id.myhome_shoucang_del);
			vh.shouchang_delimg_txt = (IMTextView) convertView.findViewById(R.id.shouchang_delimg_txt);
			vh.progressbar_2 = (ProgressBar) convertView.findViewById(R.id.progressbar_2);
			// The container keeps its XML params when it has them; only width and height are
			// overwritten with the square side.
			ViewGroup.LayoutParams lp = vh.myhome_shoucang_img_rl.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(imagew, imagew);
			}
			lp.width = imagew;
			lp.height = imagew;
			vh.myhome_shoucang_img_rl.setLayoutParams(lp);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Binding runs for both new and recycled cells, so every property one branch of
		// SetViewData sets is reset by the other branch.
		SetViewData(position, vh);
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout myhome_shoucang_img_rl;
		ImageView myhome_shoucang_img;
		ImageView myhome_shoucang_del;
		IMTextView shouchang_delimg_txt;
		ProgressBar progressbar_2;
	}

	private void SetViewData(int position, final ViewHolder vh) {
		HomeListItem hlt;
		synchronized (this) {
			// The lock guards the read, but position is not checked here, so it must be below the
			// count the list view last read.
			hlt = listViewData.get(position);
		}
		vh.myhome_shoucang_del.setOnClickListener((View.OnClickListener) act);
		// Tags are reset on every bind, so a recycled cell never hands a previous item to the
		// click handler.
		vh.myhome_shoucang_del.setTag(hlt);
		vh.myhome_shoucang_img.setTag(hlt);
		if (hlt.getIsdel() == 1) {
			// 秀已被删除
			ImageLoader.getInstance().cancelDisplayTask(vh.myhome_shoucang_img);
			vh.progressbar_2.setVisibility(View.GONE);
			vh.myhome_shoucang_img.setImageResource(R.drawable.shoucang_delimg_tishi);
			// Clearing the listener matters for recycling: a cell last bound to a live post would
			// otherwise still open on tap.
			vh.myhome_shoucang_img.setOnClickListener(null);
			vh.shouchang_delimg_txt.setVisibility(View.VISIBLE);
			return;
		}
		vh.shouchang_delimg_txt.setVisibility(View.GONE);
		vh.myhome_shoucang_img.setOnClickListener((View.OnClickListener) act);
		// ImageUtil turns the stored source into a loadable address using the SEARCH_IMG variant.
		String sImageSrc = ImageUtil.getImagePath(hlt.getImgsrc(), ImageUtil.SEARCH_IMG);
		// The listener captures this holder, so the spinner it toggles belongs to the cell
		// currently showing the view. Every outcome except start hides the spinner.
		ImageLoader.getInstance().displayImage(sImageSrc, vh.myhome_shoucang_img, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						vh.progressbar_2.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						vh.progressbar_2.setVisibility(View.GONE);
					}
				});
	}
}
