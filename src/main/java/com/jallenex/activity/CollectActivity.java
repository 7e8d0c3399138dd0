/*
 * Shows the user's saved product favorites in a pull-to-refresh swipe list and lets them delete
 * favorites. The list is loaded 20 at a time through Http. A swipe deletes one row, and in edit
 * mode the checked rows can be deleted together. Both delete paths put favorite ids in deleteList
 * and ask for confirmation in a dialog whose request code picks the path (10 for checked rows, 11
 * for a swiped row). Then RemoveFavorite is sent, and RemoveFavoriteSuccess trims the adapter's
 * list to match. upDown records whether the latest list request was a refresh (1) or a page load
 * (0), so FavoriteListSuccess knows whether to replace the list or append to it.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.baoyz.swipemenulistview.DefaultSwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.jallenex.R;
import com.jallenex.adapter.CollectAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.XGFavoriteItem;
import com.jallenex.struct.XGFavoriteItemList;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.Utils;
import com.jallenex.view.CustomProgressDialog;
import com.jallenex.view.IMTextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity implements View.OnClickListener,
        SwipeMenuListView.OnMenuItemClickListener, ISimpleDialogListener, CompoundButton.OnCheckedChangeListener,
        IHttpListener, AdapterView.OnItemClickListener {

    private ImageView collect_back; // 返回按钮
    private IMTextView collect_edit;// 编辑
    private PullToRefreshSwipeMenuListView mCollect_listView;
    private CollectAdapter adapter;
    private Button collect_button_delete;// 删除
    /**
     * editCollect flips this flag. RemoveFavoriteSuccess and onActivityResult set it to true just
     * before calling editCollect, which forces edit mode off.
     */
    private boolean isEdit = false;// 是否能显示选中状态
    /**
     * Favorite ids sent to RemoveFavorite. deleteList() rebuilds it from the checked rows, and
     * getPosition replaces it with the one swiped row.
     */
    private List<Long> deleteList = new ArrayList<Long>();
    private CustomProgressDialog dialog;
    private IMTextView Title_Text;
    /**
     * True while the pending delete came from a swipe. deletePosition is then the adapter index of
     * that row.
     */
    private boolean deleteOne;
    private int deletePosition;
    private Http http;
    /**
     * getNetCollectData sets this to 1 and loadMoreData sets it to 0. It is read when the list
     * response arrives.
     */
    private int upDown;
    /**
     * While true, initData shows the first-load dialog. It becomes false after the first list
     * response or error.
     */
    private boolean showDialog = true;
    /**
     * A separate BaseActivity instance used to show and cancel the first-load dialog. It is
     * distinct from this activity's own showDialog and cancleDialog, which cover deletes.
     */
    private BaseActivity baseActivity = new BaseActivity();
    /**
     * The row last opened from the list. onActivityResult removes this row.
     */
    XGFavoriteItem xgFavoriteItem;
    private IMTextView net_error_tip,loading_tip_txt;
    private LinearLayout ll_data_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_layout);
        setTheme(R.style.CustomLightThemezdy);
        mContext = this;
        // When handleTranslucentStatus returns true, the titlestatus strip is sized to the status
        // bar height and made visible.
        if (Utils.handleTranslucentStatus(this, false, 0)) {
            LinearLayout ll_title = (LinearLayout)findViewById(R.id.titlestatus);
            ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
            layoutParams.height = Utils.getStatusBarHeight(this);
            ll_title.setLayoutParams(layoutParams);
            ll_title.setVisibility(View.VISIBLE);
        }
        // initUI has to run first, because initData uses mCollect_listView.
        initUI();
        initData();
    }

    private void initUI() {
        net_error_tip = (IMTextView)findViewById(R.id.net_error_tip);
        ll_data_loading = (LinearLayout)findViewById(R.id.ll_data_loading);
        loading_tip_txt = findView(R.id.loading_tip_txt);
        Title_Text = (IMTextView)findViewById(R.id.Title_Text);
        Title_Text.setOnClickListener(this);
        collect_back = (ImageView)findViewById(R.id.collect_back);
        collect_edit = (IMTextView)findViewById(R.id.collect_edit);
        collect_button_delete = (Button)findViewById(R.id.collect_button_delete);
        mCollect_listView = (PullToRefreshSwipeMenuListView)findViewById(R.id.collect_listView);
        mCollect_listView.setMode(PullToRefreshBase.Mode.BOTH);
        SwipeMenuListView swipeMenuListView = mCollect_listView.getRefreshableView();
        swipeMenuListView.setOnItemClickListener(this);
        // The default creator supplies each row's swipe menu. A tap on a menu item reaches
        // onMenuItemClick.
        swipeMenuListView.setMenuCreator(new DefaultSwipeMenuCreator(this));
        swipeMenuListView.setOnMenuItemClickListener(this);
        collect_back.setOnClickListener(this);
        collect_edit.setOnClickListener(this);
        collect_button_delete.setOnClickListener(this);
    }

    private void initData() {
        if (showDialog)
            baseActivity.showDialog(this);
        adapter = new CollectAdapter(CollectActivity.this);
        mCollect_listView.setAdapter(adapter);

        mCollect_listView.setMode(PullToRefreshBase.Mode.BOTH);
        mCollect_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // The refresh indicator is cleared on a fixed one-second timer, not when the
                // response arrives.
                getNetCollectData();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mCollect_listView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadMoreData();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mCollect_listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        getNetCollectData();
    }

    @Override
    public void onClick(View v) {
        // When ClickFilter.filter() returns true, the click is ignored.
        if (!ClickFilter.filter()) {
            switch (v.getId()) {
                case R.id.collect_back:
                    finish();
                    break;
                case R.id.collect_edit:
                    editCollect(); // 切换编辑状态
                    break;
                case R.id.collect_button_delete:
                    // The checked ids are collected before the emptiness test, so "无删除项" appears
                    // only when no row is checked.
                    deleteList();
                    if (deleteList.size() == 0) {
                        JalleNexToast.makeText(CollectActivity.this, "无删除项", Toast.LENGTH_SHORT).show();
                    } else {
                        // Request code 10 sends the confirmation to the checked-rows path in
                        // onPositiveButtonClicked.
                        SimpleDialogFragment.createBuilder(CollectActivity.this, getSupportFragmentManager())
                                .setCancelable(true).setMessage("您确定删除收藏吗？").setPositiveButtonText(" 确定")
                                .setNeutralButtonText("取消").setRequestCode(10).show();
                    }
                    break;
            }
        }
    }

    /**
     * Sends whatever ids deleteList currently holds. deleteCollect does the same.
     */
    private void deleCollects() {
        if (http == null) {
            http = new Http(this);
        }
        http.RemoveFavorite(deleteList);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Code 10 deletes the checked rows and clears deleteOne. Code 11 keeps the deleteOne flag
        // that onMenuItemClick set, for the swiped row.
        if (requestCode == 10) {
            deleteOne = false;
            deleCollects(); // 选中删除网络请求
            // The progress dialog is closed in RemoveFavoriteSuccess or in either onHttpError.
            showDialog(mContext, "正在删除...");
        } else if (requestCode == 11) {
            deleteCollect();
            showDialog(mContext, "正在删除...");
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Result handler for FavoriteList. With upDown 0 the page is appended. Otherwise the list is
     * replaced, and the empty view appears only when a refresh returns nothing.
     */
    public void FavoriteListSuccess(XGFavoriteItemList xgFavoriteItemList) {
        net_error_tip.setVisibility(View.GONE);
        baseActivity.cancleDialog();
        showDialog = false;
        if (upDown == 0) {
            adapter.addFavoriteList(xgFavoriteItemList.items());
        } else {
            adapter.dataList.clear();
            adapter.addFavoriteList(xgFavoriteItemList.items());
            if (adapter.dataList.size() == 0) {
                showNoDate("暂无数据");
            }
        }
        adapter.notifyDataSetChanged();

    }

    private void showNoDate(String tip) {
        mCollect_listView.setVisibility(View.GONE);
        ll_data_loading.setVisibility(View.VISIBLE);
        loading_tip_txt.setText(tip);
    }

    /**
     * Picks one of three cases. If every row was deleted (for example 5 ids for 5 rows), edit mode
     * is forced off and the empty view is shown. A single swiped row in a one-row list also takes
     * this branch.
     */
    public void RemoveFavoriteSuccess(String message) {
        net_error_tip.setVisibility(View.GONE);
        if (deleteList.size() == adapter.dataList.size()) {
            isEdit = true;
            editCollect();
            adapter.dataList.clear();
            adapter.notifyDataSetChanged();
            cancleDialog();
            showNoDate("暂无数据");
        } else if (deleteOne) {
            cancleDialog();
            upAdapterOne();
            deleteOne = false;
        } else {
            cancleDialog();
            upAdapter();
        }
    }

    private void getNetCollectData() {
        if (http == null) {
            http = new Http(this);
        }
        upDown = 1;
        // A refresh always asks for 20 items with a timestamp of 0.
        http.FavoriteList(1, 20, 0L);

    }

    private void loadMoreData() {
        if (http == null) {
            http = new Http(this);
        }
        upDown = 0;
        // The last row's timestamp is the paging cursor. When the list is empty, no request is
        // sent, although upDown is already 0.
        if (adapter.dataList.size() != 0)

            http.FavoriteList(0, 20, adapter.dataList.get(adapter.dataList.size() - 1).getTimestamp());
    }

    // -------------------------编辑-----------------------------
    private void editCollect() {
        // Toggles the button text, the delete button's visibility, isEdit and the adapter's
        // isVisiable together.
        if (!isEdit) {
            collect_edit.setText("完成");
            collect_button_delete.setVisibility(View.VISIBLE);
            isEdit = true;
            adapter.isVisiable = true;
        } else {
            collect_edit.setText("编辑");
            collect_button_delete.setVisibility(View.GONE);
            isEdit = false;
            adapter.isVisiable = false;
        }

    }

    /**
     * Collects the favorite ids of every checked row, in list order.
     */
    private void deleteList() {
        deleteList.clear();
        for (int i = 0; i < adapter.dataList.size(); i++) {
            if (adapter.dataList.get(i).getChecked()) {
                deleteList.add(adapter.dataList.get(i).getFavoriteid());
            }
        }
    }

    private void upAdapter() {
        for (int i = 0; i < adapter.dataList.size(); i++) {
            if (adapter.dataList.get(i).getChecked()) {
                // After a removal, i is stepped back so the row that shifted into index i is
                // checked too. For rows [A✓, B✓, C], A is removed at 0, B moves to 0 and is
                // removed, and C stays.
                adapter.dataList.remove(i);
                i--;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void upAdapterOne() {
        // Removes by index, so deletePosition must still match the row that was swiped.
        adapter.dataList.remove(deletePosition);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true)
                .setMessage("您确定删除收藏吗？").setPositiveButtonText(" 确定").setNeutralButtonText("取消").setRequestCode(11)
                .show();
        getPosition(position);
        deletePosition = position;
        deleteOne = true;
        return false;
    }

    private void getPosition(int position) {
        deleteList.clear();
        deleteList.add(adapter.dataList.get(position).getFavoriteid());
    }

    private void deleteCollect() {
        if (http == null) {
            http = new Http(this);
        }
        http.RemoveFavorite(deleteList);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox's tag holds its XGFavoriteItem. The checked flag stored there is read
        // later by deleteList() and upAdapter().
        XGFavoriteItem item = (XGFavoriteItem)buttonView.getTag();
        item.setChecked(isChecked);
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status) {
        // Network failure: the error tip is shown and both the first-load dialog and the delete
        // dialog are closed.
        net_error_tip.setVisibility(View.VISIBLE);
        baseActivity.cancleDialog();
        showDialog = false;
        cancleDialog();
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
        baseActivity.cancleDialog();
        showDialog = false;
        cancleDialog();
        JalleNexToast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        xgFavoriteItem = adapter.dataList.get(position - 1);// listviw头部占了一个
        intent.putExtra("gi", xgFavoriteItem.getProductid());
        intent.setClass(this, ProductDetailActivity.class);
        // Request code 101 is what onActivityResult checks for.
        startActivityForResult(intent, 101);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when a row was opened and the result code is 0. A sole remaining row clears
        // the list, turns edit mode off and shows the empty view. Otherwise just that item object
        // is removed.
        if (xgFavoriteItem != null && resultCode == 0 && requestCode == 101 && adapter != null && adapter.dataList != null) {
            if (adapter.dataList.size() == 1) {
                isEdit = true;
                editCollect();
                adapter.dataList.clear();
                adapter.notifyDataSetChanged();
                showNoDate("暂无数据");
            } else {
                adapter.dataList.remove(xgFavoriteItem);
                adapter.notifyDataSetChanged();
            }
        }
    }


}
