/*
 * Checks that CharacterParser spells Chinese characters as lower-case pinyin with no spaces and
 * leaves Latin text, digits and spaces as they are. A FriendEntity used as the Comparator then
 * orders nick names by that spelling without regard to case.
 */
package com.pelvalor.android.weight.view.sortlistview;

import static org.junit.Assert.assertEquals;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharacterParserTest {

	@Test
	public void chineseAndLatinNamesSortByPinyin() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("zhangsan", parser.getSelling("张三"));
		// 重 also reads zhong; the place name needs the chong reading.
		assertEquals("chongqing", parser.getSelling("重庆"));
		assertEquals("Anna 2", parser.getSelling("Anna 2"));

		List<FriendEntity> friends = new ArrayList<FriendEntity>();
		for (String name : new String[] { "张三", "Zhao", "anna", "李四", "Bob" }) {
			FriendEntity friend = new FriendEntity();
			friend.nick_name = name;
			friends.add(friend);
		}
		Collections.sort(friends, new FriendEntity());
		List<String> order = new ArrayList<String>();
		for (FriendEntity friend : friends) {
			order.add(friend.nick_name);
		}
		// The keys are anna, bob, lisi, zhangsan and zhao, and zhang precedes zhao because n < o.
		// Plain char order would put "Bob" before "anna", since 'B' < 'a'.
		assertEquals(Arrays.asList("anna", "Bob", "李四", "张三", "Zhao"), order);
	}
}
