/*
 * Lists the shops the user has favorited in a pull-to-refresh swipe list. It pages 10 at a time,
 * using the addtime of the last received shop as a cursor. A swipe menu removes a shop from
 * favorites after a confirmation with request code 42. Pulling stays disabled until the list grows
 * past one screen, and upDown tells the list callback whether new rows go at the top or the
 * bottom. When a shop is opened, the shared-preferences entry "collect_shops_tag" is written as
 * "index:true". onResume reads it back and removes that row once the stored flag is anything other
 * than "true".
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.jallenex.R;
import com.jallenex.adapter.CollectShopsAdapter;
import com.jallenex.adapter.MSAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.CollectShops;
import com.jallenex.struct.CollectShopsList;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 我的收藏店铺
 * 
 */
public class CollectShopsActivity extends BaseActivity implements View.OnClickListener, IHttpListener,
        ISimpleDialogListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
        SwipeMenuCreator {
    private Context mContext;
    /** 返回 */
    private ImageView iv_back;
    private IMTextView title_Text;
    private PullToRefreshSwipeMenuListView lv_shops_collect;
    /** 空白提示 */
    private LinearLayout ll_data_loading;
    private Http http;
    /**
     * Declared as MSAdapter, whose ADD_DATA_TO_TOP and ADD_DATA_TO_BOTTOM constants are used, but
     * built as a CollectShopsAdapter.
     */
    private MSAdapter adapter;// 适配器
    /**
     * The loading dialog appears only for requests sent before the first response or error.
     */
    private boolean isFirstLoadData = true;
    /**
     * Starts at 0 and is sent with every request, refresh or load more. It is updated only from
     * non-empty results.
     */
    private long timestamp;// 列表时间戳 用于加载时的对比
    private int upDown = 1;// 1：下拉刷新 0:上拉加载
    private CollectShops delCollectShops = null;
    private int delPosition;
    private IMTextView loading_tip_txt;
    /**
     * Keeps onResume from reading the tag until the first response or error has arrived.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_collect);
        resetStatusBar();
        mContext = this;
        initUI();
        initListView();
        initData();
        setTheme(R.style.CustomLightThemezdy);
    }

    /** 初始化 PullToRefreshListView 属性 */
    private void initListView() {
        /* 图片加载状态监听 */
        lv_shops_collect.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        adapter = new CollectShopsAdapter(mContext);
        lv_shops_collect.setAdapter(adapter);
        lv_shops_collect.getRefreshableView().setDivider(null);
        // Pulling starts disabled. onScroll switches it to BOTH once the list outgrows the screen,
        // for example 10 rows with 6 visible, and nothing switches it back.
        lv_shops_collect.setMode(PullToRefreshBase.Mode.DISABLED);
        lv_shops_collect.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // upDown is set before the request so the response handler knows the direction.
                upDown = 1;
                loadMoreData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                upDown = 0;
                loadMoreData(0);
            }
        });
        lv_shops_collect.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > visibleItemCount) {
                    // 列表超过一屏时才开启上下拉
                    lv_shops_collect.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
    }

    private void initData() {
        loadMoreData(1);
    }

    /**
     * mode is 1 for a refresh and 0 for load more. Both send the current timestamp and ask for 10
     * shops.
     */
    private void loadMoreData(int mode) {
        if (http == null) {
            http = new Http(this);
        }
        int cnt = 10;
        http.getFavoriteSupplierList(mode, String.valueOf(timestamp), cnt);
        if (isFirstLoadData) {
            showDialog(this);
        }
    }

    /**
     * Every response ends the first-load state and stops the refresh animation. A non-empty result
     * moves the cursor to its last shop's addtime and adds the rows at the top for a refresh or at
     * the bottom for load more.
     */
    public void getFavoriteSupplierListSuccess(CollectShopsList collectShopsList) {
        isFirstLoadData = false;
        isFirst = false;
        cancleDialog();
        lv_shops_collect.onRefreshComplete();
        if (null != collectShopsList && null != collectShopsList.getCollectShops()
                && collectShopsList.getCollectShops().size() > 0) {
            showNetworkSuccess();
            // For shops with addtimes [900, 850, 800], the next request sends "800".
            timestamp = collectShopsList.getCollectShops().get(collectShopsList.getCollectShops().size() - 1).getAddtime();
            if (upDown == 1) {
                adapter.addListData(collectShopsList.getCollectShops(), MSAdapter.ADD_DATA_TO_TOP);
            } else {
                adapter.addListData(collectShopsList.getCollectShops(), MSAdapter.ADD_DATA_TO_BOTTOM);
            }
            adapter.notifyDataSetChanged();
        } else if (upDown == 1 && adapter.getCount() <= 0) {// 下拉刷新 获取结果为空 显示空白页面
            showNetworkError();
        }
    }

    /**
     * 初始化页面控件
     */
    private void initUI() {
        loading_tip_txt = findView(R.id.loading_tip_txt);
        // The empty-state text is set once here, so it is the same whether showNetworkError
        // follows an empty result or a failure.
        loading_tip_txt.setText("暂无数据");
        ll_data_loading = findView(R.id.ll_data_loading);
        iv_back = findView(R.id.iv_back);
        iv_back.setOnClickListener(this);
        title_Text = findView(R.id.title_Text);
        title_Text.setText("收藏店铺");
        lv_shops_collect = findView(R.id.lv_shops_collect);
        // The click listener is on the pull-to-refresh wrapper, and onItemClick subtracts one from
        // the position it receives.
        lv_shops_collect.setOnItemClickListener(this);
        SwipeMenuListView swipeMenuListView = lv_shops_collect.getRefreshableView();
        swipeMenuListView.setMenuCreator(this);
        swipeMenuListView.setOnMenuItemClickListener(this);
    }

    private void showNetworkError() {
        ll_data_loading.setVisibility(View.VISIBLE);
        lv_shops_collect.setVisibility(View.GONE);
    }

    private void showNetworkSuccess() {
        ll_data_loading.setVisibility(View.GONE);
        lv_shops_collect.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tag format is "index:flag". A flag other than "true" (for example "3:false") removes
        // row 3 and clears the tag, while "3:true" leaves everything unchanged.
        if (!isFirst) {
            String tag = KKeyeSharedPreferences.getInstance().getString("collect_shops_tag", "");
            if (!TextUtils.isEmpty(tag)) {
                String posi = tag.split(":")[0];
                if (!"true".equals(tag.split(":")[1]) && null != adapter) {
                    adapter.deleteItemData(Integer.parseInt(posi));
                    adapter.notifyDataSetChanged();
                    KKeyeSharedPreferences.getInstance().putString("collect_shops_tag", "");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the tag keeps a later instance from acting on a stale row index.
        KKeyeSharedPreferences.getInstance().putString("collect_shops_tag", "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CollectShops collectShops = null;
        if (null != adapter) {
            // The position is one past the data index, so position 1 maps to shop 0.
            collectShops = (CollectShops)adapter.getItem(position - 1);
        }

        if (collectShops != null) {
            Intent intent = new Intent(this, ShopsActivity.class);
            intent.putExtra("shop_name", collectShops.getShopname());
            // The supplier id is passed as an int, converted through its string form.
            intent.putExtra("si", Integer.parseInt(String.valueOf(collectShops.getSupplierid())));
            // Records the opened row's index with the flag "true" for onResume to check.
            KKeyeSharedPreferences.getInstance().putString("collect_shops_tag", String.valueOf(position - 1) + ":" + true);
            startActivity(intent);
        }
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status) {
        isFirstLoadData = false;
        isFirst = false;

        cancleDialog();
        lv_shops_collect.onRefreshComplete();
        if (upDown == 1 && adapter.getCount() <= 0) {// 下拉刷新 获取结果为空 显示空白页面
            showNetworkError();
        }
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
        isFirstLoadData = false;
        isFirst = false;

        cancleDialog();
        lv_shops_collect.onRefreshComplete();
        if (upDown == 1 && adapter.getCount() <= 0) {// 下拉刷新 获取结果为空 显示空白页面
            showNetworkError();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // 42 is the request code set in onMenuItemClick.
        if (requestCode == 42) {
            deleteFavoriteSupplier();
        }
    }

    /**
     * Sends a one-element list holding the supplier id of the shop stored by onMenuItemClick.
     */
    private void deleteFavoriteSupplier() {
        if (http == null) {
            http = new Http(this);
        }
        List<Long> sis = new ArrayList<>();
        sis.add(delCollectShops.getSupplierid());
        http.getDeleteFavoriteSupplier(sis);
        showDialog(this);
    }

    public void getDeleteFavoriteSupplierSuccess(HttpJsonResponse response) {
        // The row is removed only when the response's "success" field is true, and the empty view
        // appears once no rows remain.
        boolean result = response.json.get("success").getAsBoolean();
        cancleDialog();
        if (result) {
            adapter.deleteItemData(delPosition);
            adapter.notifyDataSetChanged();
            if (adapter.getmLvDatas().size() <= 0) {
                showNetworkError();
            }
        } else {
            JalleNexToast.makeText(this, "取消收藏失败,请保持网络畅通", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true)
                .setMessage("您确定取消收藏本店铺？").setPositiveButtonText(" 确定").setNeutralButtonText("取消").setRequestCode(42)
                .show();
        delCollectShops = (CollectShops)adapter.getItem(position);
        delPosition = position;
        return false;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(new ColorDrawable(Color.parseColor("#e4007f")));
        deleteItem.setWidth(Utils.dip2px(this, 65));
        deleteItem.setIcon(R.drawable.xiugou_delete);
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(13);
        deleteItem.setTitleColor(Color.parseColor("#ffffff"));
        menu.addMenuItem(deleteItem);
    }
}
