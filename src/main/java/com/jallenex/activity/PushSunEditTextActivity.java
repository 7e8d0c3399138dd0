/*
 * Lets the user pick or type a text tag and returns it to the calling activity as a BiaoQianPoint
 * result. onCreate reads the MARKID extra, wires the views, then starts a background load of
 * stored tags into the pull-to-refresh list. The text watcher switches between the stored-tag list
 * and an "add tag" row as the input empties or fills. onClick turns either a typed keyword or a
 * tapped stored tag into the result, first writing a new typed tag to the local database.
 */
package com.jallenex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.R;
import com.jallenex.adapter.BiaoQianAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.BiaoQianAsyncTask;
import com.jallenex.db.BiaoQianDBHelper;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.view.IMTextView;

import java.util.List;

public class PushSunEditTextActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_search_content;
	private ImageView ivcancel;
	private IMTextView tv_cancel, tv_save, tv_add_bq_text, tv_add_bq_textchao;
	private PullToRefreshListView plView;
	private BiaoQianAdapter pAdapter;
	private String keyword = "";
	/**
	 * Copied from the MARKID extra (0 when absent) into each returned BiaoQianPoint as its mark
	 * temp id.
	 */
	private int markid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pushsunedit_text);
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		markid = getIntent().getIntExtra("MARKID", 0);
		initUI();
		initListView();
		LoadDBData();
	}

	private void initListView() {
		// 显示本地标签的listview
		plView = (PullToRefreshListView) findViewById(R.id.lv_bq_text_home);
		pAdapter = new BiaoQianAdapter(this);
		plView.setAdapter(pAdapter);
		plView.getRefreshableView().setDivider(null);
		// Only pulling from the end is enabled, and nothing here handles a refresh.
		plView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void LoadDBData() {
		BiaoQianAsyncTask BQTASK = new BiaoQianAsyncTask();
		BQTASK.setDataDownloadListener(new BiaoQianAsyncTask.DataDownloadListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void dataDownloadedSuccessfully(Object data) {
				// The task returns a list of stored tag strings. The list and hints are switched
				// only when at least one tag came back, so an empty result leaves the layout's
				// initial visibility.
				List<String> lNewItem = (List<String>) data;
				if (lNewItem.size() > 0) {
					plView.setVisibility(View.VISIBLE);
					tv_add_bq_text.setVisibility(View.GONE);
					tv_add_bq_textchao.setVisibility(View.GONE);
				}
				pAdapter.AddListData(lNewItem, 0);
				pAdapter.notifyDataSetChanged();
				// The received list is emptied after the adapter has been given it and redrawn.
				lNewItem.clear();
			}

			@Override
			public void dataDownloadFailed() {
			}
		});
		BQTASK.execute(0);
	}

	private void initUI() {
		et_search_content = (EditText) findViewById(R.id.et_bq_text_text);
		et_search_content.clearFocus();
		// Clearing focus and requesting it again puts the cursor in the input box when the screen
		// opens.
		et_search_content.requestFocus();
		et_search_content.addTextChangedListener(etwatcher);
		ivcancel = (ImageView) findViewById(R.id.iv_bq_text_cancel);
		ivcancel.setOnClickListener(this);
		tv_cancel = (IMTextView) findViewById(R.id.tv_bq_text_btn);
		tv_cancel.setOnClickListener(this);
		tv_save = (IMTextView) findViewById(R.id.tv_bq_text_save);
		tv_save.setOnClickListener(this);
		tv_add_bq_text = (IMTextView) findViewById(R.id.tv_add_bq_text);
		tv_add_bq_text.setOnClickListener(this);
		tv_add_bq_textchao = (IMTextView) findViewById(R.id.tv_add_bq_textchaochu);
	}

	private TextWatcher etwatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty input restores browse mode: stored tags and cancel are shown, and save is
			// hidden with INVISIBLE so it keeps its place in the layout.
			if (s.length() <= 0) {
				ivcancel.setVisibility(View.GONE);
				plView.setVisibility(View.VISIBLE);
				tv_add_bq_text.setVisibility(View.GONE);
				tv_add_bq_textchao.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.VISIBLE);
				tv_save.setVisibility(View.INVISIBLE);
			} else {
				tv_save.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.INVISIBLE);
				ivcancel.setVisibility(View.VISIBLE);
				plView.setVisibility(View.GONE);
				tv_add_bq_text.setVisibility(View.VISIBLE);
				tv_add_bq_text.setText("添加标签: " +s);
				// The limit uses the untrimmed length. Thirteen characters show the over-length
				// hint and twelve hide it, even when some are spaces that saving will trim away.
				if (s.length() > 12)
					tv_add_bq_textchao.setVisibility(View.VISIBLE);
				else
					tv_add_bq_textchao.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true, this click is dropped entirely.
		if (ClickFilter.filter()) {
			return;
		}

		switch (v.getId()) {
		case R.id.tv_bq_text_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.iv_bq_text_cancel:
			// Setting empty text also fires the watcher, which resets the other views to browse
			// mode.
			et_search_content.setText("");
			ivcancel.setVisibility(View.GONE);
			plView.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_bq_text_save:
		case R.id.tv_add_bq_text:
			// Trimming means input of only spaces counts as empty; for example "  tag " is saved
			// as "tag".
			keyword = et_search_content.getText().toString().trim();
			if (keyword.length() <= 0) {
				JalleNexToast.makeText(this, "文字不能为空哦!!!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// A keyword longer than 12 characters after trimming falls through with no result. The
			// activity stays open, and the watcher's over-length hint is the only feedback.
			if (keyword.length() <= 12) {
				// The database write is skipped when pAdapter.getItem(keyword) returns true. The
				// result below is returned either way.
				if (!pAdapter.getItem(keyword)) {
					// 增加到本地数据库记录
					BiaoQianDBHelper biaoQianDBHelper = BiaoQianDBHelper.getInstance();
					biaoQianDBHelper.AddBQ(keyword);
				}
				BiaoQianPoint bqpoint = new BiaoQianPoint();
				bqpoint.setItype(0);
				bqpoint.setMarkStr(keyword);
				bqpoint.setVideoStr("");
				bqpoint.setMarkTempId(markid);
				Bundle bundle = new Bundle();
				bundle.putParcelable("ITEM", bqpoint);
				// The result reuses the launching intent, so its original extras, MARKID included,
				// go back alongside ITEM.
				setResult(RESULT_OK, getIntent().putExtras(bundle));
				finish();
			}
			break;
		case R.id.tv_bq_text_content:
			// A view that routes clicks here with this id must carry the tag text as a String tag.
			// The result is built as for a typed keyword, but the database is not touched.
			String bqtext = (String) v.getTag();
			BiaoQianPoint bqpoint = new BiaoQianPoint();
			bqpoint.setItype(0);
			bqpoint.setMarkStr(bqtext);
			bqpoint.setVideoStr("");
			bqpoint.setMarkTempId(markid);
			Bundle bundle = new Bundle();
			bundle.putParcelable("ITEM", bqpoint);
			setResult(RESULT_OK, getIntent().putExtras(bundle));
			finish();
			break;
		}
	}
}
