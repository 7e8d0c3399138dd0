/*
 * Builds a palette of colour strings: a transparent entry first, then every colour from
 * haibao_colors with an alpha byte added in front. Each colour is shown as a swatch cell, and the
 * entry that exactly equals defaultColor gets a green frame on its row.
 */
package com.jallenex.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

public class HaiBaoEditBackgroundColorAdapter extends BaseAdapter {

    private List<String> listViewData = new ArrayList<>();

    /**
     * Fully transparent ARGB value. setViewData matches it to draw a white cell with a label
     * instead of the colour.
     */
    private final String transparent = "#00000000";// 透明
    private String defaultColor = "";// 默认选中色
    /**
     * Hex alpha byte placed before each resource colour.
     */
    private String alpha = "b2";// 透明度

    private BaseActivity act;

    public HaiBaoEditBackgroundColorAdapter(BaseActivity activity) {
        act = activity;
        String[] data = act.getResources().getStringArray(R.array.haibao_colors);
        listViewData.add(transparent);
        for (String color : data) {
            // Replaces the first character with "#b2", so "#ff0000" becomes "#b2ff0000". Resource
            // entries must be #RRGGBB for the result to parse as ARGB.
            color = "#" + alpha + color.substring(1);
            listViewData.add(color);
        }
    }

    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getItemPosition(String color) {
        // Exact string match: callers must pass the alpha-prefixed form, so "#ff0000" returns -1.
        return listViewData.indexOf(color);
    }

    @Override
    public int getCount() {
        synchronized (this) {
            return listViewData == null ? 0 : listViewData.size();
        }
    }

    @Override
    public String getItem(int position) {
        synchronized (this) {
            // Out-of-range positions return null instead of throwing; setViewData relies on this.
            return listViewData == null || position < 0 || position >= listViewData.size() ? null : listViewData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {

        if (cv == null) {
            cv = act.inflateView(R.layout.haibao_edit_item_backgroundcolor);
            ViewHolder holder = new ViewHolder(cv);
            cv.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) cv.getTag();
        setViewData(position, holder);

        return cv;
    }

    private class ViewHolder {
        public View itemView;
        public IMTextView tv_color;

        ViewHolder(View view) {
            itemView = view;
            tv_color = (IMTextView) view.findViewById(R.id.tv_color);
        }
    }

    private int setViewData(int position, ViewHolder vh) {
        String color;
        synchronized (this) {
            color = getItem(position);
        }
        // A null colour returns 0 and leaves the row's views untouched.
        if (color == null) {
            return 0;
        }
        if (transparent.equals(color)) {
            // Shows a fixed label on a white cell for the transparent entry.
            vh.tv_color.setText("透明");
            vh.tv_color.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            vh.tv_color.setText("");
            vh.tv_color.setBackgroundColor(Color.parseColor(color));
        }

        // defaultColor starts as an empty string, which matches no entry, so nothing is framed
        // until setDefaultColor is called.
        if (color.equals(defaultColor)) {
            vh.itemView.setBackgroundColor(Color.parseColor("#83bc0d"));
        } else {
            // Clears the frame from a recycled row that was previously the selected one.
            vh.itemView.setBackgroundDrawable(null);
        }
        return position;
    }
}
