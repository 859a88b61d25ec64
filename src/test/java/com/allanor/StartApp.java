/*
 * Drives the launch path end to end under Robolectric: it builds the cover activity and waits for
 * the intent it fires. It then builds the home activity from that exact intent and prints the tab
 * sections and the rows of the first visible list to standard output. Nothing is asserted, so the
 * waits are the only checks. They fail if the cover never starts the home screen or the list never
 * fills.
 */
package com.allanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.activity.CoverPageActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.adapter.HomePagerAdapter;
import com.allanor.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does: the launcher CoverPageActivity against the stand-in server,
 * then the HomeActivity it opens, and prints what the home screen shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("stand-in server at " + AppTestSupport.server().baseUrl());
		final CoverPageActivity cover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		// The cover starts HomeActivity later, so peekNextStartedActivity, which does not consume
		// the intent, is polled before getNextStartedActivity removes it.
		AppTestSupport.waitUntil("HomeActivity to be started", () -> shadowOf(cover).peekNextStartedActivity() != null);
		Intent intent = shadowOf(cover).getNextStartedActivity();
		// Building from the captured intent passes on whatever extras the cover put in it.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// Waits for more than one entry; firstList is re-run on each poll because the visible list
		// can change while pages load.
		AppTestSupport.waitUntil("the home list", () -> firstList(home) != null && firstList(home).getCount() > 1);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		HomePagerAdapter tabs = (HomePagerAdapter) pager.getAdapter();
		System.out.println("Tabs:");
		for (int i = 0; i < tabs.getCount(); i++) {
			System.out.println("  " + tabs.getSectionType(i) + (i == pager.getCurrentItem() ? " (shown)" : ""));
		}
		ListView rows = firstList(home);
		System.out.println("Rows of the first tab:");
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			// Entries that are not Item are skipped; an Item carrying an ad prints its ad title
			// marked [ad] instead of the article title.
			if (row instanceof Item) {
				Item item = (Item) row;
				System.out.println("  " + (item.getAd() != null ? "[ad] " + item.getAd().getTitle() : item.getArticleTitle()));
			}
		}
		TextView focusTitle = (TextView) home.findViewById(R.id.focus_title);
		// focus_title may be absent from the inflated layout, so it is printed only when found.
		if (focusTitle != null) {
			System.out.println("Focus title: " + focusTitle.getText());
		}
	}

	private static ListView firstList(HomeActivity home) {
		return findList(home.getWindow().getDecorView());
	}

	/**
	 * Depth-first search over children in index order, returning the first ListView that isShown,
	 * so hidden lists are passed over; returns null when none is visible.
	 */
	private static ListView findList(android.view.View v) {
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
