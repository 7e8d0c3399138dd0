/*
 * Builds an order confirmation screen: it reads either cart line ids or one product, SKU and
 * quantity from the launching Intent, requests an order preview, and renders it as a ListView. The
 * list header shows the delivery address and the footer shows the pay and ship choice and the
 * freight. Changes to the address, the pay and ship type or a row quantity go through
 * getShipPrice. That method either recomputes totals locally or requests new freight, which
 * getShipPriceSuccess applies. confirmItem holds the current preview and the result handlers
 * change it in place; adapter holds the rows and supplies totals, id lists and body text.
 * Submitting first loads per-shop data through BigVInfoAsyncTask and then sends the order; on
 * success the cart path clears the bought cart lines and the payment screen opens.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.adapter.ConfirmOrderAdapter;
import com.jallenex.adapter.ConfirmOrderAdapterBase;
import com.jallenex.adapter.ConfirmOrderMultiSellerAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.BigVInfoAsyncTask;
import com.jallenex.db.ShoppingCartAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.Address;
import com.jallenex.struct.ConfirmOrderItem;
import com.jallenex.struct.ConfirmOrderProductItem;
import com.jallenex.struct.ConfirmOrderShopItem;
import com.jallenex.struct.OrderProdItem;
import com.jallenex.struct.OrderSuccessResult;
import com.jallenex.struct.PayAndShipType;
import com.jallenex.struct.PayType;
import com.jallenex.struct.ShipPriceItem;
import com.jallenex.struct.ShipType;
import com.jallenex.struct.ShopBigVItem;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity serves as the click listener for the top bar, list header, footer, row controls and
 * quantity popup, and as the listener for its own HTTP requests; the clicked view is kept in
 * curView so handlers can read the row item stored in its tag.
 */
public class ConfirmOrderActivity extends BaseActivity implements IHttpListener, View.OnClickListener {
	/**
	 * Holds a ConfirmOrderAdapter for one shop or a ConfirmOrderMultiSellerAdapter for several,
	 * chosen in bindListView; getShipPriceSuccess casts it according to multiSeller, so the two
	 * must agree.
	 */
	private ConfirmOrderAdapterBase adapter;
	/**
	 * Selects the footer layout, the adapter type and how freight results are applied.
	 */
	private boolean multiSeller = false;
	/**
	 * Chooses the header layout, and whether a header tap opens address selection or address
	 * management.
	 */
	private boolean hasAddress;
	private View headerView;
	private View footerView;
	/**
	 * Set in onClick before dispatch; handlers cast its tag to the shop or product item of the
	 * clicked row.
	 */
	private View curView;
	private Http http;
	private int confirmtype = 0; //0为购物车 1为立即购买
	
	/**
	 * Quantity popup views, created on first use by initPopWindow and reused afterwards.
	 */
	private EditText et_cnt_pop;
	private View rl_minus_pop;
	private View rl_plus_pop;
	private PopupWindow popWindow;
	/**
	 * Looked up from footerView on first use by resetPayAndShipType and resetShipPrice, then
	 * reused.
	 */
	private IMTextView tv_pay_ship_type;
	private IMTextView tv_ship_price;
	private View tv_ok;
	
	/**
	 * The address, pay type and ship type set on this preview by the result handlers are what
	 * submitOrder sends.
	 */
	private ConfirmOrderItem confirmItem;
	private RelativeLayout rl_errororprogress;
	private IMTextView tv_error_tip;
	private SmoothProgressBar smoothprogressbar;
	
	private ListView listView;
	
	/**
	 * Stays 0 on the cart path; the quick path takes the Intent extra, or -1 when it is absent.
	 * Only a value above 0 marks the paid order as a group buy.
	 */
	private long gbid = 0;//团购id
	
	public long getGbid()
	{
		return this.gbid;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.confirmorder);
		this.resetStatusBar();
		this.initUI();
		this.initErrorTip();
		this.initData();
	}
	
	private void initUI()
	{
		this.listView = (ListView) findViewById(R.id.listView);
		
		View view = this.findViewById(R.id.iv_back);
		view.setOnClickListener(this);
		
		view = this.findViewById(R.id.tv_confirm);
		view.setOnClickListener(this);
	}
	
	private void initErrorTip()
	{
		this.rl_errororprogress = (RelativeLayout) this.findViewById(R.id.rl_errororprogress);
		this.tv_error_tip = (IMTextView)this.findViewById(R.id.tv_error_tip);
		this.smoothprogressbar = (SmoothProgressBar)this.findViewById(R.id.smoothprogressbar);
	}
	
	private void initData()
	{
		this.showDialog(this);
		// Created once and reused for every later request made from this screen.
		if(http==null)
			http = new Http(this);
		
		Intent i = this.getIntent();
		this.confirmtype = i.getIntExtra("confirmtype", 0);
		if(confirmtype ==0)
		{
			// Cart path: ids of the chosen cart lines plus optional preselected ship, pay and
			// address ids.
			List<String> scl = i.getStringArrayListExtra("scl");
			String shipid = i.getStringExtra("shipid");
			String payid = i.getStringExtra("payid");
			String addrid = i.getStringExtra("addrid");
			this.http.getPreviewOrderFromCart(scl,shipid,payid,addrid);
		}else if(confirmtype ==1)
		{
			long pid = i.getLongExtra("pid", -1);
			int cnt = i.getIntExtra("cnt", -1);
			long skuid = i.getLongExtra("skuid", -1);
			this.gbid = i.getLongExtra("gbid", -1);
			// Every id defaults to -1 when missing, so a quick-buy Intent that lacks pid, cnt or
			// skuid sends no request.
			if(pid>0&&cnt>0&&skuid>0)
				this.http.getPreviewOrderQuick(pid,cnt,skuid,this.gbid);
		}
		
	}
	
	private void initHeaderView(Address address)
	{
		// Removing the old header first keeps exactly one header after repeated calls, such as
		// after an address is picked.
		if(this.headerView!=null)
		{
			this.listView.removeHeaderView(this.headerView);
		}
		
		// address is read only on this branch; callers set hasAddress from the address they pass
		// in.
		if(hasAddress)
		{
			this.headerView = inflateView(R.layout.confirmorder_top_hasaddress);
			IMTextView tv_username = (IMTextView)headerView.findViewById(R.id.tv_username);
			IMTextView tv_mobile = (IMTextView)headerView.findViewById(R.id.tv_mobile);
			IMTextView tv_address = (IMTextView)headerView.findViewById(R.id.tv_address);
			tv_username.setText(address.getName());
			tv_mobile.setText(address.getMobile());
			tv_address.setText("收货地址："+address.getAdress());
		}else
		{
			this.headerView = inflateView(R.layout.confirmorder_top_noaddress);
		}
		this.listView.addHeaderView(this.headerView);
		// Header taps reach onClick, which routes them by the clicked view's id.
		this.headerView.setOnClickListener(this);
	}
	
	private void initFooterView()
	{
		// Rebuilt for each bound preview; the layout depends on multiSeller, so it must be set
		// before this call.
		if(this.footerView!=null)
		{
			this.listView.removeFooterView(this.footerView);
		}
		
		if(this.multiSeller)
		{
			footerView = inflateView(R.layout.confirmorder_multi_seller_bottom);
		}else
		{
			footerView = inflateView(R.layout.confirmorder_single_seller_bottom);
		}
		
		View rl_pay_type = footerView.findViewById(R.id.rl_pay_ship_type);
		rl_pay_type.setOnClickListener(this);
		
		this.listView.addFooterView(footerView);
		// Fills the pay and ship text as soon as the new footer is attached.
		this.resetPayAndShipType();
	}
	
	private void resetPayAndShipType()
	{
		// Nothing is written until a footer exists, so calls made before bindListView has run do
		// nothing.
		if(this.tv_pay_ship_type==null)
		{
			if(this.footerView==null)
				return;
			
			this.tv_pay_ship_type = (IMTextView)this.footerView.findViewById(R.id.tv_pay_ship_type);
		}
		
		PayType payType = this.confirmItem.getPaytype();
		ShipType shipType = this.confirmItem.getShiptype();
		
		if(payType==null||shipType==null)
			return;
		
		// The payment line shows a fixed online-payment label rather than payType's name; only the
		// ship name comes from the data.
		this.tv_pay_ship_type.setText("支付方式："+"在线支付"+"\n"+"配送方式："+shipType.getShipname());
	}
	
	private void getShipPrice()
	{
		if(this.adapter==null)
			return;
		if(this.confirmItem.getAdress()==null||this.confirmItem.getAdress().getAdressid()<=0)
		{
			this.adapter.notifyDataSetChanged();
			this.adapter.computeTotal();
			return;
		}
		
		if(this.confirmItem.getShiptype()==null||this.confirmItem.getShiptype().getShipid()<=0)
		{
			this.adapter.notifyDataSetChanged();
			this.adapter.computeTotal();
		}else
		{

			// Only this branch shows the dialog, because only it waits on the network;
			// getShipPriceSuccess or onHttpError cancels it.
			List<String> pl = this.adapter.getPlList();
			this.showDialog(this);
			this.http.getShipPrice(pl, this.confirmItem.getAdress().getAdressid(), this.confirmItem.getShiptype().getShipid(), this.gbid);
		}
	}
	
	public void getShipPriceSuccess(List<ShipPriceItem> list)
	{
		this.cancleDialog();
		if(list==null||list.size()==0)
			return;
		
		if(this.multiSeller)
		{
			ConfirmOrderMultiSellerAdapter adapter = (ConfirmOrderMultiSellerAdapter)this.adapter;
			adapter.resetShipPrice(list);
		}else
		{			
			ShipPriceItem item = list.get(0);
			
			double shipprice = item.getShipprice();
			this.resetShipPrice(shipprice);
			ConfirmOrderAdapter adapter = (ConfirmOrderAdapter)this.adapter;
			adapter.setShipPrice(shipprice);
		}
		this.adapter.notifyDataSetChanged();
		this.adapter.computeTotal();
	}
	
	private void resetShipPrice(double shipprice)
	{
		if(this.tv_ship_price==null)
		{
			if(this.footerView==null)
				return;
			
			this.tv_ship_price = (IMTextView)this.footerView.findViewById(R.id.tv_ship_price);
		}
		
		this.tv_ship_price.setText(String.format("快递￥%.2f", shipprice));
	}
	
	
	
	public void getPreviewOrderFromCartSuccess(ConfirmOrderItem item)
	{
		this.bindListView(item);
	}
	
	public void getPreviewOrderQuickSuccess(ConfirmOrderItem item)
	{
		this.bindListView(item);
	}
	
	private void bindListView(ConfirmOrderItem item)
	{
		this.cancleDialog();
		this.confirmItem = item;
		if(item == null)
			return;
		
		Address address = item.getAdress();
		if(address !=null)
			hasAddress = true;
		this.initHeaderView(address);
		

		List<ConfirmOrderShopItem> shopList = item.getShoplist();
		// With no shops, the header is shown but no footer or adapter is set up.
		if(shopList==null||shopList.size()==0)
			return;
		
		// Example: a preview with two shops gets the multi-seller footer and adapter; one shop
		// gets the single-seller ones.
		if(shopList.size()>1)
			multiSeller = true;
		
		this.initFooterView();
		
		//设置默认支付方式及配送方式
		this.setDefaultPayAndShipType();
		
		// The footer is built and the defaults checked before the adapter exists, so getShipPrice
		// calls reached from there return early until adapter is set.
		if(multiSeller)
		{
			ConfirmOrderMultiSellerAdapter adapter = new ConfirmOrderMultiSellerAdapter(this);
			adapter.addListData(item.getShoplist());
			this.adapter = adapter;
		}else
		{
			// In the single-shop case the starting freight comes from the shop item and is passed
			// to the adapter.
			ConfirmOrderShopItem shopItem = shopList.get(0);
			if(shopItem==null)
				return;
			
			double shipprice = shopItem.getShipprice();
			this.resetShipPrice(shipprice);
			ConfirmOrderAdapter adapter = new ConfirmOrderAdapter(this, shipprice);
			adapter.addListData(shopItem.getProductlist());
			this.adapter = adapter;
		}
		// Header and footer are added before setAdapter, which ListView required before API 19.
		this.listView.setAdapter(adapter);
		this.adapter.computeTotal();
	}
	
	
	
	
	private void setDefaultPayAndShipType()
	{
		if(this.confirmItem==null)
			return;
		PayType payType = this.confirmItem.getPaytype();
		ShipType shipType = this.confirmItem.getShiptype();
		
		if(payType==null||shipType==null)
			return;
		int paytypeid = payType.getPayid();
		int shiptypeid = shipType.getShipid();
		
		int mypaytype = SysPreferences.getInt("KEY_PAY_TYPE", -1);
		int myshiptype = SysPreferences.getInt("KEY_SHIP_TYPE", -1);
		if(mypaytype>0&&myshiptype>0)
		{
			if(mypaytype!=paytypeid||myshiptype!=shiptypeid)
				this.http.getPayAndShip();
		}else
		{
			this.savePayAndShipType(paytypeid, shiptypeid);
		}
		
	}
	
	public void getPayAndShipSuccess(List<PayAndShipType> list)
	{
		this.cancleDialog();
		if(list==null||list.size()==0)
			return;
		
		int mypaytype = SysPreferences.getInt("KEY_PAY_TYPE", -1);
		int myshiptype = SysPreferences.getInt("KEY_SHIP_TYPE", -1);;
		
		for(PayAndShipType item : list)
		{
			if(item==null||item.getPayid()!=mypaytype)
				continue;
			
			List<ShipType> shipList = item.getShiplist();
			if(shipList==null||shipList.size()==0)
				return;
			
			ShipType selshipType = null;
			for(ShipType shipType : shipList)
			{
				if(shipType==null||shipType.getShipid()!=myshiptype)
					continue;
				selshipType = shipType;
				break;
			}
			if(selshipType==null)
				continue;
			
			// A PayType is built from the combined entry because the list holds PayAndShipType
			// objects.
			PayType payType = new PayType();
			payType.setPayid(item.getPayid());
			payType.setPayname(item.getPayname());
			payType.setGateway(item.getGateway());
			this.confirmItem.setPaytype(payType);
			this.confirmItem.setShiptype(selshipType);
			
			this.resetPayAndShipType();
			this.getShipPrice();
			
			return;
		}
	}
	
	private void savePayAndShipType(int payid,int shipid)
	{
		SysPreferences.putInt("KEY_PAY_TYPE", payid);
		SysPreferences.putInt("KEY_SHIP_TYPE", shipid);
	}
	
	@Override
	public void onClick(View v) {
		// A click the filter rejects returns before curView is overwritten, so the previous target
		// is kept.
		if (ClickFilter.filter())
			return;
		
		curView = v;
		switch (v.getId()) {
		
		case R.id.rl_pop_root:
		case R.id.tv_cancel:
			if(this.popWindow!=null)
				closePopWindow();
			break;
		case R.id.rl_minus_pop:
			this.minusItemPop();
			break;
		case R.id.rl_plus_pop:
			this.plusItemPop();
			break;
		case R.id.tv_ok:
			this.confirmModifyNum();
			break;
			
		case R.id.rl_pay_ship_type:
			this.goSelectPayAndShipType();
			break;
			
		case R.id.ll_seller:
			gotoSellerShop();
			break;
		case R.id.rl_address:
			goSelectAddress();
			break;
		case R.id.rl_image:
			goProductDetail();
			break;
		case R.id.tv_cnt:
			this.openModifyNumPop();
			break;
		case R.id.rl_plus:
			this.plusItem();
			break;
		case R.id.rl_minus:
			this.minusItem();
			break;
		case R.id.tv_confirm:
			submitOrder();
			break;
		case R.id.iv_back:
			finish();
			break;
		
		}
	}
	
	private void gotoSellerShop()
	{
		if(curView==null)
			return;
		
		ConfirmOrderShopItem item = (ConfirmOrderShopItem)this.curView.getTag();
		if(item==null)
			return;
		
		long shopid = item.getShopid();
		String shop_name = item.getShopname();
		
		if(shopid>0)
		{
			Intent intent = new Intent(this,ShopsActivity.class);
			intent.putExtra("si", (int)shopid);
			intent.putExtra("shop_name", shop_name);
			this.startActivity(intent);
		}
	}
	private void plusItem() {
		// Raises the row quantity by one only within stock, then recomputes. Example: cnt 3 with
		// stock 3 gives 4 > 3, so a toast shows and nothing changes.
		if(curView==null)
			return;
		
		ConfirmOrderProductItem item = (ConfirmOrderProductItem)this.curView.getTag();
		if(item==null)
			return;
		
		int cnt = item.getCnt()+1;
		int stock = item.getStock();
		if(cnt>stock)
		{
			JalleNexToast.makeText(this, "购买数量不能超过库存量", Toast.LENGTH_SHORT).show();
		}else
		{
			item.setCnt(cnt);
			this.getShipPrice();
		}
	}
	
	
	private void plusItemPop() {
		// Changes only the popup text, not the item; the item is updated only by confirmModifyNum.
		// Empty text counts as 0, so plus gives 1; the stock check is the same as for rows.
		if(curView==null)
			return;
		
		ConfirmOrderProductItem item = (ConfirmOrderProductItem)this.curView.getTag();
		if(item==null)
			return;
		
		String txt = et_cnt_pop.getText().toString();
		if(StringUtils.isEmpty(txt))
		{
			txt = "0";
		}
		int cnt = Integer.parseInt(txt);
		cnt = cnt + 1;
		int stock = item.getStock();
		if(cnt>stock)
		{
			JalleNexToast.makeText(this, "购买数量不能超过库存量", Toast.LENGTH_SHORT).show();
		}else
		{
			et_cnt_pop.setText(""+cnt);
		}
	}

	private void minusItem() {
		// The quantity stays at 1 or above: at cnt 1 the new value 0 fails the check and nothing
		// happens, with no message.
		ConfirmOrderProductItem item = (ConfirmOrderProductItem)this.curView.getTag();
		if(item==null)
			return;
		
		int cnt = item.getCnt()-1;
		if(cnt>=1)
		{
			item.setCnt(cnt);
			this.getShipPrice();
		}
	}

	private void minusItemPop() {
		// Empty text counts as 0, so minus gives -1 and is ignored; 2 becomes 1, and 1 stays 1.
		String txt = et_cnt_pop.getText().toString();
		if(StringUtils.isEmpty(txt))
		{
			txt = "0";
		}
		int cnt = Integer.parseInt(txt);
		cnt=cnt-1;
		if(cnt>0)
		{
			et_cnt_pop.setText(""+cnt);
		}
	}
	
	private void closePopWindow(){
		// Also hides the soft keyboard that openModifyNumPop opened.
		if(this.popWindow!=null)
		{
			this.popWindow.dismiss();
		}
		if(this.et_cnt_pop!=null)
			this.hideSoftKeyboard(et_cnt_pop);
	}
	
	
	private void confirmModifyNum() {
		// curView is the popup's OK button here, and openModifyNumPop tagged it with the row item,
		// so this reads the row being edited. The value must lie between 1 and stock: with stock
		// 10, text 12 shows a toast and keeps the popup open.
		ConfirmOrderProductItem item = (ConfirmOrderProductItem) this.curView.getTag();
		if (item == null)
			return;

		String txt = et_cnt_pop.getText().toString();
		if (StringUtils.isEmpty(txt)) {
			txt = "0";
		}
		int cnt = Integer.parseInt(txt);
		if (cnt < 1) {
			JalleNexToast.makeText(this, "购买数量不能小于1", Toast.LENGTH_SHORT).show();
		} else {
			int stock = item.getStock();
			if (cnt > stock) {
				JalleNexToast.makeText(this, "购买数量不能超过库存量", Toast.LENGTH_SHORT).show();
			} else {
				// An unchanged count closes the popup without a freight request.
				if (cnt != item.getCnt()) {
					item.setCnt(cnt);
					this.getShipPrice();
				}
				closePopWindow();

			}

		}

	}
	
	
	private void openModifyNumPop()
	{
		ConfirmOrderProductItem item = (ConfirmOrderProductItem)this.curView.getTag();
		if(item==null)
			return;
		
		if(this.popWindow==null)
			this.initPopWindow();
		
		this.et_cnt_pop.setText(""+item.getCnt());
		
		this.tv_ok.setTag(item);
		this.rl_minus_pop.setTag(item);
		this.rl_plus_pop.setTag(item);
		
		this.popWindow.showAtLocation(this.curView, Gravity.CENTER, 0, 0);
		// Focus is enabled after showing, and update() applies it so the EditText can take input.
		this.popWindow.setFocusable(true);
		this.popWindow.update();
		
		this.et_cnt_pop.selectAll();//全选
		
		// The text is selected before the keyboard opens, so typing replaces the old count.
		this.toggleSoftKeyboard();
	}
	
	private void initPopWindow()
	{
		View rootView = this.inflateView(R.layout.modifynum);
		
		rootView.setOnClickListener(this);
		
		this.et_cnt_pop = (EditText)rootView.findViewById(R.id.et_cnt_pop);
		this.tv_ok = rootView.findViewById(R.id.tv_ok);
		this.tv_ok.setOnClickListener(this);
		View tv_cancel = rootView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		this.rl_minus_pop = rootView.findViewById(R.id.rl_minus_pop);
		this.rl_minus_pop.setOnClickListener(this);
		this.rl_plus_pop = rootView.findViewById(R.id.rl_plus_pop);
		this.rl_plus_pop.setOnClickListener(this);
		
		this.popWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// On older platform versions a PopupWindow handles outside touches and Back only when it
		// has a background drawable.
		this.popWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void goProductDetail()
	{
		if(curView==null)
			return;
		
		ConfirmOrderProductItem item = (ConfirmOrderProductItem)this.curView.getTag();
		if(item==null)
			return;
		
		Intent intent = new Intent(this,ProductDetailActivity.class);
		intent.putExtra("gi", item.getProductid());
		startActivity(intent);
	}
	
	
	private void submitOrder()
	{
		if(this.confirmItem==null)
			return;
		
		Address address = this.confirmItem.getAdress();
		if(address==null||address.getAdressid()<=0)
		{
			JalleNexToast.makeText(this, "请选择 收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		
		PayType payType = this.confirmItem.getPaytype();
		ShipType shiptype = this.confirmItem.getShiptype();
		if(payType==null||shiptype==null||payType.getPayid()<=0||shiptype.getShipid()<=0)
		{
			JalleNexToast.makeText(this, "请选择 支付及配送方式", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Final copies for the anonymous listener; gbid is a field, so its value is read when the
		// callback runs.
		final long addressid = this.confirmItem.getAdress().getAdressid();
		final long payid = payType.getPayid();
		final long shipid = shiptype.getShipid();
		final List<String> scl = this.adapter==null?null:this.adapter.getSclList();
		
		if(scl==null||scl.size()==0)
		{
			JalleNexToast.makeText(this, "没有可以正常提交订单的商品", Toast.LENGTH_SHORT).show();
			return;
		}
		
		this.showDialog(this);
		BigVInfoAsyncTask task = new BigVInfoAsyncTask();
		
		task.setDataDownloadListener(new BigVInfoAsyncTask.DataDownloadListener() {
			
			@Override
			public void dataDownloadedSuccessfully(Object data) {
				List<ShopBigVItem> itemList = (List<ShopBigVItem>)data;
				http.submitOrder(scl,addressid,shipid,payid,gbid,itemList);
			}
			
			@Override
			public void dataDownloadFailed() {
				http.submitOrder(scl,addressid,shipid,payid,gbid,null);
			}
		});
		// adapter is non-null here because scl came from it and was not empty.
		task.execute(Integer.valueOf(1),adapter.getShopIdList());
		
	}
	
	public void submitOrderSuccess(OrderSuccessResult item)
	{
		this.cancleDialog();
		
		if(this.confirmtype == 0) //从购物车生成订单的 需要清空缓存
			this.resetLocalShoppingCart();
		
		
		if(item!=null)
		{
			XiuGouOrderItem ordertemp=new XiuGouOrderItem();
			ordertemp.setPaymenttypeid(this.confirmItem.getPaytype().getPayid());
			ordertemp.setPaymentgateway(this.confirmItem.getPaytype().getGateway());
			if(this.gbid>0)
			{
				ordertemp.setGroupbuystatus(1);
			}
			else
			{
				ordertemp.setGroupbuystatus(0);
			}
			
			ordertemp.setOrderid(item.getOrderid());
			ordertemp.setOrderprice(adapter.getTotalMoney());
			ordertemp.setBody(this.adapter.getBody());
			
			List<OrderProdItem> prodlist=new ArrayList<OrderProdItem>();
			OrderProdItem itemprod=new OrderProdItem();
			if(confirmItem!=null)
			{
				List<ConfirmOrderShopItem> shopList = this.confirmItem.getShoplist();
				if(shopList!=null && shopList.size()>0)
				{
					ConfirmOrderShopItem shopItem = shopList.get(0);
					if(shopItem!=null)
					{
						List<ConfirmOrderProductItem> productList = shopItem.getProductlist();
						if(productList!=null && productList.size()>0)
						{
							ConfirmOrderProductItem productItem = productList.get(0);
							
							itemprod.setPic(productItem.getPic());
							itemprod.setProductid(productItem.getProductid());
						}
					}
				}
			}
			
			// The product entry is added even when no product was found, leaving it empty.
			prodlist.add(itemprod);
			ordertemp.setOrderitemlist(prodlist);
			
			Intent intent = new Intent();
			intent.putExtra("oid", ordertemp);
			intent.setClass(this, PayMentActivity.class);
			startActivity(intent);
		}
	}
	
	
	
	private void resetLocalShoppingCart()
	{
		List<Long> cartIdList = this.adapter.getCartIdList();
		if(cartIdList==null||cartIdList.size()<=0)
			return;
		
		String myUserId = SysPreferences.getString("userid", "");
		long lUserId = StringUtils.convertString(myUserId);
		if(lUserId>0)
		{
			ShoppingCartAsyncTask task = new ShoppingCartAsyncTask();
			task.execute(Integer.valueOf(2),Long.valueOf(lUserId),cartIdList);
		}
	}
	
	private void goSelectAddress()
	{
		Intent intent = new Intent();
		if(hasAddress)
			intent.setClass(this, SelectAddressActivity.class);
		else
			intent.setClass(this, AddressManagementActivity.class);
		this.startActivityForResult(intent,110);
	}
	
	private void goSelectPayAndShipType()
	{
		Intent intent = new Intent(this,PayAndShipActivity.class);
		
		if(this.confirmItem!=null)
		{
			PayType payType = this.confirmItem.getPaytype();
			if(payType!=null)
			{
				intent.putExtra("curpayid", payType.getPayid());
			}
			
			ShipType shipType = this.confirmItem.getShiptype();
			if(shipType!=null)
			{
				intent.putExtra("curshipid", shipType.getShipid());
			}
		}
		
		this.startActivityForResult(intent, 120);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent accountActionData) {
		super.onActivityResult(requestCode, resultCode, accountActionData);
		if(resultCode== Activity.RESULT_OK) {
			if (requestCode==110) {

				// A fresh Address is built from the extras; a missing addressid gives -1, which
				// sets hasAddress false and shows the no-address header.
				long addressid = accountActionData.getLongExtra("addressid", -1);
				long regionid = accountActionData.getLongExtra("regionid", -1);
				
				Address item = new Address();
				item.setAdressid(addressid);
				item.setRegionid(regionid);
				
				if(addressid>0)
				{
					this.hasAddress = true;
					String username = accountActionData.getStringExtra("username");
					String mobile = accountActionData.getStringExtra("mobile");
					String address = accountActionData.getStringExtra("address");
					
					item.setName(username);
					item.setMobile(mobile);
					item.setAdress(address);
					
				}else
				{
					this.hasAddress = false;
				}
				
				this.initHeaderView(item);
				Address oldAddress = this.confirmItem.getAdress();
				this.confirmItem.setAdress(item);
				
				// Freight is requested again only when the new address is not equal to the old one
				// under Address.equals.
				if(!item.equals(oldAddress))
					this.getShipPrice();
				
			}else if(requestCode==120)
			{
				// Both ids are saved and the footer refreshed; freight is fetched only if the ship
				// type changed, since getShipPrice sends the address and ship ids but not the pay
				// id.
				int payid = accountActionData.getIntExtra("payid", -1);
				String payname = accountActionData.getStringExtra("payname");
				String gateway = accountActionData.getStringExtra("gateway");
				
				PayType payType = new PayType();
				payType.setPayid(payid);
				payType.setPayname(payname);
				payType.setGateway(gateway);
				this.confirmItem.setPaytype(payType);
				
				int shipid = accountActionData.getIntExtra("shipid", -1);
				String shipame = accountActionData.getStringExtra("shipname");
				
				ShipType shipType = new ShipType();
				shipType.setShipid(shipid);
				shipType.setShipname(shipame);
				ShipType oleShipType = this.confirmItem.getShiptype();
				this.confirmItem.setShiptype(shipType);
				
				this.savePayAndShipType(payid, shipid);
				this.resetPayAndShipType();
				
				if(!shipType.equals(oleShipType))
				{
					this.getShipPrice();
				}
			}
		}
	}
	
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		// Clears the dialog and popup, then shows the overlay with "methodName:message".
		this.cancleDialog();
		
		this.closePopWindow();
		
		String smsg = methodName+":"+status.getMessage();
	    // -101: no network available
	    if(status.getCode()==-101)
	    {
	    	smsg = "网络不可用,请打开网络后重试.";
	    }
		this.showprogressorerror(smsg, 0);
	}
	
	@Override
	public void onHttpError(String methodName, AjaxStatus status,HttpJsonResponse json) {
		// Uses the server's message from the JSON reply instead of the transport status.
		this.cancleDialog();
		
		this.closePopWindow();
		
		String smsg = json.getMessage();
		
		this.showprogressorerror(smsg, 0);
	}
	
	//type 0显示错误  1显示进度条
		public void showprogressorerror(String smsg,int type)
		{
			// The overlay becomes visible for any type; values other than 0 and 1 change neither
			// the tip nor the progress bar.
			this.rl_errororprogress.setVisibility(View.VISIBLE);
			
			if(type==0)
			{
				this.tv_error_tip.setText(smsg);
				this.tv_error_tip.setVisibility(View.VISIBLE);
				this.smoothprogressbar.setVisibility(View.GONE);
			}
			else if(type == 1)
			{
				this.tv_error_tip.setVisibility(View.GONE);
				this.smoothprogressbar.setVisibility(View.VISIBLE);
			}
		}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && this.popWindow!=null &&this.popWindow.isShowing()) {
			closePopWindow();
			return true;
		}else {
		return super.onKeyUp(keyCode, event);
		}
	}
}
