/*
 * Feeds an alphabetised friend search list to an Android list view, with a letter header above the
 * first row of each group. Each row shows a follow badge, a nickname, an optional phone-contact
 * name and an avatar with a loading spinner. The SectionIndexer methods map each row to the
 * character code of its sort letter, and setViewData uses them to decide which rows show a header.
 * Item changes go through the adapter's own monitor, and the Context passed in also receives row
 * clicks.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;

import com.jallenex.R;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Expected to be sorted by sort letter already, since headers are shown only on the first row
	 * of each run of equal letters.
	 */
	private List<AddBookListItem> listViewData = new ArrayList<AddBookListItem>();
	/**
	 * Must also implement View.OnClickListener, because setViewData casts it to the click handler
	 * for every row.
	 */
	private Context act;
	private DisplayImageOptions options;

	public SearchFriendAdapter(Context context) {

		this.act = context;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_touxiang) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.defalut_touxiang)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(Utils.dip2px(this.act, 18))) // 设置成圆角图片
				.build();// 创建配置过的DisplayImageOption对象
	}

	public List<AddBookListItem> getAllList() {

		// Hands out the live list itself, so changes made by the caller go straight into the
		// adapter without its lock or a refresh.
		return listViewData;
	}

	public void addListData(List<AddBookListItem> items) {

		try {

			synchronized (this) {

				// A null or empty batch is ignored; exceptions while adding are printed, not
				// rethrown.
				if ((items == null) || (items.size() <= 0))
					return;

				this.listViewData.addAll(items);

			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	public void remove(AddBookListItem item) {

		synchronized (this) {

			// Removes the first element equal to item, if any; the caller must call
			// notifyDataSetChanged to update the view.
			listViewData.remove(item);
		}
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

			// Out-of-range positions at or past the end return null instead of throwing.
			return listViewData.size() > position ? listViewData.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		if (cv == null) {

			cv = inflateView(R.layout.searchfriend_item);

			ViewHolder vh = new ViewHolder();
			vh.tv_letter = (IMTextView) cv.findViewById(R.id.catalog);
			vh.iv_head = (ImageView) cv.findViewById(R.id.iv_head);
			vh.loading = (ProgressBar) cv.findViewById(R.id.loading);
			vh.tv_nick = (IMTextView) cv.findViewById(R.id.tv_nickname);
			vh.tv_realname = (IMTextView) cv.findViewById(R.id.tv_realname);
			vh.tv_followed = (IMTextView) cv.findViewById(R.id.tv_followed);
			vh.tv_followedeach = (IMTextView) cv.findViewById(R.id.tv_followedeach);
			cv.setTag(vh);
		}

		ViewHolder vh;

		vh = (ViewHolder) cv.getTag();

		setViewData(position, vh);

		return cv;
	}

	private int setViewData(int position, ViewHolder vh) {

		AddBookListItem item;

		synchronized (this) {

			item = listViewData.get(position);
		}

		if (item == null)
			return 0;

		// Shows the header only when this row is the first of its section, for example with sort
		// letters A, A, B, position 1 maps to 'A', whose first row is 0, so the header is hidden;
		// position 2 maps to 'B' at 2, so it is shown.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {

			vh.tv_letter.setVisibility(View.VISIBLE);
			vh.tv_letter.setText(item.getSortLetters());

		} else {

			vh.tv_letter.setVisibility(View.GONE);
		}

		// An isfans value of exactly 1 shows the mutual-follow badge; any other value shows the
		// one-way follow badge.
		if (item.getIsfans() == 1) {
			vh.tv_followed.setVisibility(View.GONE);
			vh.tv_followedeach.setVisibility(View.VISIBLE);
			
		} else {
			vh.tv_followed.setVisibility(View.VISIBLE);
			vh.tv_followedeach.setVisibility(View.GONE);
		}

		if (StringUtils.isEmpty(item.getNickname())) {
			vh.tv_nick.setText("未设置");
		} else {
			vh.tv_nick.setText(item.getNickname());
		}

		String contactname = item.getContactname();
		// The phone-contact name is shown in brackets under a fixed label only when present;
		// otherwise the view is hidden, so a recycled row never keeps an earlier contact name.
		if (StringUtils.isNotEmpty(contactname)) {
			vh.tv_realname.setVisibility(View.VISIBLE);
			vh.tv_realname.setText(String.format("(手机通讯录：%s)", contactname));
		} else {

			vh.tv_realname.setVisibility(View.GONE);
		}

		View.OnClickListener onClick = (View.OnClickListener) act;
		vh.tv_nick.setOnClickListener(onClick);
		vh.iv_head.setOnClickListener(onClick);
		vh.tv_nick.setTag(item);
		vh.iv_head.setTag(item);

		String pic = item.getPic();
		final ProgressBar loading = vh.loading;

		// The spinner is reset before each bind so a recycled row never keeps showing progress
		// from its previous image.
		loading.setVisibility(View.GONE);

		// With no picture, any pending load for the row is cancelled and the default avatar is set
		// directly.
		if (StringUtils.isEmpty(pic)) {

			// The cancel also stops a load started for this view's previous row from finishing
			// later and replacing the default avatar.
			ImageLoader.getInstance().cancelDisplayTask(vh.iv_head);
			vh.iv_head.setImageResource(R.drawable.defalut_touxiang);

		} else {

			// The listener shows the spinner only while a load is running, and each of the three
			// ways a load can end hides it again.
			ImageLoader.getInstance().displayImage(item.getPic(), vh.iv_head, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
				}
			});

		}

		return position;
	}

	public void clearData() {

		synchronized (this) {

			if (listViewData != null) {

				listViewData.clear();
			}
		}
	}

	private View inflateView(int res) {

		// Inflating with no parent means the item layout's root layout parameters are not applied
		// here.
		return LayoutInflater.from(act).inflate(res, null);
	}

	private final class ViewHolder {

		IMTextView tv_followed, tv_followedeach;
		ProgressBar loading;
		IMTextView tv_letter;
		ImageView iv_head;
		IMTextView tv_nick;
		IMTextView tv_realname;

	}

	@Override
	public Object[] getSections() {

		// No section labels are supplied; only the mapping between positions and sections is used.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {

		// Scans from the top on every call, so each row bind costs time proportional to the list
		// length; returns -1 when no row starts with that letter.
		for (int i = 0; i < getCount(); i++) {

			String sortStr = listViewData.get(i).getSortLetters();

			// The upper-casing here means headers line up with getSectionForPosition only when
			// stored sort letters are already upper case; an empty sort string throws.
			char firstChar = sortStr.toUpperCase().charAt(0);

			if (firstChar == section)
				return i;
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {

		// A row's section is the character code of its first sort letter, for example 'B' gives
		// 66; every item needs a non-empty sort string.
		return listViewData.get(position).getSortLetters().charAt(0);
	}
}
