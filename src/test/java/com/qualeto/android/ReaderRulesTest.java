/*
 * Checks rules of the reader lists that hold across screens. Paging stops at the server's last
 * page, and a new sort or a pull loads page one without duplicates. Lists fall back to the cache
 * when the server is down, and an empty cache is reloaded. Image rows are spaced out in the
 * collection list, and read ids are capped and survive a restart. reopenMain starts a second main
 * screen in the same test, after an earlier one has stored its session and caches.
 */
package com.qualeto.android;

import static com.qualeto.android.MainScreenTest.greyed;
import static com.qualeto.android.MainScreenTest.loadMore;
import static com.qualeto.android.MainScreenTest.waitForSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.CollectionActivity;
import com.qualeto.android.controller.activity.MainActivity;
import com.qualeto.android.controller.activity.UserActivity;
import com.qualeto.android.controller.adapter.ArticleImagesItem;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.model.domain.mobile.MobileReaderModule;

public class ReaderRulesTest extends AppTest {

	/** The main screen again, with the session already stored. */
	private static MainActivity reopenMain() {
		// Without this extra, MainActivity hands over to the cover screen and finishes, as
		// LaunchTest shows.
		Intent intent = new Intent(app(), MainActivity.class).putExtra("skipCover", true);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void loadMoreStopsAtTheServersLastPage() throws Exception {
		ListView list = find(startMain().get(), R.id.reader_list);
		waitForSize(list, 10);
		loadMore(list);
		waitForSize(list, 20);
		loadMore(list);
		List<String> ids = waitForSize(list, 30);
		// Three pages of 10 end at a30, and 30 distinct ids mean no page repeated rows.
		assertEquals("a30", ids.get(29));
		assertEquals(30, new HashSet<String>(ids).size());

		TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_hint);
		// On the last page the footer hint is hidden, and a click on it leaves its text at
		// view_more.
		assertEquals(View.GONE, footer.getVisibility());
		footer.performClick();
		assertEquals(app().getString(R.string.view_more), footer.getText().toString());
	}

	@Test
	public void reloadAfterLoadMoreShowsPageOneAndRefreshShowsEachUpdateOnce() throws Exception {
		MainActivity main = startMain().get();
		ListView list = find(main, R.id.reader_list);
		waitForSize(list, 10);
		loadMore(list);
		waitForSize(list, 20);
		// Choosing TIME_DESC after two pages must reload from page one: 10 rows, starting with
		// a01.
		main.onSortSelected(null);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewWithTag("TIME_DESC").performClick();
		assertEquals("a01", waitForSize(list, 10).get(0));

		login("bob", "bob123");
		UserActivity carol = UserTest.start(UserActivity.class, "screenName", "Carol");
		ListView updates = find(carol, R.id.user_update);
		waitUntil(() -> UserTest.rows(updates) == 6);
		// Pulling Carol's six updates again must not add duplicates: the count stays 6 once the
		// spinner is gone.
		UserTest.pull(updates);
		View spinner = updates.findViewById(R.id.xlistview_header_progress);
		waitUntil(() -> spinner.getVisibility() == View.GONE);
		assertEquals(6, UserTest.rows(updates));
	}

	@Test
	public void channelsAndArticlesComeFromTheCacheWhenTheServerIsDown() throws Exception {
		waitForSize(find(startMain().get(), R.id.reader_list), 10);
		server.stop();
		server = null; // AppTest starts a new one before the next test

		// The second screen has to get its 10 articles and 6 channels from what the first one
		// cached.
		MainActivity main = reopenMain();
		List<String> ids = waitForSize(find(main, R.id.reader_list), 10);
		assertEquals("a01", ids.get(0));
		assertEquals(6, ((ListView) find(main, R.id.channel_list)).getCount());
	}

	@Test
	public void anEmptyCachedListIsLoadedFromTheServerAndCachedAgain() throws Exception {
		FileHelper files = inject(FileHelper.class);
		String home = "reader_modules/TIME_DESC/" + ChannelItem.MAIN.getName();
		// An empty module sits in the home cache file; the main screen must still load from the
		// server and overwrite it with 10 items.
		files.write(new MobileReaderModule(), home, false);
		waitForSize(find(startMain().get(), R.id.reader_list), 10);
		assertEquals(10, files.read(home, MobileReaderModule.class).getItemInfos().size());
	}

	@Test
	public void sixRowsAfterAnImagesRowTheNextArticleWithThreeImagesGetsOne() throws Exception {
		authenticate();
		// a folder link without a folder name: the site's whole collection, newest first
		Intent intent = new Intent(app(), CollectionActivity.class).putExtra("sn", "abxqgZIT");
		ListView list = find(Robolectric.buildActivity(CollectionActivity.class, intent).setup().get(),
				R.id.collection_list);
		waitUntil(() -> list.getCount() == 10);
		List<Integer> imageRows = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			// Each row's view tag tells its kind; only ArticleImagesItem rows are collected.
			if (list.getAdapter().getView(i, null, list).getTag() instanceof ArticleImagesItem) {
				imageRows.add(i);
			}
		}
		// a01 (row 0, three images) stays plain; row 6 (a07) has one image, row 7 none: a09 at row 8
		assertEquals(Arrays.asList(8), imageRows);
	}

	@Test
	public void readIdsAreSavedUpToTheNewest250AndGreyedOnTheNextStart() throws Exception {
		ActivityController<MainActivity> first = startMain();
		waitForSize(find(first.get(), R.id.reader_list), 10);
		// 1 + 249 + 1 = 251 ids, with a01 first and a02 last; keeping the newest 250 drops a01 and
		// keeps a02.
		List<String> read = new ArrayList<String>(Arrays.asList("a01"));
		for (int i = 0; i < 249; i++) {
			read.add("x" + i);
		}
		read.add("a02");
		for (String id : read) {
			// Each id is fed back as if an article screen returned result_code_read_article for
			// request 34.
			shadowOf(first.get()).callOnActivityResult(34, R.id.result_code_read_article,
					new Intent().putExtra("itemId", id));
		}
		// Destroying the screen writes the read ids, and the wait is for that file to appear.
		first.pause().stop().destroy();
		FileHelper files = inject(FileHelper.class);
		waitUntil(() -> files.exists(app().getString(R.string.path_article_read_ids_filename)));

		ListView list = find(reopenMain(), R.id.reader_list);
		waitForSize(list, 10);
		// Row 0 is a01 and row 1 is a02, so only row 1 greys.
		assertFalse(greyed(list, 0));
		assertTrue(greyed(list, 1));
	}
}
