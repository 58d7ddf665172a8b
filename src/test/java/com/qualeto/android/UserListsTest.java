/*
 * Drives the app's user-list screens (an account's liked articles, a user's fans, and the likers
 * of an item or a comment) against the running server. Activities are started, and their rows
 * counted and paged, through the helpers imported from UserTest. Each test logs in as alice first,
 * then polls with waitUntil, since rows arrive from loads that run apart from the test thread.
 */
package com.qualeto.android;

import static com.qualeto.android.UserTest.canLoadMore;
import static com.qualeto.android.UserTest.get;
import static com.qualeto.android.UserTest.like;
import static com.qualeto.android.UserTest.loadMore;
import static com.qualeto.android.UserTest.rows;
import static com.qualeto.android.UserTest.start;
import static com.qualeto.android.UserTest.started;
import static com.qualeto.android.UserTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.ArticleActivity;
import com.qualeto.android.controller.activity.BaseUserRelationActicity.UserPageRelationType;
import com.qualeto.android.controller.activity.UserActivity;
import com.qualeto.android.controller.activity.UserLikeItemsActivity;
import com.qualeto.android.controller.activity.UserListActivity;
import com.qualeto.android.controller.activity.UserRelationActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.UserListIdType;

public class UserListsTest extends AppTest {

	@Test
	public void likedItemsListPagesToTheEndAndOpensAnArticle() throws Exception {
		login("alice", "alice123");
		// With the likes alice already has, these six make the eleven rows asserted below, so the
		// server's first page of ten leaves exactly one for the second.
		like("a02", "a04", "a05", "a06", "a07", "a08");
		UserLikeItemsActivity likes = start(UserLikeItemsActivity.class, "userName", "alice");
		final ListView list = find(likes, R.id.listview);
		waitUntil(() -> rows(list) == 10);
		assertEquals(likes.getString(R.string.liked_item), text(likes, R.id.top_bar_title));
		assertTrue(canLoadMore(likes));
		loadMore(likes);
		waitUntil(() -> rows(list) == 11);
		assertFalse(canLoadMore(likes));

		View oldest = new View(likes);
		// viewFullArticle is given a bare view tagged 10, which matches the eleventh row, the last
		// one loaded; the article it opens must be a20.
		oldest.setTag(10);
		likes.viewFullArticle(oldest);
		Intent article = started(ArticleActivity.class);
		assertEquals("a20", ((ArticleInfo) article.getParcelableExtra("articleInfo")).getItemId());
	}

	@Test
	public void fansListFollowToggleChangesThatRowAndTheServer() throws Exception {
		login("alice", "alice123");
		UserRelationActivity fans = start(UserRelationActivity.class, "userName", "bob", "type",
				UserPageRelationType.FANS);
		final ListView list = find(fans, R.id.list_view);
		// The server lists followers newest first by follow time, so Dave, who followed bob after
		// alice did, sits at position 0.
		waitUntil(() -> rows(list) == 2);
		assertEquals(fans.getString(R.string.user_fans), text(fans, R.id.top_bar_title));
		assertEquals("Dave", row(list, 0).getTag());
		assertEquals(View.GONE, follow(list, 1).getVisibility()); // the login user's own row
		assertEquals(fans.getString(R.string.user_list_follow), follow(list, 0).getText().toString());

		// Each follow(...) call builds a fresh row view from the adapter. The click goes to that
		// view's button, and the wait keeps rebuilding the row until the adapter's data shows the
		// new label.
		follow(list, 0).performClick();
		final String unfollow = fans.getString(R.string.user_list_unfollow);
		waitUntil(() -> follow(list, 0).getText().toString().equals(unfollow));
		// The server is asked as well, so the check proves that the click reached it and did not
		// only change the row's text.
		assertTrue(following("Dave"));
		follow(list, 0).performClick();
		waitUntil(() -> !follow(list, 0).getText().toString().equals(unfollow));
		assertFalse(following("Dave"));
	}

	@Test
	public void offlineFansListShowsTheCachedPageOnceAndReportsTheFailedNextPage() throws Exception {
		login("alice", "alice123");
		final ListView online = find(start(UserRelationActivity.class, "userName", "bob", "type",
				UserPageRelationType.FANS), R.id.list_view);
		waitUntil(() -> rows(online) == 2);
		// With the server stopped, every later request in this test fails, so the list below can
		// only be filled from what the first, online visit left behind.
		server.stop();
		server = null; // AppTest starts a new one before the next test

		UserRelationActivity fans = start(UserRelationActivity.class, "userName", "bob", "type",
				UserPageRelationType.FANS);
		final ListView list = find(fans, R.id.list_view);
		// Offline the footer still offers a next page. The wait needs both conditions, so loadMore
		// is not tapped before the cached rows are in.
		waitUntil(() -> rows(list) == 2 && canLoadMore(fans));
		loadMore(fans);
		waitUntil(() -> ShadowToast.showedToast(app().getString(R.string.toast_load_error)));
		// The failed page leaves the two cached rows as they were, neither doubled nor cleared.
		assertEquals(2, rows(list));
	}

	@Test
	public void likersListsShowAnItemsOrACommentsLikersAndOpenTheirPages() throws Exception {
		login("alice", "alice123");
		UserListActivity items = start(UserListActivity.class, "id", "a01", "userListIdType", UserListIdType.ITEM_ID);
		final ListView itemLikers = find(items, R.id.list_view);
		// Three likers fit on one of the server's pages of twenty, so the footer is not offered.
		waitUntil(() -> rows(itemLikers) == 3);
		assertEquals(items.getString(R.string.users_like_item), text(items, R.id.top_bar_title));
		assertEquals(View.GONE, follow(itemLikers, 0).getVisibility());
		assertFalse(canLoadMore(items));
		// The row view's own click starts the liker's user page, with the screen name in the
		// extra.
		row(itemLikers, 0).performClick();
		assertEquals("Carol", started(UserActivity.class).getStringExtra("screenName"));

		UserListActivity comments = start(UserListActivity.class, "id", "c1", "userListIdType",
				UserListIdType.COMMENT_ID);
		final ListView commentLikers = find(comments, R.id.list_view);
		waitUntil(() -> rows(commentLikers) == 2);
		assertEquals(comments.getString(R.string.menu_item_name_like_comment_users), text(comments, R.id.top_bar_title));
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so positions count data rows only and
	 * headers are skipped. A null convertView makes getView inflate a new view from the adapter's
	 * current data rather than return the one on screen.
	 */
	private static View row(ListView list, int position) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	private static Button follow(ListView list, int position) {
		return (Button) row(list, position).findViewById(R.id.follow);
	}

	/** Whether the login user follows that user, as the server says. */
	private static boolean following(String screenName) throws Exception {
		// For an absent field, path gives a missing node rather than null, and getBooleanValue
		// reads that node as false.
		return get("user/detail", "s", screenName).path("userDetailInfo").path("following").getBooleanValue();
	}
}
