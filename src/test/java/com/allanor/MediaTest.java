/*
 * Exercises the image viewers, the GIF screen and the video screen under Robolectric against the
 * local servers from AppTestSupport. Most tests start from the screen a user would come from, take
 * the intent it started from its shadow and build the next activity from that intent, so the
 * extras the app passes are what the viewer gets. Downloads and conversions run in the background,
 * and the tests poll with AppTestSupport.waitUntil until a page shows a drawable, a toast appears
 * or the server has recorded a request. The helpers at the end find viewer pages by image URL, a
 * section's list by its fragment's "SectionType" argument, and an article's WebView by the data it
 * loaded.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.allanor.activity.ArticleActivity;
import com.allanor.activity.GifViewActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.activity.VideoShowActivity;
import com.allanor.activity.WebImageViewerActivity;
import com.allanor.activity.XGImageViewActivity;
import com.allanor.base.FileCache;
import com.allanor.fragments.ItemListFragment;
import com.allanor.model.Item;
import com.allanor.model.SectionType;
import com.allanor.service.DataService;
import com.allanor.util.ImageContentProvider;
import com.allanor.util.IntentUtils;
import com.allanor.widgets.MediaController;
import com.allanor.widgets.WebImageView;
import com.allanor.widgets.XGVideoView;
import com.allanor.widgets.XGWebImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import lib.kuaibao.widget.gifview.GifView;
import lib.kuaibao.widget.photoview.PhotoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 9 (image, GIF viewers) and 10 (video). */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * The success toast; the empty-image test also checks that it never appears.
	 */
	private static final String SAVED = "图片已经保存到您的相册中";

	/** Job 9: a 图片 row opens the viewer on its first image; paging shows captions; save. */
	@Test
	public void pictureRowOpensViewerThatPagesWithCaptionsAndSaves() {
		// The returned server is unused; the call is made before the home screen exists so its
		// lists load from it.
		AppTestSupport.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2, false);
		// The list is null until the 图片 fragment has a view, hence both checks.
		AppTestSupport.waitUntil("the picture list", () -> list(home, SectionType.tupian) != null
				&& list(home, SectionType.tupian).getCount() > 2);
		ListView list = list(home, SectionType.tupian);
		// The first item row comes right after the header views.
		int row = list.getHeaderViewsCount();
		assertEquals("晨光中的古城墙", ((Item) list.getItemAtPosition(row)).getArticleTitle());
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		XGImageViewActivity viewer = Robolectric.buildActivity(XGImageViewActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		TextView banner = (TextView) viewer.findViewById(R.id.banner_title);
		TextView caption = (TextView) viewer.findViewById(R.id.cover_content);
		// The banner shows the current position over the number of images.
		assertEquals("1/3", banner.getText().toString());
		assertEquals("晨光中的古城墙", ((TextView) viewer.findViewById(R.id.cover_title)).getText().toString());
		assertEquals("　　清晨的城墙东段", caption.getText().toString());
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.image_list);
		// The page being shown is matched by this URL.
		String first = AppTestSupport.server().baseUrl() + "/files/3004a.jpg";
		AppTestSupport.waitUntil("the first image", () -> shown(pages, first) instanceof PhotoView);
		assertNotNull(((PhotoView) shown(pages, first)).getDrawable());

		viewer.findViewById(R.id.btn_save).performClick();
		AppTestSupport.waitUntil("the saved toast", () -> ShadowToast.showedToast(SAVED));
		// The saved file is found through the media scanner broadcast sent after saving.
		File saved = new File(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get().getData().getPath());
		// getImageDirectory ends with a separator, so one is added to the parent path before
		// comparing.
		assertEquals(FileCache.getImageDirectory(viewer), saved.getParent() + File.separator);
		assertTrue(saved.length() > 0);

		pages.setCurrentItem(1, false);
		// Idling the main looper lets the page change reach the banner and caption.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", banner.getText().toString());
		assertEquals("　　城楼上的晨练者", caption.getText().toString());
	}

	/** Job 9: the page's XG.viewImages opens the viewer on the tapped image (here a cached GIF). */
	@Test
	public void articleImageTapOpensViewerOnThatImage() throws Exception {
		String base = AppTestSupport.server().baseUrl() + "/files/";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Above 0 because row 0 is the header.
		AppTestSupport.waitUntil("the news list", () -> rowOf(home, "1008") > 0);
		ListView list = list(home, SectionType.toutiao);
		int row = rowOf(home, "1008");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// Searches the window's views for the WebView whose loaded HTML names the article's image.
		AppTestSupport.waitUntil("the article page", () -> page(article.getWindow().getDecorView(), "1008a.jpg") != null);
		Object bridge = shadowOf(page(article.getWindow().getDecorView(), "1008a.jpg")).getJavascriptInterface("XG");
		// Reached by reflection because the bridge's class is not visible to this test.
		java.lang.reflect.Method viewImages = bridge.getClass().getMethod("viewImages", String.class);
		viewImages.setAccessible(true);
		// a cached image's src on the page is its content URI
		viewImages.invoke(bridge, ImageContentProvider.constructUri(base + "1008-anim.gif"));

		Intent intent = shadowOf(article).getNextStartedActivity();
		// The viewer gets the remote URL, not the content URI the page passed.
		assertEquals(base + "1008-anim.gif", intent.getStringExtra("CurrentImageUrl"));
		XGImageViewActivity viewer = Robolectric.buildActivity(XGImageViewActivity.class, intent).setup().get();
		// The tapped GIF is the second of the article's two images.
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.banner_title)).getText().toString());
		// Images opened from an article page show no caption cover.
		assertEquals(View.GONE, viewer.findViewById(R.id.bottom_cover).getVisibility());
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.image_list);
		AppTestSupport.waitUntil("the GIF", () -> shown(pages, base + "1008-anim.gif") instanceof GifView
				&& ((GifView) shown(pages, base + "1008-anim.gif")).getDrawable() != null);
	}

	/** Viewer rules: an unknown start URL opens the first image; an image that failed refuses saving. */
	@Test
	public void viewerStartsAtFirstForUnknownUrlAndRefusesToSaveUnloadedImage() {
		String base = AppTestSupport.server().baseUrl() + "/files/";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// "elsewhere" matches neither URL, so the viewer starts at the first image.
		IntentUtils.callImageViewer(new String[] { base + "gone.txt", base + "x.jpg" }, "elsewhere", null,
				SectionType.toutiao, home);
		XGImageViewActivity viewer = Robolectric.buildActivity(XGImageViewActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.banner_title)).getText().toString());
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.image_list);
		// The first view inside the page's first child goes GONE once the download of the
		// non-image fails.
		AppTestSupport.waitUntil("the failed load", () -> ((ViewGroup) pageOf(pages, base + "gone.txt").getChildAt(0))
				.getChildAt(0).getVisibility() == View.GONE);
		viewer.findViewById(R.id.btn_save).performClick();
		// Checked without waiting, so the refusal happens within the click itself.
		assertTrue(ShadowToast.showedToast("图片尚未加载完，请稍后再保存"));
	}

	/**
	 * Viewer downloads: a reply without a length shows; a JPEG whose name has "gif" shows as a
	 * photo, again after its page let go of it.
	 */
	@Test
	public void viewerShowsImagesSentWithoutLengthOrNamedLikeGifs() throws Exception {
		// The first reply is sent without a length; the second is a JPEG whose name contains
		// "gif".
		String[] urls = { AppTestSupport.replyServer() + "/chunked/v1.jpg",
				AppTestSupport.server().baseUrl() + "/files/notgif.jpg" };
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		IntentUtils.callImageViewer(urls, urls[0], null, SectionType.toutiao, home);
		XGImageViewActivity viewer = Robolectric.buildActivity(XGImageViewActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.image_list);
		AppTestSupport.waitUntil("the image sent without a length", () -> shownPhoto(pages, urls[0]));
		pages.setCurrentItem(1, false);
		AppTestSupport.waitUntil("the JPEG named like a GIF", () -> shownPhoto(pages, urls[1]));
		XGWebImageView page = (XGWebImageView) pageOf(pages, urls[1]);
		// After releasing, loadImage must first show the page's first child again, then the photo
		// once more.
		page.releaseResource();
		page.loadImage();
		assertEquals(View.VISIBLE, ((ViewGroup) page.getChildAt(0)).getChildAt(0).getVisibility());
		AppTestSupport.waitUntil("it once more", () -> shownPhoto(pages, urls[1]));
	}

	/** Saving: cancelling the wait frees the button; an image that comes as no bytes is not saved. */
	@Test
	public void webImageViewerSaveCanBeCancelledAndRefusesAnEmptyImage() throws Exception {
		String empty = AppTestSupport.replyServer() + "/empty/e.jpg";
		View save = webViewer(empty, empty).findViewById(R.id.save_btn);
		// While the save runs, the button is not clickable and a dialog is shown.
		save.performClick();
		assertFalse(save.isClickable());
		// Cancelling the dialog must make the button clickable again.
		ShadowDialog.getLatestDialog().cancel();
		AppTestSupport.waitUntil("the button back", save::isClickable);
		save.performClick();
		// The empty reply gives no image, so the second save fails with a toast.
		AppTestSupport.waitUntil("the failure", () -> ShadowToast.showedToast("保存图片失败，请重试！"));
		assertFalse(ShadowToast.showedToast(SAVED));
	}

	/** Job 9: WebImageViewerActivity downloads its images and shows them in pager and gallery. */
	@Test
	public void webImageViewerShowsItsImagesInItsPager() {
		String base = AppTestSupport.server().baseUrl() + "/files/";
		// The current URL w2.jpg is the second entry, so the pager starts at index 1.
		WebImageViewerActivity viewer = webViewer(base + "w2.jpg", base + "w1.jpg", base + "w2.jpg", base + "none.txt");
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.image_container);
		Gallery gallery = (Gallery) viewer.findViewById(R.id.image_gallery);
		assertEquals(1, pages.getCurrentItem());
		// All three loads have ended once the failure is recorded and both photos have drawables.
		AppTestSupport.waitUntil("all images", () -> viewer.isImageLoadFail(base + "none.txt")
				&& photo(pages, base + "w1.jpg") != null && photo(pages, base + "w2.jpg") != null);
		// the failed one gets no image, its spinner hidden, and an error cell in the gallery
		assertNull(photo(pages, base + "none.txt"));
		// The failed page's second view is hidden.
		assertEquals(View.GONE, ((ViewGroup) pageOf(pages, base + "none.txt").getChildAt(0)).getChildAt(1).getVisibility());
		// Gallery cell 2 is the failed image, so it no longer holds a ProgressBar; cell 0 shows
		// w1.jpg.
		assertFalse(((ViewGroup) gallery.getAdapter().getView(2, null, gallery)).getChildAt(1) instanceof ProgressBar);
		assertNotNull(((ImageView) ((ViewGroup) gallery.getAdapter().getView(0, null, gallery)).getChildAt(0)).getDrawable());

		viewer.findViewById(R.id.save_btn).performClick();
		// Saves the current image, w2.jpg.
		AppTestSupport.waitUntil("the saved toast", () -> ShadowToast.showedToast(SAVED));
	}

	/** Job 9: GifViewActivity shows the GIF; a failed download leaves it empty; no URL closes it. */
	@Test
	public void gifViewShowsGifOrStaysEmptyOrCloses() {
		String base = AppTestSupport.server().baseUrl() + "/files/";
		// Without a "gifImage" extra the screen finishes during creation.
		assertTrue(Robolectric.buildActivity(GifViewActivity.class).setup().get().isFinishing());
		GifViewActivity failed = gif(base + "lost.txt");
		// The request alone does not show the task has finished, so the wait also needs the
		// AsyncTask pool to be idle before checking that no drawable was set.
		AppTestSupport.waitUntil("the failed download", () -> AppTestSupport.server().requests.contains("/files/lost.txt")
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		assertNull(((GifView) failed.findViewById(R.id.gifview)).getDrawable());
		GifView shown = (GifView) gif(base + "g.gif").findViewById(R.id.gifview);
		AppTestSupport.waitUntil("the GIF", () -> shown.getDrawable() != null);

		// a screen closed before its GIF arrives takes no harm from it
		List<Runnable> tasks = new ArrayList<>();
		// Background tasks are collected instead of run, so the download starts only after the
		// screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<GifViewActivity> closed = Robolectric.buildActivity(GifViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GifViewActivity.class).putExtra("gifImage", base + "closed.gif"))
				.setup();
		closed.pause().stop().destroy();
		tasks.forEach(Runnable::run);
		// Idling delivers the finished task's result to the destroyed screen; the test passes as
		// long as that causes no exception.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTestSupport.server().requests.contains("/files/closed.gif"));
	}

	/** Job 10: the page URL is converted by the server; keys and controller drive playback. */
	@Test
	public void videoConvertsUrlPlaysAndIsDrivenByKeysAndController() {
		AppTestSupport.server();
		// article 1006's page: its content embeds the video
		VideoShowActivity video = video("http://www.newsapp.example/a/1006.html", false);
		XGVideoView view = (XGVideoView) video.findViewById(R.id.content);
		ShadowVideoView player = shadowOf(view);
		AppTestSupport.waitUntil("the converted URL", () -> player.getVideoURIString() != null);
		// The url parameter arrives percent-encoded, so ":" and "/" are restored before comparing.
		assertEquals("http://www.newsapp.example/a/1006.html", AppTestSupport.server().lastParams.get("/i/inside/getmp4.json").get("url")
				.replace("%3A", ":").replace("%2F", "/"));
		assertEquals(AppTestSupport.server().baseUrl() + "/files/clip.mp4", player.getVideoURIString());
		assertEquals("视频加载中…", ((TextView) video.findViewById(R.id.empty_text)).getText().toString());

		// Robolectric never prepares a video by itself, so preparation is reported by hand; it
		// starts playback and hides the loading view.
		player.getOnPreparedListener().onPrepared(null);
		assertTrue(view.isPlaying());
		assertEquals(View.GONE, video.findViewById(R.id.empty_view).getVisibility());
		// PLAY_PAUSE toggles playback, while PLAY only resumes it.
		video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		assertFalse(view.isPlaying());
		video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
		assertTrue(view.isPlaying());
		MediaController controller = (MediaController) video.findViewById(R.id.media_controller);
		// The controller's first child is its play/pause button.
		controller.getChildAt(0).performClick();
		assertFalse(view.isPlaying());
		// A duration is needed for the seek bar to map progress to a position.
		player.setDuration(10000);
		SeekBar seek = (SeekBar) controller.getChildAt(1);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		// 500 of the bar's range maps to 5000 of 10000 ms, so the range is 1000.
		seek.setProgress(500);
		drag.onStopTrackingTouch(seek);
		assertEquals(5000, view.getCurrentPosition());
	}

	/**
	 * Video errors: a failed conversion hands the page to another player; nothing buffered in 30 s
	 * stops. Articles carry embedded videos as links.
	 */
	@Test
	public void videoErrorsAsCoded() throws Exception {
		AppTestSupport.server();
		// With no network the conversion request fails.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		VideoShowActivity offline = video("http://v.example/off.html", false);
		// The fallback player's intent is the sign that the failure was handled.
		AppTestSupport.waitUntil("the parse error", () -> shadowOf(offline).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast("视频地址解析失败，改用其他播放器打开"));
		assertEquals("视频加载失败", ((TextView) offline.findViewById(R.id.empty_text)).getText().toString());
		assertEquals(View.GONE, offline.findViewById(R.id.empty_progress).getVisibility());
		Intent other = shadowOf(offline).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("http://v.example/off.html", other.getDataString());

		// Cleared so the check at the end sees only requests made for the direct video.
		AppTestSupport.server().requests.clear();
		// true plays the URL as given, with no conversion request.
		VideoShowActivity direct = video("http://v.example/direct.mp4", true);
		XGVideoView view = (XGVideoView) direct.findViewById(R.id.content);
		assertEquals("http://v.example/direct.mp4", shadowOf(view).getVideoURIString());
		// Nothing reports preparation, so 30 s of main-looper time runs out the load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("视频加载失败", ((TextView) direct.findViewById(R.id.empty_text)).getText().toString());
		assertEquals(View.GONE, direct.findViewById(R.id.empty_progress).getVisibility());
		assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
		assertFalse(AppTestSupport.server().requests.contains("/i/inside/getmp4.json"));

		// A minimal item with only time, an empty image list and content holding an embed.
		Item item = DataService.parseItem(new JSONObject().put("time", 1).put("image_list", new org.json.JSONArray())
				.put("content", "<p>clip</p><embed src='http://v.example/c.mp4'></embed>"), SectionType.toutiao,
				RuntimeEnvironment.getApplication());
		// The embed becomes a link to its src, with the link text the same URL.
		assertEquals("<p>clip</p><a href=\"http://v.example/c.mp4\">http://v.example/c.mp4</a>", item.getArticleContent());
	}

	/**
	 * A throwaway home screen launches the video screen, which is then built from the started
	 * intent.
	 */
	private static VideoShowActivity video(String url, boolean notParse) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		IntentUtils.intoXGVideoShowActivity(home, url, notParse);
		return Robolectric.buildActivity(VideoShowActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * The current URL comes first, then every URL the viewer pages through.
	 */
	private static WebImageViewerActivity webViewer(String current, String... urls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebImageViewerActivity.class)
				.putExtra("ImageUrls", urls).putExtra("CurrentImageUrl", current);
		// on a device the Gallery reports its selection from layout, after onCreate
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			return Robolectric.buildActivity(WebImageViewerActivity.class, intent).setup().get();
		} finally {
			// Cleared in finally so later activity builds use the default spinner behaviour.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	private static GifViewActivity gif(String url) {
		// The URL goes in the "gifImage" extra.
		return Robolectric.buildActivity(GifViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GifViewActivity.class).putExtra("gifImage", url)).setup().get();
	}

	/** The viewer page showing url. */
	private static ViewSwitcher pageOf(ViewPager pager, String url) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Matches pages of either viewer, each of which knows its own image URL.
			if (child instanceof XGWebImageView && url.equals(((XGWebImageView) child).getImageUrl())
					|| child instanceof WebImageView && url.equals(((WebImageView) child).getImageUrl())) {
				return (ViewSwitcher) child;
			}
		}
		return null;
	}

	/** The image a WebImageView page shows (Robolectric's ViewAnimator does not wrap its first index). */
	private static Object photo(ViewPager pager, String url) {
		// Child 1 of the page holds the image view.
		return ((ImageView) pageOf(pager, url).getChildAt(1)).getDrawable();
	}

	private static boolean shownPhoto(ViewPager pager, String url) {
		// Both the PhotoView being current and its drawable having arrived.
		return shown(pager, url) instanceof PhotoView && ((PhotoView) shown(pager, url)).getDrawable() != null;
	}

	private static View shown(ViewPager pager, String url) {
		ViewSwitcher page = pageOf(pager, url);
		// null before the pager has created that page.
		return page == null ? null : page.getCurrentView();
	}

	private static WebView page(View v, String content) {
		// Depth-first through the view tree; a WebView matches when its last loaded data contains
		// the text.
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null
				&& shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.contains(content)) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = page(((ViewGroup) v).getChildAt(i), content);
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static ListView list(HomeActivity home, SectionType type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			// Only list fragments whose view exists count; each is assumed to have arguments.
			if (f instanceof ItemListFragment && f.getArguments().getSerializable("SectionType") == type
					&& f.getView() != null) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.item_list)).getRefreshableView();
			}
		}
		return null;
	}

	private static int rowOf(HomeActivity home, String id) {
		ListView list = list(home, SectionType.toutiao);
		// -1 when the list does not exist yet or no row holds that item ID; non-Item rows are
		// skipped.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof Item && id.equals(((Item) o).getItemId())) {
				return i;
			}
		}
		return -1;
	}
}
