/*
 * Backs a home feed list with one row per HomeListItem, held in listViewData and guarded by
 * synchronized(this) in every mutator and in getCount and getItem. Callers replace, append,
 * prepend, update or delete items, and then must call notifyDataSetChanged themselves, since no
 * method here does. getView inflates a row once and keeps a ViewHolder in its tag, then
 * SetViewData binds the item. Most taps go to the hosting Activity, which must implement
 * OnClickListener, and each tapped view's tag carries the item. Taps on the main picture go to the
 * Handler instead, and only after that picture has loaded.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.BiaoQianClass.BiaoQianView;
import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	/**
	 * Both sides are set to the screen width in the constructor, so the main picture area is a
	 * square as wide as the screen.
	 */
	private int imagew = 0;
	private int imageh = 0;
	private Activity act;
	private ImageLoader imgloader;
	private DisplayImageOptions options;
	private DisplayImageOptions options_yuan;
	/**
	 * Only stored and returned for callers; nothing in this adapter reads it.
	 */
	private long timestamp = 0;
	/**
	 * Eight spaces put before the text when a row shows both a voice clip and text.
	 */
	private String suosuo_prefix = "        ";// 缩格

	/**
	 * Insert modes: with the list overload, TOP clears before appending and any other value only
	 * appends; the single-item overload acts only on ADD.
	 */
	public static final int HOME_ITEM_TOP = 0;
	public static final int HOME_ITEM_BOTTOM = 1;
	public static final int HOME_ITEM_ADD = 2;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The Handler given here receives message 100 when a loaded main picture is tapped; the other
	 * constructor leaves handler null.
	 */
	public HomeAdapter(Activity act, Handler handler) {
		this(act, HOME_ITEM_TOP);
		this.handler = handler;
	}

	private Handler handler;

	public HomeAdapter(Activity act, int type) {
		this.act = act;
		imgloader = ImageLoader.getInstance();

		// Options for the main picture: placeholder while loading, fail drawable on error, memory
		// and disk caching, full 32-bit colour.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)//
				.showImageOnFail(R.drawable.imageloader_default_fail)//
				.cacheInMemory(true)//
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)//
				.build();

		/** 根据屏幕宽度来识别 */
		imagew = imageh = Utils.getScreenWidth(act);

		// Avatar options: the default avatar is shown both while loading and on failure, and
		// corners are rounded with a radius of 22dp converted to pixels.
		options_yuan = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_touxiang)//
				.showImageOnFail(R.drawable.defalut_touxiang) //
				.cacheInMemory(true) //
				.cacheOnDisk(true) //
				.bitmapConfig(Bitmap.Config.ARGB_8888) //
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 22)))//
				.build();//

	}

	/**
	 * Empties the list and asks the VM to collect garbage. It takes no lock itself, so the lock
	 * must be held by the caller, as AddListData and AddWebView do.
	 */
	public void clearNetData() {

		for (HomeListItem s : listViewData) {
		}
		listViewData.clear();

		System.gc();
	}

	/**
	 * Removes the first element equal to hlt, by equals(); the call does nothing if no element
	 * matches.
	 */
	public void DeleteData(HomeListItem hlt) {
		synchronized (this) {
			this.listViewData.remove(hlt);
		}
	}

	/**
	 * Exceptions such as a null data list are caught and printed. clearNetData runs inside the
	 * same lock, which is reentrant.
	 */
	public void AddListData(List<HomeListItem> data, int InsertType) {
		try {
			synchronized (this) {
				if (InsertType == HOME_ITEM_TOP) {
					this.clearNetData();
				}
				for (HomeListItem s : data) {
					this.listViewData.add(s);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Skips any item already present, by equals(), so a repeated push does not duplicate the row;
	 * only HOME_ITEM_ADD inserts, at index 0.
	 */
	public void AddListData(HomeListItem data, int InsertType) {
		try {
			synchronized (this) {
				if (this.listViewData.contains(data))
					return;
				if (InsertType == HOME_ITEM_ADD) {
					this.listViewData.add(0, data);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * indexOf uses equals(), so an item equal to the old one replaces it in place. This lets the
	 * new instance carry fresh counts; if no equal item exists, nothing happens.
	 */
	public void UpdateListData(HomeListItem data) {
		try {
			synchronized (this) {
				int indexlist = this.listViewData.indexOf(data);
				if (indexlist > -1) {
					this.listViewData.set(indexlist, data);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private List<HomeListItem> removes(List<HomeListItem> data) {
		return data;
	}

	/**
	 * Shared by every binding and mutating method; access goes through the adapter's own monitor.
	 */
	private List<HomeListItem> listViewData = new ArrayList<HomeListItem>();

	/**
	 * Replaces everything with a single placeholder item whose only set field is its showid.
	 */
	public void AddWebView(int InsertType) {

		try {
			synchronized (this) {
				this.clearNetData();
				HomeListItem hm = new HomeListItem();
				hm.setShowid("webwiew");
				listViewData.add(hm);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Inflates through the application's inflater with a null parent, so the row's root layout
	 * attributes are not taken from the ListView.
	 */
	private View inflateView(int id) {
		LayoutInflater li = (LayoutInflater) MainApplication.getInstance()
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		return li.inflate(id, null);
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated; recycled
	 * rows reuse the holder from the view's tag.
	 */
	public static class ViewHolder {

		public RelativeLayout rl_home_title_icon;
		public ImageView iv_headimg;
		public IMTextView tv_home_nickname;
		public IMTextView tv_date;
		public ImageView iv_ShowImage;
		public IMTextView tv_content;
		public ImageView iv_playvideo;
		public IMTextView tv_dp;
		public ImageView iv_paise;
		public IMTextView homeactivity_dianz_num;
		public IMTextView tv_buy;
		public IMTextView tv_buy_texttip;
		public ImageView iv_homebuy_dfen;
		public BiaoQianView biaoQianView;
		public ImageView iv_share;
		public RelativeLayout rl_shuoshuo;

		/**
		 * Starts false and is reset to false on inflation; nothing here sets it to true.
		 */
		public boolean isshow = false;

		public RelativeLayout rl_home_buy;
		public ProgressBar progressbar_2;
		public int adpterIndex = 0;
		public IMTextView tv_home_item_num;
	}

	@Override
	public int getCount() {
		synchronized (this) {
			int icount = listViewData.size();
			return icount;
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (this) {
			// Returns null for a position at or past the end instead of throwing.
			return listViewData.size() > position ? listViewData.get(position)
					: null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		// A non-null cv is a recycled row whose tag already holds its ViewHolder, so only new rows
		// inflate and look up children.
		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.homeactivity_item);

			holder.rl_home_title_icon = (RelativeLayout) cv
					.findViewById(R.id.rl_home_title_icon);
			holder.iv_ShowImage = (ImageView) cv
					.findViewById(R.id.iv_home_item_image);
			holder.progressbar_2 = (ProgressBar) cv
					.findViewById(R.id.progressbar_2);
			// The layout params are changed and set again so the picture area matches the square
			// size computed in the constructor.
			ViewGroup.LayoutParams lp = holder.iv_ShowImage.getLayoutParams();

			// 图片区域固定为屏幕宽度的正方形
			lp.height = imageh;
			lp.width = imagew;
			holder.iv_ShowImage.setLayoutParams(lp);

			holder.tv_home_nickname = (IMTextView) cv
					.findViewById(R.id.tv_home_item_name);
			holder.iv_share = (ImageView) cv
					.findViewById(R.id.iv_share);// 分享
			holder.tv_date = (IMTextView) cv.findViewById(R.id.tv_home_item_time);
			holder.tv_content = (IMTextView)cv.findViewById(R.id.tv_home_item_shuo);
			holder.rl_shuoshuo = (RelativeLayout)cv.findViewById(R.id.rl_shuoshuo);
			holder.iv_playvideo = (ImageView) cv.findViewById(R.id.iv_playvideo);
			holder.tv_dp = (IMTextView) cv.findViewById(R.id.tv_home_item_pinglun);
			holder.iv_paise = (ImageView) cv.findViewById(R.id.iv_home_item_dianz);
			holder.homeactivity_dianz_num = (IMTextView) cv.findViewById(R.id.tv_home_item_diannum);
			holder.tv_buy = (IMTextView) cv.findViewById(R.id.tv_home_item_buy);
			holder.rl_home_buy = (RelativeLayout) cv.findViewById(R.id.rl_home_buy);
			holder.iv_homebuy_dfen = (ImageView) cv.findViewById(R.id.iv_homebuy_dfen);
			holder.tv_buy_texttip = (IMTextView) cv.findViewById(R.id.tv_buy_texttip);
			holder.biaoQianView = (BiaoQianView) cv.findViewById(R.id.biaoqianview);

			holder.iv_headimg = (ImageView) cv.findViewById(R.id.iv_headimg);

			holder.isshow = false;
			holder.adpterIndex = 0;
			holder.tv_home_item_num = (IMTextView) cv
					.findViewById(R.id.tv_home_item_num);
			cv.setTag(holder);
		}

		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	/**
	 * Reads the item under the lock and binds every field of the holder, overwriting whatever a
	 * recycled row last showed. It returns position, or 0 when the stored item is null.
	 */
	public int SetViewData(int position, final ViewHolder vh) {
		HomeListItem hlt = null;
		synchronized (this) {
			hlt = listViewData.get(position);
		}
		if(hlt == null)return 0; 
		
		boolean ispublic = hlt.getispublic();
		// Public posts load the avatar URL with rounded corners; anonymous posts always show the
		// fixed anonymous avatar.
		if(ispublic){
			imgloader.displayImage(hlt.getHeadImg(), vh.iv_headimg, options_yuan, new ImageLoadingListener() {
		
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
		
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ImageView iv = (ImageView) view;
					BitmapDrawable bd = (BitmapDrawable) act.getResources().getDrawable(R.drawable.defalut_touxiang);
				}
		
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bm ) {
				}
		
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		else {
			vh.iv_headimg.setImageResource(R.drawable.touxiang_niming);
		}

		// The Activity is cast to a click listener, so a host that does not implement
		// OnClickListener fails here with ClassCastException.
		vh.iv_headimg.setOnClickListener((android.view.View.OnClickListener) act);
		vh.iv_headimg.setTag(hlt);
		
		vh.tv_home_nickname.setOnClickListener((android.view.View.OnClickListener)act);
		vh.tv_home_nickname.setTag(hlt);
		
		String sImageSrc =  hlt.getImgsrc();
		// The item goes on the label view first, because the load callback and the tap handler
		// read the current item back from this tag.
		vh.biaoQianView.setTag(hlt);
		// The label overlay is reset and hidden on each bind so a recycled row never shows the
		// previous post's labels; it reappears only after the new picture loads.
		vh.biaoQianView.init(act, false, null);
		vh.biaoQianView.setVisibility(View.GONE);
		// Storing the holder on the image lets the load callback and the click handler reach the
		// holder through the view, not through the captured variable.
		vh.iv_ShowImage.setTag(vh);
		imgloader.displayImage(sImageSrc, vh.iv_ShowImage, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				vh.progressbar_2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				vh.progressbar_2.setVisibility(View.GONE);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Reading the holder and item back through tags gives whatever item this row is
				// bound to when the load finishes, which matters because the row may have been
				// recycled meanwhile.
				ViewHolder vh = (ViewHolder)view.getTag();
				vh.progressbar_2.setVisibility(View.GONE);
				// The tap listener is set only when a load completes. It sends message what=100
				// with the item as a Parcelable under "DATA" to the handler.
				vh.iv_ShowImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewHolder vh = (ViewHolder)v.getTag();
						Message msg = new Message();
						msg.what = 100;
						Bundle bundle = new Bundle();
						HomeListItem hlt = (HomeListItem)vh.biaoQianView.getTag();
						bundle.putParcelable("DATA", hlt);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				});
				HomeListItem hlt = (HomeListItem)vh.biaoQianView.getTag();
				// Labels are shown only when the JSON text is longer than 10 characters. For
				// example, "[]" (length 2) or null hides the overlay, while an array holding one
				// point object passes.
				String jsonlabel = hlt.getLabel();
				boolean isuse;
				// 标签数据足够长时才显示标签
				if(jsonlabel != null && jsonlabel.length() > 10)
					isuse = true;
				else isuse = false;
				if(isuse){
					List<BiaoQianPoint> pointlist = null;
					try {
						// On JsonParseException the list stays null, and that null is passed to
						// init.
						pointlist = new Gson().fromJson(jsonlabel, new TypeToken<List<BiaoQianPoint>>(){}.getType());
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					vh.biaoQianView.init(act, null, false, pointlist);
					vh.biaoQianView.setVisibility(View.VISIBLE);
				}
				else {
					vh.biaoQianView.init(act, false, null);
					vh.biaoQianView.setVisibility(View.GONE);
				}
				 

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				vh.progressbar_2.setVisibility(View.GONE);
			}

		});
		
		hlt.getSuntype();
		// Anonymous posts show the fixed anonymous name. Public posts show the nickname, or a
		// fallback line when the nickname field is empty.
		String dText = "匿名朋友";
		if(ispublic) {
			 if(StringUtils.isEmpty(hlt.nickname)){
				 dText = "您朋友真懒,昵称都没留!";
			 }
			 else {
				 dText = hlt.getNickname();
			 }
		}
		vh.tv_home_nickname.setText(dText);

		// 日期
		String sDate = StringUtils.convertDate(hlt.getSundate());
		vh.tv_date.setText(sDate);

        // The adapter index is recorded on the holder, and the item is tagged on the share button
        // and the title area so the Activity's click handler knows which post was tapped.
        vh.iv_share.setOnClickListener((OnClickListener) act);
        vh.adpterIndex = position;
        vh.iv_share.setTag(hlt);
        vh.iv_share.setVisibility(View.VISIBLE);
        vh.rl_home_title_icon.setTag(hlt);
        vh.rl_home_title_icon.setOnClickListener((OnClickListener) act);

      //点赞
        if(hlt.getLiked()) vh.iv_paise.setImageResource(R.drawable.home_item_dianzguo);
        else vh.iv_paise.setImageResource(R.drawable.home_item_dianz);
        vh.iv_paise.setOnClickListener((OnClickListener)act);
        // The like button's tag pairs the item with its count view so the Activity can change the
        // displayed count in place.
        PariseData pariseData = new PariseData();
        pariseData.hlt = hlt;
        pariseData.homeactivity_dianz_num = vh.homeactivity_dianz_num;
        vh.iv_paise.setTag(pariseData);
		// The count goes through StringUtils.convertString. If the result is above zero, the label
		// reads "赞 " plus the count (e.g. "赞 5"); otherwise it reads just "赞". The label is
		// visible in both cases.
		if (StringUtils.convertString(hlt.getPraisecount()) > 0) {
			vh.homeactivity_dianz_num.setVisibility(View.VISIBLE);
			vh.homeactivity_dianz_num.setText("赞 " + hlt.getPraisecount());
		} else {
			vh.homeactivity_dianz_num.setVisibility(View.VISIBLE);
			vh.homeactivity_dianz_num.setText("赞");
		}
		vh.homeactivity_dianz_num.setOnClickListener((OnClickListener)act);
		vh.homeactivity_dianz_num.setTag(hlt);
		
		vh.tv_dp.setText("评论 " + hlt.getDpcount());
		vh.tv_dp.setOnClickListener((OnClickListener)act);
		vh.tv_dp.setTag(hlt);
		// Type 1 posts show the buy area. A star of 0 hides the rating; otherwise the drawable is
		// looked up by name, e.g. star 3 gives "xiugou_star3".
		if (hlt.getType() == 1) {
			vh.rl_home_buy.setVisibility(View.VISIBLE);
			vh.tv_buy.setVisibility(View.VISIBLE);
			vh.tv_buy.setOnClickListener((OnClickListener) act);
			vh.tv_buy.setTag(hlt);
			int star = hlt.getStar();// 0 不显示
			if (star == 0) {
				vh.tv_buy_texttip.setVisibility(View.GONE);
				vh.iv_homebuy_dfen.setVisibility(View.GONE);
			} else {
				vh.tv_buy_texttip.setVisibility(View.VISIBLE);
				vh.iv_homebuy_dfen.setVisibility(View.VISIBLE);
				vh.iv_homebuy_dfen.setBackgroundResource(Utils.getDrawableId("xiugou_star"+star));
			}
		} else {
			vh.rl_home_buy.setVisibility(View.GONE);
		}

		// The counter is hidden for zero or one picture. With more, it reads "1/" plus the
		// converted count, e.g. "1/" followed by StringUtils.convertNumber(4).
		if (hlt.getImgcount() <= 1) {
			vh.tv_home_item_num.setVisibility(View.GONE);
		} else {
			vh.tv_home_item_num.setVisibility(View.VISIBLE);
			vh.tv_home_item_num.setText("1/"	+ StringUtils.convertNumber(hlt.getImgcount()));// 数字
		}

		// 内容
		String sContent = hlt.getContent();
		String sVoice = hlt.getVoicedescription();
		vh.iv_playvideo.setTag(hlt);
		vh.iv_playvideo.setOnClickListener((OnClickListener) act);
		
		// There are four cases. Neither text nor voice hides the whole block; text only hides the
		// play button; voice only hides the text; both shows each and indents the text by
		// suosuo_prefix.
		if(StringUtils.isEmpty(sContent)&&StringUtils.isEmpty(sVoice))
		{
			vh.rl_shuoshuo.setVisibility(View.GONE);
		}
		else {
			vh.tv_content.setOnClickListener((OnClickListener)act);
			vh.tv_content.setTag(listViewData.get(position));
			vh.rl_shuoshuo.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(sVoice)) {
				vh.iv_playvideo.setVisibility(View.GONE);
				
				vh.tv_content.setVisibility(View.VISIBLE);
				vh.tv_content.setText(sContent);
			} else if (StringUtils.isEmpty(sContent)) {
				vh.iv_playvideo.setVisibility(View.VISIBLE);
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.iv_playvideo.setVisibility(View.VISIBLE);
				vh.tv_content.setVisibility(View.VISIBLE);
				vh.tv_content.setText(suosuo_prefix + sContent);
			}
		}

		return position;
	}
	
	/**
	 * Tag object for the like button, pairing the item with the count view that shows its likes.
	 */
	public class PariseData{
		public HomeListItem hlt;
		public IMTextView homeactivity_dianz_num;
	}

	public WebView web;
}
