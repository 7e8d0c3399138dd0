/*
 * Shows one post and its comments on a single screen. The header holds the post's images, voice
 * clip, buy panel, praise count and a row of praising users' avatars, and a pull-up list holds the
 * comments. Loading starts in onCreate: LoadMoreData asks Http for the comment list, and
 * commentSuccess replaces m_hlt with the server's copy, rebuilds the header and refills the
 * adapter. Item clicks set toUserId, toCommentId and anonymous, and the send button posts with
 * those values. putcomSuccess, praiseSuccess and the other success handlers update the screen and
 * write counts to the local database through UpdateSunInfo. finishSelf hands the changed counts
 * back to the caller.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.ContentItemAdapter;
import com.jallenex.adapter.HomeItemImgAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.HomeItemDBAsyncTask;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.im.ImOutputThread;
import com.jallenex.mgr.SystemBarTintManager;
import com.jallenex.module.LongClickPopupMenu;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.ShareMenu;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.struct.CommentList;
import com.jallenex.struct.ContentFriendList;
import com.jallenex.struct.ContentPlListItem;
import com.jallenex.struct.ContentUserItem;
import com.jallenex.struct.HomeItemImgs;
import com.jallenex.struct.HomeItemLables;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.struct.TouXiangList;
import com.jallenex.struct.TouXiangListItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.jallenex.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.speex.encode.AudioLoader;
import com.speex.encode.AudioPlayListener;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页
 */
public class HomeItemActivity extends BaseActivity implements OnClickListener, IHttpListener, ISimpleDialogListener {
	/**
	 * Used both as the log tag and as the page name passed to MobclickAgent in onResume and
	 * onPause.
	 */
	private static String TAG = HomeItemActivity.class.getSimpleName();
	/**
	 * The post on screen. It is null when the screen was opened with only a show id, until
	 * commentSuccess sets it from the server's ShowItem; many click handlers read it without a
	 * null check.
	 */
	private HomeListItem m_hlt;
	private PullToRefreshListView plView;
	
	private ContentItemAdapter pContentAdapter; //内容区适配器
	
	private LongClickPopupMenu longClickPopupMenu;
	
	/**
	 * Comment picked by the last long-press; it stays set until the delete dialog (request code
	 * 52) is confirmed, then delpl and delplSuccess act on it.
	 */
	ContentPlListItem delitem;
	
	/**
	 * Filled by HomeItemActivityImageLoadingListener only for views with id iv_search_item_image;
	 * clearBitmap recycles every entry when the screen is destroyed.
	 */
	public HashMap<String, Bitmap> BitmapC;
	
	/**
	 * Set when a comment avatar (iv_homeitem_pl_touxiang) is tapped; the re_pl_more_home case
	 * reads it and needs it set first.
	 */
	private ContentPlListItem m_cplt = null;
	private View HeadView;
	private View rl_content;
	private View rl_network_error;
	
	private Http http;
	
	private IMTextView homeactivity_dianz_num;
	
	/**
	 * A quarter of the screen width after 20dp of margin; for example 1080px wide at density 3
	 * gives (1080 - 60) / 4 = 255px.
	 */
	private int image_h = 0;
	/**
	 * Read from the extras or from m_hlt. commentSuccess runs Long.parseLong on it, so it must
	 * hold digits.
	 */
	private String showId;
	private String myUserId;
	/**
	 * 1 means comments and praises are sent as anonymous, 0 means real name; setAnonymousStatus
	 * saves the value under PINGLUN_NIMING.
	 */
	private int anonymous = 1;//公共评论或所有人调用默认开启情况 默认开
	private EditText et_content;
	private ImageView iv_nimingtouxiang;
	
	/**
	 * Who and which comment the next posted comment replies to. The list click handler sets them,
	 * and resetCommentStatus sets them back to the post owner and an empty comment id.
	 */
	private String toUserId;
	private String toCommentId;
	
	/**
	 * Prepended to the post text only when the post has both text and a voice clip.
	 */
	private String suosuo_prefix = "        ";
	
	private LinearLayout ll_praise_user_list_img;
	
	/**
	 * While true, a failed request shows the network error panel and hides the list instead of
	 * giving a toast; commentSuccess clears it and reload sets it again.
	 */
	private boolean isFirstLoadData = true;		// 是否第一次加载列表数据
	private DisplayImageOptions options;
	private DisplayImageOptions options_touxiang;
	
	private ImageView iv_home_item_delete;
	
	private ImageView iv_Praise;
	
	private ImageLoader imgLoader;
	/**
	 * Both loader fields hold ImageLoader.getInstance(); imgLoader is assigned inside
	 * fillImageInContainer, imgloader in onCreate.
	 */
	private ImageLoader imgloader;
	
	private HomeItemImgAdapter homeItemImgAdapter;
	
	private MyListView lv_homeitem_img;

	private String CopyText;
	
	PointF pA = new PointF();
	PointF pB = new PointF();
	
	/**
	 * Measured pixel width of the praise avatar row. It is static, so once one instance has
	 * measured it, later instances fill the row at once instead of waiting for a layout pass.
	 */
	private static int width_list_img;
	
	/**
	 * Users shown in the praise avatar row, in display order. commentSuccess replaces it only when
	 * the server sends a non-empty list; the add and remove self methods edit it locally.
	 */
	private List<ContentUserItem> showlikeusers = new ArrayList<ContentUserItem>();
	
	/**
	 * Starts in dp and is converted to pixels in onCreate. marginDp is used as pixels as it
	 * stands, in setMargins and in the slot count.
	 */
	private int size_head_img = 25;
	
	private int marginDp = 5;
	
	/**首次加载点赞用户*/
	private boolean isFirst = true;
	
	/**
	 * Reads the post from the extras, prepares image options and builds the UI, which sends the
	 * first comment request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeitemactivity);
		initStatusBar();
		final Intent intent = this.getIntent();
		final Bundle bundle = intent.getExtras();
		// TYPE 0 carries a whole HomeListItem under TEMP; TYPE 1 carries only SHOWID, so the
		// header stays empty until the server answers. Any other value leaves both m_hlt and
		// showId unset.
		long lShowType = bundle.getLong("TYPE");
		if(lShowType==0){
			m_hlt = bundle.getParcelable("TEMP");
		}else if(lShowType==1){
			showId = bundle.getString("SHOWID");
			m_hlt = null;
		}
		if (m_hlt != null) {
			showId = m_hlt.getShowid();
		}
		myUserId = KKeyeKeyConfig.getInstance().getString("userid", "");
		// For example, 1080px at density 3 gives (1080 - 60) / 4 = 255px.
		this.image_h = (Utils.getScreenWidth(this) - Utils.dip2px(this, 20)) / 4;
		// For example, 25dp at density 2 becomes 50px, which then sets the size of every praise
		// avatar.
		size_head_img = Utils.dip2px(this, size_head_img);
		imgloader = ImageLoader.getInstance();
		// Options for post images, then rounded options for avatars with a 22dp corner radius;
		// both must exist before InitUI, because the header draws with them.
		options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.imageloader_default_logo)
					.showImageOnFail(R.drawable.imageloader_default_fail)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		
		options_touxiang = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalut_touxiang)
		.showImageOnFail(R.drawable.defalut_touxiang)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 22)))
		.build();
		
		InitUI(m_hlt);
		
		//当进入到这里是,现对一些无用信息清空
		TouXiangList txl = TouXiangList.getInstance();
		txl.clearuse();
	
		setTheme(R.style.CustomLightThemezdy);
	}
	
	private void initStatusBar() {
        // Status bar tinting is only applied on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_color);
        }
    }
	
	/**
	 * Finds the views, wires the listeners, builds both adapters and the header, then shows a
	 * progress dialog and sends the first comment request.
	 */
	private void InitUI(HomeListItem hlt){
		rl_network_error = findViewById(R.id.rl_network_error);
		rl_content = findViewById(R.id.rl_content);
		
		View tv_network_down_reload = findViewById(R.id.tv_network_down_reload);
		tv_network_down_reload.setOnClickListener(this);
		
		ImageView iv = (ImageView)findViewById(R.id.iv_content_back);
		
		iv.setOnClickListener(this);
		
		iv_home_item_delete = (ImageView)findViewById(R.id.iv_home_item_delete);
		iv_home_item_delete.setOnClickListener(this);
		// Hidden until InitListViewHead finds that the current user owns the post.
		iv_home_item_delete.setVisibility(View.GONE);
		
		et_content = (EditText)findViewById(R.id.et_content_pl);		
		
		iv_nimingtouxiang = (ImageView)findViewById(R.id.iv_niming);
		// Restores the last chosen comment mode; setAnonymousStatus also sets the hint and the
		// mode icon.
		anonymous = KKeyeKeyConfig.getInstance().getInt("PINGLUN_NIMING", 1);
		iv_nimingtouxiang.setOnClickListener(this);
		setAnonymousStatus(anonymous);
				
		IMTextView tv = (IMTextView)findViewById(R.id.tv_pl_send);
		tv.setOnClickListener(this);
		
		plView = (PullToRefreshListView)findViewById(R.id.lv_content_pl);	
		
		rl_network_error.setVisibility(View.GONE);
		plView.setVisibility(View.VISIBLE);
		
		// Only pull-up is enabled, so the empty pull-down handler never runs.
		plView.setMode(Mode.PULL_FROM_END);
				
		// With a known post the adapter gets the owner and the public flag now; otherwise it gets
		// only the show id, and commentSuccess supplies the owner later through setLZInfo.
		if (m_hlt != null) {
			pContentAdapter = new ContentItemAdapter(this, StringUtils.convertString(showId),
					StringUtils.convertString(m_hlt.getOnwerid()),m_hlt.ispublic > 0);
		} else {
			pContentAdapter = new ContentItemAdapter(this, StringUtils.convertString(showId));
		}
		homeItemImgAdapter =new HomeItemImgAdapter(this);
		// The header is inflated, filled and added before setAdapter, because on older Android
		// ListView rejects addHeaderView once an adapter is set.
		HeadView = inflateView(R.layout.homeitemactivity_head);
		InitListViewHead(hlt, HeadView);
		plView.getRefreshableView().addHeaderView(HeadView);
		
		plView.getRefreshableView().setDividerHeight(0);
		plView.getRefreshableView().setDivider(null);
		
		plView.setAdapter(pContentAdapter);
		
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/**当插件下来加载时调用的方法*/
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						
			}
			/**当插件上拉加载时调用的方法*/
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up fetches the whole comment list again, because commentSuccess clears the
				// adapter before refilling it. The refresh spinner is closed after one second
				// whether or not the request has finished.
				hideSoftKeyboard(refreshView.getWindowToken());
				LoadMoreData();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						plView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		
		plView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Three cases. With the editor focused, a tap only closes the keyboard and points
				// the reply back at the owner. A header row (negative id) does the same without
				// touching the keyboard. A comment row makes that comment the reply target.
				if (et_content.isFocused()) {//收起软键盘
					toUserId = m_hlt.getOnwerid();
					et_content.clearFocus();
					hideSoftKeyboard(et_content);
				} else if(id < 0){
					toUserId = m_hlt.getOnwerid();
					et_content.clearFocus();
				} else {
					// The row id is used directly as the index into pContentAdapter.
					ContentPlListItem cplt = (ContentPlListItem)pContentAdapter.getItem((int)id);
					if(cplt!=null) {
						toUserId=StringUtils.convertNumber(cplt.getUserid());
						toCommentId = StringUtils.convertNumber(cplt.getId());
						TouXiangList anoTXList = TouXiangList.getInstance();
						// forAno is the target comment's mode, curAno the current user's mode, and
						// isLZ whether the current user owns the post.
						boolean forAno = cplt.getAnonymous() == 1;
						boolean curAno = anonymous == 1;
						boolean isLZ = myUserId.equals(m_hlt.getOnwerid());
						String sToNick = "";
						// When replying to the owner: a non-owner always gets a "reply to" hint.
						// For the owner, a public post gets the hint only when either side is
						// anonymous, and a private post only when either side is not. Otherwise
						// sToNick stays empty. Example: the owner of a public post, both modes 0,
						// gets no hint.
						if(toUserId.equals(m_hlt.getOnwerid())) {
							if(!isLZ||(m_hlt.getispublic() && (curAno || forAno))
									||(!m_hlt.getispublic() && (!curAno || !forAno))) {//和回复楼主时状态一致
								if (forAno) {
									sToNick = "回复 " + pContentAdapter.getLZAnoName() + ":  ";
								} else {
									sToNick = "回复 " + pContentAdapter.getLZRealName() + ":  ";
								}
								
							}
						} else {
							// An anonymous commenter's name comes from TouXiangList by show and
							// user id; otherwise it comes from the shared friend list. A failed
							// lookup leaves the name empty but still builds the hint.
							String forName = "";
							if (forAno) {
								TouXiangListItem forTXItem = anoTXList.get(cplt.getShowid(), cplt.getUserid());
								if (forTXItem != null && forTXItem.getNick() != null) {
									forName = forTXItem.getNick();
								}
							} else {
								ContentUserItem forUser = ContentFriendList.getInstance().getfriend(cplt.getUserid());
								if (forUser != null && forUser.getNickname() != null) {
									forName = forUser.getNickname();
								}
							}							
							sToNick = "回复 " + forName + ":  ";
						}
						// An empty hint falls back to the plain anonymous or real-name hint.
						if(StringUtils.isEmpty(sToNick)) {
							setAnonymousStatus(anonymous);
						} else {
							et_content.setHint(sToNick);
						}
						if(!et_content.isFocused()) {
							et_content.requestFocus();
							showSoftKeyboard(et_content);
						}
					}
				}
			}				
		});
		
		
		plView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// The header (negative id) is skipped. The chosen comment and its text are kept
				// for the popup's copy and delete buttons, which come back through onClick.
				if(id>=0){
					ContentPlListItem cplt = (ContentPlListItem)pContentAdapter.getItem((int)id);
					if(cplt!=null){
						delitem = cplt;
						CopyText = cplt.getContent();
						// One popup is created on first use and reused for later long-presses.
						if (longClickPopupMenu == null) {
							longClickPopupMenu = new LongClickPopupMenu(HomeItemActivity.this, HomeItemActivity.this, 1);
						}
						// Type 1 is used when the current user owns the post or wrote the comment,
						// type 2 otherwise.
						if(myUserId.equals(m_hlt.getOnwerid())){
							longClickPopupMenu.setLongClickType(1);
						}else{
							if(cplt.getUserid()==StringUtils.convertString(myUserId)){
								longClickPopupMenu.setLongClickType(1);
							}else{
								longClickPopupMenu.setLongClickType(2);
							}
						}
						View tv_home_item_pl_content = view.findViewById(R.id.tv_home_item_pl_content);
						longClickPopupMenu.showAsDropDown(tv_home_item_pl_content);
						return true;
					}
				}
				return false;
			}
		});
		
		
		mCiRelativeLayout=(RelativeLayout) findViewById(R.id.rl_root_inMain);
		mCiRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
                // Treats the window as having a keyboard when the visible frame ends more than 15%
                // of the root height above the bottom. For example, with a 1920px root the limit
                // is 288px, and an 800px keyboard triggers it. The list then scrolls to its end,
                // on every layout pass while the keyboard is open.
                Rect r = new Rect();
                mCiRelativeLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mCiRelativeLayout.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                	plView.setSelection(pContentAdapter.getCount()+1);
                }
            }
		});
		// The progress dialog opened here is closed by commentSuccess or onHttpError.
		showDialog(this);
		LoadMoreData();
	}
	
	private RelativeLayout mCiRelativeLayout;
	
	/**
	 * Euclidean distance between two points; for example, (0,0) and (3,4) give 5.
	 */
	private float spacing(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Fills the header from a post; called from InitUI and again from commentSuccess with the
	 * server's copy. A null post leaves the header untouched.
	 */
	@SuppressWarnings("deprecation")
	private void InitListViewHead(HomeListItem hlt,View cv){
		
		if(hlt!=null){
			// For a deleted post it shows a toast and returns result code 101 with the show id.
			// finish() does not return, so the rest of the header is still filled.
			if (hlt.getIsdel()>0) {
				JalleNexToast.makeText(this, "该秀秀已经被删除.",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("showid", this.showId);
				setResult(101, intent);
				this.finish();
			}
			// By default a new comment replies to the post owner.
			toUserId = hlt.getOnwerid();	
			
			boolean ispublic = hlt.getispublic();
			if(this.myUserId.equals(hlt.getOnwerid())){
				iv_home_item_delete.setVisibility(View.VISIBLE);
			}
			
			ImageView ivtx =(ImageView)cv.findViewById(R.id.iv_headimg);
			
			IMTextView tv_itemnickname = (IMTextView)cv.findViewById(R.id.tv_home_item_name);
			// A public post shows the owner's avatar, and a private one the anonymous drawable.
			// Both stay clickable, and onClick picks a profile or a private message.
			if (ispublic){
				imgloader.displayImage(hlt.getHeadImg(),ivtx, options_touxiang);
				ivtx.setOnClickListener(this);
				tv_itemnickname.setOnClickListener(this);
			}else {
				ivtx.setImageResource(R.drawable.touxiang_niming);
				ivtx.setOnClickListener(this);
				tv_itemnickname.setOnClickListener(this);
			}
			
			homeactivity_dianz_num = (IMTextView)cv.findViewById(R.id.tv_home_item_diannum);
            
			iv_Praise = (ImageView) cv.findViewById(R.id.iv_home_item_dianz);
			iv_Praise.setOnClickListener(this);
			
			if (hlt.getLiked()) {
				iv_Praise.setImageResource(R.drawable.home_item_dianzguo);
            }else {
            	iv_Praise.setImageResource(R.drawable.home_item_dianz);
            }
			
			// The praise count string is turned into a number; zero or less shows the prompt to
			// praise instead of "赞 N".
			if(StringUtils.convertString(hlt.getPraisecount())>0)
			{
				homeactivity_dianz_num.setVisibility(View.VISIBLE);
				homeactivity_dianz_num.setText("赞 "+ hlt.getPraisecount());
			}else
			{
				homeactivity_dianz_num.setVisibility(View.VISIBLE);
				homeactivity_dianz_num.setText("快去给朋友点赞吧!");
			}

			ImageView iv_share = (ImageView) cv.findViewById(R.id.iv_share);
			iv_share.setOnClickListener(this);
			
			// The image list uses the sub-images parsed from the JSON in subimgs, then a main
			// image built from imgsrc with its labels parsed from the label JSON.
			lv_homeitem_img = (MyListView)cv.findViewById(R.id.lv_homeitem_img);

			lv_homeitem_img.setAdapter(homeItemImgAdapter);
			
			// 秀购部分
			RelativeLayout rl_home_buy=(RelativeLayout)cv.findViewById(R.id.rl_home_buy);
			IMTextView tv_buy_texttip = (IMTextView)cv.findViewById(R.id.tv_buy_texttip);
			IMTextView tv_buy=(IMTextView)cv.findViewById(R.id.tv_home_item_buy);
			ImageView iv_homebuy_dfen=(ImageView)cv.findViewById(R.id.iv_homebuy_dfen);
			// Type 1 posts show the buy panel. A star value of 0 hides the rating; any other value
			// picks a drawable by name, e.g. star 3 gives xiugou_star3.
			if (hlt.getType()==1) {
				rl_home_buy.setVisibility(View.VISIBLE);
				tv_buy.setVisibility(View.VISIBLE);
				tv_buy.setOnClickListener(this);
				int star = hlt.getStar();
				if (star==0) {// 无评分
					tv_buy_texttip.setVisibility(View.GONE);
					iv_homebuy_dfen.setVisibility(View.GONE);
				}
				else {// 有评分
					tv_buy_texttip.setVisibility(View.VISIBLE);
					iv_homebuy_dfen.setVisibility(View.VISIBLE);
					iv_homebuy_dfen.setBackgroundResource(Utils.getDrawableId("xiugou_star"+star));
				}
			}
			else {
				rl_home_buy.setVisibility(View.GONE);
			}
			iv_share.setOnClickListener(this);	
			iv_share.setVisibility(View.VISIBLE);

			// Private posts always show the fixed anonymous label; public posts show the nickname,
			// or the "not set" text when it is empty.
			String dText = "匿名朋友";
			if (ispublic) {
				if(hlt.nickname.contentEquals("")) {
					dText = "未设置";
				} else {
					dText = hlt.getNickname();
				}
			}
			tv_itemnickname.setText(dText);
			
			IMTextView tv = (IMTextView)cv.findViewById(R.id.tv_home_item_time);
			String sDate = StringUtils.convertDate(hlt.getSundate());
	        tv.setText(sDate);
	        
			RelativeLayout rl_shuoshuo = (RelativeLayout)cv.findViewById(R.id.rl_shuoshuo);
			IMTextView tv_home_item_shuo = (IMTextView)cv.findViewById(R.id.tv_home_item_shuo);
			ImageView iv_playvideo = (ImageView)cv.findViewById(R.id.iv_playvideo);
			
			String sContent = hlt.getContent();
			final String sVoice = hlt.getVoicedescription();
			iv_playvideo.setVisibility(View.VISIBLE);
			rl_shuoshuo.setVisibility(View.VISIBLE);
			// Four cases. With neither text nor voice the block hides. Without voice the play
			// button hides. Without text the text view hides. With both, the text gets the space
			// prefix.
			if(StringUtils.isEmpty(sContent)&&StringUtils.isEmpty(sVoice)){
				rl_shuoshuo.setVisibility(View.GONE);
			}else if(StringUtils.isEmpty(sVoice)){
				iv_playvideo.setVisibility(View.GONE);
				tv_home_item_shuo.setText(sContent);
			}else if(StringUtils.isEmpty(sContent)){
				tv_home_item_shuo.setVisibility(View.GONE);
			}else{
				tv_home_item_shuo.setText(suosuo_prefix + sContent);
			}

			iv_playvideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// ClickFilter drops rapid repeat taps. The listener shows the stop icon only
					// while playback runs and the play icon while preparing, paused or finished.
					if(!ClickFilter.filter()){
						AudioLoader.getInstance().display(hlt.voicedescription, v, new AudioPlayListener() {
							@Override
							public void onDisplayingPause(long progress, long duration, View mView) {
								v.setBackgroundResource(R.drawable.home_playvideo);
							}
							
							@Override
							public void onDisplayingStart(long progress, long duration, View view) {
								v.setBackgroundResource(R.drawable.home_stopvideo);
							}
							
							@Override
							public void onDisplayingEnd(long progress, long duration, View mView) {
								v.setBackgroundResource(R.drawable.home_playvideo);
							}
							
							@Override
							public void onDisplayPreparing(View view) {
								v.setBackgroundResource(R.drawable.home_playvideo);
							}
						});
					}
				}
			});
			
// 秀腰秀腿部分：start
			Gson gson = new Gson();
			List<HomeItemImgs> imgs = gson.fromJson(hlt.subimgs, new TypeToken<List<HomeItemImgs>>() {}.getType());
			HomeItemImgs img =new HomeItemImgs();
			
			img.setImgurl(hlt.imgsrc);
			List<HomeItemLables> label = gson.fromJson(hlt.label, new TypeToken<List<HomeItemLables>>() {}.getType());
			
			img.setLabels(label);
			
			// The sub-image list is handed to the adapter first, then the main image item, before
			// a single refresh.
			homeItemImgAdapter.addListData(imgs);
			
			homeItemImgAdapter.addItemData(img);
			homeItemImgAdapter.notifyDataSetChanged();
// 秀腰秀腿部分：end

			ll_praise_user_list_img = (LinearLayout) cv.findViewById(R.id.ll_praise_user_list_img);
			initPraiseUserList();
			
		}		
	}

	/**
	 * With a praise count above zero, the avatar row is filled now if its width is known, or after
	 * the first layout pass that gives it a width. With no praises the row is emptied.
	 */
	private void initPraiseUserList() {
		if(StringUtils.convertString(m_hlt.getPraisecount())>0) {
			ll_praise_user_list_img.setOnClickListener(this);
			if (width_list_img > 0) {
				fillImageInContainer(ll_praise_user_list_img);
			} else {
				ll_praise_user_list_img.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						LogUtil.i(TAG, "onGlobalLayout");
						width_list_img = ll_praise_user_list_img.getMeasuredWidth();
						// The listener removes itself under whichever method name the API level
						// offers, and isFirst keeps the fill to one run even if another layout
						// pass arrives first.
						if (width_list_img > 0 && isFirst) {
							if (Build.VERSION.SDK_INT < 16) {
								ll_praise_user_list_img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								ll_praise_user_list_img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				            }
							isFirst = false;
							fillImageInContainer(ll_praise_user_list_img);
						}
					}
				});
			}
		} else {
			ll_praise_user_list_img.removeAllViews();
		}
	}

	/**
	 * Builds one square ImageView per slot. Slots = row width / (avatar size + margin), e.g. 600 /
	 * (50 + 5) = 10. It falls back to 6 when that gives 0, and is capped by the praise count, so 3
	 * praises give 3 slots.
	 */
	private void fillImageInContainer(LinearLayout container) {
		imgLoader = ImageLoader.getInstance();
		container.removeAllViews();
		// container的padding和margin先不考虑
		int count = width_list_img / (size_head_img + marginDp);
		if(count == 0) {
			count = 6;
		}
		int allCount = (int) StringUtils.convertString(m_hlt.getPraisecount());
		count = Math.min(count, allCount);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size_head_img, size_head_img);
		params.setMargins(0, 0, marginDp, 0);
		params.gravity=Gravity.CENTER_VERTICAL;
		int realLikeCount = 0;
		// The first slots take avatars from showlikeusers, with the default avatar when a pic is
		// empty; any slots left over get the pl_niming placeholder, so the row length follows the
		// praise count.
		if (showlikeusers != null && showlikeusers.size() > 0) {
			realLikeCount = showlikeusers.size();
		}
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			if (i < realLikeCount) {
				ContentUserItem item = showlikeusers.get(i);
				String pic = item.getPic();
				if(StringUtils.isNotEmpty(pic)) {
					imgLoader.displayImage(pic, imageView, options_touxiang, new HomeItemActivityImageLoadingListener());
				} else {
					imageView.setImageResource(R.drawable.defalut_touxiang);
				}
			} else {
				imageView.setImageResource(R.drawable.pl_niming);
			}
			container.addView(imageView);
		}
	}
	
	/**
	 * Keeps loaded bitmaps in BitmapC, but only for views whose id is iv_search_item_image.
	 */
	private class HomeItemActivityImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (view.getId() == R.id.iv_search_item_image) {
				if (BitmapC == null) BitmapC = new HashMap<String, Bitmap>();
				BitmapC.put(imageUri, loadedImage);
			}
		}
	}
	

	/**
	 * Recycles each bitmap not yet recycled, then drops the map; the listener makes a new map if a
	 * later load needs one.
	 */
	public void clearBitmap()
	{
		if(BitmapC!=null)
		{
			for(Bitmap bm:BitmapC.values())
			{
				if(bm!=null&&!bm.isRecycled())
				{
					bm.recycle();
				}
			}
			BitmapC.clear();
			BitmapC = null;
		}
	}
	
	/**
	 * Writes "评论 " plus the given count into the header's comment label.
	 */
	private void setPingLun(String dpcount)
	{
		IMTextView tv_home_item_pinglun = (IMTextView)HeadView.findViewById(R.id.tv_home_item_pinglun);
		tv_home_item_pinglun.setText("评论 "+dpcount);
	}	
	
	/**
	 * Stops any voice playback and clears home_pinglun_tag, which commentSuccess reads to decide
	 * whether to jump to the comments.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearBitmap();
		AudioLoader.getInstance().stopCurrentPlaying();
		KKeyeSharedPreferences.getInstance().putString("home_pinglun_tag", "");
	}
	
	/**
	 * 加载更多数据
	 */
	private void LoadMoreData()
	{		
		if(http == null){
			http = new Http(this);
		}
		http.getcomment(showId);
	}
	
	
	@Override
	public void onClick(View v) {
		// ClickFilter gates every case, so a second tap within its window is ignored.
		if(!ClickFilter.filter()){
			switch(v.getId()){
			// m_cplt is set by an earlier comment avatar tap; this case reads it without a null
			// check.
			case R.id.re_pl_more_home:
			{
				JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
				guanzhu.setId(StringUtils.convertNumber(m_cplt.getUserid()));
				ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
				break;
			}
			case R.id.tv_home_item_buy:
				if (m_hlt!=null) {
					if (m_hlt.getType()==1) {
						Intent intent = new Intent(HomeItemActivity.this, ProductDetailActivity.class);
						intent.putExtra("gi", m_hlt.getGoodsid());
						intent.putExtra("vui", m_hlt.getOnwerid());
						HomeItemActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				}
				break;
			// On a private post, anyone other than the owner goes to the private message screen
			// instead of the owner's profile.
			case R.id.iv_headimg:
			case R.id.tv_home_item_name:
				if (!m_hlt.getispublic() && !myUserId.equals(m_hlt.getOnwerid()))
				{
					this.OpenPriMsgActivity(m_hlt.getShowid(),m_hlt.getOnwerid());
					return;
				}
				JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
				guanzhu.setNickname(m_hlt.getNickname());
				guanzhu.setId(m_hlt.getOnwerid());
				guanzhu.setPic(m_hlt.getHeadImg());
				ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
				break;
			case R.id.iv_home_item_dianz:
				// Scales to 1.3x and back: 300ms, one reverse repeat, 600ms in all, played on both
				// the icon and the count.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.00f, 1.3f, 1.00f, 1.3f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(300);// 设置动画持续时间
				scaleAnimation.setRepeatCount(1);// 设置重复次数
				scaleAnimation.setRepeatMode(Animation.REVERSE);
				ImageView iv_praise  = (ImageView) v;
            	LogDebugUtil.i(TAG, "点赞" +m_hlt.getShowid()+":"+ m_hlt.getPraisecount());
				iv_praise.startAnimation(scaleAnimation);
            	homeactivity_dianz_num.startAnimation(scaleAnimation);
                // The count changes locally before the request is sent. For example, "5" with
                // liked true becomes 4, sends delpra and drops the current user from the avatar
                // row; unliked "5" becomes 6 and sends praise in the current mode.
                long praise = StringUtils.convertString(m_hlt.getPraisecount());
            	if (m_hlt.getLiked()) {
            		praise--;
            		m_hlt.setLiked(false);
            		iv_Praise.setImageResource(R.drawable.home_item_dianz);
            		m_hlt.setPraisecount(""+praise);
            		
            		if(http == null)
        			{
        				http = new Http(this);
        			}
        			http.delpra(m_hlt.getShowid());
        			
        			removeSelfFromPraiseUserList();
					
				} else {
					praise++;				
					m_hlt.setLiked(true);
					iv_Praise.setImageResource(R.drawable.home_item_dianzguo);
					m_hlt.setPraisecount(""+praise);
					
					if(http == null)
        			{
        				http = new Http(this);
        			}
        			http.praise(m_hlt.getShowid(),anonymous);
        			
        			addSelfToPraiseUserList();
				}
            	if(praise<=0){
            		homeactivity_dianz_num.setText("快去给朋友点赞吧!");
    			}else{
    				homeactivity_dianz_num.setText("赞 " + praise);
    			}
				break;
				
			case R.id.iv_content_back:
				finishSelf(); 
				break;
			// Request code 50 is handled in onPositiveButtonClicked, which deletes the post and
			// closes the screen.
			case R.id.iv_home_item_delete:
				SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setMessage("您确定删除秀秀吗？")
				.setPositiveButtonText(" 确定").setNeutralButtonText("取消")
				.setRequestCode(50)
				.show();
				break;
				//分享
			case R.id.iv_share:
				if (m_hlt != null) {
					LogDebugUtil.i(TAG, "分享ShowID" + m_hlt.getShowid());
					
					// loadImageSync loads the post image synchronously before the share content is
					// built. Type 1 posts share with the goods message key, others with the post
					// key.
					Bitmap pBm =ImageLoader.getInstance().loadImageSync(m_hlt.getImgsrc());

					String savepath = m_hlt.getImgsrc();

					String msg = shareAppKeyUtils.SHARE_SHUOSHUO;
					
					if (m_hlt.getType()==1) {
						msg =shareAppKeyUtils.SHARE_GOODS; 
					}
				
					ShareContent content =new ShareContent(msg,m_hlt.getShowid(), pBm, m_hlt.getContent(),savepath);

					content.setDimensionalcode(ShareContent.IMAGE_BITMAP);
					ShareMenu shareMenu;
					// The owner gets share menu type 1, everyone else type 2.
					if (myUserId.equals(m_hlt.getOnwerid())) {
						shareMenu =new ShareMenu(mContext, this, 1);
					}else {
						shareMenu =new ShareMenu(mContext, this, 2);
					}
					shareMenu.setContent(content);
					shareMenu.showAtLocation(mContext.findViewById(R.id.rl_root_inMain));
				}
				break;
			case R.id.tv_pl_send:
				LogDebugUtil.i(TAG, "发布评论");
				// The trimmed text must be non-empty and pass validateStrByLength with a limit of
				// 400; the toast gives the limit as 200 Chinese characters. The request uses the
				// current reply target and mode, and putcomSuccess or onHttpError closes the
				// progress dialog.
				String pushContent = et_content.getText().toString().trim();
				if(StringUtils.isNotEmpty(pushContent)){
					if(!JalleNexTool.validateStrByLength(pushContent,400)){
						JalleNexToast.makeText(this, "评论最多200个汉字", Toast.LENGTH_SHORT).show();
					}else{
						if(http == null){
		        			http = new Http(this);
		        		}
						showDialog(this,"发布中");
		        		http.putcomment(showId,toUserId,pushContent,anonymous,toCommentId);
					}
				}else{
					JalleNexToast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_praise_user_list_img:
				Intent intent = new Intent(HomeItemActivity.this, PraisedUserActivity.class);
				intent.putExtra("showid", m_hlt.getShowid());
				startActivity(intent);
				break;
			case R.id.iv_niming:
				// Toggles between 1 and 0; setAnonymousStatus updates the hint and icon and saves
				// the choice.
				if(anonymous == 1){
					anonymous = 0;
				}else{
					anonymous = 1;
				}
				setAnonymousStatus(anonymous);
				break;
			case R.id.iv_homeitem_pl_touxiang:
				// The comment item is read from the view's tag; with no tag nothing happens.
				ContentPlListItem cplt = (ContentPlListItem) v.getTag();
				if (cplt != null) {
					m_cplt = cplt;
					JsonGuanzhuItem guanzhu_pl = new JsonGuanzhuItem();
					guanzhu_pl.setId(StringUtils.convertNumber(m_cplt.getUserid()));
					ActivityGoToUtils.ToGuanZhuSun(this, guanzhu_pl);
				}
				break;
			case R.id.tv_network_down_reload://重新加载
				reload();
				break;
				//复制
			case R.id.ll_primsg_im_text_longclick_fuzhi:
				// Copies the text kept by the last long-press, then blanks it, so a second tap
				// copies nothing; the popup is closed either way.
				if (CopyText != null && CopyText.length() > 0) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(CopyText.trim());
					CopyText = "";
					JalleNexToast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
				}
				if (longClickPopupMenu != null) {
					longClickPopupMenu.dismiss();
				}
				break;
				//删除
			case R.id.ll_primsg_im_text_longclick_del:
				// Request code 52 leads to delpl once confirmed.
				SimpleDialogFragment.createBuilder(this, this.getSupportFragmentManager()).setCancelable(true).setMessage("您确定要删除这条评论吗？")
				.setPositiveButtonText(" 确定").setNeutralButtonText("取消")
				.setRequestCode(52)
				.show();
				if (longClickPopupMenu != null) {
					longClickPopupMenu.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Sends the show id and comment id of the long-pressed comment; does nothing if none was
	 * chosen.
	 */
	private void delpl(){
		if(delitem !=null){
			if(http == null){
				http = new Http(this);
    		}
			http.delpl(StringUtils.convertNumber(delitem.getShowid()),StringUtils.convertNumber(delitem.getId()));
		}
	}
	/**
	 * If the deleted comment was the current reply target, the whole compose state is reset;
	 * otherwise only the keyboard closes. The item is then removed from the adapter.
	 */
	public void delplSuccess(String count){
		if(StringUtils.convertString(toCommentId) == delitem.getId()){//删除最后一个回复者时
			resetCommentStatus();
		}else{
			hideSoftKeyboard(et_content);	
		}
		pContentAdapter.deleteitem(delitem);
		pContentAdapter.notifyDataSetChanged();
	}
	
	
	/*修改动态中的基本信息*/
	private void UpdateSunInfo(int type, int value)
	{
		if(m_hlt !=null && !m_hlt.getShowid().equals(""))
		{
			int infoshowid = Integer.parseInt(m_hlt.getShowid());
			HomeItemDBAsyncTask HomeItemATask = new HomeItemDBAsyncTask();
			HomeItemATask.execute(type,infoshowid,value);
		}
	}
	
	/**
	 * Closes the dialog. On the first load it swaps in the error panel; later only Qubao,
	 * Favourite and DeleteShow failures are shown, as a toast with the status message.
	 */
	public void onHttpError(String methodName,AjaxStatus status) 
	{
		cancleDialog();
		if(this.isFirstLoadData){//首次加载失败,显示重新加载
			rl_network_error.setVisibility(View.VISIBLE);
			plView.setVisibility(View.GONE);
		}else{
			String showmsg = status.getMessage();	
			if (methodName.contentEquals("Qubao") || methodName.contentEquals("Favourite")
					|| methodName.contentEquals("DeleteShow")) {
				JalleNexToast.makeText(this, showmsg, Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Same first-load rule; later, each of the three methods gets its own toast, shown only when a
	 * JSON body came back.
	 */
	public void onHttpError(String methodName,AjaxStatus status,HttpJsonResponse json) 
	{
		cancleDialog();
		if(this.isFirstLoadData){//首次加载失败,显示重新加载
			rl_network_error.setVisibility(View.VISIBLE);
			plView.setVisibility(View.GONE);
		}else if (methodName.contentEquals("Qubao")){
			if (json!=null) {
				JalleNexToast.makeText(this, json.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if (methodName.contentEquals("Favourite")){
			if (json!=null) {
				JalleNexToast.makeText(this, "已收藏,无需重复收藏.", Toast.LENGTH_SHORT).show();
			}
		}else if (methodName.contentEquals("DeleteShow")){
			if (json!=null) {
				JalleNexToast.makeText(this, json.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Order matters. It restores the comment mode, stamps showId on every item, records the
	 * comment count, resolves praising users, rebuilds the header and finally refills the list.
	 * showlikeusers is set before InitListViewHead runs, so the avatar row shows the new users.
	 */
	public void commentSuccess(CommentList cList)
	{
		cancleDialog();
		setAnonymousStatus(cList);
		if(cList!=null && cList.items() != null) 
		{
			for (int i = 0; i < cList.items().size(); i++) {
				cList.items().get(i).setShowid(Long.parseLong(showId));
			}
			if (m_hlt != null) {
				m_hlt.setDpcount(StringUtils.convertNumber(cList.items().size()));
			}
			UpdateSunInfo(23, cList.items().size());
		}
		if (cList != null) {
			ContentFriendList contentFriendList = ContentFriendList.getInstance();
			// Each praising user id is looked up by its "id" field in userItems; ids with no match
			// are skipped. An empty list from the server keeps the old one.
			if (cList.showlikeusers() != null && cList.showlikeusers().size() > 0) {
				showlikeusers = new ArrayList<ContentUserItem>();
				for (Long j : cList.showlikeusers()) {
					ContentUserItem zanUser = JalleNexTool.GetByfield(cList.userItems(), "id",
							StringUtils.convertNumber(j.longValue()));
					if (zanUser != null) {
						showlikeusers.add(zanUser);
					}
				}
			}
			for (int i = 0; i < cList.userItems().size(); i++) {
				contentFriendList.add(cList.userItems().get(i));
			}
		}
		
		if(cList!=null )
		{
			if(cList.ShowItem()!=null )
			{
				// The server's copy replaces m_hlt and the header is rebuilt. The owner, and the
				// current user built from SysPreferences, are added to the shared friend list when
				// missing.
				m_hlt = cList.ShowItem();
				InitListViewHead(m_hlt, HeadView);
				long ownerId = StringUtils.convertString(m_hlt.getOnwerid());
				ContentUserItem contentUserItem = ContentFriendList.getInstance().getfriend(ownerId);
				if (contentUserItem == null) { // 如果这个动态的用户在通讯录中没有获取到，则放入联系人表中
					ContentUserItem contentUserItem1 = new ContentUserItem();
					contentUserItem1.setId(ownerId);
					contentUserItem1.setNickname(m_hlt.getNickname());
					contentUserItem1.setPic(m_hlt.getHeadImg());
					contentUserItem1.setSex(m_hlt.getOnwersex());
					
					ContentFriendList.getInstance().add(contentUserItem1);
				}
				long luid = StringUtils.convertString(myUserId);
				if(ContentFriendList.getInstance().getfriend(luid) == null) {
					ContentUserItem tempItem = new ContentUserItem();
					tempItem.setId(luid);
					String nickname = SysPreferences.getString("NICK", "");
					tempItem.setNickname(nickname);
					String headImg = SysPreferences.getString("USERIMAG", "");
					tempItem.setPic(headImg);
					long sex = SysPreferences.getLong("USEX", 0);
					tempItem.setSex(sex);
					ContentFriendList.getInstance().add(tempItem);
				}
			}else if(this.isFirstLoadData){//首次加载失败,显示重新加载
				rl_network_error.setVisibility(View.VISIBLE);
				plView.setVisibility(View.GONE);
				return;
			}
		}
		
		if (m_hlt != null) {
			pContentAdapter.setLZInfo(m_hlt.getispublic(), StringUtils.convertString(m_hlt.getOnwerid()));
		}
		pContentAdapter.clearData();
		pContentAdapter.AddListData(cList.items());	
		if(cList.items().size()>0){
			pContentAdapter.setIsHasData(true);
		}else{
			pContentAdapter.setIsHasData(false);
		}
		
		pContentAdapter.notifyDataSetChanged();
		
		KKeyeSharedPreferences homeSp = KKeyeSharedPreferences.getInstance();
		String temp = homeSp.getString("home_pinglun_tag", "");
		// A non-empty home_pinglun_tag jumps the list to position 2.
		if(!TextUtils.isEmpty(temp)){
			plView.setSelection(2);
		}
		
		plView.onRefreshComplete();
		this.isFirstLoadData = false;
	}
	
	/**
	 * Starts from the saved mode, then walks the comments from last to first and takes the mode of
	 * the current user's last comment in list order. Example: mine anonymous 1, another user's,
	 * mine 0 gives 0.
	 */
	private void setAnonymousStatus(CommentList cList) {
		int anonymous = KKeyeKeyConfig.getInstance().getInt("PINGLUN_NIMING", 1);
		if(cList != null && cList.items() != null 
				&& cList.items().size()>0) {			
			List<ContentPlListItem> items = cList.items();
			for (int i = items.size() - 1; i >= 0; i--) {
				ContentPlListItem item = items.get(i);
				long userId = item.getUserid();
				if (myUserId.equals(StringUtils.convertNumber(userId))) {
					anonymous = item.getAnonymous();
					break;
				}
			}
		}
		setAnonymousStatus(anonymous);
	}
	
	/**
	 * Any value other than 1 is treated as real name: it sets the real-name hint and loads the
	 * user's saved avatar into the mode icon. The value is also saved as the default.
	 */
	private void setAnonymousStatus(int anonymous) {
		if(anonymous == 1){
			et_content.setHint("匿名发表评论");
		}else {
			et_content.setHint("实名发表评论");
		}
		this.anonymous = anonymous;
		KKeyeKeyConfig.getInstance().putInt("PINGLUN_NIMING", anonymous);
		if(this.anonymous == 1){
			iv_nimingtouxiang.setImageResource(R.drawable.touxiang_niming);
		}else {
			String UserImg = KKeyeKeyConfig.getInstance().getString("USERIMAG", "");
			imgloader.displayImage(UserImg, iv_nimingtouxiang, options_touxiang);
		}
	}
	
	public void putcomSuccess(Long commentid)
	{
		cancleDialog();	
		// The local item takes its text from the editor, so it must be built before
		// resetCommentStatus clears the editor.
		ContentPlListItem cplt = new ContentPlListItem();
		cplt.setContent(et_content.getText().toString());
		cplt.setForuserid(StringUtils.convertString(toUserId));
		cplt.setId(commentid);
		cplt.setShowid(StringUtils.convertString(showId));
		cplt.setUserid(StringUtils.convertString(myUserId));
		cplt.setPubtimestamp(System.currentTimeMillis());
		cplt.setAnonymous(anonymous);
		cplt.setForcommentid(toCommentId);
		
		pContentAdapter.AddListData(cplt);
		pContentAdapter.setIsHasData(true);
		pContentAdapter.notifyDataSetChanged();
		
		resetCommentStatus();
		
		if(m_hlt !=null)
		{
			// The comment count is a string that must parse as an int; for example "4" becomes 5
			// and is saved locally.
			int dp = Integer.parseInt(m_hlt.getDpcount())+1;
			m_hlt.setDpcount(StringUtils.convertNumber(dp));
			int infoshowid = Integer.parseInt(m_hlt.getShowid());
			UpdateSunInfo(23, dp);
		}
	}
	/**
	 * Scrolls to the end, restores the mode hint, points replies back at the owner, clears the
	 * editor and closes the keyboard; it needs m_hlt set.
	 */
	private void resetCommentStatus(){
		plView.setSelection(pContentAdapter.getCount());
		setAnonymousStatus(anonymous);
		toUserId = m_hlt.getOnwerid();
		toCommentId = "";
		et_content.setText("");
		et_content.clearFocus();
		hideSoftKeyboard(et_content);
	}
	/**
	 * Saves the count that onClick already changed locally.
	 */
	public void praiseSuccess(String count)
	{
		if(m_hlt !=null)
		{
			int dp = Integer.parseInt(m_hlt.getPraisecount());
			UpdateSunInfo(21, dp);
		}
	}
	/**
	 * Only a real-name praise puts the current user at the front of the row. The match against
	 * existing entries depends on ContentUserItem's equality, since a new item is built here.
	 * After an anonymous praise, the higher count only adds a placeholder slot.
	 */
	private void addSelfToPraiseUserList() {
		String myHeadImage = KKeyeKeyConfig.getInstance().getString("USERIMAG", "");
		ContentUserItem item = new ContentUserItem();
		item.setId(StringUtils.convertString(myUserId));
		item.setPic(myHeadImage);
		if(anonymous != 1 && !showlikeusers.contains(item)) {
			showlikeusers.add(0, item);
		}
		initPraiseUserList();
	}

	public void delpraSuccess(String count)
	{
		if(m_hlt !=null)
		{
			int dp = Integer.parseInt(m_hlt.getPraisecount());	
			UpdateSunInfo(22, dp);
		}
	}
	
	/**从列表里去除自己*/
	public void removeSelfFromPraiseUserList() {
		ContentUserItem item = new ContentUserItem();
		item.setId(StringUtils.convertString(myUserId));
		if(anonymous != 1 && showlikeusers.contains(item)) {
			showlikeusers.remove(item);
		}
		initPraiseUserList();
	}
	/**
	 * 私信部分
	 */
	@SuppressWarnings("unused")
	private void showPriMsgMsg(String showId,String toId)
	{
		LogDebugUtil.i(TAG, "showPriMsgMsg" + showId);
		if (m_hlt.getispublic()) {
			int anonymous = KKeyeKeyConfig.getInstance().getInt("PINGLUN_NIMING", 0);
			if(anonymous == 1){
				SimpleDialogFragment.createBuilder(HomeItemActivity.this, getSupportFragmentManager()).setCancelable(true).setMessage("本次通话为公开哦.").setPositiveButtonText("我知道了")
				.setRequestCode(44).show();
				return;
			}
		}
		this.OpenPriMsgActivity(showId,toId);
		
	}
	/**
	 * Sends the show and target ids, the post image, type and public flag to PriMsgItemActivity as
	 * a parcel under TEMP. The public status comes from PriMsgDBHelper by show id and owner.
	 */
	private void OpenPriMsgActivity(String showId,String toId) 
	{
		LogDebugUtil.i(TAG, "OpenPriMsgActivity" + showId);
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid(showId);
		opm.setFid(toId);
		opm.setHomeImgUrl(m_hlt.getImgsrc());
		opm.setSunType(m_hlt.getSuntype());
		opm.setIspublic(m_hlt.ispublic);
		PriMsgDBHelper priDBHelper = PriMsgDBHelper.getInstance();
		long isGongKai = priDBHelper.getPriMsgGongKaiStatus(showId,m_hlt.getOnwerid());
		opm.setIsgongkai(isGongKai);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		intent.setClass(this, PriMsgItemActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.left_in, R.anim.left_out);	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page start here is paired with the page end in onPause, both under TAG.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Code 42 sends a type-2 message to the owner through ImOutputThread. Code 50 sends the
		// delete, sets the delshow flag and closes without waiting for the reply. Code 44 opens
		// the chat, and 52 deletes the chosen comment.
		if(requestCode==42)
		{
			PriMsgListItem ccItem = new PriMsgListItem();
			ccItem.setFromID(this.myUserId);
			ccItem.setToID(m_hlt.getOnwerid());
			ccItem.setHomeImgUrl(m_hlt.getImgsrc());
			ccItem.setPriMsgID(String.valueOf(System.currentTimeMillis()));
			ccItem.setShowID(showId);
			ccItem.setSunType(m_hlt.getSuntype());
			ccItem.setMsgInfo(mContext.getString(R.string.tongta));
			ccItem.setMsgData(System.currentTimeMillis());
			ccItem.setMsgType(2);
			ccItem.setSendstats(0);
			ccItem.setIspublic(m_hlt.ispublic);
			ImOutputThread.getInstance().setMsg(ccItem);
		}
		else if(requestCode==50){
			if (m_hlt!=null) {
				if(http == null){
					http = new Http(this);
		    	}
				http.DeleteShow(m_hlt.getShowid());
				SysPreferences.putBoolean("delshow", true);
				finish();
			}else{
				return;
			}
		}else if(requestCode==44){
			this.OpenPriMsgActivity(showId,m_hlt.getOnwerid());
		}else if(requestCode==52)
		{
			this.delpl();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}

	public void QubaoSuccess(HttpJsonResponse jsonResponse)
	{
	
		JalleNexToast.makeText(this, "举报成功,我们将在24之内做出处理", Toast.LENGTH_SHORT).show();
			
	}
	public void DeleteShowSuccess(HttpJsonResponse jsonResponse)
	{
		
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back goes through finishSelf so the caller gets the new counts. Every key-up returns
		// true, so all of them are consumed here.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finishSelf();
		}
		return true;
	}
	
	/**
	 * Returns the comment count, praise count and liked flag so the caller can update its copy of
	 * the post; with no post loaded it just closes.
	 */
	private void finishSelf() {
		if(m_hlt != null){
			Intent intent = new Intent();
			intent.putExtra("BACKHOME", true);
			intent.putExtra("DPCOUNT", m_hlt.getDpcount());
			intent.putExtra("PRAISECOUNT", m_hlt.getPraisecount());
			intent.putExtra("LIKED", m_hlt.getLiked());
			this.setResult(Activity.RESULT_OK, intent);
		} 
		this.finish();
	}
	
	// 重新加载数据
	private void reload() {
		rl_network_error.setVisibility(View.GONE);
		plView.setVisibility(View.VISIBLE);
		showDialog(this);
		this.isFirstLoadData = true;
		LoadMoreData();
	}
}
