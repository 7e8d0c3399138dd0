/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of baoyz's SwipeMenuListView (not
 * served). A small replacement without the swipe gesture: each row is shown beside the menu that the
 * creator builds for it, and that menu is visible on the open row only. A long press on a row opens
 * (or closes) its menu, and openMenu(position) opens it from code. Tapping a menu item calls
 * OnMenuItemClickListener with the row's position in the app's adapter, the menu and the item's
 * index; the menu closes unless the listener returns true. A change of the adapter's data closes it.
 */
package com.baoyz.swipemenulistview;

import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public static interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private MenuAdapter mMenuAdapter;
	private int mOpenPosition = -1;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The library opens menus by swiping and sets no long-press listener; here a long press
		// opens them, and an app's own setOnItemLongClickListener replaces this one, leaving
		// openMenu as the only way in.
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int row = position - getHeaderViewsCount();
				if (row == mOpenPosition) {
					closeMenu();
				} else {
					openMenu(row);
				}
				return true;
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mMenuAdapter != null) {
			mMenuAdapter.release();
		}
		mOpenPosition = -1;
		mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(mMenuAdapter);
	}

	/** Opens the menu of the row at this position of the app's adapter (headers not counted). */
	public void openMenu(int position) {
		if (mMenuAdapter == null || mMenuCreator == null || position < 0
				|| position >= mMenuAdapter.getCount()) {
			return;
		}
		mOpenPosition = position;
		mMenuAdapter.notifyDataSetChanged();
	}

	private void closeMenu() {
		if (mOpenPosition != -1 && mMenuAdapter != null) {
			mOpenPosition = -1;
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	private View createItemView(final int position, final SwipeMenu menu, final int index) {
		SwipeMenuItem item = menu.getMenuItems().get(index);
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setBackground(item.getBackground());
		if (item.getIcon() != 0) {
			view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
		}
		if (item.getTitle() != null) {
			view.setText(item.getTitle());
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			view.setTextColor(item.getTitleColor());
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean keepOpen = mOnMenuItemClickListener != null
						&& mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
				if (!keepOpen) {
					closeMenu();
				}
			}
		});
		return view;
	}

	/** Wraps the app's adapter: each row holds the app's view and, when open, the menu beside it. */
	private class MenuAdapter extends BaseAdapter {

		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				mOpenPosition = -1;
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				mOpenPosition = -1;
				notifyDataSetInvalidated();
			}
		};

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			View content;
			if (convertView instanceof MenuRow) {
				row = (LinearLayout) convertView;
				View old = row.getChildAt(0);
				content = mAdapter.getView(position, old, parent);
				if (content != old) {
					row.removeView(old);
					row.addView(content, 0, contentParams(content));
				}
			} else {
				row = new MenuRow(getContext());
				content = mAdapter.getView(position, null, parent);
				row.addView(content, contentParams(content));
			}
			while (row.getChildCount() > 1) {
				row.removeViewAt(1);
			}
			if (position == mOpenPosition && mMenuCreator != null) {
				SwipeMenu menu = new SwipeMenu();
				// A new SwipeMenu is built on every bind of the open row and gets no view type;
				// the library builds one per row view when it creates that view and sets the row's
				// view type on it.
				mMenuCreator.create(menu);
				List<SwipeMenuItem> items = menu.getMenuItems();
				for (int i = 0; i < items.size(); i++) {
					row.addView(createItemView(position, menu, i), new LinearLayout.LayoutParams(
							items.get(i).getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
			return row;
		}

		private LinearLayout.LayoutParams contentParams(View content) {
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int height = lp != null ? lp.height : LinearLayout.LayoutParams.WRAP_CONTENT;
			return new LinearLayout.LayoutParams(0, height, 1f);
		}
	}

	private static class MenuRow extends LinearLayout {
		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}
	}
}
