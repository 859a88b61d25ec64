/*
 * Checks storage rules in the base package. FileCache round-trips section data per SectionType,
 * refuses to overwrite article content with an empty string, deletes files by age, and detects and
 * clears an oversized image directory. ADManager merges fetched ads into ItemListAdapter by
 * section and place, exposes focus ads, and stores the cover ad in preferences and ImageCache. The
 * ad test toggles the shadow ConnectivityManager's active network to make fetches fail, then
 * restores it and resets the ADManager singleton at the end.
 */
package com.allanor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.allanor.AppTestSupport;
import com.allanor.activity.AboutUsActivity;
import com.allanor.adapter.ItemListAdapter;
import com.allanor.model.FocusItem;
import com.allanor.model.Item;
import com.allanor.model.ItemType;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of FileCache (what survives, what is cleared) and ADManager (what it merges and stores). */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

	/**
	 * Items carry only the ids id0 to id(n-1), enough to tell rows apart after ads are merged in.
	 */
	private static List<Item> items(int n) {
		List<Item> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Item item = new Item();
			item.setItemId("id" + i);
			list.add(item);
		}
		return list;
	}

	@Test
	public void fileCacheKeepsSectionDataAndClearsFilesByAge() throws Exception {
		App app = App.getInstance();
		SectionData data = new SectionData();
		data.setSectionType(SectionType.toutiao);
		data.setItems(items(2));
		FocusItem focus = new FocusItem();
		focus.setId("f1");
		data.setFocusItems(Arrays.asList(focus));
		FileCache.saveSectionData(data, app);
		// Loading by the saved type returns its items and focus items; a type never saved gives
		// null.
		SectionData loaded = FileCache.loadSectionData(SectionType.toutiao, app);
		assertEquals("id1", loaded.getItem(1).getItemId());
		assertEquals("f1", loaded.getFocusItems().get(0).getId());
		assertNull(FileCache.loadSectionData(SectionType.caowen, app));

		// empty content never hides saved content
		Item item = items(1).get(0);
		FileCache.saveArticleContent(item, "<p>a</p>");
		FileCache.saveArticleContent(item, "");
		assertEquals("<p>a</p>", FileCache.readArticleContent(item));

		// UpdateService drops files older than 7 days, keeps newer ones
		String dir = FileCache.getItemDirectory(app);
		// Files are created directly in the item directory, with last-modified times 8 and 6 days
		// back that straddle the 7-day cutoff passed to clearFilesBefore.
		File old = new File(dir, "old");
		File recent = new File(dir, "recent");
		assertTrue(old.createNewFile() && recent.createNewFile());
		long day = 24L * 60 * 60 * 1000;
		old.setLastModified(System.currentTimeMillis() - 8 * day);
		recent.setLastModified(System.currentTimeMillis() - 6 * day);
		FileCache.clearFilesBefore(dir, 7);
		assertFalse(old.exists());
		assertTrue(recent.exists());

		// the image cache is "full" past its size; clearing all images empties it
		File image = new File(FileCache.getImageDirectory(app), "big");
		// setLength sizes the file to 201 MB without writing data, enough to push the image
		// directory past the size isSDCardNeedClearCache checks.
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(image, "rw")) {
			f.setLength(201L * 1024 * 1024);
		}
		assertTrue(FileCache.isSDCardNeedClearCache(app));
		FileCache.clearAllSDCardImage(app);
		assertFalse(image.exists());
		assertFalse(FileCache.isSDCardNeedClearCache(app));
	}

	@Test
	public void adManagerMergesAdsBySectionAndPlaceAndKeepsCoverAd() {
		AppTestSupport.server();
		App app = App.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// Resets the singleton so ads from earlier tests cannot change the counts below.
		ADManager.destroyInstance();
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

		// a failed fetch leaves nothing to merge
		shadowOf(cm).setActiveNetworkInfo(null);
		ADManager.getInstance().requestAds();
		assertEquals(5, new ItemListAdapter(activity, items(5), SectionType.toutiao).getCount());

		shadowOf(cm).setActiveNetworkInfo(network);
		ADManager.getInstance().requestAds();
		// the server's list ad: section 1 (toutiao), place 3
		ItemListAdapter toutiao = new ItemListAdapter(activity, items(5), SectionType.toutiao);
		assertEquals(6, toutiao.getCount());
		assertEquals(ItemType.AD, toutiao.getItem(2).getItemType());
		assertEquals(5, new ItemListAdapter(activity, items(5), SectionType.caowen).getCount());
		// place 3 is past the end of a one-item list: dropped
		assertEquals(1, new ItemListAdapter(activity, items(1), SectionType.toutiao).getCount());
		assertEquals(1, ADManager.getInstance().getFocusADList().size());

		String img = AppTestSupport.server().baseUrl() + "/files/ad-cover.jpg";
		assertEquals(img, PreferenceUtils.getStringPreference(PreferenceUtils.AD_IMG, null, app));
		assertEquals(AppTestSupport.server().baseUrl() + "/ad/show?id=cover",
				PreferenceUtils.getStringPreference(PreferenceUtils.AD_SHOW_URL, null, app));
		assertEquals(2145916800, PreferenceUtils.getIntPreference(PreferenceUtils.AD_END_TIME, 0, app));
		// The cover ad's image is stored in the disk cache as well as having its URL saved.
		assertTrue(ImageCache.getInstance().containsInDisk(img));

		// a later failed fetch keeps the ads and the stored cover ad
		shadowOf(cm).setActiveNetworkInfo(null);
		ADManager.getInstance().requestAds();
		assertEquals(6, new ItemListAdapter(activity, items(5), SectionType.toutiao).getCount());
		assertEquals(img, PreferenceUtils.getStringPreference(PreferenceUtils.AD_IMG, null, app));
		// Restores the network and the singleton so later tests start from the usual state.
		shadowOf(cm).setActiveNetworkInfo(network);
		ADManager.destroyInstance();
	}
}
