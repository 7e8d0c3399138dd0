/*
 * Lists address-book contacts grouped by first sort letter, showing a letter header only on the
 * first row of each group. The SectionIndexer methods supply that check: the row's first-letter
 * character code is compared with the first index holding that code. Each row shows the contact
 * name and an optional mobile number. The invite view carries the contact as its tag and sends
 * clicks to the context, which must implement View.OnClickListener. Rows are expected to arrive
 * already sorted by sort letter.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.jallenex.R;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

public class InviteNewFriendAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Contacts in display order; the grouping logic assumes equal sort letters sit next to each
     * other.
     */
    private List<AddBookListItem> listViewData = new ArrayList<AddBookListItem>();
    private Context act;


    public InviteNewFriendAdapter(Context act) {
        this.act = act;
    }

    public void addListData(List<AddBookListItem> lData) {
        try {
            synchronized (this) {
                if (lData != null && lData.size() > 0) {
                    listViewData.addAll(lData);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        synchronized (this) {
            return listViewData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            if (listViewData.size() > position)
                return listViewData.get(position);
            else
                return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ViewHolder {
        IMTextView tv_letter;
        IMTextView tv_nick;
        IMTextView tv_mobile;
        IMTextView tv_invite;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflateView(R.layout.invitenewfriend_item);
            holder.tv_letter = (IMTextView) convertView.findViewById(R.id.catalog);
            holder.tv_nick = (IMTextView) convertView.findViewById(R.id.tv_nickname);
            holder.tv_mobile = (IMTextView) convertView.findViewById(R.id.tv_mobile);
            holder.tv_invite = (IMTextView) convertView.findViewById(R.id.tv_invite);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        setViewData(position, holder);
        return convertView;
    }

    private View inflateView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(act);
        return inflater.inflate(layoutResID, null);
    }

    private int setViewData(final int position, ViewHolder holder) {
        AddBookListItem _tmp = null;
        synchronized (this) {
            _tmp = listViewData.get(position);
        }
        // A null entry leaves the recycled row's old text in place and returns 0.
        if (_tmp == null)
            return 0;

        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Example: for sort letters A, B, B, position 1 maps to section 66 ('B'), and the
            // first 'B' sits at index 1, so it shows the header. Position 2 maps to the same
            // section, is not the first match, and hides it.
            holder.tv_letter.setVisibility(View.VISIBLE);
            holder.tv_letter.setText(_tmp.getSortLetters());
        } else {
            holder.tv_letter.setVisibility(View.GONE);
        }
        holder.tv_nick.setText(_tmp.getContactname());
        if(StringUtils.isEmpty(_tmp.getMobile())){
            holder.tv_mobile.setText("");
        }else{
            // A number such as 5550100 displays as "(5550100)"; an empty one clears the field so
            // recycled rows show nothing.
            holder.tv_mobile.setText("(" + _tmp.getMobile() + ")");
        }
        // The click handler in the context reads the contact from this tag.
        holder.tv_invite.setTag(_tmp);
        holder.tv_invite.setOnClickListener((View.OnClickListener)act);
        return position;
    }

    public void clearData(){
        synchronized (this) {
            if (listViewData != null) {
                listViewData.clear();
            }
        }
    }

    @Override
    public Object[] getSections() {
        // No section labels are provided; only the two position mappings are used.
        return null;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw char code of the first sort letter, for example 65 for "A"; every item
        // needs a non-empty sort string.
        return listViewData.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan from the top on each call, returning the first index whose uppercased
        // first letter equals section, or -1 when none does.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = listViewData.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }
}
