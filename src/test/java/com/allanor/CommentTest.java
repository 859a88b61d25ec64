/*
 * Checks the comments under an article. comments() taps the badge, which moves the page's inner
 * VerticalViewPager to its second page, and waits for the ExpandableListView's adapter. Group 0
 * holds hot comments and ends in a "more" row; group 1 holds the latest comments. Diggs and paging
 * are checked against the support counts and query parameters the shared server records for each
 * API path.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.allanor.activity.ArticleActivity;
import com.allanor.adapter.CommentAdapter;
import com.allanor.model.Comment;
import com.allanor.widgets.viewpager.VerticalViewPager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the comments below an article. 1010 has 14 comments, 12 of them liked. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Test
	public void commentButtonFlipsToHotAndLatestCommentsAndDiggCountsOnServer() throws Exception {
		ArticleActivity a = ArticleTest.open(ArticleTest.serverItems("1010"), 0);
		ExpandableListView list = comments(a);
		CommentAdapter comments = (CommentAdapter) list.getExpandableListAdapter();
		assertEquals(2, comments.getGroupCount());
		assertEquals(10 + 1, comments.getChildrenCount(0)); // and the "more" row
		assertEquals(10, comments.getChildrenCount(1));
		Comment top = (Comment) comments.getChild(0, 0);
		assertEquals("路人甲", top.getAuthorName());
		assertEquals("周末就去骑一圈", ((Comment) comments.getChild(1, 0)).getContent());

		// tapping the hot header opens it; digg its top comment
		list.performItemClick(null, 0, 0);
		assertTrue(list.isGroupExpanded(0));
		// Row 1 is the first child under the header at row 0.
		assertEquals("12", digg(list, 1).getText().toString());
		digg(list, 1).performClick();
		// The count rises at the tap, before the server answers; the support request is awaited
		// afterwards.
		assertEquals("13", digg(list, 1).getText().toString());
		AppTestSupport.waitUntil("the support", () -> AppTestSupport.server().supportCount(top.getCommentId()) == 1);
		// A second digg is refused on the phone with a toast and sends nothing, so the server
		// still counts one.
		digg(list, 1).performClick();
		assertEquals("你已经顶过", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppTestSupport.server().supportCount(top.getCommentId()));

		// a digg the server refuses is taken back
		Comment second = (Comment) comments.getChild(0, 1);
		// An id the server does not know makes the support fail.
		second.setCommentId("none");
		digg(list, 2).performClick();
		// 10 right after the tap, up from 9; the failure then restores 9 and clears hasLiked.
		assertEquals(10, second.getLikeNum());
		AppTestSupport.waitUntil("the roll-back", () -> !second.isHasLiked());
		assertEquals("9", digg(list, 2).getText().toString());
		assertEquals("操作失败，请查网络连接！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void footerPagesLatestByMaxidUntilNoneLeftAndHotMoreUntilEmpty() throws Exception {
		ArticleActivity a = ArticleTest.open(ArticleTest.serverItems("1010", "1009"), 0);
		ExpandableListView list = comments(a);
		CommentAdapter comments = (CommentAdapter) list.getExpandableListAdapter();
		assertEquals("10", params("getcomments").get("count"));
		// The footer is the list's last flat row.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		TextView footerText = (TextView) footer.findViewById(R.id.comment_more);
		assertEquals("点击加载更多评论", footerText.getText().toString());

		// a page that fails to load says so and leaves the footer to try again
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no network, the load fails with a toast and the footer is enabled again with the
		// retry label.
		footer.performClick();
		AppTestSupport.waitUntil("the error", () -> ShadowToast.showedToast("网络异常，请重试！"));
		assertTrue(footer.isEnabled());
		assertEquals("加载更多评论", footerText.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(network);

		footer.performClick();
		assertEquals("加载中...", footerText.getText().toString());
		// 10 on the first page plus the 4 that are left.
		AppTestSupport.waitUntil("the next page", () -> comments.getChildrenCount(1) == 14);
		// maxid 10 matches the latest comments held before the request, and count grows from 10 to
		// 20.
		assertEquals("10", params("getcomments").get("maxid"));
		assertEquals("20", params("getcomments").get("count"));
		assertEquals("加载更多评论", footerText.getText().toString());
		footer.performClick();
		// A page with nothing new hides the footer and shows a toast.
		AppTestSupport.waitUntil("the end", () -> footer.getVisibility() == View.GONE);
		assertEquals("14", params("getcomments").get("maxid"));
		assertEquals(14, comments.getChildrenCount(1));
		assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

		// Child 10 of group 0 is the "more" row after ten hot comments.
		comments.getChildView(0, 10, true, null, list).performClick();
		AppTestSupport.waitUntil("more hot", () -> comments.getChildrenCount(0) == 12 + 1);
		assertEquals("10", params("hotcomments").get("maxid"));
		assertEquals("新市民", ((Comment) comments.getChild(0, 11)).getAuthorName());
		comments.getChildView(0, 12, true, null, list).performClick();
		// A page that brings no more hot comments removes the "more" row, leaving the 12 comments.
		AppTestSupport.waitUntil("no more hot", () -> comments.getChildrenCount(0) == 12);

		// all of 1009's comments fit on the first page: the footer finds none left and adds none
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		// The second page has its own comment list, so it is looked up again.
		list = comments(a);
		CommentAdapter few = (CommentAdapter) list.getExpandableListAdapter();
		assertEquals(2, few.getChildrenCount(1));
		View end = list.getAdapter().getView(list.getCount() - 1, null, list);
		end.performClick();
		AppTestSupport.waitUntil("the end", () -> end.getVisibility() == View.GONE);
		assertEquals(2, few.getChildrenCount(1));
	}

	/** Taps the comment button of the page on show and waits for its comment list. */
	private static ExpandableListView comments(ArticleActivity a) {
		a.findViewById(R.id.comment_text).performClick();
		View page = ArticleTest.page(a, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		// Page 1 of the inner pager is the comment list; page 0 is the article.
		assertEquals(1, ((VerticalViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.comment_list);
		AppTestSupport.waitUntil("the comments", () -> list.getExpandableListAdapter() != null);
		return list;
	}

	/** The digg count of the list's row on show at index i. */
	private static TextView digg(ExpandableListView list, int i) {
		// The list lays out its rows on the main looper, so the looper is idled before a row is
		// read.
		ShadowLooper.idleMainLooper();
		return (TextView) list.getChildAt(i).findViewById(R.id.comment_num);
	}

	private static Map<String, String> params(String api) {
		// The parameters the server recorded under this API's path.
		return AppTestSupport.server().lastParams.get("/i/nstatuses/" + api + ".json");
	}
}
