/*
 * Exercises the main reader screen against the stub server: picking a channel from the menu,
 * changing the sort order with load-more and pull-to-refresh, opening an article and returning to
 * grey it, and the double back press that exits. The static helpers read item ids, rows and title
 * colours straight from the list and its adapter. waitFor blocks until a list shows both the
 * wanted ids and no refresh spinner. ReaderRulesTest reuses these helpers.
 */
package com.qualeto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.ArticleActivity;
import com.qualeto.android.controller.activity.LoginActivity;
import com.qualeto.android.controller.activity.MainActivity;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.model.domain.mobile.MobileItemInfo;

public class MainScreenTest extends AppTest {

	/** Item ids the reader list shows, in order; null while its adapter holds data it was not told of. */
	static List<String> ids(ListView list) {
		if (list.getCount() != list.getAdapter().getCount()) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		// Positions run from after the headers to before the footers, so only article rows are
		// cast to MobileItemInfo.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((MobileItemInfo) list.getItemAtPosition(i)).getItem().getId());
		}
		return ids;
	}

	/** Waits until the list's ids meet the condition and its load has ended (header spinner gone). */
	static List<String> waitFor(ListView list, Predicate<List<String>> condition) throws Exception {
		View spinner = list.findViewById(R.id.xlistview_header_progress);
		// The spinner check keeps a caller from reading a list whose ids already match while a
		// load is still in flight.
		waitUntil(() -> ids(list) != null && condition.test(ids(list)) && spinner.getVisibility() == View.GONE);
		return ids(list);
	}

	static List<String> waitForSize(ListView list, int size) throws Exception {
		return waitFor(list, ids -> ids.size() == size);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static boolean greyed(ListView list, int i) {
		// A row counts as read when its title uses the reader_item_content_read colour.
		return ((TextView) row(list, i).findViewById(R.id.title)).getCurrentTextColor() == app().getResources()
				.getColor(R.color.reader_item_content_read);
	}

	static void loadMore(ListView list) {
		// Clicking the footer hint starts the next page load, as a user tap would.
		list.findViewById(R.id.xlistview_footer_hint).performClick();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) find(main, id)).getText().toString();
	}

	@Test
	public void menuTogglesPickedChannelListsItsArticlesAndMyLikesAsksLogin() throws Exception {
		MainActivity main = startMain().get();
		ListView channels = find(main, R.id.channel_list);
		ListView list = find(main, R.id.reader_list);
		waitForSize(list, 10);
		// Opening the menu shows the channel list; picking a channel hides it again.
		main.onMenuSelected(null);
		assertTrue(channels.isShown());

		int tech = 0;
		// Finds Tech by scanning channel positions for its name rather than relying on a fixed
		// index.
		while (!"Tech".equals(((ChannelItem) channels.getItemAtPosition(tech)).getName())) {
			tech++;
		}
		channels.getAdapter().getView(tech, null, channels).performClick();
		assertFalse(channels.isShown());
		waitFor(list, ids -> ids.get(0).equals("a02"));
		assertEquals(Arrays.asList("a02", "a06", "a10", "a15", "a19", "a23", "a27"), ids(list));
		assertEquals("Tech", text(main, R.id.title));

		// Position 0 is My Likes, which needs a session: without a login it starts LoginActivity
		// and leaves the title on Tech.
		channels.getAdapter().getView(0, null, channels).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Tech", text(main, R.id.title));
	}

	@Test
	public void homeSortsByChosenOrderLoadsMoreInItAndRefreshGoesBackToFirstPage() throws Exception {
		MainActivity main = startMain().get();
		ListView list = find(main, R.id.reader_list);
		waitForSize(list, 10);
		assertEquals(Arrays.asList("a01", "a02", "a03"), ids(list).subList(0, 3));

		find(main, R.id.sort_by).performClick();
		// The sort popup's option views are tagged with the order names, here LIKE_DESC.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewWithTag("LIKE_DESC").performClick();
		waitFor(list, ids -> ids.get(1).equals("a03"));
		// most liked first (a01 and a03 three likes, then one like), ties newest first
		assertEquals(Arrays.asList("a01", "a03", "a02", "a05", "a09"), ids(list).subList(0, 5));

		loadMore(list);
		waitForSize(list, 20);
		// Page two continues in like order: index 10, its first row, is a07.
		assertEquals("a07", ids(list).get(10));
		// a pull waits for the load-more to finish
		waitUntil(() -> text(main, R.id.xlistview_footer_hint).equals(main.getString(R.string.view_more)));

		// A synthetic drag at x 10 from y 10 down to y 600, a 590-pixel pull, triggers a refresh;
		// afterwards the list is back to 10 rows and still in like order, with a03 second.
		long t = System.currentTimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } }) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		waitForSize(list, 10);
		assertEquals("a03", ids(list).get(1));
	}

	@Test
	public void openedArticleShowsContentAndCountsAndBackGreysItInTheList() throws Exception {
		MainActivity main = startMain().get();
		ListView list = find(main, R.id.reader_list);
		waitForSize(list, 10);
		row(list, 0).findViewById(R.id.content_layout).performClick();
		// The article is opened for a result, so the intent is taken from the for-result queue and
		// reused below to send the result back.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();

		WebView page = (WebView) ((ViewGroup) article.findViewById(R.id.article_page_container)).getChildAt(0);
		// The web view is filled through loadDataWithBaseURL; the wait lasts until that HTML holds
		// the article text.
		waitUntil(() -> {
			LoadDataWithBaseURL d = shadowOf(page).getLastLoadDataWithBaseURL();
			return d != null && d.data.contains("The old bridge carries traffic again");
		});
		assertEquals("3", ((TextView) article.findViewById(R.id.article_like_count)).getText().toString());
		assertEquals(app().getString(R.string.article_comment_count, 5),
				((TextView) article.findViewById(R.id.article_comment_count)).getText().toString());
		assertFalse(greyed(list, 0));

		article.onBackPressed();
		assertTrue(article.isFinishing());
		// Robolectric does not pass the finished activity's result back on its own, so the test
		// hands it to main; only row 0 then turns grey.
		shadowOf(main).receiveResult(intent, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
		assertTrue(greyed(list, 0));
		assertFalse(greyed(list, 1));
	}

	@Test
	public void secondBackExitsTheMainScreen() throws Exception {
		MainActivity main = startMain().get();
		waitForSize(find(main, R.id.reader_list), 10);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back only shows the exit_msg toast; a second back finishes the screen.
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		assertEquals(app().getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
