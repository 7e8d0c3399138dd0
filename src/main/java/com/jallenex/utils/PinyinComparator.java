/*
 * Sorts address book items by sort letter with "#" last, then by nickname and then contact name
 * under Chinese collation. initial() derives such a letter from a name.
 */
package com.jallenex.utils;

import com.jallenex.struct.AddBookListItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

// 按拼音首字母(sortLetters, "#"排最后)排序, 同一字母内按昵称、联系人名的拼音
public class PinyinComparator implements Comparator<AddBookListItem> {
	private static final Collator collator = Collator.getInstance(Locale.CHINA);
	// 各拼音首字母的第一个汉字(按拼音排序)
	private static final String FIRST = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	/**
	 * LETTERS has the same length as FIRST, and index i of one matches index i of the other; I, U
	 * and V have no entry.
	 */
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	@Override
	public int compare(AddBookListItem o1, AddBookListItem o2) {
		String l1 = String.valueOf(o1.getSortLetters()), l2 = String.valueOf(o2.getSortLetters());
		if (!l1.equals(l2)) {
			// When the letters differ, "#" sorts after any letter, and other letters compare as
			// plain strings, so "B" comes before "Z".
			return l1.equals("#") ? 1 : l2.equals("#") ? -1 : l1.compareTo(l2);
		}
		int c = collator.compare(String.valueOf(o1.getNickname()), String.valueOf(o2.getNickname()));
		return c != 0 ? c : collator.compare(String.valueOf(o1.getContactname()), String.valueOf(o2.getContactname()));
	}

	// 名字的拼音首字母: A-Z, 其他为"#"
	public static String initial(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		String first = name.substring(0, 1);
		// Latin letters are upper-cased directly, so "a" gives "A".
		char ch = first.toUpperCase(Locale.US).charAt(0);
		if (ch >= 'A' && ch <= 'Z') {
			return String.valueOf(ch);
		}
		// Other characters are placed by collation. Outside 阿..座 they get "#". Otherwise the last
		// FIRST entry not after the character picks the letter at the same index: 李 lies from 垃 up
		// to before 妈, so it gives L.
		String letter = "#";
		synchronized (collator) {
			if (collator.compare(first, "阿") < 0 || collator.compare(first, "座") > 0) {
				return letter;
			}
			for (int i = 0; i < FIRST.length(); i++) {
				if (collator.compare(first, FIRST.substring(i, i + 1)) >= 0) {
					letter = LETTERS.substring(i, i + 1);
				}
			}
		}
		return letter;
	}
}
