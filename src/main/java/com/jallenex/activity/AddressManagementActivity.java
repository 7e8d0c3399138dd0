/*
 * Lets the user add a new delivery address or edit one passed in, choosing its region from three
 * cascading levels loaded from the server. The cascade starts in getXGRegpathitem with a root item
 * of id 0. Each GetRegionsSuccess response goes to addXSXDate, which uses sxs to decide which
 * level list to fill and then requests the children of the chosen entry, down to the third level.
 * Tapping a level button opens one shared popup over that level's list, and picking an entry
 * reloads the levels below it. On submit, addressSave validates the form and fills xgAddressSave;
 * then the success callbacks update the static list behind SelectAddressAdapter and close the
 * screen.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.adapter.AreaPopupwindowAdapter;
import com.jallenex.adapter.SelectAddressAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.XGAddressItem;
import com.jallenex.struct.XGRegpathitem;
import com.jallenex.struct.XGRegpathitemList;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.CustomProgressDialog;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * address management
 */
public class AddressManagementActivity extends BaseActivity implements
		View.OnClickListener, IHttpListener, AdapterView.OnItemClickListener {
	private IMTextView net_error_tip;
	private EditText address_management_consignee;
	private EditText address_management_tel;
	private EditText address_management_postalcode;
	private Button address_management_submit;
	private EditText address_management_recipients;
	private View address_management_select_area;
	private IMTextView btu_sheng, btu_shi, btu_xian;
	private PopupWindow pw;
	private AreaPopupwindowAdapter areaPopupwindowAdapter;
	private ListView area_listview;
	/**
	 * xgAddressItem2 is the address to edit and is null when adding; its region path steers the
	 * first pass of the cascade. xgAddressSave is the object that addressSave fills, that is sent
	 * to the server, and that is appended to the shared list after an add.
	 */
	private XGAddressItem xgAddressItem2, xgAddressSave;
	private Http http = null;// HTTP请求类
	/**
	 * Tells addXSXDate which level the next GetRegions response belongs to: 0 for the top, 1 for
	 * the second, 2 for the third. It is set just before each request, and responses are routed by
	 * this value alone, not by the request that produced them.
	 */
	private int sxs = 0;
	/**
	 * Set to 1 only when addressSave reaches its end with every check passed; onClick reads it and
	 * then resets it to 0 after each submit.
	 */
	private int pass = 0;
	private ImageView collect_back;
	private XGRegpathitem xgRegpathitem1, xgRegpathitem_sheng,
			xgRegpathitem_shi, xgRegpathitem_xian;
	/**
	 * 0 makes submit call AddAdress and 1 makes it call ModifyAdress; getXGRegpathitem sets it
	 * from whether an address was passed in.
	 */
	private int changAddress = 0;
	private CustomProgressDialog dialog;
	/**
	 * The popup adapter is pointed at these same list objects, so clearing one also empties what
	 * the popup shows for that level.
	 */
	private List<XGRegpathitem> list_sheng = new ArrayList<XGRegpathitem>();
	private List<XGRegpathitem> list_shi = new ArrayList<XGRegpathitem>();
	private List<XGRegpathitem> list_xian = new ArrayList<XGRegpathitem>();
	private int add_who = 1; // value of the "Address" extra
	/**
	 * Each flag stays 0 until the saved path has been applied at its level. After that, new
	 * responses for that level start at the first entry, so a level reloaded after the user picks
	 * a new parent ignores the saved path.
	 */
	private int onceSheng = 0, onceShi = 0, onceXian = 0;
	private int clickWho = 0; // click sheng, shi, xian

	/*
	 * 一进入页面加载省、市、县
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_management);
		mContext = this;
		// When Utils.handleTranslucentStatus returns true, the titlestatus spacer is sized to the
		// status bar height and shown so the title is not drawn under the bar.
		if(Utils.handleTranslucentStatus(this, false, 0)){
			LinearLayout ll_title = (LinearLayout)findViewById(R.id.titlestatus);
			ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		// initUI must run first, because the edit branch of getXGRegpathitem calls initLayout,
		// which writes into the EditTexts that initUI looks up.
		initUI();
		getXGRegpathitem();
	}

	/*
	 * read the address passed by the caller, then load the regions
	 */
	private void getXGRegpathitem() {
		Intent intent = getIntent();
		// Defaults to 1 when the caller passes no "Address" extra, which sends a new address
		// through setDefaultAdress after it is added.
		add_who = intent.getIntExtra("Address", 1);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			xgAddressItem2 = (XGAddressItem) bundle
					.getSerializable("wowowo");
		}
		xgAddressSave = new XGAddressItem();
		// Both branches start the cascade from a root item with id 0 and sxs 0. The edit branch
		// also keeps the existing address id so ModifyAdress targets the same record, and it
		// prefills the text fields.
		if (xgAddressItem2 == null) {
			sxs = 0;
			changAddress = 0;
			xgRegpathitem1 = new XGRegpathitem();
			xgRegpathitem1.setId(0l);
			getRegionpathList(xgRegpathitem1);
		} else {
			sxs = 0;
			changAddress = 1;
			xgAddressSave.setAdressid(xgAddressItem2.getAdressid());
			initLayout();
			xgRegpathitem1 = new XGRegpathitem();
			xgRegpathitem1.setId(0l);
			getRegionpathList(xgRegpathitem1);
		}
	}

	/**
	 * 加载省、市、县
	 */
	private void getRegionpathList(XGRegpathitem xgRegpathitem1) {
		// The Http instance is created lazily and reused for every request on this screen, with
		// this activity receiving its callbacks.
		if (http == null) {
			http = new Http(this);
		}
		http.GetRegions(xgRegpathitem1);
	}

	// modify info
	private void initLayout() {
		address_management_consignee.setText(xgAddressItem2.getName());
		address_management_tel.setText(xgAddressItem2.getMobile());
		address_management_postalcode.setText(xgAddressItem2.getZipcode());
		address_management_recipients.setText(xgAddressItem2.getAdress());
	}

	/**
	 * 返回结果 加载相应区域
	 */
	public void GetRegionsSuccess(XGRegpathitemList listResult) {
		net_error_tip.setVisibility(View.GONE);
		if (listResult != null) {
			addXSXDate(listResult);
		}
	}

	/**
	 * Places one level of results according to sxs and, for the top two levels, immediately
	 * requests the next level. This chaining is what fills all three buttons from a single
	 * starting request.
	 */
	private void addXSXDate(XGRegpathitemList listResult) {
		switch (sxs) {
		case 0:
			list_sheng.clear();
			list_sheng.addAll(0, listResult.items());
			// The default path is taken when there is no saved address, no saved path, or the
			// saved path has already been used at this level. In that case the first entry is kept
			// as the working choice and its children are loaded, while the button shows the
			// placeholder that addressSave rejects.
			if (xgAddressItem2 == null
					|| xgAddressItem2.getRegionpath() == null
					|| xgAddressItem2.getRegionpath().get(0) == null
					|| onceSheng != 0) {
				xgRegpathitem_sheng = list_sheng.get(0);
				btu_sheng.setText(("请选择" + "  省"));
				sxs = 1;
				getRegionpathList(xgRegpathitem_sheng);
			} else {
				onceSheng = 1;
				// The saved id is matched against the loaded entries. If nothing matches, no child
				// request is made, so the second level keeps its loading text.
				for (int i = 0; i < list_sheng.size(); i++) {
					if (xgAddressItem2.getRegionpath().get(0).getId() == list_sheng
							.get(i).getId()) {
						xgRegpathitem_sheng = list_sheng.get(i);
						btu_sheng.setText((xgRegpathitem_sheng.getName()));
						sxs = 1;
						getRegionpathList(xgRegpathitem_sheng);
						break;
					}
				}
			}
			break;
		case 1:
			list_shi.clear();
			list_shi.addAll(0, listResult.items());
			if (xgAddressItem2 == null
					|| xgAddressItem2.getRegionpath() == null
					|| xgAddressItem2.getRegionpath().get(1) == null
					|| onceShi != 0) {
				// Same rule as the top level, using index 1 of the saved path and onceShi.
				xgRegpathitem_shi = list_shi.get(0);
				btu_shi.setText(("请选择" + "  市"));
				sxs = 2;
				getRegionpathList(xgRegpathitem_shi);
			} else {
				onceShi = 1;
				for (int i = 0; i < list_shi.size(); i++) {
					if (xgAddressItem2.getRegionpath().get(1).getId() == list_shi
							.get(i).getId()) {
						xgRegpathitem_shi = list_shi.get(i);
						btu_shi.setText((xgRegpathitem_shi.getName()));
						sxs = 2;
						getRegionpathList(xgRegpathitem_shi);
						break;
					}
				}
			}
			break;
		case 2:
			list_xian.clear();
			// An empty third level is allowed: the button is blanked so that addressSave's check
			// for the third level does not block submit, and the list stays empty.
			if (listResult.items().size() == 0) {
				btu_xian.setText((""));
			} else {
				list_xian.addAll(0, listResult.items());
				if (xgAddressItem2 == null
						|| xgAddressItem2.getRegionpath() == null
						|| xgAddressItem2.getRegionpath().get(2) == null
						|| onceXian != 0) {
					// This is the last level, so no further request is made here.
					xgRegpathitem_xian = list_xian.get(0);
					btu_xian.setText(("请选择" + "  县"));
				} else {
					onceXian = 1;
					for (int i = 0; i < list_xian.size(); i++) {
						if (xgAddressItem2.getRegionpath().get(2).getId() == list_xian
								.get(i).getId()) {
							xgRegpathitem_xian = list_xian.get(i);
							btu_xian.setText((xgRegpathitem_xian.getName()));
							break;
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 控件查找，设置监听
	 */
	private void initUI() {
		// Turns 70 dp into pixels so the five labels line up at the same width on any screen
		// density.
		int width = Utils.dip2px(this, 70);
		IMTextView address_1 = (IMTextView) findViewById(R.id.address_1);
		address_1.setWidth(width);
		IMTextView address_2 = (IMTextView) findViewById(R.id.address_2);
		address_2.setWidth(width);
		IMTextView address_3 = (IMTextView) findViewById(R.id.address_3);
		address_3.setWidth(width);
		IMTextView address_4 = (IMTextView) findViewById(R.id.address_4);
		address_4.setWidth(width);
		IMTextView address_5 = (IMTextView) findViewById(R.id.address_5);
		address_5.setWidth(width);
		net_error_tip = (IMTextView) findViewById(R.id.net_error_tip);
		address_management_consignee = (EditText) findViewById(R.id.address_management_consignee);
		address_management_tel = (EditText) findViewById(R.id.address_management_tel);
		address_management_postalcode = (EditText) findViewById(R.id.address_management_postalcode);
		address_management_recipients = (EditText) findViewById(R.id.address_management_recipients);
		address_management_submit = (Button) findViewById(R.id.address_management_submit);
		collect_back = (ImageView) findViewById(R.id.collect_back);
		btu_sheng = (IMTextView) findViewById(R.id.btu_sheng);
		// Every level starts with the loading text, which addressSave treats as "not ready" until
		// a response replaces it.
		btu_sheng.setText(("加载中..."));
		btu_sheng.setOnClickListener(this);

		btu_shi = (IMTextView) findViewById(R.id.btu_shi);
		btu_shi.setText(("加载中..."));
		btu_shi.setOnClickListener(this);

		btu_xian = (IMTextView) findViewById(R.id.btu_xian);
		btu_xian.setText(("加载中..."));
		btu_xian.setOnClickListener(this);
		initAreaPopupwindow();

		address_management_select_area = findViewById(R.id.address_management_select_area);
		address_management_submit.setOnClickListener(this);
		collect_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true the click is dropped, which stops double taps
		// from sending two saves.
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.collect_back: // 返回按钮事件
			AddressManagementActivity.this.finish();
			break;
		case R.id.btu_sheng: // 省按钮点击事件
			closeInputKey();
			// clickWho records which level the popup is showing, so onItemClick knows which list
			// the tapped index refers to.
			clickWho = 1;
			areaPopupwindowAdapter.areaList = list_sheng;
			areaPopupwindowAdapter.notifyDataSetChanged();
			pw.showAtLocation(btu_sheng, Gravity.CENTER, 0, 0);
			break;
		case R.id.btu_shi: // 市按钮点击事件
			closeInputKey();
			clickWho = 2;
			areaPopupwindowAdapter.areaList = list_shi;
			areaPopupwindowAdapter.notifyDataSetChanged();
			// All three levels anchor the popup to btu_sheng; with CENTER gravity it appears in
			// the middle of the window either way.
			pw.showAtLocation(btu_sheng, Gravity.CENTER, 0, 0);
			break;
		case R.id.btu_xian: // 县按钮点击事件
			closeInputKey();

			clickWho = 3;
			areaPopupwindowAdapter.areaList = list_xian;
			areaPopupwindowAdapter.notifyDataSetChanged();
			pw.showAtLocation(btu_sheng, Gravity.CENTER, 0, 0);
			break;
		case R.id.address_management_submit: // 保存按钮点击事件
			if (http == null) {
				http = new Http(this);
			}
			// addressSave only fills xgAddressSave and sets pass; the request and the progress
			// dialog happen only when every check passed.
			if (changAddress == 0) { // 地址添加
				// pass为提交保存标志。为1时，可以提交保存
				addressSave(xgAddressSave);
				if (pass == 1) {
					http.AddAdress(xgAddressSave);
					showDialog(mContext, "保存中...");
				}
				pass = 0;
			} else { // 地址修改
				addressSave(xgAddressSave);
				if (pass == 1) {
					http.ModifyAdress(xgAddressSave);
					showDialog(mContext, "保存中...");
				}
				pass = 0;
			}
			break;
		default:
			break;
		}
	}

	private void closeInputKey() {
		// peekDecorView can return null before the window is set up, so the keyboard is hidden
		// only when a view exists.
		View view = AddressManagementActivity.this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 区域选择点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		switch (clickWho) {
		case 1:
			pw.dismiss();
			// Picking a top-level entry invalidates both lower levels: their lists and selections
			// are cleared and they show loading text until the chained responses arrive.
			btu_shi.setText(("加载中..."));
			btu_xian.setText(("加载中..."));
			list_shi.clear();
			list_xian.clear();
			xgRegpathitem_shi = null;
			xgRegpathitem_xian = null;
			xgRegpathitem_sheng = list_sheng.get(index);
			btu_sheng.setText((xgRegpathitem_sheng.getName()));
			sxs = 1;
			getRegionpathList(xgRegpathitem_sheng);
			break;
		case 2:
			pw.dismiss();
			btu_xian.setText(("加载中..."));
			list_xian.clear();
			xgRegpathitem_xian = null;
			xgRegpathitem_shi = list_shi.get(index);
			btu_shi.setText((xgRegpathitem_shi.getName()));
			sxs = 2;
			getRegionpathList(xgRegpathitem_shi);
			break;
		case 3:
			pw.dismiss();
			// The third level has no children, so picking an entry only records it.
			xgRegpathitem_xian = list_xian.get(index);
			btu_xian.setText((xgRegpathitem_xian.getName()));

			break;

		default:
			break;
		}

	}

	private void initAreaPopupwindow() {
		View popview = getView(R.layout.area_dialog);
		pw = new PopupWindow(this);
		pw.setContentView(popview);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		int width = Utils.getScreenWidth(this);
		// The popup is three quarters of the screen width; for example, a 1080 px wide screen
		// gives an 810 px wide popup.
		pw.setWidth(width * 3 / 4);
		pw.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		area_listview = (ListView) popview.findViewById(R.id.area_listview);
		areaPopupwindowAdapter = new AreaPopupwindowAdapter(this);
		area_listview.setAdapter(areaPopupwindowAdapter);
		area_listview.setOnItemClickListener(this);
	}

	/*
	 * 获取layout里面对应的控件信息
	 */
	public static View getView(int Resource) {
		// Inflates with the application context and no parent, so the layout's root layout params
		// are not applied.
		return ((LayoutInflater) MainApplication.getInstance()
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(Resource,
				null);
	}

	/**
	 * 用户信息添加成功
	 */
	public void AddAdressSuccess(final Long result) {
		net_error_tip.setVisibility(View.GONE);
		if (result != null) {
			// The result is the new address id from the server, which is stored before the item is
			// appended to the list shared with the address list screen.
			xgAddressSave.setAdressid(result);

			List<XGAddressItem> listAddress = SelectAddressAdapter
					.getListViewData();
			listAddress.add(xgAddressSave);
			if (add_who != 0) { // set as default address
				setDefaultAdress(xgAddressSave);
			} else {
				// With add_who 0, the address is only made default when it is the sole address.
				// Setting add_who to 0 here makes SetDefaultAdressSuccess take its finish-only
				// branch.
				if (listAddress.size() == 1) { // first time add address
					add_who = 0;
					setDefaultAdress(listAddress.get(0));
				} else {
					cancleDialog();
					AddressManagementActivity.this.finish();
				}
			}
		}
	}

	// 设置默认地址
	private void setDefaultAdress(XGAddressItem xgAddressItem2) {
		if (http == null) {
			http = new Http(this);
		}
		http.SetDefaultAdress(xgAddressItem2);
	}

	/**
	 * 设置默认地址成功
	 */
	public void SetDefaultAdressSuccess(HttpJsonResponse obj) {
		net_error_tip.setVisibility(View.GONE);
		if (obj != null) {
			boolean flag1 = obj.getNameBoolean(obj.json, "success");
			if (flag1) {
				// add_who 0 means a first address made default automatically: mark it in the
				// shared list and close. Otherwise the new address goes back to the caller as the
				// result.
				if (add_who == 0) {
					List<XGAddressItem> listAddress = SelectAddressAdapter
							.getListViewData();
					listAddress.get(0).setIsdefault(1);
					cancleDialog();
					AddressManagementActivity.this.finish();
				} else {
					cancleDialog();
					xgAddressSave.setIsdefault(1);
					Intent intent = new Intent();
					intent.putExtra("username", xgAddressSave.getName());
					intent.putExtra("mobile", xgAddressSave.getMobile());
					intent.putExtra("addressid", xgAddressSave.getAdressid());
					ArrayList<XGRegpathitem> list = xgAddressSave
							.getRegionpath();
					// The address text joins region names and the street with two spaces, and
					// regionid is the deepest level's id. For example, a path [A, B] with street
					// "X" gives "A  B  X" and B's id; an empty path sends the street alone and no
					// regionid.
					switch (list.size()) {
					case 0:
						intent.putExtra("address", xgAddressSave.getAdress());
						break;
					case 1:
						intent.putExtra("address",
								list.get(0).getName() + "  "
										+ xgAddressSave.getAdress());
						intent.putExtra("regionid", list.get(0).getId());
						break;
					case 2:
						intent.putExtra(
								"address",
								list.get(0).getName() + "  "
										+ list.get(1).getName() + "  "
										+ xgAddressSave.getAdress());
						intent.putExtra("regionid", list.get(1).getId());
						break;
					case 3:
						intent.putExtra("address", list.get(0).getName() + "  "
								+ list.get(1).getName() + "  "
								+ list.get(2).getName() + "  "
								+ xgAddressSave.getAdress());
						intent.putExtra("regionid", list.get(2).getId());
						break;
					default:
						break;
					}
					setResult(RESULT_OK, intent);
					AddressManagementActivity.this.finish();
				}
			}
		}

	}

	/**
	 * 修改地址成功
	 */
	public void ModifyAdressSuccess(HttpJsonResponse obj) {
		net_error_tip.setVisibility(View.GONE);
		if (obj != null) {
			boolean flag1 = obj.getNameBoolean(obj.json, "success");
			if (flag1) {
				JalleNexToast
						.makeText(AddressManagementActivity.this, "地址更新成功",
								Toast.LENGTH_SHORT).show();
				List<XGAddressItem> list = SelectAddressAdapter
						.getListViewData();
				for (XGAddressItem xgitem : list) {
					// Every entry in the shared list whose id matches is overwritten field by
					// field, so the list screen shows the edit without reloading.
					if (xgitem.getAdressid() == xgAddressSave.getAdressid()) {
						xgitem.setAdress(xgAddressSave.getAdress());
						xgitem.setMobile(xgAddressSave.getMobile());
						xgitem.setName(xgAddressSave.getName());
						xgitem.setRegionid(xgAddressSave.getRegionid());
						xgitem.setRegionpath(xgAddressSave.getRegionpath());
						xgitem.setZipcode(xgAddressSave.getZipcode());
					}
				}
				// SelectAddressActivity.adapter is a static reference, so this refreshes that
				// screen's list while it sits behind this one.
				SelectAddressActivity.adapter.notifyDataSetChanged();
				AddressManagementActivity.this.finish();
			}
		}
	}

	/**
	 * 网络通信失败后的响应
	 */
	@Override
	public void onHttpError(String function, AjaxStatus status) {
		// A transport failure shows the network error tip; every success callback hides it again.
		net_error_tip.setVisibility(View.VISIBLE);
		cancleDialog();
	}

	/**
	 * 更多信息操作失败
	 */
	@Override
	public void onHttpError(String function, AjaxStatus status,
			HttpJsonResponse obj) {
		// Used when the server answers but reports a failure: the dialog is closed and a toast is
		// shown, and the error tip stays as it was.
		cancleDialog();
		JalleNexToast.makeText(AddressManagementActivity.this, "请求失败",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * address confirm
	 * 
	 * @param xgAddressItem
	 */
	public void addressSave(XGAddressItem xgAddressItem) {
		// Checks run in a fixed order and the first failure shows a toast and returns with pass
		// still 0. Fields are written into xgAddressItem only as the checks pass, so a failed call
		// can leave it partly updated.
		String name = address_management_consignee.getText().toString().trim();
		// modify check name
		if (StringUtils.isEmpty(name)) {
			JalleNexToast.makeText(AddressManagementActivity.this, "收货人名字不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (name.length() < 2) {
			JalleNexToast.makeText(AddressManagementActivity.this, "名字字数过少",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// check tel
		String mobilePhoneStr = address_management_tel.getText().toString()
				.trim();
		if (StringUtils.isEmpty(mobilePhoneStr)) {
			JalleNexToast.makeText(AddressManagementActivity.this, "电话号码不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Accepts an 11-digit number starting with 1 and an allowed second and third digit,
			// for example 13812345678.
			String regPhone = "^1([38][0-9]|4[57]|5[0-35-9]|7[0678])\\d{8}$";
			boolean flagPhone = mobilePhoneStr.matches(regPhone);
			// Also accepts a 0 followed by 2 to 3 digits, a hyphen and 7 to 8 digits, for example
			// 010-1234567.
			String regPhone1 = "[0]{1}[0-9]{2,3}-[0-9]{7,8}";
			boolean flagPhone1 = mobilePhoneStr.matches(regPhone1);
			if (!flagPhone && !flagPhone1) {
				JalleNexToast.makeText(AddressManagementActivity.this,
						"电话号码格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// check postalcode
		String postalcode = address_management_postalcode.getText().toString();
		// An empty postal code is allowed; otherwise only its length is checked, and it must be
		// exactly 6 characters.
		if (!StringUtils.isEmpty(postalcode) && postalcode.length() != 6) {
			JalleNexToast.makeText(AddressManagementActivity.this, "请填写6位邮政编码",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Each level blocks submit if it still shows loading text, or if it shows its placeholder
		// while its list has entries. Levels are checked from the top down.
		if (list_sheng.size() != 0
				&& btu_sheng.getText().toString().equals(("请选择" + "  省"))
				|| btu_sheng.getText().toString().equals(("加载中..."))) {
			JalleNexToast.makeText(AddressManagementActivity.this,
					"请选择" + "  省" + "  市" + "  县", Toast.LENGTH_SHORT).show();
			return;
		} else if (list_shi.size() != 0
				&& btu_shi.getText().toString().equals(("请选择" + "  市"))
				|| btu_shi.getText().toString().equals(("加载中..."))) {
			JalleNexToast.makeText(AddressManagementActivity.this,
					"请选择" + "  市" + "  县", Toast.LENGTH_SHORT).show();
			return;
		} else if (list_xian.size() != 0
				&& btu_xian.getText().toString().equals("请选择" + "  县")
				|| btu_xian.getText().toString().equals("加载中...")) {
			JalleNexToast.makeText(AddressManagementActivity.this,
					"请选择" + "  县", Toast.LENGTH_SHORT).show();
			return;
		}

		xgAddressItem.setName(address_management_consignee.getText().toString());
		xgAddressItem.setMobile(address_management_tel.getText().toString());
		xgAddressItem.setZipcode(address_management_postalcode.getText()
				.toString());
		String recipients = address_management_recipients.getText().toString();
		if (StringUtils.isEmpty(recipients)) {
			JalleNexToast.makeText(AddressManagementActivity.this, "请填写完整地址",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			xgAddressItem.setAdress(recipients);
		}
		// Without a top-level selection no region path can be built, which happens when no region
		// response has arrived.
		if (xgRegpathitem_sheng == null) {
			JalleNexToast.makeText(AddressManagementActivity.this,
					"无数据，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// A stored user id is required; an empty value stops the save and asks the user to log in
		// again.
		String user_id = KKeyeKeyConfig.getInstance().getString(
				"userid", "");
		if (StringUtils.isEmpty(user_id)) {
			JalleNexToast.makeText(AddressManagementActivity.this, "登录状态错误，请重新登录！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The path holds copies carrying only id and name for each chosen level. regionid is
		// overwritten at each level, so it ends as the deepest one; with no third level it is the
		// second level's id.
		ArrayList<XGRegpathitem> list = new ArrayList<XGRegpathitem>();
		if (xgRegpathitem_sheng != null) {
			XGRegpathitem xgRegpathitem = new XGRegpathitem();
			xgRegpathitem.setId(xgRegpathitem_sheng.getId());
			xgRegpathitem.setName(xgRegpathitem_sheng.getName());
			list.add(xgRegpathitem);
			xgAddressItem.setRegionid(xgRegpathitem_sheng.getId());
		}
		if (xgRegpathitem_shi != null) {
			XGRegpathitem xgRegpathitem = new XGRegpathitem();
			xgRegpathitem.setId(xgRegpathitem_shi.getId());
			xgRegpathitem.setName(xgRegpathitem_shi.getName());
			list.add(xgRegpathitem);
			xgAddressItem.setRegionid(xgRegpathitem_shi.getId());
		}
		if (xgRegpathitem_xian != null) {
			XGRegpathitem xgRegpathitem = new XGRegpathitem();
			xgRegpathitem.setId(xgRegpathitem_xian.getId());
			xgRegpathitem.setName(xgRegpathitem_xian.getName());
			list.add(xgRegpathitem);
			xgAddressItem.setRegionid(xgRegpathitem_xian.getId());
		}
		xgAddressItem.setRegionpath(list);
		// Reached only after every check passes, which tells onClick to send the request.
		pass = 1;
	}
}
