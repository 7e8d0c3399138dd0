/*
 * Shows one product's detail page and drives purchase from it: an intent or shop-scheme link
 * supplies the ids, and one Http object fetches the detail, then a short list of friend shows,
 * then handles cart and favourite requests. Each result method fills the header views and sets
 * shared state (product, skusList, gbid, skuid, hasSpecs, hasSelectedSpecs, popType). The buy and
 * add-to-cart actions read that state. When a spec choice is still needed they open the style
 * popup, and confirming it picks the SKU and resumes the pending action. A successful cart add
 * bumps a stored counter and flies the current picture toward the cart icon.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.adapter.ProductShowAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.BigVInfoAsyncTask;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.net.UrlConfig;
import com.jallenex.share.ShareMenu;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.struct.BigVInfoItem;
import com.jallenex.struct.FriendShowDetail;
import com.jallenex.struct.FriendShowDetailItem;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.ProductDetail;
import com.jallenex.struct.ProductSkus;
import com.jallenex.struct.ProductSpecs;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.FlowLayout;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProductDetailActivity extends BaseActivity implements IHttpListener, OnPageChangeListener, OnClickListener {
    private static final String TAG = ProductDetailActivity.class.getSimpleName();
    private ImageView iv_back, iv_share, iv_seller;
    private IMTextView iv_style_xx;
    private View rl_oldprice, rl_detail_html, tv_jdgg;

    private PopupWindow popWindow;
    private RelativeLayout rl_errororprogress;
    private IMTextView tv_error_tip;
    private SmoothProgressBar smoothprogressbar;
    /*
     * 动画效果以及购物车图标
     */
    private IMTextView xiugou_menu;
    /**
     * Layout holding the picture that is flown to the cart. It is re-parented into
     * anim_mask_layout each time the animation runs.
     */
    private View cart_anim;
    /**
     * Full-window transparent LinearLayout on the decor view. The flying picture is placed on it
     * by margins, so it can cross every other view.
     */
    private ViewGroup anim_mask_layout;

    /*
     * 收藏，分享
     */
    private ToggleButton tb_favorite;
    private IMTextView tv_favorite_cnt;
    private View ll_seller, ll_style, ll_friends_show, rl_reason;

    /**
     * Bottom bar backgrounds for add-to-cart, buy-now and sold-out. Their colour and visibility
     * are switched by the detail result.
     */
    private RelativeLayout xiugou_menu_rl_jiagouwcbg, xiugou_menu_rl_lijigoumaibg, xiugou_menu_rl_qiangwanbg;
    private IMTextView xiugou_menu_txt_lijigoumai;
    private IMTextView tv_title, tv_oldprice, tv_newprice, tv_detail_html, tv_friends_show, tv_seller, tv_buy_friends;
    private ViewPager mViewPager;
    private ArrayList<View> dots;
    /**
     * Picture URLs from the detail. They feed the pager, the dots, sharing, the popup image, the
     * cart animation and the zoom screen.
     */
    private ArrayList<String> urlList;
    /**
     * SKUs from the detail. The first entry is the default SKU when the product has no specs.
     */
    private ArrayList<ProductSkus> skusList;
    /**
     * Container of attribute rows in the style popup. getSelectProductSkus reads the selected
     * chips from it.
     */
    private LinearLayout ll_style_pop;
    /**
     * Page index whose dot is highlighted. It starts at 0, matching setCurrentItem(0) in initDots.
     */
    private int oldPosition;

    /**
     * Last clicked view. gotoShowDetail and gotoOtherUserHome read their FriendShowDetailItem from
     * its tag.
     */
    private View curView;

    private ListView mListView;
    private View footerView;

    /**
     * Price labels inside the style popup. They change as chips are tapped and are copied back to
     * the page on confirm.
     */
    private IMTextView tv_oldprice_pop, tv_newprice_pop;

    /**
     * Three image option sets: rounded avatars, style and share images cached in memory, and pager
     * or inline pictures cached on disk only.
     */
    private DisplayImageOptions options_head, options_style, options;
    private ProductShowAdapter adapter;
    /**
     * Created lazily by loadMoreData and reused for every later request.
     */
    private Http http;

    private String myUserID;

    /**
     * Loaded detail. It stays null until a non-null detail arrives, and the action handlers return
     * early while it is null.
     */
    private ProductDetail product;

    // 团购id
    private long gbid = -1;
    /**
     * A value of -1 means not set. skuid is first taken from the first SKU, then replaced by the
     * SKU confirmed in the popup. An unselected chip resets it to -1.
     */
    private long pid = -1, sui = -1, vui = -1, skuid = -1;
    /**
     * Read from the intent extra. A value of 1 with soldcnt >= totalcnt shows only the sold-out
     * bar.
     */
    private int qgstatus = -1;

    /**
     * Number of friend shows requested. Also the count above which the "more" footer is attached;
     * for example, 8 shows gives a footer.
     */
    private int maxNum = 5;
    /**
     * hasSpecs is true when the first SKU carries specs. hasSelectedSpecs becomes true only after
     * a popup selection is confirmed, and buy or add-to-cart open the popup until then.
     */
    private boolean hasSpecs = false;
    private boolean hasSelectedSpecs = false;
    // 0仅选择规格，1代表加入购物车，2代表立即购买
    private int popType = 0;

    /**
     * Hand-off slot for the parsed description. The worker thread writes it and xmlHandler shows
     * it on the main thread.
     */
    private Spanned result;

    /**
     * initUI must run before initData, because initData uses the pager and list view it finds. The
     * error-tip views are bound before the first request, so an error callback can show them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productdetail);
        initUI();
        resetStatusBar();
        // 如果是当前系统4.4版本以上.就向ICON和返回键加入的系统状态栏的高度.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MarginLayoutParams cp = (MarginLayoutParams) iv_back.getLayoutParams();
            cp.topMargin += Utils.getStatusBarHeight(this);

            MarginLayoutParams cp_iv_share = (MarginLayoutParams) iv_share.getLayoutParams();
            cp_iv_share.topMargin += Utils.getStatusBarHeight(this);
        }

        initErrorTip();
        initData(getIntent());
    }

    /**
     * A reused instance loads the new product in place. initData resets the ids and drops the old
     * popup, so the popup is rebuilt for the new SKUs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    private void initUI() {
        // Sets up the shared bottom menu for this page. The number is passed through unchanged.
        JalleNexTool.InitXiuGouMenu(this, 7);
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_share = (ImageView) findView(R.id.iv_share);
        iv_share.setOnClickListener(this);
        xiugou_menu = (IMTextView) findView(R.id.xiugou_menu_text_menu);

        // The cart animation view and its overlay are built once here. They are reused for each
        // cart add.
        cart_anim = inflateView(R.layout.cart_anim);
        anim_mask_layout = createAnimLayout();

        this.xiugou_menu_rl_jiagouwcbg = (RelativeLayout) findView(R.id.xiugou_menu_rl_jiagouwcbg);
        this.xiugou_menu_rl_jiagouwcbg.setOnClickListener(this);
        this.xiugou_menu_rl_lijigoumaibg = (RelativeLayout) findView(R.id.xiugou_menu_rl_lijigoumaibg);
        this.xiugou_menu_rl_lijigoumaibg.setOnClickListener(this);
        this.xiugou_menu_txt_lijigoumai = (IMTextView) findView(R.id.xiugou_menu_txt_lijigoumai);
        this.xiugou_menu_rl_qiangwanbg = (RelativeLayout) findView(R.id.xiugou_menu_rl_qiangwanbg);

        // The header holds the pager, prices, favourite, style and seller rows. It is added before
        // initData calls setAdapter, which older ListView versions require for header views.
        View headerView = inflateView(R.layout.productdetail_top);
        initHeadView(headerView);
        mListView = (ListView) findView(R.id.listView);
        mListView.addHeaderView(headerView);

        // Any fling or touch scroll of the list hides the bottom menu. Idle states leave it as it
        // is.
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    JalleNexTool.hideXiuGouMenu(ProductDetailActivity.this);
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Inflated here but attached only by getProductShowListSuccess, when there are more shows
        // than maxNum.
        footerView = inflateView(R.layout.productdetail_bottom);
        footerView.setOnClickListener(this);
    }

    /**
     * Binds header views and wires the clickable rows to this activity's onClick. Reason, style,
     * favourite and the tv_jdgg shop link are wired.
     */
    private void initHeadView(View cv) {
        mViewPager = (ViewPager) cv.findViewById(R.id.vp_img);

        tv_title = (IMTextView) cv.findViewById(R.id.tv_title);

        tv_oldprice = (IMTextView) cv.findViewById(R.id.tv_oldprice);
        tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        rl_oldprice = cv.findViewById(R.id.rl_oldprice);

        tv_newprice = (IMTextView) cv.findViewById(R.id.tv_newprice);
        tv_buy_friends = (IMTextView) cv.findViewById(R.id.tv_buy_friends);
        rl_reason = cv.findViewById(R.id.rl_reason);
        rl_reason.setOnClickListener(this);
        rl_detail_html = cv.findViewById(R.id.rl_detail_html);
        tv_detail_html = (IMTextView) cv.findViewById(R.id.tv_detail_html);

        tb_favorite = (ToggleButton) cv.findViewById(R.id.tb_favorite);
        tv_favorite_cnt = (IMTextView) cv.findViewById(R.id.tv_favorite_cnt);
        ll_friends_show = cv.findViewById(R.id.ll_friends_show);
        tv_friends_show = (IMTextView) cv.findViewById(R.id.tv_friends_show);
        ll_style = cv.findViewById(R.id.ll_style);
        ll_style.setOnClickListener(ProductDetailActivity.this);
        iv_style_xx = (IMTextView) cv.findViewById(R.id.iv_style_xx);
        View ll_favorite = cv.findViewById(R.id.ll_favorite);
        ll_favorite.setOnClickListener(ProductDetailActivity.this);
        ll_seller = cv.findViewById(R.id.ll_seller);
        // Hidden until a detail with a positive shop id arrives.
        ll_seller.setVisibility(View.GONE);
        iv_seller = (ImageView) cv.findViewById(R.id.iv_seller);
        tv_seller = (IMTextView) cv.findViewById(R.id.tv_seller);

        tv_jdgg = cv.findViewById(R.id.tv_jdgg);
        tv_jdgg.setOnClickListener(this);

    }

    private void initErrorTip() {
        this.rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
        this.tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
        this.smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
    }

    /**
     * Parses the intent, resets per-product state, recreates the list adapter and starts the
     * detail request under a progress dialog. It runs for both onCreate and onNewIntent.
     */
    private void initData(Intent intent) {
        myUserID = SysPreferences.getString("userid", "");

        // Avatar corner radius is 27dp, converted to pixels.
        options_head = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.defalut_touxiang).showImageOnFail(R.drawable.defalut_touxiang).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 27))).bitmapConfig(Bitmap.Config.RGB_565).build();

        options_style = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.imageloader_default_logo)
                .showImageOnFail(R.drawable.imageloader_default_fail).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Memory cache is off and no scaling is applied. The same options load inline description
        // images synchronously in imgGetter.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).showImageOnLoading(R.drawable.imageloader_default_logo)
                .showImageOnFail(R.drawable.imageloader_default_fail).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Clears the previous product's ids and flags, so a reused activity does not carry over a
        // group-buy id, SKU or spec choice.
        pid = -1;
        sui = -1;
        gbid = -1;
        skuid = -1;
        qgstatus = -1;
        hasSpecs = false;
        hasSelectedSpecs = false;
        // The old popup was built from the previous product's SKUs. Nulling it makes
        // openSelectStyle build a fresh one.
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }
        if (intent != null) {
            Uri uri = intent.getData();
            // A link with the app's shop scheme carries "gi" and "sui" as query parameters, and
            // vui is copied from sui. Any other intent reads gi, gbid, sui and vui from its
            // extras.
            if (null != uri && getString(R.string.shopscheme).equals(uri.getScheme())) {
                pid = StringUtils.convertString(uri.getQueryParameter("gi"));
                sui = StringUtils.convertString(uri.getQueryParameter("sui"));
                vui = sui;
            } else {
                // Each extra is turned into a string first, then StringUtils.convertString turns
                // it into a long.
                pid = StringUtils.convertString("" + intent.getExtras().get("gi"));
                gbid = StringUtils.convertString("" + intent.getExtras().get("gbid"));
                sui = StringUtils.convertString("" + intent.getExtras().get("sui"));
                vui = StringUtils.convertString("" + intent.getExtras().get("vui"));
                // 拼团的状态
                qgstatus = intent.getIntExtra("qgstatus", -1);
            }
        }

        // The dots are not built until pictures arrive, and this listener drives them.
        mViewPager.setOnPageChangeListener(this);

        // A fresh adapter empties any shows from a previous product.
        adapter = new ProductShowAdapter(this);
        mListView.setAdapter(adapter);

        // The dialog is dismissed by the success and error callbacks below.
        showDialog(this);
        loadMoreData();
    }

    /**
     * Sends the detail request for the current pid, sui and gbid.
     */
    private void loadMoreData() {
        if (http == null)
            http = new Http(this);
        http.getProductDetail(pid, sui, gbid);
    }

    /**
     * Fills the page from a loaded detail. It settles group-buy eligibility, which may clear gbid,
     * then computes the shown price and picks the default SKU. It finishes by asking for up to
     * maxNum friend shows. A null detail leaves the page empty.
     */
    public void getProductDetailSuccess(ProductDetail pd) {
        cancleDialog();
        if (pd == null) {
            return;
        }

        this.product = pd;

        // The seller row appears only for a positive shop id. When vui is also positive, a
        // BigVInfoItem with the user, vui and shop ids is handed to BigVInfoAsyncTask.
        if (this.product.getShopid() > 0) {
            ll_seller.setVisibility(View.VISIBLE);
            tv_seller.setText(this.product.getShopname());

            String seller_img = this.product.getShopimg();

            ImageLoader.getInstance().displayImage(seller_img, iv_seller, options_head);
            if (vui > 0) {
                BigVInfoItem bigItem = new BigVInfoItem();
                bigItem.setUserid(myUserID);
                bigItem.setVuserid("" + vui);
                bigItem.setShopid("" + this.product.getShopid());
                BigVInfoAsyncTask task = new BigVInfoAsyncTask();
                task.execute(0, bigItem);
            }
        }

        // A shop-scheme link may arrive without a usable "gi" value. The product's own id then
        // fills pid for later requests.
        if (pid <= 0) {
            pid = pd.getProductid();
        }

        // Only the colours change here. The listeners stay, and buyNow and addToShopCart report
        // the sale status when tapped.
        if (pd.getSalestatus() != 1) {
            this.xiugou_menu_rl_jiagouwcbg.setBackgroundColor(getResources().getColor(R.color.xiugou_color_menu_bgjiagouwc_xiajia));
            this.xiugou_menu_rl_lijigoumaibg.setBackgroundColor(getResources().getColor(R.color.xiugou_color_menu_bglijigoumai_xiajia));
        }

        // Group-buy handling runs only with a group-buy id from the intent.
        if (gbid > 0) {
            if (qgstatus == 1 && pd.getSoldcnt() >= pd.getTotalcnt()) {
                this.xiugou_menu_rl_jiagouwcbg.setVisibility(View.GONE);
                this.xiugou_menu_rl_lijigoumaibg.setVisibility(View.GONE);
                this.xiugou_menu_rl_qiangwanbg.setVisibility(View.VISIBLE);
            } else {
                // The same PackageConfig.timestamp offset is added to all three times, so their
                // order is that of the raw server values.
                Date serverNow = new Date(pd.getServerts() + PackageConfig.timestamp);
                Date date_start = new Date(pd.getStartts() + PackageConfig.timestamp);
                Date date_end = new Date(pd.getEndts() + PackageConfig.timestamp);

                // 是否可以参与团购
                if (pd.getGroupbuystatus() == 1 && pd.getSoldcnt() < pd.getTotalcnt() && !serverNow.after(date_end)
                        && product.getNeedfanscnt() <= product.getFanscnt() && product.getNeedvip() <= product.getVip()) {
                    // Eligible group buys hide add-to-cart. Before the start time the buy button
                    // is relabelled "not started" and its listener removed.
                    this.xiugou_menu_rl_jiagouwcbg.setVisibility(View.GONE);
                    if (serverNow.before(date_start)) {
                        this.xiugou_menu_txt_lijigoumai.setText("抢购未开始");
                        this.xiugou_menu_rl_lijigoumaibg.setOnClickListener(null);
                    }
                } else {
                    // An ineligible group buy falls back to normal sale. With gbid at -1, the
                    // price below uses the discount, and goJieSuan sends -1.
                    gbid = -1;
                }
            }
        }

        // A detail without pictures never builds dots or a pager adapter.
        urlList = pd.getPics();
        if (urlList != null && urlList.size() > 0)
            initDots();

        tv_title.setText(pd.getTitle());

        double oldPrice = pd.getPrice();

        tv_oldprice.setText(String.format("￥%.2f", oldPrice));

        double newPrice;
        // For a group buy the group-buy price is shown. Otherwise price times discount is shown:
        // price 100.00 with discount 0.8 gives ￥80.00, and the reason row shows the discount fan
        // count.
        if (gbid > 0) {
            newPrice = pd.getGroupbuyprice();
            rl_reason.setVisibility(View.GONE);
        } else {
            newPrice = oldPrice * pd.getDiscount();
            if (pd.getDiscountfanscnt() > 0) {
                tv_buy_friends.setText(pd.getDiscountfanscnt() + "位朋友");
            } else {
                rl_reason.setVisibility(View.GONE);
            }
        }

        tv_newprice.setText(String.format("￥%.2f", newPrice));

        // Equal prices, such as a discount of 1 or a group price equal to the list price, hide the
        // struck-out price and the reason row.
        if (newPrice == oldPrice) {
            rl_oldprice.setVisibility(View.GONE);
            rl_reason.setVisibility(View.GONE);
        }

        tb_favorite.setChecked(pd.getIsfavorite() == 1);
        tv_favorite_cnt.setText(pd.getFavoritecnt() + "");

        initHtmlDetail();

        // When the first SKU has specs, the product needs a popup choice. Without specs, the first
        // SKU is the only one, and if it is not on sale or has no stock the buttons are greyed.
        skusList = pd.getSkus();

        if (skusList != null && skusList.size() > 0) {
            ProductSkus defaultSkus = skusList.get(0);
            List<ProductSpecs> psList = defaultSkus.getSpecs();
            if (psList != null && psList.size() > 0) {
                hasSpecs = true;
            } else {
                if (!defaultSkus.getUpselling() || defaultSkus.getStock() <= 0) {
                    this.xiugou_menu_rl_jiagouwcbg.setBackgroundColor(getResources().getColor(R.color.xiugou_color_menu_bgjiagouwc_xiajia));
                    this.xiugou_menu_rl_lijigoumaibg.setBackgroundColor(getResources().getColor(R.color.xiugou_color_menu_bglijigoumai_xiajia));
                }
            }
            // Default SKU id. It is sent by add-to-cart or buy-now when no spec choice is needed.
            skuid = skusList.get(0).getSkuid();
        }

        // With specs the style row lists all attribute names joined with "、". Without specs the
        // row is hidden.
        if (hasSpecs) {
            iv_style_xx.setText(product.getAllAttributeName("、"));
        } else {
            ll_style.setVisibility(View.GONE);
        }

        // Requests the first maxNum friend shows for this product. getProductShowListSuccess
        // receives the count and items.
        http.getProductShowList(1, 0, maxNum, pid, -1);

    }

    /**
     * Shows one dot per picture from five fixed dot views, in order. It then attaches a pager
     * adapter over urlList at page 0.
     */
    private void initDots() {
        ArrayList<View> tempDots = new ArrayList<View>();

        tempDots.add(findViewById(R.id.dot_0));
        tempDots.add(findViewById(R.id.dot_1));
        tempDots.add(findViewById(R.id.dot_2));
        tempDots.add(findViewById(R.id.dot_3));
        tempDots.add(findViewById(R.id.dot_4));

        dots = new ArrayList<View>();

        for (int i = 0; i < urlList.size(); i++) {
            dots.add(tempDots.get(i));
            tempDots.get(i).setVisibility(View.VISIBLE);
        }

        mViewPager.setAdapter(new ImagePagerAdapter(this));
        mViewPager.setCurrentItem(0);
    }

    /**
     * A zero total hides the friend-show block and drops the footer. Otherwise the adapter is
     * refilled with the returned items.
     */
    public void getProductShowListSuccess(FriendShowDetail item) {
        cancleDialog();
        long cnt = item.getTotal_count();

        if (cnt == 0) {
            ll_friends_show.setVisibility(View.GONE);
            mListView.removeFooterView(footerView);
        } else {
            ll_friends_show.setVisibility(View.VISIBLE);
            tv_friends_show.setText(cnt + "");
            adapter.clearData();
            adapter.addListData(item.getShowlist());
            adapter.notifyDataSetChanged();

            // The footer is attached only when the total exceeds the maxNum shown.
            if (cnt > maxNum) {
                mListView.addFooterView(footerView);
            } else {
                mListView.removeFooterView(footerView);
            }
        }
    }

    /**
     * Turns the chips chosen in the popup into a spec list and returns the SKU whose specs match
     * it. It returns null when there are no SKUs, no popup, a row with no choice (toast naming
     * those attributes), or no matching SKU (toast "invalid spec").
     */
    private ProductSkus getSelectProductSkus() {
        if (skusList == null || skusList.size() == 0) {
            return null;
        }

        if (ll_style_pop == null) {
            return null;
        }

        String msg = "";

        List<ProductSpecs> specsList = new ArrayList<ProductSpecs>();
        // Each child is an attribute row with a label (tv_attr) and a FlowLayout of chips whose
        // Boolean tag marks selection.
        for (int i = 0; i < ll_style_pop.getChildCount(); i++) {
            View v = ll_style_pop.getChildAt(i);

            FlowLayout fl = (FlowLayout) v.findViewById(R.id.fl_attr);
            IMTextView tv_attr = (IMTextView) v.findViewById(R.id.tv_attr);
            boolean flChecked = false;
            // Rows without chips are skipped and never count as missing.
            if (fl != null && fl.getChildCount() != 0) {
                for (int j = 0; j < fl.getChildCount(); j++) {
                    View inderV = fl.getChildAt(j);

                    IMTextView tv_val = (IMTextView) inderV.findViewById(R.id.tv_title);

                    if (tv_val == null)
                        continue;
                    // Tags are set to Boolean by initStylePopWindow. At most one chip per row is
                    // true, and the first true one is taken.
                    boolean checked = (Boolean) tv_val.getTag();

                    if (checked) {
                        String attr = tv_attr.getText().toString();
                        String val = tv_val.getText().toString();
                        ProductSpecs specs = new ProductSpecs();
                        specs.setAttribute(attr);
                        specs.setValue(val);
                        specsList.add(specs);

                        flChecked = true;
                        break;
                    }
                }

                // Missing row names are collected. For example, Colour and Size both unchosen give
                // the message "Colour Size ".
                if (!flChecked) {
                    msg += tv_attr.getText() + " ";
                }
            }
        }

        if (StringUtils.isNotEmpty(msg)) {
            JalleNexToast.makeText(this, "请选择 " + msg, Toast.LENGTH_SHORT).show();
            return null;
        }
        // A SKU matches only with the same number of specs and equalSpecs true. SKUs without specs
        // never match.
        ProductSkus result = null;
        for (ProductSkus item : skusList) {
            if (item == null) {
                continue;
            }

            List<ProductSpecs> list = item.getSpecs();
            if (list == null || list.size() == 0) {
                continue;
            }

            if (list.size() != specsList.size()) {
                continue;
            }

            if (item.equalSpecs(specsList)) {
                result = item;
                break;
            }
        }

        if (result == null) {
            JalleNexToast.makeText(this, "选择的规格无效", Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Renders the product's HTML description with inline images into tv_detail_html. An empty
     * description hides the block.
     */
    private void initHtmlDetail() {
        if (product == null) {
            return;
        }

        String htmlStr = this.product.getDescription();

        if (StringUtils.isEmpty(htmlStr)) {
            rl_detail_html.setVisibility(View.GONE);

        } else {
            // Paths starting "/Upload" or "/ueditor" are prefixed with UrlConfig.GOU_IMAGE_URL, so
            // imgGetter receives full URLs.
            final String html = htmlStr.replaceAll("/Upload", UrlConfig.GOU_IMAGE_URL + "/Upload").replaceAll("/ueditor",
                    UrlConfig.GOU_IMAGE_URL + "/ueditor");
            // Parsing runs off the main thread because imgGetter loads each image synchronously.
            // An exception is swallowed, so no message is sent and the text stays unset.
            new Thread() {

                @Override
                public void run() {
                    try {
                        result = Html.fromHtml(html, imgGetter, null);
                        Message msg = Message.obtain();
                        msg.what = 20;
                        xmlHandler.sendMessage(msg);
                    } catch (Exception e) {
                    }
                }

            }.start();
        }

    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * tv_detail_html. LinkMovementMethod makes links in the description tappable.
     */
    private Handler xmlHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 20:
                tv_detail_html.setMovementMethod(LinkMovementMethod.getInstance());
                tv_detail_html.setText(result);
                break;
            }
        }

    };

    /**
     * Loads each description image synchronously and scales it up six times. It then caps the
     * width at the screen width, keeping the aspect ratio, and trims 36px from the bounds width.
     * Any failure returns a null drawable.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable d = null;

            try {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(source, options);
                d = new BitmapDrawable(bitmap);
                // 获取原图片的宽和高
                int w = d.getIntrinsicWidth() * 6;
                int h = d.getIntrinsicHeight() * 6;
                int screen_width = Utils.getScreenWidth(ProductDetailActivity.this);

                // Example: 100x50 on a 1080-wide screen becomes 600x300 and fits, so bounds are
                // 564x300. 300x100 becomes 1800x600, capped to 1080x360, so bounds are 1044x360.
                int nw = w;
                int nh = h;

                if (w > screen_width) {
                    nw = screen_width;
                    nh = screen_width * h / w;
                }

                // 重新设置图片的宽和高
                d.setBounds(0, 0, nw - 36, nh);
            } catch (Throwable err) {
                LogDebugUtil.e(TAG, err.getMessage());
                d = null;
            }
            return d;
        }
    };

    @Override
    public void onClick(View v) {
        // When ClickFilter.filter() returns true, the click is dropped before curView is updated.
        if (ClickFilter.filter()) {
            return;
        }
        // Stored so handlers for list items can read the clicked view's tag.
        curView = v;
        switch (v.getId()) {
        case R.id.iv_back:
            finishSelf();
            break;
        // iv_head and ll_content are row views carrying a FriendShowDetailItem tag. They open the
        // poster's page and the show itself.
        case R.id.iv_head:
            gotoOtherUserHome();
            break;
        case R.id.ll_content:
            gotoShowDetail();
            break;
        case R.id.iv_share:
            gotoShare();
            break;
        case R.id.ll_favorite:
            changeFavorite();
            break;

        // tv_ok and tv_transparent live in the style popup. One confirms the choice, the other
        // dismisses it.
        case R.id.tv_ok:
            if (popWindow != null) {
                confirmSelectStyle();
            }
            break;
        case R.id.ll_more:
            openProductShowActivity();
            break;
        case R.id.tv_transparent:
            if (popWindow != null) {
                popWindow.dismiss();
            }
            break;
        // Opens the friend list only when a discount fan count exists.
        case R.id.rl_reason:
            if (product.getDiscountfanscnt() > 0)
                openFriendShowActivity();
            break;
        case R.id.tv_jdgg:
            this.gotoSellerShop();
            break;
        case R.id.ll_style:
            popType = 0;
            openSelectStyle(v);
            break;
        case R.id.xiugou_menu_rl_jiagouwcbg:
            addToShopCart(v);
            break;
        case R.id.xiugou_menu_rl_lijigoumaibg:
            buyNow(v);
            break;
        }
    }

    /**
     * Shares the picture on the current pager page. Without pictures it does nothing.
     */
    private void gotoShare() {
        if (urlList == null || urlList.size() == 0) {
            return;
        }

        final String url = urlList.get(mViewPager.getCurrentItem());

        // onClick already runs on the UI thread, and Activity.runOnUiThread runs the task at once
        // in that case.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ImageLoader.getInstance().loadImage(url, options_style, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        JalleNexToast.makeText(mContext, "分享失败,网络较慢.稍后再试.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        String share_title = shareAppKeyUtils.SHARE_GOODS;
                        // Share content carries the goods title, the product id as a string, the
                        // loaded bitmap and its URL. The QR code is then set to use the bitmap.
                        ShareContent shareContent = new ShareContent(share_title, StringUtils.convertNumber(product.getProductid()), bitmap, "", url, 1);
                        // 设置二维码数据类型
                        shareContent.setDimensionalcode(ShareContent.IMAGE_BITMAP);
                        ShareMenu shareMenu = new ShareMenu(mContext, mContext, 2);
                        shareMenu.setShareType(1);
                        shareMenu.setContent(shareContent);

                        // A throwaway ImageView is given as the anchor for showAtLocation.
                        ImageView parent = new ImageView(mContext);
                        shareMenu.showAtLocation(parent);
                    }
                });
            }
        });

    }

    /**
     * Opens HomeItemActivity for the show in curView's tag, passing only its show id inside a
     * HomeListItem.
     */
    private void gotoShowDetail() {
        if (curView == null) {
            return;
        }

        FriendShowDetailItem item = (FriendShowDetailItem) curView.getTag();

        if (item == null) {
            return;
        }

        HomeListItem hlt = new HomeListItem();
        hlt.setShowid(item.getShowid() + "");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("TEMP", hlt);
        intent.putExtras(bundle);
        intent.setClass(this, HomeItemActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    // 进入商品的秀列表
    private void openProductShowActivity() {
        // Passes pid, so the more-shows screen lists the same product's shows.
        Intent intent = new Intent(this, ProductShowMoreActivity.class);
        intent.putExtra("pid", pid);

        startActivity(intent);

    }

    // 进入进销商的店铺
    private void gotoSellerShop() {
        // Only shops with a positive id open. The id is narrowed to int for the "si" extra.
        if (product != null) {
            long shopid = product.getShopid();
            String shop_name = product.getShopname();
            if (shopid > 0) {
                Intent intent = new Intent(this, ShopsActivity.class);
                intent.putExtra("si", (int) shopid);
                intent.putExtra("shop_name", shop_name);

                startActivity(intent);
            }
        }
    }

    /**
     * Public shows, or the current user's own, open that user's page. Others open the
     * private-message page for the show.
     */
    private void gotoOtherUserHome() {
        if (curView == null) {
            return;
        }

        FriendShowDetailItem item = (FriendShowDetailItem) curView.getTag();

        if (item == null) {
            return;
        }

        // This local user id shadows the myUserID field and is read from KKeyeKeyConfig instead of
        // SysPreferences.
        String myUserID = KKeyeKeyConfig.getInstance().getString("userid", "");
        // 公开
        if (item.getIspublic() == 1 || myUserID.equals(item.getUserid() + "")) {
            JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
            guanzhu.setId(item.getUserid() + "");
            guanzhu.setPic(item.getUserimg());
            guanzhu.setNickname(item.getUsernick());

            ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
        } else {
            openPriMsgActivity(item);
        }
    }

    /**
     * Builds an OpenPriMsg for the show and its poster. The public-state value is looked up in
     * PriMsgDBHelper for that show and user pair.
     */
    private void openPriMsgActivity(FriendShowDetailItem item) {
        OpenPriMsg opm = new OpenPriMsg();
        String showId = item.getShowid() + "";
        String userId = item.getUserid() + "";
        opm.setShowid(showId);
        opm.setFid(userId);

        opm.setHomeImgUrl(item.getPic());
        opm.setIspublic(item.getIspublic());

        long isGongKai = PriMsgDBHelper.getInstance().getPriMsgGongKaiStatus(showId, userId);

        opm.setIsgongkai(isGongKai);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("TEMP", opm);
        intent.putExtras(bundle);
        intent.setClass(this, PriMsgItemActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Buy-now entry. Group-buy timing and eligibility are checked first, then sale status. With
     * specs still unchosen it opens the popup in buy mode (popType 2); otherwise it goes to
     * checkout.
     */
    private void buyNow(View v) {
        if (product == null) {
            return;
        }

        // These checks repeat the detail-time ones with a toast for each failure: not started,
        // ended, too few fans, or VIP too low.
        if (gbid > 0) {
            Date serverNow = new Date(product.getServerts() + PackageConfig.timestamp);
            Date date_start = new Date(product.getStartts() + PackageConfig.timestamp);
            Date date_end = new Date(product.getEndts() + PackageConfig.timestamp);

            if (serverNow.before(date_start)) {
                JalleNexToast.makeText(this, "抢购未开始", Toast.LENGTH_SHORT).show();
                return;
            }

            if (serverNow.after(date_end)) {
                JalleNexToast.makeText(this, "抢购已结束", Toast.LENGTH_SHORT).show();
                return;
            }

            if (product.getNeedfanscnt() > product.getFanscnt()) {
                JalleNexToast.makeText(this, "抢购资格需粉丝数" + product.getNeedfanscnt() + "以上", Toast.LENGTH_SHORT).show();
                return;
            }

            if (product.getNeedvip() > product.getVip()) {
                JalleNexToast.makeText(this, "抢购资格需vip" + product.getNeedvip() + "以上", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Sale status 0 is reported as taken down and 2 as deleted. Only 1 proceeds, and any other
        // value does nothing.
        switch (product.getSalestatus()) {
        case 0:
            JalleNexToast.makeText(this, "此商品已下架", Toast.LENGTH_SHORT).show();
            break;
        case 1:
            if (hasSpecs && !hasSelectedSpecs) {
                popType = 2;
                openSelectStyle(v);
            } else {
                // Without specs the first SKU is checked for on-sale and stock. A confirmed popup
                // choice was already checked in confirmSelectStyle.
                if (!hasSpecs) {
                    ProductSkus defaultSkus = skusList.get(0);
                    if (!defaultSkus.getUpselling()) {
                        JalleNexToast.makeText(this, "此商品已下架", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (defaultSkus.getStock() <= 0) {
                        JalleNexToast.makeText(this, "此商品库存不足", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                goJieSuan();
            }
            break;
        case 2:
            JalleNexToast.makeText(this, "此商品已被删除", Toast.LENGTH_SHORT).show();
            break;
        }

    }

    /**
     * Same flow as buyNow without the group-buy checks. An unchosen spec opens the popup with
     * popType 1, which then sends the cart request.
     */
    private void addToShopCart(View v) {
        if (product == null) {
            return;
        }
        switch (product.getSalestatus()) {
        case 0:
            JalleNexToast.makeText(this, "此商品已下架", Toast.LENGTH_SHORT).show();
            break;
        case 1:
            if (hasSpecs && !hasSelectedSpecs) {
                popType = 1;
                openSelectStyle(v);
            } else {
                if (!hasSpecs) {
                    ProductSkus defaultSkus = skusList.get(0);
                    if (!defaultSkus.getUpselling()) {
                        JalleNexToast.makeText(this, "此商品已下架", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (defaultSkus.getStock() <= 0) {
                        JalleNexToast.makeText(this, "此商品库存不足", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                addToShoppingCart();
            }
            break;
        case 2:
            JalleNexToast.makeText(this, "此商品已被删除", Toast.LENGTH_SHORT).show();
            break;
        }

    }

    /**
     * Handles the popup's OK. It rejects invalid, off-sale or out-of-stock choices with a toast
     * and keeps the popup open. Otherwise it stores the SKU, closes the popup and resumes the
     * action in popType.
     */
    private void confirmSelectStyle() {
        ProductSkus item = getSelectProductSkus();

        if (item == null) {
            return;
        }

        if (!item.getUpselling()) {
            JalleNexToast.makeText(this, "此规格的商品已下架", Toast.LENGTH_SHORT).show();
            return;
        }

        if (item.getStock() <= 0) {
            JalleNexToast.makeText(this, "此规格的商品库存不足", Toast.LENGTH_SHORT).show();
            return;
        }

        skuid = item.getSkuid();
        // The popup prices set by the last tapped chip are copied to the page's price labels.
        tv_oldprice.setText(tv_oldprice_pop.getText());
        tv_newprice.setText(tv_newprice_pop.getText());

        String style = item.getProductSpecs("、");

        iv_style_xx.setText(style);
        // Set before resuming, so a later buy or add-to-cart skips the popup and uses the stored
        // skuid.
        hasSelectedSpecs = true;
        popWindow.dismiss();
        if (popType == 1) {
            addToShoppingCart();
        } else if (popType == 2) {
            goJieSuan();
        }
    }

    /**
     * Checkout always asks for one unit of the current pid and skuid. gbid is -1 outside a group
     * buy.
     */
    private void goJieSuan() {
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra("confirmtype", 1);
        intent.putExtra("pid", pid);
        intent.putExtra("cnt", 1);
        intent.putExtra("skuid", skuid);
        intent.putExtra("gbid", gbid);
        startActivity(intent);
    }

    /**
     * Adds one unit of the current SKU. addToShoppingCartSuccess closes the dialog.
     */
    private void addToShoppingCart() {
        showDialog(this);
        http.addToShoppingCart(pid, 1, skuid);
    }

    public void addToShoppingCartSuccess(Boolean success) {
        cancleDialog();
        // The stored cart counter goes up by one per successful add, and the flying-picture
        // animation starts.
        int count = SysPreferences.getInt("SHOPPINGCART_COUNT", 0);
        count++;
        SysPreferences.putInt("SHOPPINGCART_COUNT", count);
        startAnimation();
    }

    /**
     * A back release is consumed. Back with the popup open only closes it, and otherwise it
     * finishes the page. Other keys get the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        } else {
            finishSelf();
        }

        return true;
    }

    /**
     * Returns the favourite state both as the result code (the product's isfavorite value) and as
     * the "if" extra. No result is set when no detail has loaded.
     */
    private void finishSelf() {
        if (product != null) {
            int isfavorite = product.getIsfavorite();
            Intent intent = new Intent();
            intent.putExtra("if", isfavorite);
            setResult(isfavorite, intent);
        }
        finish();
    }

    /**
     * Opens the friend list for this product's id.
     */
    private void openFriendShowActivity() {
        Intent intent = new Intent(this, FriendShowActivity.class);
        intent.putExtra("pid", product.getProductid());
        startActivity(intent);
    }

    /**
     * Shows the style popup full-screen from the bottom-left of the given view. It is built once
     * per loaded product, so earlier chip selections remain while it is reused.
     */
    private void openSelectStyle(View p) {
        if (product == null) {
            return;
        }

        ArrayList<ProductSkus> styleList = product.getSkus();

        if (styleList == null || styleList.size() == 0) {
            return;
        }

        if (popWindow == null) {
            View view = inflateView(R.layout.productdetail_style);
            initStylePopWindow(view);
            popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        popWindow.showAtLocation(p, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Builds the popup: OK and backdrop buttons, copies of the page prices, the seller label ("自营"
     * with no shop), the first picture, and one row of chips per attribute.
     */
    private void initStylePopWindow(View rootView) {
        IMTextView tv_ok = (IMTextView) rootView.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(ProductDetailActivity.this);
        IMTextView tv_transparent = (IMTextView) rootView.findViewById(R.id.tv_transparent);
        tv_transparent.setOnClickListener(ProductDetailActivity.this);

        tv_oldprice_pop = (IMTextView) rootView.findViewById(R.id.tv_oldprice);
        tv_oldprice_pop.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_oldprice_pop.setText(tv_oldprice.getText());

        tv_newprice_pop = (IMTextView) rootView.findViewById(R.id.tv_newprice);
        tv_newprice_pop.setText(tv_newprice.getText());

        final ImageView iv_img = (ImageView) rootView.findViewById(R.id.iv_image);
        final ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.loading);
        IMTextView tv_seller_pop = (IMTextView) rootView.findViewById(R.id.tv_seller);
        if (product.getShopid() > 0) {
            tv_seller_pop.setText(product.getShopname());
        } else {
            tv_seller_pop.setText("自营");
        }

        if (urlList != null && urlList.size() > 0)
            displayImage(urlList.get(0), iv_img, loading, options_style);

        ll_style_pop = (LinearLayout) rootView.findViewById(R.id.ll_style_pop);
        if (ll_style_pop == null) {
            return;
        }

        // The first pass makes one row per distinct trimmed attribute and collects its distinct
        // values. The second pass makes one chip per value, at its first appearance. Example: SKUs
        // Red/M, Red/L and Blue/M give Colour [Red, Blue] and Size [M, L].
        if (product != null && skusList != null) {
            ll_style_pop.removeAllViews();

            final HashMap<String, FlowLayout> mapViewList = new HashMap<String, FlowLayout>();
            final HashMap<String, List<String>> mapValueList = new HashMap<String, List<String>>();

            // 初始化规格的属性title和值
            for (ProductSkus item : skusList) {
                List<ProductSpecs> specsList = item.getSpecs();

                if (specsList == null) {
                    continue;
                }

                for (ProductSpecs item2 : specsList) {
                    String attr = item2.getAttribute();
                    String val = item2.getValue();

                    // 去除空格
                    if (!StringUtils.isEmpty(attr)) {
                        // Attributes are trimmed, so "Size " and "Size" share a row. Empty
                        // attributes are skipped. Values are compared untrimmed.
                        attr = attr.trim();
                    } else {
                        continue;
                    }

                    if (!mapViewList.containsKey(attr)) {
                        View attrItem = inflateView(R.layout.productdetail_style_attr_item);
                        FlowLayout fl = (FlowLayout) attrItem.findViewById(R.id.fl_attr);
                        fl.removeAllViews();
                        mapViewList.put(attr, fl);
                        ll_style_pop.addView(attrItem);

                        IMTextView txt = (IMTextView) attrItem.findViewById(R.id.tv_attr);
                        txt.setText(attr);

                        mapValueList.put(attr, new ArrayList<String>());
                    }

                    if (!mapValueList.get(attr).contains(val)) {
                        mapValueList.get(attr).add(val);
                    }
                }
            }

            for (final ProductSkus item : skusList) {
                List<ProductSpecs> specsList = item.getSpecs();

                if (specsList == null) {
                    continue;
                }

                for (ProductSpecs item2 : specsList) {
                    String attr = item2.getAttribute();
                    String val = item2.getValue();
                    final String pic = item2.getPic();

                    // 去除空格
                    if (!StringUtils.isEmpty(attr)) {
                        attr = attr.trim();
                    } else {
                        continue;
                    }

                    // Removing the value once its chip is made keeps later SKUs with the same
                    // value from adding a duplicate chip.
                    if (mapViewList.containsKey(attr) && mapValueList.get(attr).contains(val)) {
                        mapValueList.get(attr).remove(val);
                        View itemView = inflateView(R.layout.productdetail_style_attr_item_item);

                        IMTextView txt = (IMTextView) itemView.findViewById(R.id.tv_title);
                        txt.setText(val);
                        // Each chip starts unselected. The Boolean tag is the selection flag read
                        // by getSelectProductSkus.
                        txt.setTag(false);

                        final FlowLayout fl = mapViewList.get(attr);

                        // Tapping an unselected chip deselects its whole row, then selects it.
                        // Tapping a selected chip deselects it and clears skuid and
                        // hasSelectedSpecs. Either way the popup image and prices are then
                        // refreshed.
                        txt.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                IMTextView tvTemp = (IMTextView) v;
                                boolean checked = (Boolean) tvTemp.getTag();

                                if (!checked) {
                                    for (int i = 0; i < fl.getChildCount(); i++) {
                                        View tempView = fl.getChildAt(i).findViewById(R.id.tv_title);

                                        tempView.setBackgroundResource(R.drawable.productdetail_select_style_bg);

                                        tempView.setTag(false);
                                    }
                                    tvTemp.setBackgroundResource(R.drawable.productdetail_selected_style_bg);
                                } else {
                                    // 用户判断选的规格是否有效的
                                    tvTemp.setBackgroundResource(R.drawable.productdetail_select_style_bg);
                                    skuid = -1;
                                    hasSelectedSpecs = false;
                                }

                                tvTemp.setTag(!checked);

                                // Falls back to the first product picture when the spec has no
                                // picture of its own.
                                String url = pic;
                                if (StringUtils.isEmpty(url) && urlList != null && urlList.size() > 0) {
                                    url = urlList.get(0);
                                }
                                displayImage(url, iv_img, loading, options_style);
                                // Prices come from the SKU where this chip was first made. The
                                // discounted price is updated only outside a group buy, so a group
                                // price stays unchanged.
                                if (gbid <= 0) {
                                    tv_newprice_pop.setText(String.format("￥%.2f", item.getPrice() * product.getDiscount()));
                                }

                                tv_oldprice_pop.setText(String.format("￥%.2f", item.getPrice()));
                            }
                        });

                        fl.addView(itemView);
                    }
                }
            }
        }
    }

    /**
     * Without pictures only the success toast is shown. Otherwise the current pager picture is
     * loaded into the flying view, and the animation starts once it has loaded.
     */
    private void startAnimation() {
        if (cart_anim == null) {
            return;
        }

        if (urlList == null || urlList.size() == 0) {
            JalleNexToast.makeText(ProductDetailActivity.this, "添加成功，在购物车等您！", Toast.LENGTH_SHORT).show();
            return;
        }

        final ImageView iv_anim = (ImageView) cart_anim.findViewById(R.id.iv_anim);

        ImageLoader.getInstance().displayImage(urlList.get(mViewPager.getCurrentItem()), iv_anim, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setAnimation();
            }

        });

    }

    /**
     * The overlay is added to the window's decor view, so it spans the whole window above the
     * content.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view on the overlay with left and top margins equal to the given window
     * coordinates.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        // The cast holds because the overlay is a LinearLayout, whose addView gives children
        // LinearLayout params.
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Length in milliseconds of both the shrink and the move of the cart animation.
     */
    private int ANIMATION_DURATION = 500;

    /**
     * Starts the picture at the back button's window position and shrinks it to 10%. At the same
     * time it moves toward the cart menu icon, then removes it and shows the success toast.
     */
    private void setAnimation() {

        Animation mScaleAnimation = new ScaleAnimation(1.0f, (float) 0.1, 1.0f, (float) 0.1, Animation.RELATIVE_TO_SELF, (float) 0.1,
                Animation.RELATIVE_TO_SELF, (float) 0.1);
        mScaleAnimation.setDuration(ANIMATION_DURATION);
        mScaleAnimation.setFillAfter(true);

        int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        iv_back.getLocationInWindow(start_location);

        // A view can have only one parent. A previous run may leave cart_anim attached, so it is
        // detached before being added again.
        ViewGroup vg = (ViewGroup) cart_anim.getParent();
        if (vg != null && vg.indexOfChild(cart_anim) > -1) {
            vg.removeView(cart_anim);
        }
        final View view = addViewToAnimLayout(anim_mask_layout, cart_anim, start_location);

        int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
        xiugou_menu.getLocationInWindow(end_location);// 获取加入购物车的位置

        // The move is relative to the start position. With the start at (30, 80) and the icon at
        // (900, 1800), it moves by (900, 1720) and ends at (930, 1800), so the y offset subtracts
        // the start.
        int endX = end_location[0];
        int endY = end_location[1] - start_location[1];

        Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
        mTranslateAnimation.setDuration(ANIMATION_DURATION);
        // 记载动画的时间

        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.setFillAfter(false);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);
        view.startAnimation(mAnimationSet);
        // 开始动画播放

        mTranslateAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Only the translate animation has a listener. Its end removes the picture from the
            // overlay and confirms the add.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (anim_mask_layout.indexOfChild(view) > -1) {
                    anim_mask_layout.removeView(view);
                }
                JalleNexToast.makeText(ProductDetailActivity.this, "添加成功，在购物车等您！", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /*
     * 隐藏错误提示
     */
    public void hideErrorTip() {
        this.rl_errororprogress.setVisibility(View.GONE);
    }

    /*
     * 显示progress或者error
     * 
     * @param smsg 错误要提示的
     * a.如果type为0,使用tv_error_tip控件
     * b.如果type为1,使用SmoothProgressBar
     */
    public void showprogressorerror(String smsg, int type) {
        // A type other than 0 or 1 only shows the container and leaves its children as they were.
        this.rl_errororprogress.setVisibility(View.VISIBLE);
        if (type == 0) {
            this.tv_error_tip.setText(smsg);
            this.tv_error_tip.setVisibility(View.VISIBLE);
            this.smoothprogressbar.setVisibility(View.GONE);
        } else if (type == 1) {
            this.tv_error_tip.setVisibility(View.GONE);
            this.smoothprogressbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Highlights the new page's dot and resets the previous one. With one picture per dot,
     * position is always a valid dot index.
     */
    @Override
    public void onPageSelected(int position) {
        dots.get(position).setBackgroundResource(R.drawable.productdetail_dot_focused);
        dots.get(oldPosition).setBackgroundResource(R.drawable.productdetail_dot_normal);
        oldPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status) {
        cancleDialog();
        String smsg = methodName + ":" + status.getMessage();
        // Status code -101 is replaced by a fixed message asking the user to enable the network
        // and retry. Other errors show the method name and status message.
        if (status.getCode() == -101) {
            smsg = "网络不可用,请打开网络后重试.";
        }
        showprogressorerror(smsg, 0);
    }

    /**
     * This variant shows the server's JSON message instead.
     */
    @Override
    public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
        cancleDialog();
        String smsg = json.getMessage();
        showprogressorerror(smsg, 0);
    }

    /**
     * One page per picture URL. Each page has its own spinner driven by displayImage.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImagePagerAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return urlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity decides the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.productdetail_page_item, view, false);
            assert imageLayout != null;
            ImageView image = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.loading);
            displayImage(urlList.get(position), image, loading, options);

            // Index 0 is used because the pager does not depend on child order.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * 收藏, 取消收藏
     */
    private void changeFavorite() {
        // The toggle's current state picks the action. Unchecked sends an add request; checked
        // removes the stored favourite id.
        boolean isChecked = tb_favorite.isChecked();

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        tb_favorite.startAnimation(scaleAnimation);

        if (!isChecked) {
            showDialog(this);
            http.AddFavorite(pid);
        } else {
            long fid = product.getFavoriteid();
            // With no known favourite id, nothing is sent.
            if (fid > 0) {
                List<Long> fids = new ArrayList<Long>();
                fids.add(fid);
                showDialog(this);
                http.RemoveFavorite(fids);
            }
        }
    }

    /**
     * 收藏成功
     * 
     * @param favoriteid
     */
    public void AddFavoriteSuccess(Long favoriteid) {
        cancleDialog();
        product.setIsfavorite(1);
        product.setFavoriteid(favoriteid);
        // The count goes up locally and the toggle is checked. The server's favourite id is kept
        // so a later remove can send it.
        int newCnt = product.getFavoritecnt() + 1;
        product.setFavoritecnt(newCnt);

        tv_favorite_cnt.setText(newCnt + "");
        tb_favorite.setChecked(true);

    }

    /**
     * 取消收藏成功
     */
    public void RemoveFavoriteSuccess(String b) {
        cancleDialog();
        int newCnt = product.getFavoritecnt() - 1;
        // The count is clamped so it never goes below zero; a count of 0 stays 0. The favourite id
        // is cleared.
        newCnt = Math.max(0, newCnt);
        product.setIsfavorite(0);
        product.setFavoritecnt(newCnt);
        product.setFavoriteid(0L);
        tv_favorite_cnt.setText(newCnt + "");
        tb_favorite.setChecked(false);
    }

    /**
     * Loads an image while a spinner shows. The spinner is hidden on failure, cancel or success,
     * and on success the image becomes clickable to open the zoom screen.
     */
    private void displayImage(String url, final ImageView image, final ProgressBar loading, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, image, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                loading.setVisibility(View.GONE);
                // The zoom opens at the pager's current page, also for the style popup's image.
                image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openImageZoomActivity(mViewPager.getCurrentItem());
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes every picture URL with the start index, and sets "save" to true.
     */
    private void openImageZoomActivity(int position) {
        Intent intent = new Intent(this, LoadingImageZoomActivity.class);
        intent.putExtra("save", true);
        intent.putStringArrayListExtra("imglist", urlList);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
