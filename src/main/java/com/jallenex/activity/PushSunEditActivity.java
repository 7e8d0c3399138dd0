/*
 * Runs a paged editor over images passed in through the SELECTEDLIST extra, starting at the CURPOS
 * page. Each page holds a lockable image, a label view with points and an overlay frame (fl_dese)
 * of sticker and text overlays. The current page's views are found by matching the pager's current
 * position against the page tag. Stickers come from the bottom list or from child screens via
 * onActivityResult. Leaving a page through prev/next, or finishing, first stores the image matrix,
 * the overlay PosterItems and a snapshot file into the adapter. finishEdit then returns the whole
 * list.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.BiaoQianClass.BiaoQianView;
import com.jallenex.R;
import com.jallenex.adapter.PushSunEditAdapter;
import com.jallenex.adapter.TietuAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.TieTuDBAsyncTask;
import com.jallenex.struct.PosterItem;
import com.jallenex.struct.PushSunItemImg;
import com.jallenex.struct.TietuItem;
import com.jallenex.struct.TietuList;
import com.jallenex.ui.HSuperImageView;
import com.jallenex.ui.HSuperImageViewBase;
import com.jallenex.ui.NoborderCutImageView;
import com.jallenex.ui.TextHSuperImageView;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.HorizontalListView;
import com.jallenex.view.IMTextView;
import com.jallenex.view.NoScrollViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.speex.encode.AudioLoader;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类名 PushSunEditActivity
 * @描述 发图帖编辑
 */
public class PushSunEditActivity extends BaseActivity implements View.OnClickListener,
		TextHSuperImageView.OnDoubleClickListener, ViewPager.OnPageChangeListener, ISimpleDialogListener,
		BiaoQianView.EditScreen {
	/**
	 * Used as the page name for MobclickAgent.onPageStart and onPageEnd in onResume and onPause.
	 */
	private final String TAG = PushSunEditActivity.class.getSimpleName();

	/**
	 * On RESULT_OK the child's result intent is passed straight up and this screen finishes.
	 */
	public final static int REQUEST_PUSH_SUN = 3; // 从发送图帖编辑界面发送
	public final static int REQUEST_BQ_TEXT = 4; // 标签录入
	/**
	 * REQUEST_BQ_VIDEO is listed in all three switches of onActivityResult, so one result of this
	 * kind goes through label, image and text handling.
	 */
	public final static int REQUEST_BQ_VIDEO = 5;
	public final static int REQUEST_TIETU = 6;
	/**
	 * Result code for the text (poster) editor; after it returns, textHSuperImageView is always
	 * cleared.
	 */
	public final static int REQUEST_HB_EDIT = 110;

	private View iv_back;
	private View tv_finish;
	private NoScrollViewPager viewPager;
	private HorizontalListView listView;
	private TietuAdapter tietuAdapter;
	private PushSunEditAdapter adapter;
	private IMTextView tv_pageindex;
	private View iv_prev;
	private View iv_next;
	private IMTextView tv_cover;
	private View rl_delete;
	private View rl_content;

	private View rl_biaoqian;
	private View fl_biaoqian;
	private View rl_haibao;
	private View fl_haibao;
	private View rl_tietu;
	private View fl_tietu;

	private View rl_haibao_h;
	private View rl_haibao_v;
	private ImageView iv_haibao_h;
	private ImageView iv_haibao_v;

	private DisplayImageOptions options;

	/**
	 * Text overlay that is being re-edited after a double click. addText removes it from the
	 * current frame before adding the new one, so an edit replaces the old text instead of
	 * duplicating it.
	 */
	private TextHSuperImageView textHSuperImageView;

	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Chosen in initContentView; only when true does showLabelContent actually hide or show the
	 * tool panel.
	 */
	private boolean isSmall = false;
	/**
	 * Selected tool tab: -1 none yet, 0 label, 1 poster text, 2 sticker. isInBiaoQianView treats
	 * both -1 and 0 as label mode.
	 */
	private int tab = -1;

	// 获取到数据错误的时候的提示
	private RelativeLayout rl_errororprogress;
	private IMTextView tv_error_tip;
	private SmoothProgressBar smoothprogressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initUI must run before initData, which sets the adapter on the pager it finds.
		// initErrorTip must run before onResume, which hides the tip container.
		initContentView();
		setTheme(R.style.CustomLightThemezdy);
		resetStatusBar();
		initUI();
		initErrorTip();
		initData();
	}

	private void initContentView() {
		setContentView(R.layout.pushsunedit);
		screenWidth = Utils.getScreenWidth(this);
		screenHeight = Utils.getScreenHeight(this);

		// Height needed for the normal layout is 45dp + a square pager as wide as the screen +
		// 165dp + 44dp. For example, with screenWidth 720 and those dp values coming to 90, 330
		// and 88 px, the total is 1228. A 1184 px screen then gets the small layout, while a 1280
		// px screen gets the normal one.
		int height = Utils.dip2px(this, 45) + screenWidth + Utils.dip2px(this, 165)
				+ Utils.dip2px(this, 44);
		if (height > screenHeight) {
			isSmall = true;
			setContentView(R.layout.pushsunedit_small);
		} else {
			isSmall = false;
			setContentView(R.layout.pushsunedit);
		}
	}

	private void initUI() {

		viewPager = (NoScrollViewPager) findView(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		// Tapping the page closes the tool panel (small layout only) and clears every overlay's
		// highlight.
		viewPager.setOnPageClickListener(new NoScrollViewPager.OnPageClickListener() {
			@Override
			public void onPageClick(View v) {
				showLabelContent(false);
				invalidateCurDese();
			}
		});

		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		// Makes the pager a square of screenWidth, the same size assumed in the height check
		// above.
		lp.height = lp.width = screenWidth;

		listView = (HorizontalListView) findView(R.id.listView);
		tietuAdapter = new TietuAdapter(this);
		listView.setAdapter(tietuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entries with an empty name are added directly as an overlay built from their
				// resource id. Other entries open PushSunEditTietuActivity with level "2" and
				// their IDREAL as fid, and the chosen path comes back under REQUEST_TIETU.
				TietuItem tietuItem = tietuAdapter.getItem(position);
				if (StringUtils.isEmpty(tietuItem.getNAME())) {
					PosterItem posterItem = new PosterItem();
					posterItem.setResId(tietuItem.getSrcid());
					addBitmap(posterItem);
				} else {
					Intent intent = new Intent(mContext, PushSunEditTietuActivity.class);
					intent.putExtra("level", "2");
					intent.putExtra("fid", StringUtils.convertNumber(tietuItem.getIDREAL()));
					startActivityForResult(intent, REQUEST_TIETU);
				}
			}
		});
		tv_pageindex = (com.jallenex.view.IMTextView) findView(R.id.tv_pageindex);
		tv_cover = (com.jallenex.view.IMTextView) findView(R.id.tv_cover);
		rl_delete = findView(R.id.rl_delete);
		rl_delete.setOnClickListener(this);
		iv_prev = findView(R.id.iv_prev);
		iv_prev.setOnClickListener(this);
		iv_next = findView(R.id.iv_next);
		iv_next.setOnClickListener(this);
		rl_content = findView(R.id.rl_content);

		rl_biaoqian = findView(R.id.rl_biaoqian);
		fl_biaoqian = findView(R.id.fl_biaoqian);
		fl_biaoqian.setOnClickListener(this);
		rl_haibao = findView(R.id.rl_haibao);
		fl_haibao = findView(R.id.fl_haibao);
		fl_haibao.setOnClickListener(this);
		rl_tietu = findView(R.id.rl_tietu);
		fl_tietu = findView(R.id.fl_tietu);
		fl_tietu.setOnClickListener(this);

		rl_haibao_h = findView(R.id.rl_haibao_h);
		rl_haibao_h.setOnClickListener(this);
		rl_haibao_v = findView(R.id.rl_haibao_v);
		rl_haibao_v.setOnClickListener(this);
		iv_haibao_h = (ImageView) findView(R.id.iv_haibao_h);
		iv_haibao_v = (ImageView) findView(R.id.iv_haibao_v);

		iv_back = findView(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_finish = findView(R.id.tv_finish);
		tv_finish.setOnClickListener(this);
	}

	private void initData() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true).build();

		Intent intent = getIntent();
		// The page to open defaults to 0 when no CURPOS extra is given.
		int position = intent.getIntExtra("CURPOS", 0);
		ArrayList<PushSunItemImg> pushSunItemImgs = intent
				.getParcelableArrayListExtra("SELECTEDLIST");
		adapter = new PushSunEditAdapter(this);
		adapter.addListData(pushSunItemImgs);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);

		loadDBTietuData();
	}

	/**
	 * Puts a sticker overlay on the current page's frame. Its delete button removes it from that
	 * frame, and releasing a touch on it makes it the highlighted overlay again. A null item is
	 * ignored.
	 */
	private void addBitmap(PosterItem posterItem) {
		if (posterItem != null) {
			// 添加图片
			final FrameLayout dese = getCurDeseView();
			final HSuperImageView iv = new HSuperImageView(this, posterItem);
			iv.setOnDeleteClickListener(new HSuperImageViewBase.OnDeleteClickListener() {
				@Override
				public void onDeleteClick(HSuperImageViewBase vi) {
					dese.removeView(vi);
				}
			});
			iv.setOnKeyUpClickListener(new HSuperImageViewBase.OnKeyUpClickListener() {
				@Override
				public void onKeyUp(HSuperImageViewBase vi) {
					resetIsPaint(vi);
				}
			});
			dese.addView(iv);
			resetIsPaint(iv);
		}
	}

	/**
	 * Clears the highlight on every overlay in the current frame first, so vi ends as the
	 * highlighted overlay. bringToFront moves it to the last child, drawn on top and saved last by
	 * saveCurDese.
	 */
	public void resetIsPaint(HSuperImageViewBase vi) {
		invalidateCurDese();

		vi.bringToFront();
		vi.setIsPaint(true);
		vi.invalidate();
	}

	/**
	 * Reads the extras written by HaiBaoEditActivity. Missing numbers default to 0, and a missing
	 * text stays null, so the second addText adds nothing.
	 */
	private void addText(Intent data) {
		int dir = data.getIntExtra("dir", 0);
		int padding = data.getIntExtra("padding", 0);
		float textsize = data.getFloatExtra("textsize", 0);
		String text = data.getStringExtra("text");
		String textcolor = data.getStringExtra("textcolor");
		String textbgcolor = data.getStringExtra("textbgcolor");

		PosterItem posterItem = new PosterItem();
		posterItem.setDir(dir);
		posterItem.setPadding(padding);
		posterItem.setText(text);
		posterItem.setTextsize(textsize);
		posterItem.setTextcolor(textcolor);
		posterItem.setTextbgcolor(textbgcolor);
		addText(posterItem);
	}

	private void addText(PosterItem posterItem) {
		if (posterItem != null) {
			posterItem.setType(0);
			// Empty text adds nothing and leaves any re-edited overlay in place.
			if (!StringUtils.isEmpty(posterItem.getText())) {
				// 添加text
				final FrameLayout dese = getCurDeseView();
				// Drops the overlay that was double-clicked for editing, so the new text takes its
				// place.
				if (textHSuperImageView != null) {
					dese.removeView(textHSuperImageView);
					textHSuperImageView = null;
				}
				final TextHSuperImageView iv = new TextHSuperImageView(this, posterItem);
				iv.setOnDoubleClickListener(this);
				iv.setOnDeleteClickListener(new HSuperImageViewBase.OnDeleteClickListener() {
					@Override
					public void onDeleteClick(HSuperImageViewBase vi) {
						dese.removeView(vi);
					}
				});
				iv.setOnKeyUpClickListener(new HSuperImageViewBase.OnKeyUpClickListener() {
					@Override
					public void onKeyUp(HSuperImageViewBase vi) {
						resetIsPaint(vi);
					}
				});
				dese.addView(iv);
				resetIsPaint(iv);
			}
		}
	}

	/**
	 * 加载本地数据
	 */
	private void loadDBTietuData() {
		// A first-level request with FID 0 is handed to JalleNexTool.TieTuDown before the local
		// list is read.
		TietuItem downtietu = new TietuItem();
		downtietu.setLEVELS(1);
		downtietu.setFID(0);
		JalleNexTool.TieTuDown(downtietu);
		// 本地数据的加载
		TieTuDBAsyncTask task = new TieTuDBAsyncTask();
		task.setDataDownloadListener(new TieTuDBAsyncTask.DataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(Object data) {
				@SuppressWarnings("unchecked")
				List<TietuItem> items = ((List<TietuItem>) data);
				// When the local query returns nothing, the shared TietuList items fill the
				// sticker list instead.
				if (items == null || items.size() == 0)
					items = TietuList.getInstance().items();
				tietuAdapter.AddListData(items, 0);
				tietuAdapter.notifyDataSetChanged();
				items.clear();
			}

			@Override
			public void dataDownloadFailed() {
			}
		});
		// The task is given the arguments "0", "1", "0". On failure the sticker list is left
		// unchanged.
		task.execute(new String[] { "0", "1", "0" });
	}

	@Override
	protected void onResume() {
		super.onResume();

		hideErrorTip();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		// A click is handled only when ClickFilter.filter() returns false.
		if (!ClickFilter.filter()) {
			switch (v.getId()) {
			case R.id.iv_back:
				finishSelf();
				break;
			case R.id.tv_finish:
				finishEdit();
				break;
			case R.id.fl_biaoqian:
				setTabSelect(0);
				break;
			case R.id.fl_haibao:
				setTabSelect(1);
				break;
			case R.id.fl_tietu:
				setTabSelect(2);
				break;
			case R.id.iv_prev:
				gotoPrevPage();
				break;
			case R.id.iv_next:
				gotoNextPage();
				break;
			case R.id.tv_cover:
				// tv_cover only has this listener while the page is not the main image (see
				// setCoverSetButton).
				setCover(1);
				break;
			case R.id.rl_delete:
				deleteItem();
				break;
			case R.id.rl_haibao_h:
				openHaiBaoEdit(0);
				break;
			case R.id.rl_haibao_v:
				openHaiBaoEdit(1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dialog 43: the positive "保存" runs finishEdit, the neutral "放弃" finishes without setting a
	 * result, and the negative does nothing. The cancel button is offered only while images
	 * remain, so after the last image is deleted the user must save or discard.
	 */
	private void finishSelf() {
		SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setTitle("")
				.setMessage("是否保存当前编辑？").setPositiveButtonText("保存").setNeutralButtonText("放弃")
				.setRequestCode(43);
		if (adapter.getCount() > 0)
			builder.setNegativeButtonText("取消");
		builder.show();
	}

	private void gotoPrevPage() {
		// Saves before moving so the overlays survive the page change. At the first page the state
		// is still saved, but the page stays.
		saveCurPageStatus();
		int position = viewPager.getCurrentItem() - 1;
		if (position >= 0)
			viewPager.setCurrentItem(position);
	}

	private void gotoNextPage() {
		saveCurPageStatus();
		int position = viewPager.getCurrentItem() + 1;
		if (position < adapter.getCount())
			viewPager.setCurrentItem(position);
	}

	private void saveCurPageStatus() {
		saveCurPageStatus(false);
	}

	/**
	 * Relocks the image first, which shows the overlays and label view again, then stores the
	 * matrix, then the overlays and the snapshot.
	 */
	private void saveCurPageStatus(boolean isFinish) {
		// 图片设置成锁定状态
		showImagePlugin(true);
		saveMatrix();
		saveCurDese(isFinish);
	}

	/**
	 * Stores the current image's transform matrix in the adapter at the current position. It is
	 * skipped when the page view is not found.
	 */
	private void saveMatrix() {
		NoborderCutImageView imageView = (NoborderCutImageView) findViewByViewPager(R.id.image);
		if (imageView != null) {
			adapter.setMatrix(viewPager.getCurrentItem(), imageView.getImageMatrix());
		}
	}

	/**
	 * Renders the overlay frame to a bitmap, writes it to a new file at quality 85 and recycles
	 * it. The item's previous temp file is then deleted and replaced by the new name. With a null
	 * bitmap or an empty file name, the old temp file is kept.
	 */
	private void saveTempBitmap(FrameLayout fl, int position) {
		PushSunItemImg pushSunItemImg = adapter.getItem(position);
		Bitmap bigBitmap = ImageUtil.loadBitmapFromView(fl);
		if (bigBitmap != null) {
			String fileName = ImageUtil.getfilename();
			if (!StringUtils.isEmpty(fileName)) {
				ImageUtil.saveBitmapToFile(bigBitmap, fileName, 85);
				if (!bigBitmap.isRecycled())
					bigBitmap.recycle();
				String oldFileName = pushSunItemImg.getTempFileName();
				if (StringUtils.isNotEmpty(oldFileName))
					ImageUtil.deleteFile(oldFileName);
				pushSunItemImg.setTempFileName(fileName);
			}
		}
	}

	private void finishEdit() {
		// 还有图片时需要保存当前页状态
		if (adapter.getCount() > 0)
			saveCurPageStatus(true);
		// Disabled so a second tap cannot return the result twice. The list goes back under
		// SELECTEDLIST, the same key it arrived under.
		tv_finish.setEnabled(false);
		Intent intent = new Intent();
		intent.putExtra("SELECTEDLIST", adapter.getListViewData());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private NoborderCutImageView getCurImageView() {
		return (NoborderCutImageView) findViewByViewPager(R.id.image);
	}

	private BiaoQianView getCurBiaoQianView() {
		return (BiaoQianView) findViewByViewPager(R.id.biaoqianview);
	}

	private FrameLayout getCurDeseView() {
		return (FrameLayout) findViewByViewPager(R.id.fl_dese);
	}

	private ImageView getCurLockImageView() {
		return (ImageView) findViewByViewPager(R.id.lock);
	}

	/**
	 * Removes the highlight from each overlay that has one. The frame is returned as well.
	 */
	private FrameLayout invalidateCurDese() {
		FrameLayout fl_dese = getCurDeseView();
		for (int i = 0; i < fl_dese.getChildCount(); i++) {
			View view = fl_dese.getChildAt(i);
			if (view != null && view instanceof HSuperImageViewBase) {
				HSuperImageViewBase vi = (HSuperImageViewBase) view;
				if (vi.isPaint()) {
					vi.setIsPaint(false);
					vi.invalidate();
				}
			}
		}
		return fl_dese;
	}

	private void saveCurDese(final boolean isFinish) {
		final FrameLayout fl_dese = getCurDeseView();
		final int position = viewPager.getCurrentItem();
		// The adapter's stored overlays for this page are cleared and rebuilt from the frame's
		// children in child order. This way deleted overlays disappear, and the stacking order is
		// kept.
		adapter.removeAllTieTuHaiBao(position);
		for (int i = 0; i < fl_dese.getChildCount(); i++) {
			View view = fl_dese.getChildAt(i);
			if (view != null && view instanceof HSuperImageViewBase) {
				HSuperImageViewBase vi = (HSuperImageViewBase) view;
				if (vi.isPaint()) {
					vi.setIsPaint(false);
					vi.invalidate();
				}
				PosterItem posterItem = vi.getPosterItem();
				adapter.addTieTuHaiBao(position, posterItem);
			}
		}

		// The snapshot runs on the UI thread whether or not the edit is finishing, since it draws
		// the views.
		saveTempBitmap(fl_dese, position);
	}

	/**
	 * dir 0 marks the horizontal tile and 1 the vertical one, then opens the editor with empty
	 * text.
	 */
	private void openHaiBaoEdit(int dir) {
		if (dir == 0) {
			rl_haibao_h.setBackgroundResource(R.drawable.pushsunedit_haibao_selected);
			rl_haibao_v.setBackgroundDrawable(null);
		} else {
			rl_haibao_v.setBackgroundResource(R.drawable.pushsunedit_haibao_selected);
			rl_haibao_h.setBackgroundDrawable(null);
		}

		openHaiBaoEdit(dir, "", "", "");
	}

	private void openHaiBaoEdit(int dir, String text, String textcolor, String textbgcolor) {
		Intent intent = new Intent(this, HaiBaoEditActivity.class);
		// These extra keys match the ones addText(Intent) reads back.
		intent.putExtra("dir", dir);
		intent.putExtra("text", text);
		intent.putExtra("textcolor", textcolor);
		intent.putExtra("textbgcolor", textbgcolor);
		startActivityForResult(intent, REQUEST_HB_EDIT);
	}

	private void deleteItem() {
		// Dialog 52: its positive button deletes the current page in onPositiveButtonClicked.
		SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager()).setCancelable(true)
				.setMessage("您确定要删除这张图片吗？").setPositiveButtonText(" 确定")
				.setNegativeButtonText("取消").setRequestCode(52).show();
	}

	/**
	 * 1 marks the current page as cover and any other value cancels it. The pager is refreshed,
	 * then the cover button.
	 */
	private void setCover(int iscover) {
		int position = viewPager.getCurrentItem();
		if (iscover == 1)
			adapter.setCover(position);
		else
			adapter.cancelCover(position);
		adapter.notifyDataSetChanged();
		setCoverSetButton(position);
	}

	private void setTabSelect(int index) {
		// Relocks the image first. Choosing the active tab again only toggles the panel. A new tab
		// shows the panel, drops any pending label point, shows only that tab's section and marks
		// it with #212121 while the others get #000000.
		showImagePlugin(true);
		if (tab == index) {
			toggleLabelContent();
		} else {
			tab = index;
			rl_content.setVisibility(View.VISIBLE);
			deleteCurBQPoint();
			switch (index) {
			case 0:
				rl_biaoqian.setVisibility(View.VISIBLE);
				rl_haibao.setVisibility(View.GONE);
				rl_tietu.setVisibility(View.GONE);

				fl_biaoqian.setBackgroundColor(Color.parseColor("#212121"));
				fl_haibao.setBackgroundColor(Color.parseColor("#000000"));
				fl_tietu.setBackgroundColor(Color.parseColor("#000000"));
				break;
			case 1:
				rl_biaoqian.setVisibility(View.GONE);
				rl_haibao.setVisibility(View.VISIBLE);
				rl_tietu.setVisibility(View.GONE);

				fl_biaoqian.setBackgroundColor(Color.parseColor("#000000"));
				fl_haibao.setBackgroundColor(Color.parseColor("#212121"));
				fl_tietu.setBackgroundColor(Color.parseColor("#000000"));

				break;
			case 2:
				rl_biaoqian.setVisibility(View.GONE);
				rl_haibao.setVisibility(View.GONE);
				rl_tietu.setVisibility(View.VISIBLE);

				fl_biaoqian.setBackgroundColor(Color.parseColor("#000000"));
				fl_haibao.setBackgroundColor(Color.parseColor("#000000"));
				fl_tietu.setBackgroundColor(Color.parseColor("#212121"));

				break;
			default:
				break;
			}
		}
	}

	private void toggleLabelContent() {
		if (rl_content.getVisibility() == View.GONE) {
			showLabelContent(true);
		} else {
			showLabelContent(false);
		}
	}

	/**
	 * Only the small layout hides the panel, and in the normal layout it stays visible. With tab
	 * -1 only the visibility changes.
	 */
	private void showLabelContent(boolean isShow) {
		if (isSmall) {
			int visibility;
			int tabColor;

			if (isShow) {
				visibility = View.VISIBLE;
				tabColor = Color.parseColor("#212121");
			} else {
				visibility = View.GONE;
				tabColor = Color.parseColor("#000000");
			}
			rl_content.setVisibility(visibility);
			switch (tab) {
			case 0:
				fl_biaoqian.setBackgroundColor(tabColor);
				break;
			case 1:
				fl_haibao.setBackgroundColor(tabColor);
				break;
			case 2:
				fl_tietu.setBackgroundColor(tabColor);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The three switches run one after another, so one request code can be handled in more
		// than one.
		switch (requestCode) {
		case REQUEST_PUSH_SUN: {
			if (resultCode == Activity.RESULT_OK) {
				PushSunEditActivity.this.setResult(resultCode, data);
				PushSunEditActivity.this.finish();
			}
			break;
		}
		case REQUEST_BQ_VIDEO:
		case REQUEST_BQ_TEXT: {
			if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled label entry removes the pending point that was placed on the label
				// view.
				deleteCurBQPoint();
			} else {
				// The returned point from "ITEM" is written into the label view, and the pending
				// point is cleared.
				BiaoQianPoint point = data.getParcelableExtra("ITEM");
				BiaoQianView biaoQianView = getCurBiaoQianView();
				biaoQianView.updatePointForView(point);
				adapter.setCurBQPoint(null);
			}
			break;
		}
		}

		switch (requestCode) {
		case REQUEST_BQ_VIDEO:
		case REQUEST_TIETU: {
			// Any result except a cancel adds an image overlay from the "path" extra.
			if (resultCode != Activity.RESULT_CANCELED) {
				String path = data.getStringExtra("path");
				PosterItem posterItem = new PosterItem();
				posterItem.setImgurl(path);
				addBitmap(posterItem);
			}
			break;
		}
		}

		switch (requestCode) {
		case REQUEST_BQ_VIDEO:
		case REQUEST_TIETU:
		case REQUEST_HB_EDIT: {
			// Only RESULT_OK adds text. A cancelled poster edit leaves the double-clicked overlay
			// in place, and the reference is then cleared so later text additions do not remove
			// it.
			if (resultCode == Activity.RESULT_OK)
				addText(data);
			if (requestCode == REQUEST_HB_EDIT)
				textHSuperImageView = null;
			break;
		}
		}
	}

	/**
	 * Hides the label action icons, removes the adapter's pending point (which may be null) from
	 * the label view, and clears it.
	 */
	private void deleteCurBQPoint() {
		removeDisplayIV();
		BiaoQianView biaoQianView = getCurBiaoQianView();
		biaoQianView.delPoint(adapter.getCurBQPoint());
		adapter.setCurBQPoint(null);
	}

	/**
	 * 显示多种不同状态的提示界面。
	 * 
	 * @param smsg
	 *            当不是进度条（type 不等于 1） 错误内容时，需要显示的提示语内容。
	 * @param type
	 *            提示界面类型。 1：加载中显示进度条。 0：错误提示
	 */
	private void showprogressorerror(String smsg, int type) {
		// Types other than 0 and 1 only make the container visible and leave its children as they
		// were.
		rl_errororprogress.setVisibility(View.VISIBLE);
		if (type == 0) {
			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (type == 1) {
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏类型是progress和error的状态。
	 */
	private void hideErrorTip() {
		rl_errororprogress.setVisibility(View.GONE);
	}

	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findView(R.id.rl_errororprogress);
		tv_error_tip = (com.jallenex.view.IMTextView) findView(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findView(R.id.smoothprogressbar);
	}

	public void removeDisplayIV() {
		ImageView iv_bq_text = (ImageView) findViewByViewPager(R.id.iv_bq_text);
		ImageView iv_bq_video = (ImageView) findViewByViewPager(R.id.iv_bq_video);
		// The icons are hidden only when both are found on the current page.
		if (iv_bq_video != null && iv_bq_text != null) {
			iv_bq_video.setVisibility(View.INVISIBLE);
			iv_bq_text.setVisibility(View.INVISIBLE);
		}
	}

	public void showDisplayIV(BiaoQianPoint point) {
		ImageView iv_bq_text = (ImageView) findViewByViewPager(R.id.iv_bq_text);
		ImageView iv_bq_video = (ImageView) findViewByViewPager(R.id.iv_bq_video);
		// Acts only in label mode, with both icons present and a point given. It stops any audio,
		// records the point as pending in the adapter, and shows both icons with the bq_enter
		// animation.
		if (isInBiaoQianView() && iv_bq_video != null && iv_bq_text != null && point != null) {
			AudioLoader.getInstance().stopCurrentPlaying();
			adapter.setCurBQPoint(point);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.bq_enter);
			iv_bq_video.setVisibility(View.VISIBLE);
			iv_bq_text.setVisibility(View.VISIBLE);
			iv_bq_text.bringToFront();
			iv_bq_video.bringToFront();
			iv_bq_video.setAnimation(animation);
			iv_bq_text.setAnimation(animation);
		}
	}

	@Override
	public void onDoubleClick(View view, int dir, String text, String textcolor, String textbgcolor) {
		// Remembers the tapped text overlay so the editor's result replaces it, and passes its
		// current values to the editor.
		if (view != null && view instanceof TextHSuperImageView) {
			textHSuperImageView = (TextHSuperImageView) view;
			openHaiBaoEdit(dir, text, textcolor, textbgcolor);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rtn = false;
		// Back is consumed and shows the save dialog instead of closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rtn = true;
			finishSelf();
		} else {
			rtn = super.onKeyUp(keyCode, event);
		}
		return rtn;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Refreshes the page counter, the poster thumbnails and the cover button for the newly
		// shown page.
		initCurPageItem(position);
	}

	private void initCurPageItem(int position) {
		setPageIndex(position);
		setHaiBaoThumbnail(position);
		setCoverSetButton(position);
	}

	private void setPageIndex(int position) {
		// Position 0 of 3 pages shows "1/3".
		String pageindex = (position + 1) + "/" + adapter.getCount();
		tv_pageindex.setText(pageindex);
	}

	private void setHaiBaoThumbnail(int position) {
		String path = adapter.getImagePath(position);
		// getImagePath gives a local path, so the file scheme is added for ImageLoader. Both
		// orientation tiles show the same image.
		String uri = "file://" + path;
		ImageLoader.getInstance().displayImage(uri, iv_haibao_h, options);
		ImageLoader.getInstance().displayImage(uri, iv_haibao_v, options);
	}

	private void setCoverSetButton(int position) {
		// On the main image the button is grey with no listener. Otherwise it is green and
		// clickable.
		boolean isMainImage = adapter.isMainImage(position);

		if (isMainImage) {
			tv_cover.setBackgroundColor(Color.parseColor("#c0c0c0"));
			tv_cover.setOnClickListener(null);
		} else {
			tv_cover.setBackgroundColor(Color.parseColor("#83bc0d"));
			tv_cover.setOnClickListener(this);
		}
	}

	public boolean isInBiaoQianView() {
		// Tab -1 (no tab chosen yet) also counts as label mode.
		return tab <= 0;
	}

	private <T extends View> T findViewByViewPager(int resid) {
		// Pages are looked up by a tag equal to the current position (boxed Integer). Null is
		// returned when no page carries that tag. The cast is unchecked, so a view of another type
		// fails only at the caller.
		View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
		// 拿到当前的View
		T t = null;
		if (view != null) {
			t = (T) view.findViewById(resid);
		}
		return t;
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case 43: {
			finishEdit();
			break;
		}
		case 52: {
			int position = viewPager.getCurrentItem();
			// isLast is taken before deleting. For example, deleting position 2 of 3 leaves 2
			// pages and steps back to position 1. Deleting the only page leaves 0 and shows the
			// save dialog without a cancel button.
			boolean isLast = position == adapter.getCount() - 1;
			adapter.deleteItem(position);
			// true即still contains items
			if (adapter.getCount() > 0) {
				adapter.notifyDataSetChanged();
				if (isLast)
					position--;
				initCurPageItem(position);
			} else {
				finishSelf();
			}
			break;
		}
		case 55: {
			// Dialog 55: removes the point from the label view, hides the action icons and stops
			// audio.
			BiaoQianView biaoQianView = getCurBiaoQianView();
			biaoQianView.removePointForView();
			removeDisplayIV();
			AudioLoader.getInstance().stopCurrentPlaying();
			break;
		}
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		switch (requestCode) {
		case 43: {
			// Discard: finishes without calling setResult.
			finish();
			break;
		}
		case 55: {
			BiaoQianView biaoQianView = getCurBiaoQianView();
			biaoQianView.play(tv_finish);
			break;
		}
		}
	}

	public void showImagePlugin(boolean locked) {
		// The pending label point is always dropped. Only when the lock state changes are the
		// highlights cleared. Locking shows the overlays, the label view and the locked icon.
		// Unlocking hides them and shows the unlocked icon.
		deleteCurBQPoint();
		NoborderCutImageView image = getCurImageView();
		if (locked != image.isLocked()) {
			image.setLocked(locked);
			FrameLayout fl_dese = getCurDeseView();
			for (int i = 0; i < fl_dese.getChildCount(); i++) {
				View view = fl_dese.getChildAt(i);
				if (view != null && view instanceof HSuperImageViewBase) {
					HSuperImageViewBase vi = (HSuperImageViewBase) view;
					if (vi.isPaint()) {
						vi.setIsPaint(false);
						vi.invalidate();
					}
					if (locked) {
						vi.setVisibility(View.VISIBLE);
					} else {
						vi.setVisibility(View.GONE);
					}
				}
			}
			BiaoQianView biaoQianView = getCurBiaoQianView();
			if (locked) {
				biaoQianView.setVisibility(View.VISIBLE);
			} else {
				biaoQianView.setVisibility(View.GONE);
			}

			ImageView lock = getCurLockImageView();
			if (locked) {
				lock.setImageResource(R.drawable.locked);
			} else {
				lock.setImageResource(R.drawable.unlocked);
			}
		}
	}

}
