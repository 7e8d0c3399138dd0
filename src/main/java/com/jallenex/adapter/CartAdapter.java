/*
 * Keeps the shopping-cart rows in one list guarded by the adapter's own lock, draws each row, and
 * keeps the total-price label and the checkout-count label up to date. Server rows come in through
 * addServerListData: copyServerList converts them, the merge keeps each existing row's checkstatus
 * and drops rows the server no longer lists, and the result goes to ShoppingCartAsyncTask with
 * code 1. Deletions send code 2 and check changes send code 4 to the same task. In editing mode
 * selection uses the in-memory isChecked flag; otherwise it uses checkstatus, which computeTotal,
 * isAllChecked and getSclList read. Row clicks go to the activity, and each clickable view carries
 * its item in its tag.
 */
package com.jallenex.adapter;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.ShoppingCartAsyncTask;
import com.jallenex.struct.CartProductItem;
import com.jallenex.struct.ProductSpecs;
import com.jallenex.struct.ShoppingCartItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 购物车
 */
public class CartAdapter extends BaseAdapter {
	private static final String TAG = CartAdapter.class.getSimpleName();
	private BaseActivity act;
	/**
	 * Read and written inside synchronized(this). clearDestory sets it to null, so the methods
	 * that read it check for null first.
	 */
	private ArrayList<ShoppingCartItem> listViewData = new ArrayList<ShoppingCartItem>();
	/**
	 * When true, row toggles show isChecked (selection for deletion) instead of checkstatus, and
	 * checkAll touches nothing outside memory.
	 */
	private boolean editing = false;
	private DisplayImageOptions options;
	/**
	 * Sent with every ShoppingCartAsyncTask call and stamped onto each item built by
	 * copyServerList.
	 */
	private long userid;
	private final IMTextView tv_total;
	private IMTextView tv_jiesuan;

	public CartAdapter(BaseActivity activity, long userid) {
		super();
		this.act = activity;
		this.editing = false;
		this.userid = userid;

		// These views are looked up in the activity's layout, so that layout must be set before
		// the adapter is built. setTotal and setJieSuanNum write to them later.
		tv_total = (IMTextView) activity.findView(R.id.tv_total);
		tv_jiesuan = (IMTextView) activity.findView(R.id.xiugou_menu_txt_jiesuan);
		// Shows placeholders while loading and on failure, caches in memory and on disk, and
		// decodes as RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Removes every row whose isChecked flag is set and sends their cart ids to the task with code
	 * 2. It neither refreshes the list view nor recomputes the total, so the caller must do both.
	 */
	public void deleteCheckedItem() {
		synchronized (this) {
			if (listViewData != null && listViewData.size() > 0) {
				List<Long> cartIdList = new ArrayList<Long>();
				// Walking backwards keeps the indexes of unvisited rows valid when remove(i)
				// shifts the later elements down.
				for (int i = listViewData.size() - 1; i >= 0; i--) {
					ShoppingCartItem it = listViewData.get(i);
					if (it.isChecked()) {
						cartIdList.add(it.getCartid());
						listViewData.remove(i);
					}
				}
				ShoppingCartAsyncTask deleteTask = new ShoppingCartAsyncTask();
				deleteTask.execute(2, userid, cartIdList);

			}
		}
	}

	/**
	 * Reads the edit-mode isChecked flag, not checkstatus. The ids come back in reverse list
	 * order.
	 */
	public List<Long> getCheckedItemId() {
		List<Long> ret = new ArrayList<Long>();
		synchronized (this) {
			if (listViewData != null && listViewData.size() > 0) {
				for (int i = listViewData.size() - 1; i >= 0; i--) {
					ShoppingCartItem it = listViewData.get(i);
					if (it.isChecked()) {
						ret.add(it.getCartid());
					}
				}

			}

		}
		return ret;
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		// The editing flag is assigned first so that checkAll takes its edit branch. It only
		// clears isChecked and writes nothing to the database.
		if (editing) {
			checkAll(false);
		}
	}

	/**
	 * Adds price × cnt over rows with checkstatus 1 that are on sale (salestatus 1) and in stock.
	 * Example: checked rows of 12.5 × 2 and 3.0 × 1 give a total of 28.0 and a count of 3. A
	 * checked row with stock 0 adds nothing to either.
	 */
	public void computeTotal() {
		synchronized (this) {
			double total = 0.00d;
			int num = 0;
			if (listViewData != null && listViewData.size() > 0) {
				for (ShoppingCartItem it : listViewData) {
					if (it.getCheckstatus() == 1) {
						int salestatus = it.getSalestatus();
						int stock = it.getStock();
						if (salestatus != 1 || stock <= 0) {
							continue;
						} else {
							num += it.getCnt();
							total += it.getPrice() * it.getCnt();
						}
					}
				}
			}
			setTotal(total);
			setJieSuanNum(num);
		}
	}

	private void setJieSuanNum(int num) {
		tv_jiesuan.setText("结算（" + num + "）");

	}

	private void setTotal(double total) {
		// Locale.US guarantees a '.' separator, so indexOf always finds it. For 28.0 the string is
		// "￥28.00" with idx 3: "￥28" is drawn at 13 dip, "00" at 11 dip, and the dot keeps the
		// view's own size.
		String value = String.format(Locale.US, "￥%.2f", total);
		int idx = value.indexOf(".");
		SpannableString highlightSpan = new SpannableString(value);
		highlightSpan.setSpan(new AbsoluteSizeSpan(13, true), 0, idx,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		highlightSpan.setSpan(new AbsoluteSizeSpan(11, true), idx + 1, value.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_total.setText(highlightSpan);
	}

	/**
	 * Returns false for an empty list. Rows that are off sale or out of stock are ignored. If rows
	 * exist but none is sellable, it returns true.
	 */
	public boolean isAllChecked() {
		synchronized (this) {
			if (listViewData == null || listViewData.size() == 0) {
				return false;
			}

			for (ShoppingCartItem it : listViewData) {
				int salestatus = it.getSalestatus();
				int stock = it.getStock();
				if (salestatus != 1 || stock <= 0) {
					continue;
				}
				if (it.getCheckstatus() != 1) {
					return false;
				}
			}

			return true;
		}

	}

	/**
	 * 一键全选；非编辑情况下勾选后要重新计算价格并同步勾选状态
	 * 
	 * @param isChecked 是否全选
	 */
	public void checkAll(boolean isChecked) {
		// In normal mode the total counts only sellable rows. When unchecking, total and num stay
		// 0, so the labels show ￥0.00 and 0. Checking also sets checkstatus 1 on unsellable rows;
		// setViewData sets it back to 0 when such a row is drawn outside editing mode.
		synchronized (this) {
			if (listViewData != null && listViewData.size() > 0) {
				if (editing) {
					for (ShoppingCartItem it : listViewData) {
						it.setIsChecked(isChecked);
					}
				} else {
					List<Long> cartIdList = new ArrayList<Long>();
					double total = 0.00d;
					int num = 0;
					int ischecked = isChecked ? 1 : 0;
					for (ShoppingCartItem it : listViewData) {
						if (isChecked) {
							// 如果选择了，计算下总数
							int salestatus = it.getSalestatus();
							int stock = it.getStock();
							if (salestatus == 1 && stock > 0) {
								num += it.getCnt();
								total += it.getPrice() * it.getCnt();
							}
						}
						// Only rows whose state actually changes are sent with code 4, together
						// with the new 1/0 value.
						if (it.getCheckstatus() != ischecked) {
							cartIdList.add(it.getCartid()); // 加入待更新的列表
							it.setCheckstatus(ischecked);
						}
					}
					setTotal(total);
					setJieSuanNum(num);
					// update to db cart
					ShoppingCartAsyncTask deleteTask = new ShoppingCartAsyncTask();
					deleteTask.execute(4, userid, cartIdList, ischecked);

				}
			}
		}
	}

	/**
	 * Afterwards getCount reports 0 and the null-checked methods skip their work.
	 * addServerListData creates a new list when the server returns rows.
	 */
	public void clearDestory() {
		this.listViewData = null;
	}

	public void clearData() {
		synchronized (this) {
			if (this.listViewData != null) {
				this.listViewData.clear();
			}
		}
	}

	/**
	 * idx must lie within the list, otherwise get throws. The removed row's cart id is deleted
	 * with code 2, and the caller must refresh the view.
	 */
	public void remove(int idx) {
		synchronized (this) {
			if (listViewData == null) {
				return;
			}

			ShoppingCartItem cc = listViewData.get(idx);
			listViewData.remove(idx);

			// delete from db
			ShoppingCartAsyncTask deleteTask = new ShoppingCartAsyncTask();
			List<Long> cartIdList = new ArrayList<Long>();
			cartIdList.add(cc.getCartid());
			deleteTask.execute(2, userid, cartIdList);
		}

	}

	public void addServerListData(List<CartProductItem> data) {
		try {
			synchronized (this) {
				List<ShoppingCartItem> serverList = copyServerList(data);
				if (serverList != null && serverList.size() != 0) {

					// check 存在的
					for (int i = serverList.size() - 1; i >= 0; i--) {
						ShoppingCartItem sci = serverList.get(i);
						if (this.listViewData == null) {
							this.listViewData = new ArrayList<ShoppingCartItem>();
						}
						int index = this.listViewData.indexOf(sci);
						if (index > -1) {
							// exist
							ShoppingCartItem existItem = this.listViewData.get(index);
							// A matched row is replaced by the fresh server copy, but the user's
							// local check state carries over.
							sci.setCheckstatus(existItem.getCheckstatus());
							this.listViewData.set(index, sci);
						} else {
							this.listViewData.add(0, sci);
						}
					}

					// 如果存在 本地 但是不存在server中；删除
					for (int i = listViewData.size() - 1; i >= 0; i--) {
						ShoppingCartItem sci = this.listViewData.get(i);
						if (!serverList.contains(sci)) {
							listViewData.remove(sci);
						}
					}

				} else {
					// An empty or null server result empties the local cart, and the empty list is
					// then saved with code 1.
					listViewData.clear();
				}

				// insert到数据库
				ShoppingCartAsyncTask addAsyncTask = new ShoppingCartAsyncTask();
				addAsyncTask.execute(1, userid,
						listViewData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 将网络拿到的数据复制到ShoppingCartItem
	 * 
	 * @param data 服务器返回的购物车商品
	 */
	public List<ShoppingCartItem> copyServerList(List<CartProductItem> data) {
		List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
		try {
			synchronized (this) {
				if (data != null && data.size() > 0) {
					for (CartProductItem it : data) {
						if (it != null) {
							ShoppingCartItem sci = new ShoppingCartItem();
							// default check state
							if (it.getSalestatus() == 1 && it.getStock() > 0) {
								sci.setCheckstatus(1);
							} else {
								sci.setCheckstatus(0);
							}

							// This lowers cnt on the incoming server object itself, so a stock of
							// 0 gives cnt 0.
							if (it.getCnt() > it.getStock()) {
								// fix cnt
								it.setCnt(it.getStock());
							}

							sci.setCartid(it.getCartid());
							sci.setUserid(userid);
							sci.setProductid(it.getProductid());
							sci.setPic(it.getPic());
							sci.setTitle(it.getTitle());
							sci.setCnt(it.getCnt());
							sci.setSkuid(it.getSkuid());
							sci.setPrice(it.getPrice());
							sci.setStock(it.getStock());
							sci.setSalestatus(it.getSalestatus());

							String _specs = "";
							if (it.getSpecs() != null) {
								for (ProductSpecs ps : it.getSpecs()) {
									if (ps != null) {
										String attr = ps.getAttribute();
										String val = ps.getValue();
										// Pairs that StringUtils.isNotEmpty rejects on either side
										// are skipped. Each kept pair becomes "attr：value" plus
										// two spaces, so [{颜色,红},{尺码,""}] gives "颜色：红  ".
										if (!StringUtils.isNotEmpty(attr)
												|| !StringUtils.isNotEmpty(val)) {
											continue;
										}
										_specs += attr + "：" + val + "  ";
									}
								}
							}
							sci.setSpecs(_specs);
							list.add(sci); // add to list
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Appends without removing duplicates and without writing to the database. If clearDestory has
	 * run, the exception is caught and printed.
	 */
	public void addListData(List<ShoppingCartItem> data) {
		try {
			synchronized (this) {
				if (data != null && data.size() > 0) {
					this.listViewData.addAll(data);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return listViewData == null ? 0 : listViewData.size();
		}
	}

	@Override
	public Object getItem(int position) {

		synchronized (this) {
			return listViewData != null && listViewData.size() > position ? listViewData
					.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View cv, ViewGroup pa) {
		ViewHolder vh;

		// A new row gets a ViewHolder stored as the view's tag. A recycled row reuses the holder
		// it already has.
		if (cv == null) {
			cv = act.inflateView(R.layout.cart_item);
			vh = new ViewHolder(cv);
			cv.setTag(vh);
		}
		vh = (ViewHolder) cv.getTag();
		setViewData(position, vh);

		return cv;
	}

	/**
	 * The item is read under the lock, but the row is filled outside it. The method returns the
	 * position, or 0 when the stored item is null.
	 */
	public int setViewData(int position, final ViewHolder vh) {
		final ShoppingCartItem item;
		synchronized (this) {
			item = listViewData.get(position);
		}

		if (item == null) {
			return 0;
		}

		// Clamps the quantity on the item itself, so later totals see the clamped value too.
		if (item.getCnt() > item.getStock()) {
			// fix cnt
			item.setCnt(item.getStock());
		}

		// The activity must implement View.OnClickListener or this cast throws. The item in each
		// view's tag tells the shared handler which row was tapped.
		final View.OnClickListener listener = (View.OnClickListener) act;
		vh.rl_image.setOnClickListener(listener);
		vh.rl_image.setTag(item);

		vh.title.setText(item.getTitle());
		vh.specs.setText(item.getSpecs());
		vh.cnt.setText(item.getCnt() + "");
		double price = item.getPrice();
		vh.price.setText(String.format("￥%.2f", price));

		final int salestatus = item.getSalestatus();
		final int stock = item.getStock();
		vh.ll_check.setOnClickListener(listener);
		vh.ll_check.setTag(item);

		// general default state
		if (salestatus == 1 && stock > 0) {
			vh.cnt.setOnClickListener(listener);
			vh.cnt.setTag(item);
			vh.plus.setOnClickListener(listener);
			vh.plus.setTag(item);
			vh.minus.setOnClickListener(listener);
			vh.minus.setTag(item);
			vh.xiajia.setVisibility(View.GONE);

		} else {
			// 只支持删除
			vh.cnt.setOnClickListener(null);
			vh.cnt.setTag(null);
			vh.plus.setOnClickListener(null);
			vh.plus.setTag(null);
			vh.minus.setOnClickListener(null);
			vh.minus.setTag(null);
			vh.xiajia.setVisibility(View.VISIBLE);

			if (salestatus == 0) {
				vh.xiajia.setText("已下架");
			} else if (salestatus == 2) {
				vh.xiajia.setText("已删除");
			} else if (stock <= 0) {
				vh.xiajia.setText("无库存");
			}

			// Outside editing mode an unsellable row is forced unchecked and its check area stops
			// responding. In editing mode it can still be selected for deletion.
			if (!isEditing()) {
				// 不可以加入结算
				item.setCheckstatus(0);
				vh.ll_check.setOnClickListener(null);
			}
		}

		if (isEditing()) {// 编辑模式
			vh.check.setChecked(item.isChecked());

		} else {
			// 根据选择判断前端显示
			vh.check.setChecked(item.getCheckstatus() == 1);
		}

		String imgSrc = item.getPic();
		// The row's progress bar shows when loading starts and hides on success, failure or
		// cancel.
		ImageLoader.getInstance().displayImage(imgSrc, vh.image, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						vh.loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						vh.loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						vh.loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						vh.loading.setVisibility(View.GONE);
					}
				});

		return position;
	}

	/**
	 * Holds each row's child views, looked up once when the row is inflated.
	 */
	private class ViewHolder {
		public IMTextView title;
		public IMTextView cnt;
		public View plus;
		public View minus;
		public IMTextView specs;
		public IMTextView price;
		public IMTextView xiajia;
		public ToggleButton check;
		public ImageView image;

		public View itemView;
		public View rl_image;
		public LinearLayout ll_check;
		public ProgressBar loading;

		ViewHolder(View v) {
			itemView = v;
			ll_check = (LinearLayout) v.findViewById(R.id.ll_check);
			check = (ToggleButton) v.findViewById(R.id.tb_check);
			rl_image = v.findViewById(R.id.rl_image);
			image = (ImageView) v.findViewById(R.id.image);
			loading = (ProgressBar) v.findViewById(R.id.loading);
			xiajia = (IMTextView) v.findViewById(R.id.tv_xiajia);
			title = (IMTextView) v.findViewById(R.id.tv_title);
			specs = (IMTextView) v.findViewById(R.id.tv_specs);
			cnt = (IMTextView) v.findViewById(R.id.tv_cnt);
			plus = v.findViewById(R.id.rl_plus);
			minus = v.findViewById(R.id.rl_minus);
			price = (IMTextView) v.findViewById(R.id.tv_price);
		}
	}

	/**
	 * Example: cart id 1001 with cnt 2 gives "1001|2". Rows whose cnt was clamped to 0 are left
	 * out.
	 */
	public ArrayList<String> getSclList() {
		// 已勾选且可售的商品，格式为 cartid|cnt
		ArrayList<String> retList = new ArrayList<String>();
		synchronized (this) {
			if (listViewData != null && listViewData.size() > 0) {
				for (ShoppingCartItem it : listViewData) {
					if (it == null) {
						continue;
					}
					if (it.getCheckstatus() == 1 && it.getStock() > 0
							&& it.getSalestatus() == 1 && it.getCnt() > 0) {
						String strIt = it.getCartid() + "|" + it.getCnt();
						retList.add(strIt);
					}
				}
			}
			return retList;
		}

	}

}
