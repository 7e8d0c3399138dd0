package com.jallenex.utils;

import com.jallenex.struct.AddBookListItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

// 按排序字段(昵称或联系人名)的拼音排序
public class PinyinComparator implements Comparator<AddBookListItem> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(AddBookListItem o1, AddBookListItem o2) {
		return collator.compare(o1.getSortLetters(), o2.getSortLetters());
	}
}
