/*
 * Generic base for BaseAdapter lists holding a List<T>, with subclasses supplying getView through
 * the protected context and inflater. Contents change through addListData, addItemToTop,
 * addItemToBottom and deleteItemData, and none of these notify the adapter.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MSAdapter<T> extends BaseAdapter {
    /**
     * Passing ADD_DATA_TO_TOP to addListData replaces the contents; any other value appends.
     */
    public static int ADD_DATA_TO_TOP = 1;
    public static int ADD_DATA_TO_BOTTOM = 2;

    protected Context mCxt;
    protected LayoutInflater inflater;
    protected List<T> mLvDatas = new ArrayList<>();

    public MSAdapter(Context cxt) {
        this.mCxt = cxt;
        inflater = LayoutInflater.from(cxt);
    }

    /*************************************************
     * 以下为ListView的所需要的数据操作方法
     *************************************************************************/
    @Override
    public int getCount() {
        return mLvDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mLvDatas instanceof List<?> ? mLvDatas.get(position) : null;
    }

    public List<T> getmLvDatas() {
        return mLvDatas;
    }

    public void clearData() {
        synchronized (this) {
            if (mLvDatas != null && mLvDatas.size() > 0) {
                mLvDatas.clear();
            }
        }
        System.gc();
    }

    /**
     * The parameter shadows the field, so this.mLvDatas is the adapter's list. clearData's nested
     * synchronized block re-enters the same monitor.
     */
    public void addListData(List<T> mLvDatas, int insertType) {
        try {
            synchronized (this) {
                if (insertType == ADD_DATA_TO_TOP) {
                    clearData();
                }

                if (mLvDatas != null && mLvDatas.size() > 0) {
                    this.mLvDatas.addAll(mLvDatas);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addItemToTop(T item) {
        if (mLvDatas != null)
            this.mLvDatas.add(0, item);
    }

    public void addItemToBottom(T item) {
        if (mLvDatas != null)
            this.mLvDatas.add(item);
    }

    public void deleteItemData(int pos) {
        // Only emptiness is checked; pos must still be a valid index or remove throws.
        if (mLvDatas.size() > 0)
            this.mLvDatas.remove(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
