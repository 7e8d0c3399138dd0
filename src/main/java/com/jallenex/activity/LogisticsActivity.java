/*
 * Shows a web page in a WebView, either the "url" extra or, when that is empty, an order tracking
 * page built from the "oid" extra and the stored user id. The "type" extra picks the title: a
 * fixed text for "shops", and the page's own title for "external_web". A non-empty URL without an
 * http or https prefix is shown as plain text under a scan-result title, and a long press offers a
 * copy menu. Load errors switch to the same text view. Downloads ask for confirmation first, and
 * file-upload requests from the page open an image picker whose result returns through
 * onActivityResult.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.adapter.LogisticsAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.module.LongClickPopupMenu;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.net.UrlConfig;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * 物流界面
 * 
 */
public class LogisticsActivity extends BaseActivity implements IHttpListener,
		View.OnClickListener, View.OnLongClickListener , ISimpleDialogListener {

	private ProgressBar progress;
	/**
	 * Pending upload callback from the page, held between launching the picker and the result
	 * arriving in onActivityResult.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;

	private WebView webview;
	private ImageView collect_back;
	private IMTextView Title_Text;

	private ListView logistics_listview;
	private IMTextView logistics_which, logistics_order_number;
	private LogisticsAdapter adapter;

	private LongClickPopupMenu longClickPopupMenu;
	private ClipboardManager cm; // 复制

	private RelativeLayout rl_is_error_url;
	private IMTextView tv_is_error_url;
	
    /**
     * Filled from the "url" extra in initUI, which must run before setAdapterForListView reads it.
     */
    private String url = "";
    private String type;
    private String downloadUrl;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics);
		// When the translucent-status helper reports true, the title spacer is sized to the status
		// bar height so the content starts below it.
		if (com.jallenex.utils.Utils.handleTranslucentStatus(this ,false, 0)) {
			// 获取头部view
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			// 获取布局结构
			ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
			// 设置头部栏的高度
			layoutParams.height =com.jallenex.utils.Utils.getStatusBarHeight(this) ;
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		initUI();
		mContext = this;
		setAdapterForListView();
		setTheme(R.style.CustomLightThemezdy); 
	}

	private void initUI() {
		rl_is_error_url = (RelativeLayout) findView(R.id.rl_is_error_url);
		tv_is_error_url = (IMTextView) findView(R.id.tv_is_error_url);
		rl_is_error_url.setOnLongClickListener(this);
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		
		Title_Text = (IMTextView) findView(R.id.Title_Text);
		// Titles are only set when both extras are present; other type values keep the layout's
		// own title.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(type)) {
			
			if ("shops".equals(type)) {
				Title_Text.setText("我要当商家");
			} else if ("external_web".equals(type)) {
				Title_Text.setText("");
			}
		}
		
		progress = (ProgressBar) findView(R.id.progress);
		collect_back = (ImageView) findViewById(R.id.collect_back);
		collect_back.setOnClickListener(this);

		webview = (WebView) findViewById(R.id.webview);
		
		// A value such as a plain scanned text is shown as selectable text instead of loaded; an
		// empty URL falls through to the WebView setup and the built order address.
		if(!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")){
			
			rl_is_error_url.setVisibility(View.VISIBLE);
			tv_is_error_url.setText(url);
			webview.setVisibility(View.GONE);
			Title_Text.setText("扫描结果");
		} else {
			// JavaScript and pop-up windows are enabled for the page, while file access stays off.
			WebSettings s = webview.getSettings();
			s.setBuiltInZoomControls(true);
			s.setUseWideViewPort(true);
			s.setLoadWithOverviewMode(true);
			s.setSaveFormData(true);
			s.setJavaScriptEnabled(true);
			s.setJavaScriptCanOpenWindowsAutomatically(true);
			s.setAllowFileAccess(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setVerticalScrollBarEnabled(false);
			// The inner class named WebViewClient is actually a WebChromeClient and handles
			// progress, titles and file choosers; the class named client handles navigation and
			// errors.
			webview.setWebChromeClient(new WebViewClient());
			webview.setWebViewClient(new client());

			webview.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(final String url,
						final String userAgent,
						final String contentDisposition,
						final String mimetype, final long contentLength) {
						// Only the latest download link is kept, and onPositiveButtonClicked opens
						// it; request code 42 ties the dialog to that handler.
						downloadUrl = url;
						SimpleDialogFragment.createBuilder(LogisticsActivity.this , getSupportFragmentManager())
					    .setCancelable(true)
			    		.setMessage("可能存在风险,是否打开此链接?\r\n" + url)
			    		.setPositiveButtonText(" 确定")
		                .setNeutralButtonText("取消")
					    .setRequestCode(42)
					    .show();
				}
			});
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled pick or a missing intent delivers null, telling the page no file was
			// chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared once answered, so a later result with the same request code returns early.
			mUploadMessage = null;

		}
	}

	/**
	 * 加载物流页面，没有传入url时按订单号拼接物流查询地址
	 * 
	 */
	private void setAdapterForListView() {
		Intent intent = getIntent(); // 获取意图对象

		// Bundle.getLong returns 0 when "oid" is absent, and that 0 is then placed in the address.
		Long oid = (Long) intent.getExtras().getLong("oid");
		if (intent != null) {
			// For example oid 1234 and stored user id 56 load GOU_IMAGE_URL followed by
			// "/MShop/order/ExpressForAPP2?oid=1234&ui=56".
			if (TextUtils.isEmpty(url)) {
				webview.loadUrl(UrlConfig.GOU_IMAGE_URL
						+ "/MShop/order/ExpressForAPP2" + "?" + "oid" + "=" + oid + "&" + "ui" + "="
						+ SysPreferences.getInt("userid", 0));
			} else {
				webview.loadUrl(url);
			}
		}

	}

	/**
	 * 网络请求失败
	 */
	public void onHttpError(String name, AjaxStatus status) {
		JalleNexToast.makeText(this, "网络请求失败，请检查网络", 0).show();
	}

	/**
	 * 网络请求失败
	 */
	public void onHttpError(String name, AjaxStatus status,
			HttpJsonResponse json) {
		JalleNexToast.makeText(this, "网络请求失败", 0).show();
	}

	/**
	 * 点击监听
	 */
	public void onClick(View v) {
		// Clicks are dropped whenever ClickFilter.filter() reports true.
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.collect_back:
			finish();
			break;
		case R.id.ll_primsg_im_text_longclick_fuzhi:
			// Copy item of the long-press menu: it copies the trimmed text and turns the highlight
			// back to white.
			cm.setText(tv_is_error_url.getText().toString().trim());
			JalleNexToast.makeText(this, "复制成功", 0).show();
			tv_is_error_url.setBackgroundColor(Color
					.parseColor("#FFFFFF"));
			if (longClickPopupMenu != null) {
				longClickPopupMenu.dismiss();
			}
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.rl_is_error_url:
			// The menu is created on first use and reused; type 2 is set before each showing.
			if (longClickPopupMenu == null) {
				longClickPopupMenu = new LongClickPopupMenu(this, this, 1);
			}
			longClickPopupMenu.setLongClickType(2);
			longClickPopupMenu.showAsDropDown(tv_is_error_url);
			// The text is tinted while the menu is open; the copy action restores white.
			tv_is_error_url.setBackgroundColor(Color
					.parseColor("#6c9f00"));
			break;
		}

		// Returns false, so the long click is not reported as consumed.
		return false;
	}

	private class client extends android.webkit.WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the link keeps every navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);// 载入网页
			return true; // 返回true. 点击网页里面的链接还是在当前的webview里跳转
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// When the error reports a failing URL, the WebView is hidden and that URL is shown as
			// copyable text.
			if (!TextUtils.isEmpty(failingUrl)) {
				rl_is_error_url.setVisibility(View.VISIBLE);
				tv_is_error_url.setText(failingUrl);
				webview.setVisibility(View.GONE);
				Title_Text.setText("找不到网页");
			}
		}
	}

	private class WebViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Shown again on every progress update and hidden only when it reaches 100.
			progress.setVisibility(View.VISIBLE);
			progress.setProgress(newProgress);
			if (newProgress == 100) {
				progress.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Only "external_web" pages take the page title; other types keep the title from
			// initUI.
			if (!TextUtils.isEmpty(type)) {
				if ("external_web".equals(type)) {
					Title_Text.setText(title);
				}
			}
			
		}

		// Called by the WebView when a page asks for a file to upload
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

		/**
		 * Like the other overloads, it ignores the accept type and always asks for images.
		 */
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(
					Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					LogisticsActivity.FILECHOOSER_RESULTCODE);

		}

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Opens the confirmed download link in an outside viewer, then closes this screen.
		if (requestCode == 42) {
			// downloadUrl is the link stored by the most recent onDownloadStart.
			Uri url1 = Uri.parse(downloadUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, url1);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		// The neutral button, labelled as cancel, closes the screen as well, so both dialog
		// choices leave it.
		finish();
	}
}
