/*
 * Lists contacts under first-letter headers, each row with a round avatar and a check mark that
 * the caller toggles through updateItem. The SectionIndexer lookups decide the headers: a row
 * shows its sort letter only when it is the first row with that letter. Taps on the nickname or
 * avatar go to the context, which must implement View.OnClickListener, with the row's item as the
 * view tag. addListData appends rows, remove and clearData take them away, and count, lookup and
 * these edits lock on the adapter.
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

public class SelectFriendAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Rows in display order. Headers mark the first row for each letter, so rows that share a
	 * letter must be adjacent to sit under one header.
	 */
	private List<AddBookListItem> listViewData= new ArrayList<AddBookListItem>();;
	private Context act;
	private DisplayImageOptions options;
	public static List<AddBookListItem> tempData = new ArrayList<AddBookListItem>();

	public SelectFriendAdapter(Context context) {
		super();
		this.act = context;
		// Avatars show the default picture while loading and on failure. They are cached in memory
		// and on disk, decoded as RGB_565 and drawn with corners rounded by 18dp.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_touxiang)
				.showImageOnFail(R.drawable.defalut_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 18)))
				.build();
	}

	public List<AddBookListItem> getAllList(){
		return listViewData;
	}
	
	

	/**
	 * Appends after the existing rows; null or empty data leaves the list as it is.
	 */
	public void addListData(List<AddBookListItem> data) {
		try {
			synchronized (this) {

					if (data != null) {
						if (data.size() > 0) {
							listViewData.addAll(data);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	public void remove(AddBookListItem item) {
		synchronized (this) {
			listViewData.remove(item);
		}
	}

	@Override
	public int getCount() {
		synchronized (this) {
			int count = listViewData.size();
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (this) {
			Object o = null;
			if (listViewData.size() > position) {
				o = listViewData.get(position);
			}
			return o;
		}
	}

	/**
	 * Only changes the flag; it takes no lock, and an out-of-range position throws.
	 */
	public void updateItem(int position, boolean isSelected) {
		listViewData.get(position).setIsSelected(isSelected);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (cv == null) {
			ViewHolder vh = new ViewHolder();
			cv = inflateView(R.layout.item_friend_select);
			vh.tv_letter = (IMTextView) cv.findViewById(R.id.catalog);
			vh.iv_head = (ImageView) cv.findViewById(R.id.iv_head);
			vh.loading = (ProgressBar) cv.findViewById(R.id.loading);
			vh.tv_nick = (IMTextView) cv.findViewById(R.id.tv_nickname);
			vh.iv_circle = (ImageView) cv.findViewById(R.id.iv_circle);
			cv.setTag(vh);
		}
		// tag_first carries the row's item; the guard skips it when the list is empty.
		if (listViewData != null&&listViewData.size()>0) {
			cv.setTag(R.id.tag_first, listViewData.get(position));
		}
		// The keyed tag_first tag is separate from the plain tag, so the holder stored at
		// inflation is still returned here.
		setViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	/**
	 * Returns 0 for a null item and the position otherwise.
	 */
	private int setViewData(int position, ViewHolder vh) {
		AddBookListItem item;
		synchronized (this) {
			item = listViewData.get(position);
		}
		if (item == null) {
			return 0;
		} else {
			// A header shows when this row is the first with its sort letter. With letters A, A,
			// B, rows 0 and 2 show A and B, and row 1 hides its header.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				vh.tv_letter.setVisibility(View.VISIBLE);
				vh.tv_letter.setText(item.getSortLetters());
			} else {
				vh.tv_letter.setVisibility(View.GONE);
			}

			if (StringUtils.isEmpty(item.getNickname())) {
				vh.tv_nick.setText("未设置");
			} else {
				vh.tv_nick.setText(item.getNickname());
			}
				vh.tv_nick.setOnClickListener((View.OnClickListener) act);
				vh.iv_head.setOnClickListener((View.OnClickListener) act);
				vh.tv_nick.setTag(item);
				vh.iv_head.setTag(item);

				String pic =  item.getPic();

				final ProgressBar loading = vh.loading;
				// The spinner starts hidden on every bind and is shown only while a load is
				// running.
				loading.setVisibility(View.GONE);
				// With no picture, any pending load for this recycled view is cancelled so it
				// cannot later overwrite the default avatar.
				if (StringUtils.isEmpty( pic)) {
					ImageLoader.getInstance().cancelDisplayTask(vh.iv_head);
					vh.iv_head.setImageResource(R.drawable.defalut_touxiang);
				} else {

					ImageLoader.getInstance().displayImage(
							 item.getPic(), vh.iv_head, options,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									loading.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									loading.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									loading.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									loading.setVisibility(View.GONE);
								}
							});
				}
			
			// The check image follows the item's selection flag on every bind.
			if(!item.isSelected()){
				vh.iv_circle.setImageResource(R.drawable.unchecked);
			}else{
				vh.iv_circle.setImageResource(R.drawable.checked);
			}
			
			return position;
		}
	}


	public void clearData() {
		synchronized (this) {
			if (listViewData != null) {
				listViewData.clear();
			}
		}
	}

	private View inflateView(int resource) {
		LayoutInflater vi = LayoutInflater.from(act);
		return vi.inflate(resource, null);
	}

	final static private class ViewHolder {
		IMTextView tv_letter;
		ImageView iv_head;
		ProgressBar loading;
		IMTextView tv_nick;
		ImageView iv_circle;
		
	}


	/**
	 * Returns no section objects; headers rely only on the two lookups below.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans linearly for the first row whose uppercased first sort character equals the section's
	 * char code, returning -1 if none matches. Every row's sort letters must be non-empty, or
	 * charAt throws.
	 */
	@Override
	public int getPositionForSection(int section) {

		for (int i = 0; i < getCount(); i++) {
			String sortStr =  listViewData.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The section is the raw first character of the sort letters taken as an int; for example, 'B'
	 * gives 66.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return listViewData.get(position).getSortLetters().charAt(0);
	}

}
