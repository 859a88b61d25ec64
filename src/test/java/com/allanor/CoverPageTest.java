/*
 * Runs the launcher three times against the shared server. With nothing stored it shows no ad and
 * opens HomeActivity no sooner than 1.5 s. With the ad App.init stored it shows the ad view and
 * requests the show URL. After a double Back, home never starts. waitUntil keeps the looper clock
 * close to real time, so the delay is checked against whichever clock moved more.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.os.SystemClock;

import com.allanor.activity.CoverPageActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher inits the app, opens home after 1.5 s, and shows a stored current ad. */
@RunWith(RobolectricTestRunner.class)
public class CoverPageTest {

	@Test
	public void coverInitsAppThenOpensHomeAndShowsStoredAd() {
		// Started first so the app's requests go through it.
		AppTestSupport.server();
		long start = System.currentTimeMillis();
		long virtualStart = SystemClock.uptimeMillis();
		final CoverPageActivity cover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		// No ad is stored yet, so there is no ad view.
		assertNull(cover.findViewById(R.id.cover_photo));
		AppTestSupport.waitUntil("home", () -> shadowOf(cover).peekNextStartedActivity() != null);
		// the cover stays at least 1.5 s; the app measures it with System.currentTimeMillis, which
		// Robolectric may serve from its looper clock or from the real one
		assertTrue(Math.max(System.currentTimeMillis() - start, SystemClock.uptimeMillis() - virtualStart) >= 1500);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		// App.init stored the server's current cover ad.
		assertNotNull(PreferenceUtils.getStringPreference("ad_img", null, cover));

		// Cleared so the /ad/show check sees only this launch's requests.
		AppTestSupport.server().requests.clear();
		CoverPageActivity adCover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		assertNotNull(adCover.findViewById(R.id.cover_photo));
		AppTestSupport.waitUntil("the ad's show URL", () -> AppTestSupport.server().requests.contains("/ad/show"));

		AppTestSupport.waitUntil("home after the ad", () -> shadowOf(adCover).getNextStartedActivity() != null);
		// a double Back on the cover leaves the app, and home does not open after it
		CoverPageActivity left = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		left.onBackPressed();
		left.onBackPressed();
		assertTrue(left.isFinishing());
		long leftAt = System.currentTimeMillis();
		// 2.5 s of real time, longer than the 1.5 s cover, passes before checking that home never
		// started.
		AppTestSupport.waitUntil("the cover's time", () -> System.currentTimeMillis() - leftAt > 2500);
		assertNull(shadowOf(left).peekNextStartedActivity());
	}
}
