package com.jallenex.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallenex.R;

/**
 * The small menu shown on a long press: "复制" (copy) and "删除" (delete). The two entries carry
 * the ids R.id.ll_primsg_im_text_longclick_fuzhi and R.id.ll_primsg_im_text_longclick_del, and a
 * click on either goes to the listener given to the constructor, which tells them apart by id
 * (and dismisses the menu itself).
 * Type 1 shows both entries, type 2 only the copy entry, type 3 only the delete entry.
 */
public class LongClickPopupMenu extends PopupWindow {

    private LinearLayout llFuzhi;
    private LinearLayout llDel;
    private View line;
    private TextView tvFuzhi;
    private Object tag;

    public LongClickPopupMenu(Context context, View.OnClickListener listener, int type) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setId(R.id.ll_primsg_im_text_longclick);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.argb(200, 0, 0, 0));

        llFuzhi = new LinearLayout(context);
        llFuzhi.setId(R.id.ll_primsg_im_text_longclick_fuzhi);
        tvFuzhi = entryText(context, "复制");
        llFuzhi.addView(tvFuzhi);
        llFuzhi.setOnClickListener(listener);
        root.addView(llFuzhi);

        line = new View(context);
        line.setId(R.id.ll_primsg_im_text_longclick_line);
        line.setBackgroundColor(Color.GRAY);
        root.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        llDel = new LinearLayout(context);
        llDel.setId(R.id.ll_primsg_im_text_longclick_del);
        llDel.addView(entryText(context, "删除"));
        llDel.setOnClickListener(listener);
        root.addView(llDel);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 点击窗口外边窗口消失
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setLongClickType(type);
    }

    private static TextView entryText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        return tv;
    }

    /**
     * 1: copy and delete; 2: copy only; 3: delete only.
     */
    public void setLongClickType(int type) {
        llFuzhi.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        llDel.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        line.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the text of the copy entry (e.g. "设为封面"); its id and click stay the same.
     */
    public void setFuzhiText(String text) {
        tvFuzhi.setText(text);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
