/*
 * Shows a grid of stored sticker images for one fid/level pair and returns the file path of the
 * image the user taps. onCreate reads the fid and level string extras. LoadDBData then triggers
 * JalleNexTool.TieTuDown for that pair and runs a database task, whose results are filtered to
 * items with an existing file before they fill the grid. Tapping an image finishes with RESULT_OK
 * and a "path" extra, and the close button finishes with RESULT_CANCELED.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jallenex.R;
import com.jallenex.adapter.TietuSelectAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.TieTuDBAsyncTask;
import com.jallenex.struct.TietuItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexTool;

import java.util.ArrayList;
import java.util.List;

public class PushSunEditTietuActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView ivclose;
	private PullToRefreshGridView plView;
	private TietuSelectAdapter pAdapter;
	/**
	 * Both arrive as strings and must parse as integers in LoadDBData; a missing or non-numeric
	 * extra throws NumberFormatException there.
	 */
	private String fid, level;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pushsunedit_tietu);
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		level = intent.getStringExtra("level");
		initUI();
		initListView();
		LoadDBData();
	}

	private void initListView() {
		plView = (PullToRefreshGridView) findViewById(R.id.lv_tietu_select_home);
		pAdapter = new TietuSelectAdapter(this);
		plView.setAdapter(pAdapter);
		plView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void LoadDBData() {
		TietuItem downtietu = new TietuItem();
		downtietu.setLEVELS(Integer.parseInt(level));
		downtietu.setFID(Integer.parseInt(fid));
		JalleNexTool.TieTuDown(downtietu);
		TieTuDBAsyncTask BQTASK = new TieTuDBAsyncTask();
		BQTASK.setDataDownloadListener(new TieTuDBAsyncTask.DataDownloadListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void dataDownloadedSuccessfully(Object data) {
				List<TietuItem> lNewItem = (List<TietuItem>) data;
				List<TietuItem> lTempItem = new ArrayList<TietuItem>();
				// Items whose FPATH file does not exist are left out of what is handed to the
				// adapter.
				for (TietuItem tietuItem : lNewItem) {
					String fname = tietuItem.getFPATH();
					if (ImageUtil.fileExists(fname)) {
						lTempItem.add(tietuItem);
					}
				}
				// The grid is made visible only when at least one item with an existing file
				// remains.
				if (lTempItem.size() > 0) {
					plView.setVisibility(View.VISIBLE);
				}
				pAdapter.AddListData(lTempItem);
				pAdapter.notifyDataSetChanged();
				lNewItem.clear();
			}

			@Override
			public void dataDownloadFailed() {
			}
		});
		// The task gets "0" first, then level and fid as the raw extra strings.
		BQTASK.execute("0", level, fid);
	}

	private void initUI() {
		ivclose = (ImageView) findViewById(R.id.iv_tietu_close);
		ivclose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ClickFilter.filter()) {
			return;
		}

		switch (v.getId()) {
		case R.id.iv_tietu_close:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.iv_search_item_image:
			// Image views routed here must carry their TietuItem as the tag. A view without one is
			// ignored, and the activity stays open.
			TietuItem tietuItem = (TietuItem) v.getTag();
			if (tietuItem != null) {
				Bundle bundle = new Bundle();
				bundle.putString("path", tietuItem.getFPATH());
				setResult(RESULT_OK, getIntent().putExtras(bundle));
				finish();
			}
			break;
		}
	}
}
