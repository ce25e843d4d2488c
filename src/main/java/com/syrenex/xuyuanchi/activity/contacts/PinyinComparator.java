package com.syrenex.xuyuanchi.activity.contacts;

import java.util.Comparator;

/**
 * Orders the contact list by section letter, digits and A-Z first and "#" last; within a letter
 * by the pinyin of the nickname (FriendEntity's own order).
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int letters = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (letters != 0) {
			return letters;
		}
		return o1.getmFriendEntity().compare(o1.getmFriendEntity(), o2.getmFriendEntity());
	}
}
