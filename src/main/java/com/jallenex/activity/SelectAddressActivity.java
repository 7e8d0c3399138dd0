/*
 * Shows the user's delivery addresses in a swipe list and lets the user pick, add, edit, delete or
 * set a default address. Row 0 of the static adapter's listViewData is treated as the default
 * address, and every handler edits that list in place. Server replies arrive in the Success
 * handlers, which use the flags deleteDefaultAddress, setDefaultAddress and temPosition, set
 * before each request, to decide how to update the list. Leaving by the back button or back key
 * returns row 0 to the caller.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.baoyz.swipemenulistview.DefaultSwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jallenex.R;
import com.jallenex.adapter.SelectAddressAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.XGAddressItem;
import com.jallenex.struct.XGAddressItemList;
import com.jallenex.struct.XGRegpathitem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.Utils;
import com.jallenex.view.CustomProgressDialog;
import com.jallenex.view.IMTextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收货地址界面
 * 
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener, IHttpListener, ISimpleDialogListener {

	private IMTextView net_error_tip;
	/**
	 * Static, so every instance shares it and it outlives the activity; onResume and all reply
	 * handlers read its listViewData.
	 */
	public static SelectAddressAdapter adapter;
	private Button select_address_submit;// 收货地址添加按钮
	private ImageView collect_back;// 后退按钮
	private SwipeMenuListView listView;// 全部收货地址显示列表
	private LinearLayout ll_data_loading;// 加载框
	private IMTextView loading_tip_txt;// 加载框提示内容

	private XGAddressItem item;
	private XGAddressItem xgAddressItem;
	private CustomProgressDialog dialog;
	private Http http;
	/**
	 * 0 when the pending delete is row 0 (the default), 1 for any other row; set on confirm and
	 * read in DeleteAdressSuccess.
	 */
	private int deleteDefaultAddress = 0;// 删除某个收货地址中参数设置
	/**
	 * 1 after the user taps a default icon; 0 when the default is reassigned after row 0 was
	 * deleted. SetDefaultAdressSuccess branches on it.
	 */
	private int setDefaultAddress = 0;// 设置默认收货地址
	/**
	 * A separate instance used only for the dialog shown while the address list loads.
	 */
	private BaseActivity baseActivity = new BaseActivity();
	/**
	 * Row index of a pending non-default delete; it goes back to -1 after the row is removed
	 * locally.
	 */
	private int temPosition = -1;

	/**
	 * Row whose swipe menu was last used; the confirm dialog deletes this row.
	 */
	private int swipePosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_address);
		setTheme(R.style.CustomLightThemezdy);
		mContext = this;
		// 设置状态栏透明
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			ll_title.setLayoutParams(layoutParams);

			ll_title.setVisibility(View.VISIBLE);
		}
		initUI();
		// Must come after initUI, because it attaches the adapter to listView.
		initDate();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes from the shared adapter each time the screen returns. If the list is still
		// empty at that point, the no-data tip shows until a reply fills it.
		net_error_tip.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		cancle_ll_data_loading();

	}

	/**
	 * Shows the list when it has rows and the no-data tip otherwise.
	 */
	private void cancle_ll_data_loading() {
		if (adapter.listViewData.size() == 0) {
			showNoDate("暂无数据");
		} else {
			listView.setVisibility(View.VISIBLE);
			ll_data_loading.setVisibility(View.GONE);
		}
	}

	private void initUI() {
		net_error_tip = (IMTextView) findViewById(R.id.net_error_tip);
		ll_data_loading = (LinearLayout) findViewById(R.id.ll_data_loading);
		loading_tip_txt = (IMTextView) findView(R.id.loading_tip_txt);
		collect_back = (ImageView) findViewById(R.id.collect_back);
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		listView.setMenuCreator(new DefaultSwipeMenuCreator(this));// 添加滑动菜单
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemClickListener(this);
		select_address_submit = (Button) findViewById(R.id.select_address_submit);
		collect_back.setOnClickListener(this);
		select_address_submit.setOnClickListener(this);
	}

	private void initDate() {
		adapter = new SelectAddressAdapter(this);
		listView.setAdapter(adapter);
		// 请求数据
		if (http == null) {
			http = new Http(this);
		}
		// Asks for the address list; the rows are appended in AdressListSuccess.
		http.AdressList(0L);
		baseActivity.showDialog(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are handled only when ClickFilter.filter() returns false.
		if (!ClickFilter.filter()) {
			switch (v.getId()) {
			case R.id.collect_back:// 后退按钮
				// Returns row 0 to the caller. Its region names are joined by two spaces before
				// the street, e.g. path [A, B, C] with street X gives "A  B  C  X", and the last
				// region's id becomes regionid. A path longer than three sets neither extra. An
				// empty list returns RESULT_OK with no extras.
				Intent intent = new Intent();
				if (adapter.listViewData.size() > 0) {
					xgAddressItem = adapter.listViewData.get(0);
					intent.putExtra("username", xgAddressItem.getName());
					intent.putExtra("mobile", xgAddressItem.getMobile());
					intent.putExtra("addressid", xgAddressItem.getAdressid());
					List<XGRegpathitem> regionpath = xgAddressItem.getRegionpath();
					switch (regionpath.size()) {
					case 0:
						intent.putExtra("address", xgAddressItem.getAdress());
						break;
					case 1:
						intent.putExtra("address", regionpath.get(0).getName() + "  " + xgAddressItem.getAdress());
						intent.putExtra("regionid", regionpath.get(0).getId());
						break;
					case 2:
						intent.putExtra("address", regionpath.get(0).getName() + "  " + regionpath.get(1).getName() + "  " + xgAddressItem.getAdress());
						intent.putExtra("regionid", regionpath.get(1).getId());
						break;
					case 3:
						intent.putExtra("address", regionpath.get(0).getName() + "  " + regionpath.get(1).getName() + "  " + regionpath.get(2).getName() + "  " + xgAddressItem.getAdress());
						intent.putExtra("regionid", regionpath.get(2).getId());
						break;
					}
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.select_address_submit:/* 添加收货地址按钮 */
				Intent intent1 = new Intent(this, AddressManagementActivity.class);
				intent1.putExtra("Address", 0);
				startActivity(intent1);
				break;
			case R.id.select_address_default_image:
				// The icon's tag carries its row's item; a request is sent only if that address is
				// not already the default.
				item = (XGAddressItem) v.getTag();

				if (item.getIsdefault() == 0) {
					if (http == null) {
						http = new Http(this);
					}
					http.SetDefaultAdress(item);
					showDialog(mContext, "地址更新中");
					setDefaultAddress = 1;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Drops the row at position, then marks the new row 0 as default.
	 */
	private void upListDate(int position, List<XGAddressItem> list) {
		UpListDate1(position, list);

		UpdateDefaultAdress(adapter.listViewData);

		adapter.notifyDataSetChanged();

	}

	/**
	 * Builds a new list without the row at position and swaps it into the adapter; an out-of-range
	 * position such as -1 copies every row.
	 */
	private void UpListDate1(int position, List<XGAddressItem> list) {
		List<XGAddressItem> list_Date = new ArrayList<XGAddressItem>();
		for (int i = 0; i < list.size(); i++) {
			if (i != position) {
				list_Date.add(list.get(i));
			}
		}
		adapter.listViewData = list_Date;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result as the back button. If there are no addresses, it finishes without setting a
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (adapter.listViewData.size() > 0) {
				XGAddressItem xgAddressItem = adapter.listViewData.get(0);
				Intent intent = new Intent();
				intent.putExtra("username", xgAddressItem.getName());
				intent.putExtra("mobile", xgAddressItem.getMobile());
				intent.putExtra("addressid", xgAddressItem.getAdressid());
				List<XGRegpathitem> regionpath = xgAddressItem.getRegionpath();
				switch (regionpath.size()) {
				case 0:
					intent.putExtra("address", xgAddressItem.getAdress());
					break;
				case 1:
					intent.putExtra("address", regionpath.get(0).getName() + "  " + xgAddressItem.getAdress());
					intent.putExtra("regionid", regionpath.get(0).getId());
					break;
				case 2:
					intent.putExtra("address", regionpath.get(0).getName() + "  " + regionpath.get(1).getName() + "  " + xgAddressItem.getAdress());
					intent.putExtra("regionid", regionpath.get(1).getId());
					break;
				case 3:
					intent.putExtra("address", regionpath.get(0).getName() + "  " + regionpath.get(1).getName() + "  " + regionpath.get(2).getName() + "  " + xgAddressItem.getAdress());
					intent.putExtra("regionid", regionpath.get(2).getId());
					break;
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);

	}

	/**
	 * Needs a non-empty list, since get(0) throws otherwise.
	 */
	private void UpdateDefaultAdress(List<XGAddressItem> list) {
		adapter.UpdateDefaultAdress(list.get(0));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Remembers the row, then asks for confirmation with request code 12, which
		// onPositiveButtonClicked checks.
		swipePosition = position;
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setMessage("您确定要删除该收货地址吗？").setPositiveButtonText(" 确定")
				.setNeutralButtonText("取消").setRequestCode(12).show();

		return false;
	}

	public void AdressListSuccess(XGAddressItemList result) {
		net_error_tip.setVisibility(View.GONE);
		baseActivity.cancleDialog();
		if (result != null) {
			// Appends to the existing rows. A null result only hides the dialog and leaves the
			// view as it was.
			adapter.AddListData(result.items());
			adapter.notifyDataSetChanged();
			if (adapter.listViewData.size() == 0) {
				showNoDate("暂无数据");
			} else {
				listView.setVisibility(View.VISIBLE);
				ll_data_loading.setVisibility(View.GONE);
			}
		}
	}

	public void SetDefaultAdressSuccess(HttpJsonResponse result) {
		net_error_tip.setVisibility(View.GONE);
		cancleDialog();
		// Reassignment after deleting row 0 (flag 0): if the reply is missing or failed, the
		// deleted row 0 is still removed locally, but no row is marked default.
		if (setDefaultAddress == 0 && (result == null || !result.getNameBoolean(result.json, "success"))) {
			UpListDate1(0, adapter.listViewData);
			adapter.notifyDataSetChanged();
		}
		if (result != null) {
			boolean success = result.getNameBoolean(result.json, "success");
			// A tap on a default icon (flag 1) updates only the tapped item, and only on success.
			if (setDefaultAddress != 0 && success) {
				cancleDialog();
				adapter.UpdateDefaultAdress(item);
				adapter.notifyDataSetChanged();
			}
			if (setDefaultAddress == 0 && success) {
				cancleDialog();
				// Flag 0 with success: removes the deleted row 0 and marks the next row as
				// default.
				upListDate(0, adapter.listViewData);
			}
		}
	}

	public void DeleteAdressSuccess(HttpJsonResponse result) {
		net_error_tip.setVisibility(View.GONE);
		cancleDialog();
		if (result != null) {
			boolean success = result.getNameBoolean(result.json, "success");
			// Row 0 was deleted. With a single row the list is simply cleared; otherwise row 1 is
			// sent as the new default, and row 0 is removed locally only when
			// SetDefaultAdressSuccess runs.
			if (success && deleteDefaultAddress == 0) {// 0 表示删除的是默认收货地址
				if (adapter.listViewData.size() == 1) {
					adapter.listViewData.clear();
					adapter.notifyDataSetChanged();
					cancleDialog();
					showNoDate("暂无数据");
				} else {
					cancleDialog();
					if (http == null) {
						http = new Http(this);
					}
					XGAddressItem xgAddressItem = adapter.listViewData.get(1);
					setDefaultAddress = 0;
					http.SetDefaultAdress(xgAddressItem);
					showDialog(mContext, "地址更新中");
				}

			}
			// Any other row is removed locally at temPosition, which was saved when the delete was
			// confirmed.
			if (success && deleteDefaultAddress != 0) {
				cancleDialog();
				int positon = temPosition;
				UpListDate1(positon, adapter.listViewData);
				temPosition = -1;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * 显示无数据提示
	 */
	private void showNoDate(String tip) {
		listView.setVisibility(View.GONE);
		ll_data_loading.setVisibility(View.VISIBLE);
		loading_tip_txt.setText(tip);
	}

	@Override
	public void onHttpError(String TAG, AjaxStatus status) {
		// With no response body, shows the network error tip and closes both dialogs.
		net_error_tip.setVisibility(View.VISIBLE);
		baseActivity.cancleDialog();
		cancleDialog();
	}

	@Override
	public void onHttpError(String TAG, AjaxStatus status, HttpJsonResponse res) {
		baseActivity.cancleDialog();
		cancleDialog();
		// Shows a toast but leaves the list unchanged, so a failed delete or default change keeps
		// the rows as they were.
		JalleNexToast.makeText(this, "网络数据失败", 1).show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		XGAddressItem item = (XGAddressItem) adapter.getItem(position);
		Intent intent = new Intent(this, AddressManagementActivity.class);
		Bundle bundle = new Bundle();
		// Opens the editor with the tapped address under the key "wowowo"; adding a new address
		// sends "Address" = 0 instead.
		bundle.putSerializable("wowowo", item);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Both branches send a one-item list for deletion; they differ only in the flag value and
		// in whether the row index is saved for later removal.
		if (requestCode == 12 && swipePosition != -1) {
			if (swipePosition == 0) {
				XGAddressItem item = adapter.listViewData.get(swipePosition);
				List<XGAddressItem> listDate = new ArrayList<XGAddressItem>();
				listDate.add(item);
				XGAddressItemList XGAddressItemList = new XGAddressItemList();
				XGAddressItemList.items_$eq(listDate);
				deleteDefaultAddress = 0;
				if (http == null) {
					http = new Http(this);
				}
				http.DeleteAdress(XGAddressItemList);
				showDialog(mContext, "正在删除...");
			} else {
				XGAddressItem item = adapter.listViewData.get(swipePosition);
				List<XGAddressItem> listDate = new ArrayList<XGAddressItem>();
				listDate.add(item);
				XGAddressItemList XGAddressItemList = new XGAddressItemList();
				XGAddressItemList.items_$eq(listDate);
				deleteDefaultAddress = 1;
				temPosition = swipePosition;
				if (http == null) {
					http = new Http(this);
				}
				http.DeleteAdress(XGAddressItemList);
				showDialog(mContext, "正在删除...");
			}
		}

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}
}
