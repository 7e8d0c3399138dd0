/*
 * Feeds search results for posts to an Android list view, one row per HomeListItem with author,
 * date, text and an image grid. Each bind fills the row through setViewData. initGridView gives
 * the row's GridView a fresh ImageGridAdapter and sizes the grid's height to fit its images,
 * because the grid sits inside a scrolling list. Post items are guarded by the adapter's own
 * monitor, and click handling goes to the owning activity.
 */
package com.jallenex.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchDetailItemShowAdapter extends BaseAdapter {

	private BaseActivity act = null;
	private List<HomeListItem> listViewData = new ArrayList<HomeListItem>();
	private DisplayImageOptions options;
	/**
	 * Column count used to size each grid image; initGridView's row math uses the same value, 3,
	 * as a literal.
	 */
	private int cols = 3;
	private int imagesize = 0;
	private long timestamp=0;
	public SearchDetailItemShowAdapter(BaseActivity act) {

		this.act = act;
		// Splits the screen width, minus 50 dp of margins, into cols square cells; for example a
		// 1080 px screen at density 3 gives (1080 − 150) / 3 = 310 px per image.
		imagesize = (Utils.getScreenWidth(act) - Utils.dip2px(act, 50)) / cols;

		// Shared by all rows: a placeholder while loading and on failure, memory and disk caching,
		// RGB_565 bitmaps, and an 18 dp corner radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_touxiang) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.defalut_touxiang)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 18))) // 设置成圆角图片
				.build();// 创建配置过的DisplayImageOption对象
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

			return listViewData.size() > position ? listViewData.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		if (cv == null) {

			cv = act.inflateView(R.layout.search_detail_item_show_item);
			ViewHolder vh = new ViewHolder();

			vh.ll_content = cv.findViewById(R.id.ll_content);
			vh.iv_head = (ImageView) cv.findViewById(R.id.iv_head);
			vh.tv_nick = (IMTextView) cv.findViewById(R.id.tv_nickname);
			vh.tv_time = (IMTextView) cv.findViewById(R.id.tv_time);
			vh.tv_content = (IMTextView) cv.findViewById(R.id.tv_content);

			vh.gridView = (GridView) cv.findViewById(R.id.gridView);

			cv.setTag(vh);
		}

		ViewHolder vh;

		vh = (ViewHolder) cv.getTag();

		setViewData(position, vh);

		return cv;
	}

	private int setViewData(int position, ViewHolder vh) {

		final HomeListItem item;

		synchronized (this) {

			item = listViewData.get(position);
		}

		if (item == null)
			return 0;

		String headimg = "";
		// Public posts show the author's nickname and head image. Anonymous ones always show a
		// fixed anonymous avatar and label, so the author's details never reach the row.
		if (item.getispublic()) {

			if (StringUtils.isEmpty(item.getNickname())) {
				vh.tv_nick.setText("未设置");
			} else {
				vh.tv_nick.setText(item.getNickname());

			}

			headimg = item.getHeadImg();
			headimg = StringUtils.isEmpty(headimg) ? "drawable://" + R.drawable.default_head : headimg;
			ImageLoader.getInstance().displayImage(headimg, vh.iv_head, options);

		} else {

			headimg = "drawable://" + R.drawable.pl_niming;
			ImageLoader.getInstance().displayImage(headimg, vh.iv_head, options);
			vh.tv_nick.setText("匿名朋友");
		}

		// Formats the post's date with the pattern yyyy/M/d, so month and day carry no leading
		// zero.
		vh.tv_time.setText(JalleNexTool.Format(new Date(StringUtils.convertString(item.getSundate())), "yyyy/M/d"));

		if (StringUtils.isEmpty(item.getContent())) {

			// Both branches set visibility, because a recycled row may still be GONE from an
			// earlier post that had no text.
			vh.tv_content.setVisibility(View.GONE);

		} else {

			vh.tv_content.setVisibility(View.VISIBLE);
			vh.tv_content.setText(item.getContent());
		}

		View.OnClickListener lis = (View.OnClickListener) this.act;
		// The whole content area and the avatar both carry the item as their tag, so the
		// activity's single handler can tell which post was tapped.
		vh.ll_content.setOnClickListener(lis);
		vh.ll_content.setTag(item);

		vh.iv_head.setOnClickListener(lis);
		vh.iv_head.setTag(item);

		initGridView(vh.gridView, item);

		return position;
	}

	private void initGridView(GridView gv, HomeListItem item) {

		// A new grid adapter is made on every bind, so a recycled row never keeps the previous
		// post's images.
		ImageGridAdapter igAdapter = new ImageGridAdapter(act, imagesize);
		gv.setAdapter(igAdapter);
		igAdapter.addData(item.getImgsrc());
		igAdapter.addListData(item.getSubimgs());

		igAdapter.notifyDataSetChanged();

		// The count is taken after both image sources are added, so it covers the main image and
		// the sub-images together.
		int count = igAdapter.getCount();
		ViewGroup.LayoutParams params = gv.getLayoutParams();

		if (count > 0) {

			int m = count / 3;
			// Rounds up to whole rows, for example 7 images give 7 / 3 = 2 plus 1 for the
			// remainder, so 3 rows and a height of 3 × imagesize.
			m += ((count % 3 == 0) ? 0 : 1);
			params.height = imagesize * m;
			gv.setVisibility(View.VISIBLE);
		} else {

			// With no images the grid is collapsed to zero height and hidden, so it takes no space
			// in the row.
			params.height = 0;
			gv.setVisibility(View.GONE);
		}
	}

	public void addListData(List<HomeListItem> items) {

		try {

			synchronized (this) {

				// Null or empty batches are ignored; exceptions during the append are printed and
				// swallowed.
				if ((items == null) || (items.size() <= 0))
					return;

				this.listViewData.addAll(items);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	public void clearDestory() {

		clearNetData();
		// Afterwards the list is null; only methods that check for null, such as clearData, remain
		// callable.
		listViewData = null;
	}

	public void clearNetData() {

		synchronized (this) {

			if (listViewData != null) {

				for (HomeListItem item : listViewData) {

				}

				listViewData.clear();
			}
		}

		// Clears the app-wide ImageLoader memory cache, dropping every cached bitmap, not only
		// this list's.
		ImageLoader.getInstance().clearMemoryCache();

		System.gc();
	}

	public void clearData() {

		synchronized (this) {

			if (listViewData != null) {

				listViewData.clear();
			}
		}
	}

	private class ViewHolder {

		public View ll_content;
		public ImageView iv_head;
		public IMTextView tv_nick;
		public IMTextView tv_time;
		public IMTextView tv_content;

		public GridView gridView;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
