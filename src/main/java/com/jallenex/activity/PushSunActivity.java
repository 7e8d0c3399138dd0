/*
 * Composes a photo post: a picture grid, an optional voice recording, an anonymity switch and,
 * when linked to a purchase, a star rating. It ends by writing a PushSunItem to a local file
 * through ImageUtil.WritePushInfo. Purchase context comes from a comma-separated string in the
 * SHOP_GOODS preferences, which is read once at creation and cleared on publish. Pictures come in
 * through the intent and return from PushSunCameraActivity and PushSunEditActivity via
 * onActivityResult. One long-press menu serves both grid images and the recording tip, and poptype
 * tells deletePop which of the two it acts on.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.BiaoQianClass.VideoBQPopupWin;
import com.jallenex.R;
import com.jallenex.adapter.PushSunAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.module.LongClickPopupMenu;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.PushSunItem;
import com.jallenex.struct.PushSunItemImg;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.speex.encode.AudioLoader;
import com.speex.encode.AudioPlayListener;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 晒单
 */
public class PushSunActivity extends BaseActivity implements IHttpListener, View.OnClickListener,
		View.OnLongClickListener, ISimpleDialogListener {

	/**** 打印标识 ****/
	private static String TAG = PushSunActivity.class.getSimpleName();

	private final static int REQUEST_PUSH_SUN = 0x04;
	/**
	 * Used as request codes for startActivityForResult and matched in onActivityResult;
	 * CODE_ADD_IMG is also sent to the camera screen as PAGEFROM.
	 */
	public final static int CODE_ADD_IMG = 0x28;
	public final static int CODE_EDIT_IMG = 0x32;

	private GridView gridView;
	private EditText et_text;
	private IMTextView tv_num;
	private PushSunAdapter adapter;
	private LongClickPopupMenu longClickPopupMenu;
	private int screenWidth;
	/**
	 * Never changed in the shown code, so each post is written with accptemsg 1.
	 */
	private int isAccpteMsg = 1;
	/**
	 * 0 means the post is not anonymous; toggleNiMing flips it, and publishSun writes issave as
	 * its inverse (0 gives 1, 1 gives 0).
	 */
	private int isNiming = 0;
	private ImageView iv_isniming;
	private ImageView iv_recordvideo;
	/**
	 * 0 means nothing is recorded, so the record button opens the recording popup; 1 means
	 * RecordVideoPath holds a recording, so the button plays it instead. deletePop sets it back to
	 * 0.
	 */
	private int isRecordVideo = 0;
	private String RecordVideoPath = "";
	private String Videotime = "";
	private VideoBQPopupWin videoBQPopupWin;
	private IMTextView tv_videorecordtip;
	private LinearLayout ll_dafen;
	private RatingBar ratingBar;

	/**
	 * Set to 1 after the first publish attempt, so later calls to publishSun write nothing more.
	 */
	private int isTaskRuning = 0;
	private Http http;
	private String showtype;
	private String goodsid;
	private String orderid;
	private long isreview;
	private long itemid;
	private int star;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pushsun);
		resetStatusBar();
		// SysPreferences is inherited; it is filled here when still null because publishSun and
		// the dialog handler read from it.
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		setTheme(R.style.CustomLightThemezdy);

		// Must run before initUI, which picks the title, hint and rating row from showtype and
		// isreview.
		initShowType();

		initUI();
		ArrayList<String> selectedList = getIntent().getStringArrayListExtra("SELECTEDLIST");
		// PushSunStep3 hands on its one filtered picture under IMAGETEMP
		if (selectedList == null && getIntent().getStringExtra("IMAGETEMP") != null) {
			selectedList = new ArrayList<String>();
			selectedList.add(getIntent().getStringExtra("IMAGETEMP"));
		}
		// A null list becomes an empty one inside initGridViewWithString, so the adapter exists
		// and is filled before the tags below are attached to its cover item.
		initGridViewWithString(selectedList);
		// and the tags placed on it there under BQTEMP (BiaoQianView.getBqJson)
		String bqJson = getIntent().getStringExtra("BQTEMP");
		if (bqJson != null) {
			// Gson needs the TypeToken to build a typed List<BiaoQianPoint> from the JSON array.
			List<BiaoQianPoint> labels = new Gson().fromJson(bqJson, new TypeToken<List<BiaoQianPoint>>() {
			}.getType());
			adapter.getCoverItem().getLabels().addAll(labels);
		}

	}

	// 获取是否是追晒单还有关联的商品参数
	private void initShowType() {
		showtype = "0";
		goodsid = "";
		orderid = "";
		isreview = 0;
		itemid = 0;
		star = 0;
		// The stored value is showtype,goodsid,orderid,isreview,itemid,star. "1,88,900,0,55,4"
		// gives showtype "1", isreview 0, itemid 55 and star 4. An empty string splits to one
		// element, so it and any value with fewer than six fields keep the defaults above: plain
		// share mode.
		String args = getShopArgs();
		String[] arrShop = args.split(",");
		if (arrShop.length > 5) {
			showtype = arrShop[0];
			goodsid = arrShop[1];
			orderid = arrShop[2];
			isreview = StringUtils.convertString(arrShop[3]);
			itemid = StringUtils.convertString(arrShop[4]);
			star = (int) StringUtils.convertString(arrShop[5]);
		}
	}

	/**
	 * Returns "" when the key is missing or reading fails, so the split in initShowType never sees
	 * null.
	 */
	private synchronized String getShopArgs() {
		String str = "";
		try {
			SharedPreferences settings = getSharedPreferences("SHOP_GOODS", Context.MODE_PRIVATE);
			str = settings.getString("SHOP_GOODS", "");
			if (str == null) {
				str = "";
			}

		} catch (Exception e) {
			str = "";
		}

		return str;
	}

	// 清空后下次恢复默认，不影响原流程
	private synchronized void clearShopArgs() {
		try {
			SharedPreferences settings = getSharedPreferences("SHOP_GOODS", Context.MODE_PRIVATE);
			String oldVal = settings.getString("SHOP_GOODS", "");
			// Writes only when a value is stored, and commit() saves synchronously before
			// publishSun goes on. The fields already copied by initShowType stay unchanged for the
			// current post.
			if (StringUtils.isNotEmpty(oldVal)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("SHOP_GOODS", "");
				editor.commit();
			}

		} catch (Exception e) {

		}

	}

	@Override
	protected void onDestroy() {
		setContentView(R.layout.viewnull);
		System.gc();
		super.onDestroy();
	}

	private void initUI() {
		this.screenWidth = Utils.getScreenWidth(this);

		iv_recordvideo = (ImageView) findViewById(R.id.iv_videorecord);
		iv_recordvideo.setOnClickListener(this);

		tv_videorecordtip = (IMTextView) this.findViewById(R.id.tv_videorecordtip);
		tv_videorecordtip.setOnLongClickListener(this);
		gridView = (GridView) findViewById(R.id.gridView);
		this.tv_num = (IMTextView) findViewById(R.id.tv_num);
		// Image loading pauses while the grid is being scrolled or flung.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		adapter = new PushSunAdapter(this);
		gridView.setAdapter(adapter);

		iv_isniming = (ImageView) findViewById(R.id.iv_isniming);
		iv_isniming.setOnClickListener(this);
		// isNiming is still 0 at this point, so the switch first shows as closed.
		if (isNiming == 0) {
			drawableSelectPic(iv_isniming, R.drawable.control_close);
		} else {
			drawableSelectPic(iv_isniming, R.drawable.control_open);
		}

		ImageView iv = (ImageView) findViewById(R.id.iv_back);
		iv.setOnClickListener(this);
		IMTextView tv = (IMTextView) findViewById(R.id.tv_push);
		tv.setOnClickListener(this);
		et_text = (EditText) findViewById(R.id.et_text);
		et_text.setOnClickListener(this);
		et_text.setFocusableInTouchMode(true);
		et_text.requestFocus();

		IMTextView tv_title = (IMTextView) findViewById(R.id.Title_Text);

		// 关联商品的打分
		ll_dafen = (LinearLayout) findViewById(R.id.ll_dafen);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		// Mode "1" is the purchase share. Its rating row appears only while isreview is 0, which
		// is the same condition publishSun uses to demand at least one star.
		if ("1".equals(showtype)) {
			if (isreview == 0) {
				ll_dafen.setVisibility(View.VISIBLE);
			} else {
				ll_dafen.setVisibility(View.GONE);
			}
			et_text.setHint("写下购买体会或使用感受，可增加你的雷锋值~(最多500个汉字)");
			tv_title.setText("晒单");

		} else {
			ll_dafen.setVisibility(View.GONE);
			et_text.setHint("此刻的想法(最多500个汉字)");
			tv_title.setText("分享");
		}
	}

	@Override
	public void onClick(View v) {

		// Clicks that ClickFilter.filter() rejects are dropped before dispatch.
		if (ClickFilter.filter()) {
			return;

		}
		switch (v.getId()) {
		case R.id.iv_back:
			finishSelf();
			break;
		// Grid cells carry their PushSunItemImg as the view tag, which addOrEditImage reads.
		case R.id.rl_image:
			addOrEditImage(v);
			break;
		// The menu's copy entry is relabelled "设为封面" in onLongClick, so here it makes the pressed
		// image the cover.
		case R.id.ll_primsg_im_text_longclick_fuzhi:
			setCover();
			break;
		case R.id.ll_primsg_im_text_longclick_del:
			deletePop();
			break;
		case R.id.tv_push:
			publishSun();
			break;
		case R.id.iv_videorecord:
			recordVideo(v);
			break;
		case R.id.iv_isniming:
			toggleNiMing();
			break;
		}
	}

	private void toggleNiMing() {
		if (isNiming == 0) {
			this.isNiming = 1;
			drawableSelectPic(iv_isniming, R.drawable.control_open);
		} else {
			this.isNiming = 0;
			drawableSelectPic(iv_isniming, R.drawable.control_close);
		}
	}

	private void addOrEditImage(View v) {
		PushSunItemImg item = (PushSunItemImg) v.getTag();
		hideSoftKeyboard(et_text);
		// The adapter's add placeholder opens the camera screen; any other cell opens the editor
		// at that cell's position.
		if (adapter.isAddImgItem(item)) {
			gotoAddImage();
		} else {
			int curPosition = adapter.getPosition(item);
			gotoEdit(curPosition);
		}
	}

	private void setCover() {

		// The tag is the item whose long press opened the menu.
		PushSunItemImg item = (PushSunItemImg) longClickPopupMenu.getTag();
		adapter.setCoverItem(item);
		adapter.notifyDataSetChanged();
		if (longClickPopupMenu != null) {
			longClickPopupMenu.dismiss();
		}
	}

	private void deletePop() {
		if (longClickPopupMenu != null) {
			longClickPopupMenu.dismiss();
		}

		// poptype 1 comes from a long press on the recording tip: the recording is cleared,
		// playback stops, and the button and tip return to recording mode. Otherwise the tagged
		// image is removed and the count text refreshed.
		if (poptype == 1) {
			RecordVideoPath = "";
			Videotime = "";
			isRecordVideo = 0;
			AudioLoader.getInstance().stopCurrentPlaying();
			iv_recordvideo.setImageResource(R.drawable.pushsun_record);
			tv_videorecordtip.setText("(点击按钮开始录音)");
		} else {
			if (longClickPopupMenu != null) {
				PushSunItemImg item = (PushSunItemImg) longClickPopupMenu.getTag();
				adapter.deleteItem(item);
				adapter.notifyDataSetChanged();
				tv_num.setText("" + adapter.getImageCount());
			}
		}
	}

	private void recordVideo(View v) {
		hideSoftKeyboard(et_text);
		// Without a recording, the popup is shown, and its dismiss listener is set again each
		// time. When dismissing yields a BiaoQianPoint with a non-empty path, the screen switches
		// to playback mode and shows the duration.
		if (isRecordVideo == 0) {
			if (videoBQPopupWin == null) {
				videoBQPopupWin = new VideoBQPopupWin(mContext, PushSunActivity.this);
			}
			videoBQPopupWin.setMarkID(1000);

			videoBQPopupWin.showAtLocation(iv_recordvideo);

			videoBQPopupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					videoBQPopupWin.Reset();
					BiaoQianPoint biaoQianPoint = videoBQPopupWin.getBiaoQianPoint();
					if (biaoQianPoint != null) {
						RecordVideoPath = biaoQianPoint.getVideoStr();
						Videotime = biaoQianPoint.getMarkStr();
						if (!StringUtils.isEmpty(RecordVideoPath)) {
							isRecordVideo = 1;
							iv_recordvideo.setImageResource(R.drawable.pushsun_play);
							tv_videorecordtip.setText(" 时长:" + Videotime + " (长按删除!)");
						}
					}
				}
			});
		} else {
			// With a recording, AudioLoader plays the stored path. The button shows the stop icon
			// while playing and the play icon on pause, end or preparing.
			AudioLoader.getInstance().display(RecordVideoPath, v, new AudioPlayListener() {

				@Override
				public void onDisplayingPause(long convertLong, long text, View markview) {
					iv_recordvideo.setImageResource(R.drawable.pushsun_play);
				}

				@Override
				public void onDisplayingStart(long convertLong, long text, View markview) {
					iv_recordvideo.setImageResource(R.drawable.pushsun_stop);
				}

				@Override
				public void onDisplayingEnd(long convertLong, long text, View markview) {
					iv_recordvideo.setImageResource(R.drawable.pushsun_play);
				}

				@Override
				public void onDisplayPreparing(View view) {
					iv_recordvideo.setImageResource(R.drawable.pushsun_play);
				}
			});
		}
	}

	private void publishSun() {

		if (!JalleNexTool.validateStrByLength(et_text.getText().toString().trim(), 1000)) {
			JalleNexToast.makeText(this, "晒晒最多500个汉字", Toast.LENGTH_SHORT).show();
			return;
		}

		// 如果评论未被评论 并且分数小于1星
		if ("1".equals(showtype) && isreview == 0 && ratingBar.getRating() < 1) {

			JalleNexToast.makeText(this, "分数不能小于1星", Toast.LENGTH_SHORT).show();
			return;
		}

		// A post needs at least one image; an empty or null list stops publishing with a toast.
		List<PushSunItemImg> imglist = adapter.getImageItemList();
		if ((imglist == null) || (imglist.size() == 0)) {
			JalleNexToast.makeText(this, "没有选择图片", Toast.LENGTH_SHORT).show();
			return;
		}

		if (isTaskRuning == 0) {
			PushSunItem item = new PushSunItem();
			item.setContent(et_text.getText().toString());
			String Userid = SysPreferences.getString("userid", "");
			item.setOnwerid(Userid);
			item.setAccptemsg(isAccpteMsg);
			// The anonymity switch is stored inverted as issave: not anonymous (0) is written as
			// 1.
			item.setIssave(isNiming == 0 ? 1 : 0);
			item.setShareqq(0);
			item.setShareweibo(0);
			item.setShareweixin(0);
			item.setRecordVideoPath(RecordVideoPath);

			// The gohome flag is set to false both here and when editing is abandoned.
			SysPreferences.putBoolean("gohome", false);
			// 重置
			clearShopArgs();
			// A showtype that is empty or converts to 0 or less leaves the post without goods,
			// order or star.
			if (StringUtils.isNotEmpty(showtype)) {
				long lShowType = StringUtils.convertString(showtype);
				if (lShowType > 0) {
					item.setShowtype(lShowType);
					item.setGoodsid(goodsid);
					item.setOrderid(orderid);
					// 如果评论未被评论
					if (isreview == 0) {
						// The star is sent only when the purchase was not rated yet. With a rating
						// of 3.5, star becomes 3 and setItemStar(itemid, 3) is called. The check
						// at the top already rejects ratings under 1, and the bump to 1 is a
						// further floor. When isreview is set, the star read from the shop args is
						// kept.
						if (http == null) {
							http = new Http(this);
						}
						star = (int) ratingBar.getRating();
						if (star < 1) {
							star = 1;
						}
						http.setItemStar(itemid, star);
					}
					item.setStar(star);
				}

			}

			String fileName;
			// Walks backwards so that remove(i) does not shift entries still to be visited. Each
			// image keeps its original position as index. An existing temp file is reused, and
			// otherwise the image is rendered again from imgurl. An image that yields no file name
			// is dropped.
			for (int i = imglist.size() - 1; i >= 0; i--) {
				PushSunItemImg imgItem = imglist.get(i);
				imgItem.setIndex(i);
				if (StringUtils.isNotEmpty(imgItem.getTempFileName())) {
					fileName = imgItem.getTempFileName();
					File f = new File(fileName);
					if (f.exists() == false) {
						fileName = saveImage(imgItem.getImgurl());
					}
				} else {
					fileName = saveImage(imgItem.getImgurl());
				}

				if (StringUtils.isEmpty(fileName)) {
					imglist.remove(i);
				} else {
					imgItem.setImgurl(fileName);
					// The cover image becomes the item's main picture, carrying its labels, and is
					// taken out of imgs. That is why imgcnt below adds one to the remaining count.
					if (imgItem.isMainimg()) {
						item.setAddPointList(imgItem.getLabels());
						item.setImgPath(imgItem.getImgurl());
						imglist.remove(i);
					}

					// Editing-only data (temp file, matrix, tietus) is cleared before the item is
					// written out.
					imgItem.setTempFileName(null);
					imgItem.setMatrix(null);
					imgItem.setTietus(null);
				}
			}
			item.setImgcnt(imglist.size() + 1);
			item.setImgs(imglist);
			String sfilename = ImageUtil.getSelfPushSun();
			item.setIspush(false);
			// A negative result means the file could not be written. The screen closes either way,
			// with RESULT_OK on success and RESULT_CANCELED plus a toast on failure.
			int iret = ImageUtil.WritePushInfo(sfilename, item);
			if (iret >= 0) {

				setResult(RESULT_OK);
				finish();

			} else {
				JalleNexToast.makeText(PushSunActivity.this, "见鬼了,文件都不能写.联系客服吧!", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}

			isTaskRuning = 1;

		}
	}

	/**
	 * Loads the bitmap through ImageUtil and crops it square when width and height differ;
	 * 800×600, for instance, goes through loadBitmapSquare. It then saves the bitmap under a new
	 * name from getfilename and recycles it. It returns null when loading or cropping fails, and
	 * publishSun then drops that image.
	 */
	private String saveImage(String url) {
		String fileName = null;
		Bitmap bmp = ImageUtil.loadScaleBitmapForExif(url);
		if (bmp != null) {
			if (bmp.getWidth() != bmp.getHeight()) {
				bmp = ImageUtil.loadBitmapSquare(bmp);
			}
			if (bmp != null) {
				fileName = ImageUtil.getfilename();
				ImageUtil.saveBitmapToFile(bmp, fileName);
				if (bmp.isRecycled() == false) {
					bmp.recycle();
					System.gc();
				}
			}
		}
		return fileName;
	}

	private void gotoAddImage() {
		Intent intent = new Intent(this, PushSunCameraActivity.class);
		intent.putExtra("PAGEFROM", CODE_ADD_IMG);
		// The camera screen receives how many images are already chosen; the paths it returns are
		// appended in afterAddImage.
		intent.putExtra("SELECTEDCNT", adapter.getImageCount());
		startActivityForResult(intent, CODE_ADD_IMG);

		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	private void gotoEdit(int curPosition) {
		Intent intent = new Intent(this, PushSunEditActivity.class);
		// The editor receives the whole item list and the tapped position, and the list it returns
		// goes to updateListData in afterEditImage.
		intent.putParcelableArrayListExtra("SELECTEDLIST", adapter.getImageItemList());
		intent.putExtra("CURPOS", curPosition);
		startActivityForResult(intent, CODE_EDIT_IMG);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	@Override
	public boolean onLongClick(View v) {
		// The menu is built once and reused for images and for the recording tip.
		if (longClickPopupMenu == null) {
			longClickPopupMenu = new LongClickPopupMenu(this, this, 1);
			longClickPopupMenu.setFuzhiText("设为封面");
		}
		switch (v.getId()) {
		case R.id.rl_image: {
			poptype = 0;
			PushSunItemImg item = (PushSunItemImg) v.getTag();
			if (item != null) {
				// The cover image gets the same menu type as the recording tip, and other images
				// get type 1.
				if (item.equals(adapter.getCoverItem())) {
					longClickPopupMenu.setLongClickType(3);
				} else {
					longClickPopupMenu.setLongClickType(1);
				}
				// The menu is raised above the cell by 36 dp plus half the cell height. If dip2px
				// gives 72 px and the cell is 200 px tall, the offset is 172 px.
				int yoff = Utils.dip2px(this, 36) + v.getHeight() / 2;
				longClickPopupMenu.showAsDropDown(v, 0, -yoff);
				longClickPopupMenu.setTag(item);
			}
			break;
		}

		case R.id.tv_videorecordtip: {
			poptype = 1;
			longClickPopupMenu.setLongClickType(3);
			longClickPopupMenu.showAsDropDown(v);
			break;
		}

		}

		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	public void drawableSelectPic(ImageView iv, int resid) {
		iv.setImageResource(resid);
	}

	/**
	 * 0 when the menu was opened from an image and 1 when opened from the recording tip; set in
	 * onLongClick and read in deletePop.
	 */
	private int poptype;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing. Because true is returned for every key,
		// all key-up events are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishSelf();
		}
		return true;
	}

	private void finishSelf() {
		// Request code 43 is the one matched in onPositiveButtonClicked.
		SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setTitle("").setMessage("是否放弃当前编辑？")
				.setPositiveButtonText("是").setNegativeButtonText("否").setRequestCode(43).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking is keyed by the class's simple name, started in onResume and ended here.
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	private void initGridViewWithString(ArrayList<String> selectedList) {
		ArrayList<String> selectArrayList;
		if (selectedList == null) {
			selectArrayList = new ArrayList<String>();
		} else {
			selectArrayList = selectedList;
		}
		// Paths are passed to addListData, while edited items go to updateListData in
		// initGridViewWithItem; both then refresh the count text.
		adapter.addListData(selectArrayList);
		adapter.notifyDataSetChanged();
		tv_num.setText("" + adapter.getImageCount());
	}

	private void initGridViewWithItem(ArrayList<PushSunItemImg> itemList) {
		ArrayList<PushSunItemImg> selectArrayList;
		if (itemList == null) {
			selectArrayList = new ArrayList<PushSunItemImg>();
		} else {
			selectArrayList = itemList;
		}
		adapter.updateListData(selectArrayList);
		adapter.notifyDataSetChanged();
		tv_num.setText("" + adapter.getImageCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results leave the grid unchanged, as does a null intent in the handlers below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_ADD_IMG:
				afterAddImage(data);
				break;
			case CODE_EDIT_IMG:
				afterEditImage(data);
				break;
			}
		}
	}

	private void afterEditImage(Intent data) {
		if (data != null) {
			ArrayList<PushSunItemImg> itemList = data.getParcelableArrayListExtra("SELECTEDLIST");
			initGridViewWithItem(itemList);
		}
	}

	private void afterAddImage(Intent data) {
		if (data != null) {
			ArrayList<String> selectedList = data.getStringArrayListExtra("SELECTEDLIST");
			initGridViewWithString(selectedList);
		}
	}

	// -------------------------------------------------------------------------------------------->
	// Http返回处理
	// -------------------------------------------------------------------------------------------->

	public void setItemStarSuccess(Boolean success) {

	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {

		// The toast shows the method name and the status message, except that a network error gets
		// a fixed "network unavailable" text.
		String smsg = methodName + ":" + status.getMessage();
		if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
			smsg = "网络不可用,请打开网络后重试.";
		}
		JalleNexToast.makeText(this, smsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {

		String smsg;
		// When the server answered with JSON, its own message is shown.
		smsg = json.getMessage();
		JalleNexToast.makeText(this, smsg, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		// 43 is the abandon-editing dialog from finishSelf; confirming closes the screen without
		// setting a result.
		case 43:
			SysPreferences.putBoolean("gohome", false);
			finish();
			break;

		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}
}
