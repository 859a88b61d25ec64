/*
 * Plain JUnit checks of three list rules, run without Robolectric. They cover SectionData's since
 * and max cursors and how a page of new items merges into the list, FocusAdapter's wrap-around
 * pages, and when ItemListFragment's EndlessScrollListener starts a load. The listener is driven
 * by calling onScroll directly. Its private loading flag and the fragment's isLoadingMore are
 * reached by reflection.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allanor.adapter.FocusAdapter;
import com.allanor.fragments.ItemListFragment;
import com.allanor.model.FocusItem;
import com.allanor.model.Item;
import com.allanor.model.ItemType;
import com.allanor.model.SectionData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules under the home lists: section cursors and merge, focus wrap copies, the endless-scroll trigger. */
public class HomeListRulesTest {

	@Test
	public void sectionDataCursorsAndNewItemMerge() {
		SectionData data = new SectionData();
		assertNull(data.getSinceId());
		assertNull(data.getMaxId());
		// sinceId comes from the first item that has a cursor, and maxId from the last.
		data.setItems(items(null, "5", "4"));
		assertEquals("5", data.getSinceId()); // a leading ad has no cursor
		assertEquals("4", data.getMaxId());
		// A list holding only an ad has no since cursor.
		data.setItems(items((String) null));
		assertNull(data.getSinceId());

		data.setItems(items("5", "4", "3"));
		data.addNewItems(items("7", "6"), 4); // a short page goes on top; the list keeps 4
		assertEquals(Arrays.asList("7", "6", "5", "4"), cursors(data));
		data.addNewItems(items("12", "11", "10", "9"), 4); // a full page replaces the list
		assertEquals(Arrays.asList("12", "11", "10", "9"), cursors(data));
		// addItems appends older items, so maxId moves to the new last one.
		data.addItems(items("8"));
		assertEquals("8", data.getMaxId());
	}

	@Test
	public void focusPagesWrapWithCopiesAtBothEnds() {
		FocusAdapter adapter = new FocusAdapter(Arrays.asList(focus("A"), focus("B"), focus("C")), null);
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			pages.append(adapter.getItem(i).getTitle());
		}
		// Three pages become five: a copy of C before A and a copy of A after C, so paging past
		// either end lands on a copy.
		assertEquals("CABCA", pages.toString());
		// An index past the five pages gives null.
		assertNull(adapter.getItem(5));
		// A single item gets no copies, and a null list counts zero.
		assertEquals(1, new FocusAdapter(Arrays.asList(focus("A")), null).getCount());
		assertEquals(0, new FocusAdapter(null, null).getCount());
	}

	@Test
	public void endlessScrollFiresNearTheEndOfAListLongerThanTheScreen() throws Exception {
		ItemListFragment fragment = new ItemListFragment();
		field(ItemListFragment.class, "isLoadingMore").set(fragment, true); // so nothing is sent
		ItemListFragment.EndlessScrollListener listener = fragment.new EndlessScrollListener();
		Field loading = field(ItemListFragment.EndlessScrollListener.class, "loading");

		listener.onScroll(null, 0, 1, 1); // the header row alone
		listener.onScroll(null, 0, 8, 8); // a list that fits on the screen
		listener.onScroll(null, 9, 8, 20); // three rows below the visible end
		// None of the three calls started a load: 9 + 8 = 17, three rows short of 20.
		assertFalse(loading.getBoolean(listener));
		listener.onScroll(null, 10, 8, 20); // two rows below: load more
		assertTrue(loading.getBoolean(listener));
		listener.endLoading();
		listener.onScroll(null, 12, 8, 20);
		// After endLoading, a scroll to the end (12 + 8 = 20) starts a load again.
		assertTrue(loading.getBoolean(listener));
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField finds private fields too, including those of the nested listener class.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Items with these cursors; null stands for an ad. */
	private static List<Item> items(String... cursors) {
		List<Item> list = new ArrayList<>();
		for (String cursor : cursors) {
			Item item = new Item();
			// A null cursor makes an AD; anything else makes an ARTICLE.
			item.setItemType(cursor == null ? ItemType.AD : ItemType.ARTICLE);
			item.setCursorId(cursor);
			list.add(item);
		}
		return list;
	}

	private static List<String> cursors(SectionData data) {
		List<String> list = new ArrayList<>();
		for (Item item : data.getItems()) {
			list.add(item.getCursorId());
		}
		return list;
	}

	private static FocusItem focus(String title) {
		FocusItem item = new FocusItem();
		item.setTitle(title);
		return item;
	}
}
