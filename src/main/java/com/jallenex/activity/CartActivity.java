/*
 * Shows the signed-in user's shopping cart. It first loads rows from the local database through
 * ShoppingCartAsyncTask, then asks the server for the cart and merges that reply into CartAdapter.
 * Quantity changes, deletions and check toggles are sent through Http, and the matching success
 * callback applies each change locally. curView (the clicked view, whose tag holds the item) and
 * curDelPos (a swiped row position) record which action a pending reply belongs to. Checked rows
 * can be passed on to ConfirmOrderActivity for checkout.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.androidquery.callback.AjaxStatus;
import com.baoyz.swipemenulistview.DefaultSwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.jallenex.R;
import com.jallenex.adapter.CartAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.ShoppingCartAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.CartProductItem;
import com.jallenex.struct.ShoppingCartItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class CartActivity extends BaseActivity implements IHttpListener,
		View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, ISimpleDialogListener {

	private String TAG = CartActivity.class.getSimpleName();
	private EditText et_cnt_pop;
	
	private View rl_plus_pop;
	private View rl_minus_pop;
	private View tv_ok;
	private PopupWindow popWindow;
	private CartAdapter adapter;
	private PullToRefreshSwipeMenuListView listView;
	private View ll_total;
	private View ll_checkall;
	private View menu_jiesuan;
	private View menu_delete;
	private View tv_edit;
	private ToggleButton tb_checkall;
	private View rl_content;
	private View rl_empty;
	private RelativeLayout rl_errororprogress;
	private IMTextView tv_error_tip;
	private SmoothProgressBar smoothprogressbar;
	private Http http;
	/**
	 * The last clicked view. Its tag is read by the later Http and dialog callbacks to find both
	 * the item and the kind of action.
	 */
	private View curView;
	/**
	 * -1 means no swipe deletion is pending. onMenuItemClick stores the swiped row position here,
	 * and onClick resets it.
	 */
	private int curDelPos = -1;
	/**
	 * Stays 0 until initData parses the stored id; a value that is not positive sends the user to
	 * the login screen.
	 */
	private long userid = 0;

	/**
	 * Request codes let onPositiveButtonClicked tell the single-row delete dialog from the
	 * checked-rows delete dialog.
	 */
	private static final int REQUEST_DELETE_ONE = 42;
	private static final int REQUEST_DELETE_CHECKED = 43;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		resetStatusBar();
		setTheme(R.style.CustomLightThemezdy);

		// initUI must run before initData, because initData attaches the adapter to listView.
		initUI();
		initErrorTip();
		initData();
	}

	private void initUI() {
		rl_content = findViewById(R.id.rl_content);
		rl_empty = findViewById(R.id.rl_empty);
		
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		// 设置侧滑菜单
		listView.setMenuCreator(new DefaultSwipeMenuCreator(this));
		listView.setOnMenuItemClickListener(this);
		// 禁用上拉，只允许下拉刷新
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// The refresh indicator is closed after a fixed 1000 ms, whether or not the server
				// has replied by then.
				loadServerData();
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				
			}
			
		});

		menu_jiesuan = findViewById(R.id.xiugou_menu_rl_jiesuanbg);
		menu_jiesuan.setOnClickListener(this);
		menu_delete = findViewById(R.id.xiugou_menu_rl_deletebg);
		menu_delete.setOnClickListener(this);

		ll_total = findViewById(R.id.ll_total);

		tb_checkall = (ToggleButton) findViewById(R.id.tb_checkall);

		ll_checkall = findViewById(R.id.ll_checkall);
		ll_checkall.setOnClickListener(this);

		tv_edit = findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(this);

		View view = findViewById(R.id.iv_back);
		view.setOnClickListener(this);
	}

	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}

	private void initData() {

		String sUserID = KKeyeKeyConfig.getInstance().getString("userid", "");
		userid = StringUtils.convertString(sUserID);
		// When the id is not positive, the activity finishes without creating the adapter or http.
		if (userid <= 0) {
			Intent intent = new Intent();
			intent.setClass(this, RegLoginActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			this.finish();
		} else {
			adapter = new CartAdapter(this, userid);
			listView.setAdapter(adapter);
			// This progress dialog is closed by cancleDialog in getShoppingCartSuccess or in
			// either onHttpError.
			showDialog(this);
			loadLocalData();
		}
	}

	private void loadLocalData() {
		// http is created here, so loadServerData and every modify or remove request depend on
		// loadLocalData having run first.
		if (http == null) {
			http = new Http(this);
		}
		ShoppingCartAsyncTask task = new ShoppingCartAsyncTask();
		task.setDataDownloadListener(new ShoppingCartAsyncTask.DataDownloadListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void dataDownloadedSuccessfully(Object data) {
				// The local rows replace the adapter contents and the totals are computed. Only
				// after that is the server request sent, so the server reply is merged on top of
				// the local data.
				List<ShoppingCartItem> list = (List<ShoppingCartItem>) data;
				adapter.clearData();
				adapter.addListData(list);
				adapter.notifyDataSetChanged();
				adapter.computeTotal();
				checkIsAllChecked();
				loadServerData();
			}

			@Override
			public void dataDownloadFailed() {
			}
		});
		task.execute(0, userid);
	}

	private void loadServerData() {
		http.getShoppingCart();
	}

	public void getShoppingCartSuccess(List<CartProductItem> list) {
		cancleDialog();
		rl_errororprogress.setVisibility(View.GONE);

		// The list is handed to the adapter even when null or empty. In that case only the empty
		// layout is shown, and the adapter is not notified.
		adapter.addServerListData(list);
		if (list == null || list.size() == 0) {
			resetCartLayout(true);
		} else {
			resetCartLayout(false);
			adapter.notifyDataSetChanged();
			adapter.computeTotal();
			checkIsAllChecked();
		}
	}
	
	private void resetCartLayout(boolean isEmpty) {
		if (isEmpty) {
			tv_edit.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_empty.setVisibility(View.VISIBLE);
		} else {
			tv_edit.setVisibility(View.VISIBLE);
			rl_content.setVisibility(View.VISIBLE);
			rl_empty.setVisibility(View.GONE);
		}
	}

	// 响应各种点击事件
	@Override
	public void onClick(View v) {
		// A click is dropped when ClickFilter.filter returns true.
		if (ClickFilter.filter()) {
			return;
		}
		// Stored so that the asynchronous success callbacks can find the item and the action that
		// triggered the request.
		this.curView = v;
		this.curDelPos = -1;// 因为点击按钮和侧滑删除是异曲同工的，所以在方法处理时根据此值是否为-1来区分是哪个按钮触发的
		switch (v.getId()) {
		case R.id.rl_plus:
			plusItem();
			break;
		case R.id.rl_minus:
			minusItem();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_checkall:
			checkAllItem();
			break;
		case R.id.ll_check:
			checkItem();
			break;
		case R.id.tv_edit:
			editCart();
			break;
		case R.id.xiugou_menu_rl_jiesuanbg:
			goJieSuan();
			break;
		case R.id.xiugou_menu_rl_deletebg:
			showDeleteHint();
			break;
		case R.id.rl_image:
			goProductDetail();
			break;
		case R.id.tv_cancel:
		case R.id.rl_pop_root:
			if (popWindow != null) {
				closePopWindow();
			}
			break;
		case R.id.tv_ok:
			confirmModifyNum();
			break;
		case R.id.tv_cnt:
			openModifyNumPop();
			break;
		case R.id.rl_plus_pop:
			plusItemPop();
			break;
		case R.id.rl_minus_pop:
			minusItemPop();
			break;
		default:
			break;
		}
	}

	private void showDeleteHint() {
		List<Long> idList = adapter.getCheckedItemId();
		if (idList == null || idList.size() == 0) {
			JalleNexToast.makeText(this, "请选择要删除的商品",
					0).show();
		} else {
			SimpleDialogFragment
					.createBuilder(this, getSupportFragmentManager())
					.setCancelable(true).setTitle("").setMessage("确认要删除这些宝贝吗？")
					.setPositiveButtonText("确定").setNegativeButtonText("取消")
					.setRequestCode(REQUEST_DELETE_CHECKED).show();
		}
	}

	private void closePopWindow() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
		if (et_cnt_pop != null) {
			hideSoftKeyboard(et_cnt_pop);
		}
	}

	private void confirmModifyNum() {
		// Here curView is tv_ok, whose tag was set in openModifyNumPop. Empty text counts as 0,
		// and 0 is sent to the server. Example: with a stock of 5, entering 7 shows the stock
		// toast, while entering 3 sends modifyShoppingCart(cartid, 3).
		ShoppingCartItem item = (ShoppingCartItem) curView.getTag();
		if (item != null) {
			String txt = et_cnt_pop.getText().toString();
			if (StringUtils.isEmpty(txt)) {
				txt = "0";
			}
			int cnt = Integer.parseInt(txt);
			if (cnt >= 0) {
				if(cnt > item.getStock()) {
					JalleNexToast.makeText(this, "购买数量不能超过库存量",
							0).show();
				} else {
					showDialog(this);
					http.modifyShoppingCart(item.getCartid(), cnt);
				}
			}
		}
	}

	private void openModifyNumPop() {
		ShoppingCartItem item = (ShoppingCartItem) curView.getTag();
		if (item != null) {
			if (popWindow == null) {
				initPopWindow();
			}
			// The popup's buttons get the same item as their tag, so that when one of them becomes
			// curView its getTag returns this row.
			et_cnt_pop.setText(item.getCnt() + "");
			tv_ok.setTag(item);
			rl_minus_pop.setTag(item);
			rl_plus_pop.setTag(item);
			popWindow.showAtLocation(curView, Gravity.CENTER, 0, 0);
			popWindow.setFocusable(true);
			popWindow.update();

			et_cnt_pop.selectAll();
			// The keyboard opened here is hidden again by closePopWindow.
			toggleSoftKeyboard();
		}
	}

	private void initPopWindow() {
		View rootView = inflateView(R.layout.modifynum);
		rootView.setOnClickListener(this);
		et_cnt_pop = (EditText) rootView.findViewById(R.id.et_cnt_pop);
		tv_ok = rootView.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);
		View tv_cancel = rootView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		rl_minus_pop = rootView.findViewById(R.id.rl_minus_pop);
		rl_minus_pop.setOnClickListener(this);
		rl_plus_pop = rootView.findViewById(R.id.rl_plus_pop);
		rl_plus_pop.setOnClickListener(this);

		popWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.setBackgroundDrawable(new BitmapDrawable());// 点击空白处时，隐藏掉pop窗口
	}

	private void checkItem() {
		ShoppingCartItem item = (ShoppingCartItem) curView.getTag();
		if (item != null) {
			// Two separate flags are used. In edit mode isChecked marks rows for deletion.
			// Otherwise checkstatus flips between 1 and 0 (any value other than 1 becomes 1), and
			// that flag feeds the total.
			if (adapter.isEditing()) {// 编辑状态就不重新计算总价了
				item.setIsChecked(!item.isChecked());
			} else {
				item.setCheckstatus(item.getCheckstatus() == 1 ? 0 : 1);
				adapter.computeTotal();// 勾选框改变了，重新计算总价
			}
			adapter.notifyDataSetChanged();
			checkIsAllChecked();
			// Each check change is also written to the local database.
			updateItemToLocalDB(item);
		}
	}

	private void checkAllItem() {
		// The toggle is flipped first, and its new state is then passed to the adapter for every
		// row.
		tb_checkall.setChecked(!tb_checkall.isChecked());
		adapter.checkAll(tb_checkall.isChecked());
		adapter.notifyDataSetChanged();
	}

	private void checkIsAllChecked() {
		boolean checkall = adapter.isAllChecked();
		tb_checkall.setChecked(checkall);
	}

	private void goProductDetail() {
		ShoppingCartItem item = (ShoppingCartItem) curView.getTag();
		if (item != null) {
			Intent intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra("gi", item.getProductid());
			startActivity(intent);
		}
	}

	private void goJieSuan() {
		if (adapter != null) {
			// getSclList supplies the entries handed to checkout; an empty or null list shows a
			// toast instead.
			ArrayList<String> scl = adapter.getSclList();
			if (scl != null && scl.size() != 0) {
				Intent intent = new Intent(this, ConfirmOrderActivity.class);
				intent.putExtra("confirmtype", 0);
				intent.putStringArrayListExtra("scl", scl);
				startActivity(intent);
			} else {
				JalleNexToast.makeText(this, "没有可以正常结算的商品",
						0).show();
			}
		}
	}

	private void plusItem() {
		if (curView != null) {
			ShoppingCartItem item = (ShoppingCartItem) curView.getTag();
			if (item != null) {
				// Only the new count is sent here. The item's own count is raised in
				// modifyShoppingCartSuccess when curView is rl_plus. Example: with cnt 4 and stock
				// 4, 5 > 4 shows the stock toast.
				int cnt = item.getCnt() + 1;
				if (cnt > item.getStock()) {
					JalleNexToast.makeText(this, "购买数量不能超过库存量",
							0).show();
				} else {
					showDialog(this);
					http.modifyShoppingCart(item.getCartid(), cnt);
				}
			}
		}
	}

	private void plusItemPop() {
		ShoppingCartItem item = (ShoppingCartItem) curView.getTag();
		if (item != null) {
			String txt = et_cnt_pop.getText().toString();
			if (StringUtils.isEmpty(txt)) {
				txt = "0";
			}
			int cnt = Integer.parseInt(txt) + 1;
			int stock = item.getStock();
			if (cnt > stock) {
				JalleNexToast.makeText(this, "购买数量不能超过库存量",
						0).show();
			} else {
				et_cnt_pop.setText(cnt + "");
			}
		}
	}

	private void minusItem() {
		if (curView != null) {
			ShoppingCartItem item = (ShoppingCartItem) curView.getTag();
			if (item != null) {
				// A count of 0 can be sent; when the count is already 0, the result is -1 and no
				// request is made.
				int cnt = item.getCnt() - 1;
				if (cnt >= 0) {
					showDialog(this);
					http.modifyShoppingCart(item.getCartid(), cnt);
				}
			}
		}
	}

	/**
	 * Only the popup text changes, with a floor of 0; the server is contacted only when tv_ok is
	 * pressed.
	 */
	private void minusItemPop() {

		String txt = et_cnt_pop.getText().toString();
		if (StringUtils.isEmpty(txt)) {
			txt = "0";
		}
		int cnt = Integer.parseInt(txt) - 1;
		if (cnt >= 0) {
			et_cnt_pop.setText(cnt + "");
		}
	}

	private void editCart() {
		// curView is tv_edit here. Entering edit mode hides the totals and the checkout button and
		// shows the batch delete button; leaving edit mode reverses this.
		IMTextView v = (IMTextView) curView;
		if (v != null) {
			boolean isEditing = adapter.isEditing();
			if (isEditing) {
				v.setText("编辑");
				ll_checkall.setVisibility(View.VISIBLE);
				ll_total.setVisibility(View.VISIBLE);
				menu_jiesuan.setVisibility(View.VISIBLE);
				menu_delete.setVisibility(View.GONE);
			} else {
				v.setText("完成");
				ll_checkall.setVisibility(View.GONE);
				ll_total.setVisibility(View.GONE);
				menu_jiesuan.setVisibility(View.GONE);
				menu_delete.setVisibility(View.VISIBLE);
			}
			adapter.setEditing(!isEditing);
			adapter.notifyDataSetChanged();
		}
	}

	// 侧滑删除按钮事件
	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu,
			int index) {
		// Cancel is wired as the neutral button in this dialog, while the batch delete dialog uses
		// the negative button.
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setCancelable(true).setTitle("").setMessage("确认要删除这个宝贝吗？")
				.setPositiveButtonText("确定").setNeutralButtonText("取消")
				.setRequestCode(REQUEST_DELETE_ONE).show();
		this.curDelPos = position;
		// Clearing curView makes removeFromShoppingCartSuccess take the position branch instead of
		// the batch branch.
		this.curView = null;
		return true;
	}

	public void removeFromShoppingCartSuccess(Boolean result) {
		// The batch branch applies when the delete button was the last click; otherwise a pending
		// swipe position is removed and reset to -1.
		if (this.curView != null
				&& this.curView.getId() == R.id.xiugou_menu_rl_deletebg) {
			adapter.deleteCheckedItem();
		} else if (this.curDelPos >= 0) {
			adapter.remove(this.curDelPos);
			this.curDelPos = -1;
		}
		// The success toast and the total refresh happen only while rows remain; an emptied cart
		// switches to the empty layout.
		if (adapter.getCount() == 0) {
			resetCartLayout(true);
		} else {
			resetCartLayout(false);
			adapter.notifyDataSetChanged();
			adapter.computeTotal();
			JalleNexToast.makeText(this, "删除成功", 0)
					.show();
		}
	}

	public void modifyShoppingCartSuccess(Boolean result) {
		cancleDialog();

		if (curView != null) {

			// The id of curView decides how the local count follows the server. For tv_ok the
			// popup text is parsed again, with empty counting as 0, and the popup is closed.
			ShoppingCartItem item = (ShoppingCartItem) curView.getTag();
			switch (this.curView.getId()) {
			case R.id.rl_plus:
				item.setCnt(item.getCnt() + 1);
				break;
			case R.id.rl_minus:
				item.setCnt(item.getCnt() - 1);
				break;
			case R.id.tv_ok:
				String txt = et_cnt_pop.getText().toString();
				if (StringUtils.isEmpty(txt)) {
					txt = "0";
				}
				int cnt = Integer.parseInt(txt);
				item.setCnt(cnt);
				closePopWindow();
				break;
			}
			adapter.notifyDataSetChanged();
			// The total is recomputed only for rows whose checkstatus is 1, since only those rows
			// count toward it.
			if (item.getCheckstatus() == 1) {
				adapter.computeTotal();
			}
			// After a successful change, the local database copy is updated as well.
			updateItemToLocalDB(item);
		}
	}

	private void updateItemToLocalDB(ShoppingCartItem item) {
		ShoppingCartAsyncTask task = new ShoppingCartAsyncTask();
		task.execute(3, this.userid, item);
	}

	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		closePopWindow();
		String smsg = methodName + ":" + status.getMessage();
		// A network failure replaces the default "method:message" text with a fixed prompt to
		// enable the network.
		if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
			smsg = "网络不可用,请打开网络后重试.";
		}
		showprogressorerror(smsg, 0);
	}

	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		closePopWindow();
		// This variant shows the message from the server's JSON reply.
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
	}

	public void showprogressorerror(String smsg, int type) {
		rl_errororprogress.setVisibility(View.VISIBLE);
		// Type 0 shows the error text and type 1 shows the progress bar; any other value only
		// makes the container visible.
		if (type == 0) {
			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (type == 1) {
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case REQUEST_DELETE_ONE:
			// The item at the stored position is read from the adapter, and its cart id is sent as
			// a one-element list.
			if (curDelPos >= 0) {
				List<Long> scid = new ArrayList<Long>();
				ShoppingCartItem item = (ShoppingCartItem) adapter
						.getItem(this.curDelPos);
				scid.add(item.getCartid());
				http.removeFromShoppingCart(scid);
			}
			break;
		case REQUEST_DELETE_CHECKED:
			// All ids the adapter reports as checked are sent in one request.
			http.removeFromShoppingCart(adapter.getCheckedItemId());
			break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// Dismissing a dialog through its negative button clears any pending swipe position.
		this.curDelPos = -1;
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}
}
