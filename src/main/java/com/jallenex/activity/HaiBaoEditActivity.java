/*
 * Shows an editor for one piece of text in which the user picks a text color and a background
 * color from two lists, then returns the text and its settings to the caller. onCreate runs a
 * fixed sequence: view lookup, then initData (which reads intent extras, falls back to saved
 * colors and applies them), then initMaxLength (which needs the padding that initData sets). The
 * color panel and the soft keyboard take turns: showing the panel hides the keyboard, and hiding
 * it asks for the keyboard again. On confirm, the chosen colors are saved as defaults and the
 * result intent carries the text, the colors and the layout values.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenex.R;
import com.jallenex.adapter.HaiBaoEditBackgroundColorAdapter;
import com.jallenex.adapter.HaiBaoEditColorAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.mgr.SystemBarTintManager;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;

import java.lang.reflect.Field;

public class HaiBaoEditActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = HaiBaoEditActivity.class.getSimpleName();
	private RelativeLayout rl_root;
	private ListView listview_color;
	private ListView listview_bgcolor;
	private EditText et_content;
	private View ll_color;
	private ImageView iv_expand;

	private HaiBaoEditColorAdapter adapter_color;
	private HaiBaoEditBackgroundColorAdapter adapter_bgcolor;
	/**
	 * Read from the "dir" extra; 0 makes initMaxLength limit by glyph width, and any other value
	 * limits by line height. It is returned unchanged in the result.
	 */
	private int dir = 0;
	/**
	 * Stays 0 until initData sets it to 2dp in pixels, so initMaxLength must run after initData;
	 * the value is also returned in the result.
	 */
	private int padding = 0;//左右边距
	/**
	 * Both color fields must be strings Color.parseColor accepts (#RRGGBB or #AARRGGBB); these
	 * defaults survive when neither the intent nor the saved preferences supply a usable color.
	 */
	private String textcolor = "#5a5a5a";//文本颜色
	private String textbgcolor = "#b2dddddd";//文本背景颜色

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haibao_edit);
		// The order matters: initData uses the views found in initUI, and initMaxLength reads the
		// padding computed in initData.
		initStatusBar();
		initUI();
		initData();
		initMaxLength();
	}

	/**
	 * 初始化状态栏
	 */
	private void initStatusBar() {
		if (Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_color);
		}
	}

	private void initUI() {
		ll_color = findView(R.id.ll_color);
		// Starts hidden; toggleExpand treats GONE as the signal to show the panel.
		ll_color.setVisibility(View.GONE);

		listview_color = (ListView) findView(R.id.listview_color);
		listview_bgcolor = (ListView) findView(R.id.listview_bgcolor);
		et_content = (EditText) findView(R.id.et_content);
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focusing the text closes the color panel, which also requests the keyboard.
					hideColorPan();
				}
			}
		});
		et_content.setOnClickListener(this);
		iv_expand = (ImageView) findView(R.id.iv_expand);

		View iv_close = findView(R.id.iv_close);
		iv_close.setOnClickListener(this);
		View iv_ok = findView(R.id.iv_ok);
		iv_ok.setOnClickListener(this);
		View ll_expand = findView(R.id.ll_expand);
		ll_expand.setOnClickListener(this);
	}

	private void initData() {
		// The adapters must exist before initDefaultColor, which asks them whether a saved color
		// is one of their items.
		adapter_color = new HaiBaoEditColorAdapter(this);
		adapter_bgcolor = new HaiBaoEditBackgroundColorAdapter(this);
		padding = Utils.dip2px(this, 2.0F);
		Intent intent = getIntent();
		dir = intent.getIntExtra("dir", 0);
		String text = intent.getStringExtra("text");
		et_content.setText(text);
		String color = intent.getStringExtra("textcolor");
		String bgcolor = intent.getStringExtra("textbgcolor");
		// Both extras must be non-empty to be used; if either is missing, both colors come from
		// initDefaultColor instead.
		if (StringUtils.isNotEmpty(color) && StringUtils.isNotEmpty(bgcolor)) {
			textcolor = color;
			textbgcolor = bgcolor;
		} else {
			initDefaultColor();
		}
		initTextColor();
		initTextbgColor();
		listview_color.setAdapter(adapter_color);
		listview_bgcolor.setAdapter(adapter_bgcolor);
		listview_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is a color string; it is applied to the text and marked as the
				// adapter's current color, and notifyDataSetChanged redraws the list so the mark
				// moves.
				textcolor = adapter_color.getItem(position);
				initTextColor();
				adapter_color.notifyDataSetChanged();
			}
		});
		listview_bgcolor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				textbgcolor = adapter_bgcolor.getItem(position);
				initTextbgColor();
				adapter_bgcolor.notifyDataSetChanged();
			}
		});
	}

	private void initTextbgColor() {
		if (textbgcolor != null) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
			// nothing here catches it.
			int color = Color.parseColor(textbgcolor);
			et_content.setBackgroundColor(color);
			adapter_bgcolor.setDefaultColor(textbgcolor);
		}
	}

	private void initTextColor() {
		if (textcolor != null) {
			int color = Color.parseColor(textcolor);
			et_content.setTextColor(color);
			// Cursor and hint take the same color as the text, so all three change together.
			setCursorDrawableColor(et_content, color);
			et_content.setHintTextColor(color);
			adapter_color.setDefaultColor(textcolor);
		}
	}

	/**
	 * 初始化文字长度
	 */
	private void initMaxLength() {
		float textSize = et_content.getTextSize();
		// Usable width is the screen width minus the padding on both sides, e.g. 1080 - 2*6 = 1068
		// px.
		int maxWidth = Utils.getScreenWidth(this) - padding * 2;
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		textPaint.setTypeface(PackageConfig.Typeface);
		textPaint.setTextSize(textSize);
		int max = maxWidth;
		if (dir == 0) {
			// One CJK glyph measured with the same typeface and size sets the per-character width;
			// a 48 px glyph gives floor(1068/48) = 22 characters.
			float fontWidth = textPaint.measureText("正");
			max = (int) Math.floor(max / fontWidth);
		} else {// 竖排则测量文字高度
			// Line height is ceil(descent - ascent) because ascent is negative; ascent -45.2 and
			// descent 11.8 give 57, so floor(1068/57) = 18 characters.
			float fontHeight = (float) Math.ceil(textPaint.descent()
					- textPaint.ascent());
			max = (int) Math.floor(max / fontHeight);
		}
		// Replaces every filter already on et_content with this single length limit.
		et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
	}

	/**
	 * 修改光标颜色
	 */
	private void setCursorDrawableColor(EditText editText, int color) {
		try {
			// Reaches private TextView and Editor fields by reflection; if any field is absent or
			// inaccessible, the Throwable is swallowed and the cursor keeps its default look.
			Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			fCursorDrawableRes.setAccessible(true);
			int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
			Field fEditor = TextView.class.getDeclaredField("mEditor");
			fEditor.setAccessible(true);
			Object editor = fEditor.get(editText);
			Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
			fCursorDrawable.setAccessible(true);
			// The Editor's cursor drawable array gets two copies of the cursor resource, each
			// tinted with SRC_IN so the shape stays and only its color changes.
			Drawable[] drawables = new Drawable[2];
			drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
			drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			fCursorDrawable.set(editor, drawables);
		} catch (Throwable ignored) {
		}
	}

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true, the click is dropped.
		if (ClickFilter.filter())
			return;
		switch (v.getId()) {
			case R.id.iv_close://关闭
				finish();
				break;
			case R.id.iv_ok://确定
				confirmEdit();
				break;
			case R.id.et_content:
				hideColorPan();
				break;
			case R.id.ll_expand://展开颜色选择
				toggleExpand();
				break;
		}
	}

	/**
	 * 确认编辑
	 */
	private void confirmEdit() {
		String text = et_content.getText().toString();
		// Empty text shows a toast and keeps the editor open without saving or returning anything.
		if (StringUtils.isEmpty(text)) {
			JalleNexToast.makeText(this, "请输入文字", 0).show();
			return;
		}
		// Saving first lets a later launch with no color extras start from these colors through
		// initDefaultColor.
		saveDefaultColor();
		Intent intent = new Intent();
		intent.putExtra("dir", dir);
		intent.putExtra("padding", padding);
		// getTextSize returns the size in pixels as a float.
		intent.putExtra("textsize", et_content.getTextSize());
		intent.putExtra("text", text.trim());
		intent.putExtra("textcolor", textcolor);
		intent.putExtra("textbgcolor", textbgcolor);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 初始化默认颜色
	 */
	private void initDefaultColor() {
		String color = SysPreferences.getString(
				"HAIBAO_COLOR", "");
		String bgcolor = SysPreferences.getString(
				"HAIBAO_BACKGROUND_COLOR", "");
		if (StringUtils.isNotEmpty(color)
				&& adapter_color.getItemPosition(color) > -1) {//数据匹配才可以
			textcolor = color;
		}
		if (StringUtils.isNotEmpty(bgcolor)
				&& adapter_bgcolor.getItemPosition(bgcolor) > -1) {
			textbgcolor = bgcolor;
		}
	}

	/**
	 * 保存默认颜色
	 */
	private void saveDefaultColor() {
		SysPreferences.putString("HAIBAO_COLOR",
				textcolor);
		SysPreferences.putString(
				"HAIBAO_BACKGROUND_COLOR", textbgcolor);
	}

	/**
	 * 切换颜色选择
	 */
	private void toggleExpand() {
		if (ll_color.getVisibility() == View.GONE) {
			showColorPan();
		} else {
			hideColorPan();
		}
	}

	/**
	 * 展开颜色面板
	 */
	private void showColorPan() {
		// The keyboard hide request comes first, and the panel appears 300 ms later from the
		// posted Runnable.
		hideSoftKeyboard(et_content);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ll_color.setVisibility(View.VISIBLE);
				iv_expand.setImageResource(R.drawable.haibao_up);
				selectDefaultItem();
			}
		}, 300);
	}

	/**
	 * 关闭颜色选择
	 */
	private void hideColorPan() {
		// Hiding always requests the keyboard, so closing the panel by the toggle or by tapping
		// the text both bring it back.
		ll_color.setVisibility(View.GONE);
		iv_expand.setImageResource(R.drawable.haibao_down);
		showSoftKeyboard(et_content);
	}

	/**
	 * 选择默认颜色项
	 */
	private void selectDefaultItem() {
		// Scrolls each list to its current color; a color not found (-1) leaves that list where it
		// is.
		int pos_left = adapter_color.getItemPosition(textcolor);
		int pos_right = adapter_bgcolor.getItemPosition(textbgcolor);
		if (pos_left > -1) {
			listview_color.setSelection(pos_left);
		}
		if (pos_right > -1) {
			listview_bgcolor.setSelection(pos_right);
		}
	}
}
