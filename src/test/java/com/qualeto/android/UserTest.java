/*
 * Tests the user page, for another user and for one's own, and the screens it opens, against the
 * app's server. It also holds the static helpers that the other user-screen tests import. Tests
 * start activities with start, check what they launched with started, and poll with waitUntil
 * while loads run in the background. Row counts come from the adapter under the list's header and
 * footer. LoadUserDetailInfoTask keeps a cache, so the setup clears it before each test.
 */
package com.qualeto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.config.AbstractMainApplication;
import com.qualeto.android.controller.activity.AccountSettingActivity;
import com.qualeto.android.controller.activity.BaseUserRelationActicity.UserPageRelationType;
import com.qualeto.android.controller.activity.MessageDetailActivity;
import com.qualeto.android.controller.activity.UserActivity;
import com.qualeto.android.controller.activity.UserLikeItemsActivity;
import com.qualeto.android.controller.activity.UserRelationActivity;
import com.qualeto.android.controller.adapter.BaseUpdateInfosAdapter;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.view.XListView;
import com.qualeto.model.domain.mobile.MobileUpdateInfo;
import com.qualeto.stubserver.StubServer;

public class UserTest extends AppTest {

	/** The reader works the screens by touch (a list laid out outside touch mode keeps a selection). */
	@Before
	public void touchModeAndNoCachedDetails() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Without this, a detail cached by an earlier test, with an older fan count or screen
		// name, could be shown instead of what the server now says.
		inject(LoadUserDetailInfoTask.class).clearCache();
	}

	@Test
	public void otherUsersPageShowsDetailsAndUpdatesAndFollowsAndUnfollows() throws Exception {
		login("alice", "alice123");
		final UserActivity page = start(UserActivity.class, "screenName", "Bob");
		final ListView list = find(page, R.id.user_update);
		final TextView button = find(page, R.id.user_header_button);
		// fans(n) formats the fan-count string resource with n, so comparing the header to it
		// waits until the details have loaded, in whatever language the resources use.
		waitUntil(() -> rows(list) == 6 && text(page, R.id.user_header_num_fans).equals(fans(2)));
		assertEquals("Bob", text(page, R.id.user_header_screen_name));
		assertEquals(page.getString(R.string.user_list_unfollow), button.getText().toString());

		// Alice already follows Bob, so the first click unfollows and his count drops from 2 to 1;
		// the second click puts it back to 2.
		button.performClick();
		waitUntil(() -> text(page, R.id.user_header_num_fans).equals(fans(1)));
		assertEquals(page.getString(R.string.user_list_follow), button.getText().toString());
		button.performClick();
		waitUntil(() -> text(page, R.id.user_header_num_fans).equals(fans(2)));
		assertEquals(page.getString(R.string.user_list_unfollow), button.getText().toString());
	}

	@Test
	public void userPageOpensLikedItemsFollowingsFansAndMessages() throws Exception {
		login("alice", "alice123");
		final UserActivity page = start(UserActivity.class, "screenName", "Bob");
		waitUntil(() -> text(page, R.id.user_header_num_fans).equals(fans(2)));
		// started checks the next intent the app launched, so each click is checked before the
		// next click is made, keeping the two in the same order.
		find(page, R.id.user_header_num_likes).performClick();
		Intent likes = started(UserLikeItemsActivity.class);
		// The lists are keyed by the account name, bob, while the header and the message screen
		// use the screen name, Bob.
		assertEquals("bob", likes.getStringExtra("userName"));
		find(page, R.id.user_header_num_followings).performClick();
		assertEquals(UserPageRelationType.FOLLOWINGS, started(UserRelationActivity.class).getSerializableExtra("type"));
		find(page, R.id.user_header_num_fans).performClick();
		Intent fans = started(UserRelationActivity.class);
		assertEquals(UserPageRelationType.FANS, fans.getSerializableExtra("type"));
		assertEquals("bob", fans.getStringExtra("userName"));

		find(page, R.id.top_bar_image).performClick();
		Intent message = started(MessageDetailActivity.class);
		assertEquals("Bob", message.getStringExtra("friendName"));
		// The message screen is built from the very intent the page launched, so it reads the
		// friendName extra just as the page set it.
		final Activity messages = Robolectric.buildActivity(MessageDetailActivity.class, message).setup().get();
		waitUntil(() -> rows(find(messages, R.id.message_list)) == 2);
	}

	@Test
	public void ownPageEditsProfileInsteadOfFollowingAndClearsFollowCountOnFans() throws Exception {
		login("alice", "alice123");
		final UserActivity own = start(UserActivity.class, "screenName", "Alice");
		final TextView button = find(own, R.id.user_header_button);
		// the updates too: a load left running would write its file into the next test's storage
		waitUntil(() -> text(own, R.id.user_header_num_fans).equals(fans(3)) && rows(find(own, R.id.user_update)) == 9);
		assertEquals(own.getString(R.string.user_header_edit), button.getText().toString());
		assertEquals(View.GONE, find(own, R.id.right_image_btn).getVisibility());

		((AbstractMainApplication) app()).getUnreadNotificationCount().setNumFollowNotification(2);
		// Two follow notifications were set pending just above, so the count of 0 asserted below
		// proves that opening one's own fans list resets them.
		find(own, R.id.user_header_num_fans).performClick();
		assertEquals("alice", started(UserRelationActivity.class).getStringExtra("userName"));
		assertEquals(0, ((AbstractMainApplication) app()).getUnreadNotificationCount().getNumFollowNotification());
		assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
	}

	@Test
	public void ownPageShowsTheNewScreenNameAfterTheProfileIsEdited() throws Exception {
		login("alice", "alice123");
		final UserActivity own = start(UserActivity.class, "screenName", "Alice");
		waitUntil(() -> text(own, R.id.user_header_num_fans).equals(fans(3)));
		find(own, R.id.user_header_button).performClick();
		Intent edit = started(AccountSettingActivity.class);
		// The settings screen is built from the intent that the edit button launched.
		final Activity settings = Robolectric.buildActivity(AccountSettingActivity.class, edit).setup().get();
		((TextView) find(settings, R.id.screen_name_edit)).setText("Alicia");
		find(settings, R.id.right_text_btn).performClick();
		// Polls until saving has finished the settings activity; its result code is read only
		// after that.
		waitUntil(settings::isFinishing);
		// The two activities were built apart, so the settings result is handed to the user page
		// by hand, with the edit intent as the request.
		shadowOf(own).receiveResult(edit, shadowOf(settings).getResultCode(), null);
		waitUntil(() -> text(own, R.id.user_header_screen_name).equals("Alicia"));
		assertEquals(own.getString(R.string.user_header_edit), text(own, R.id.user_header_button));
	}

	@Test
	public void ownUpdatesPageToTheEndAndRefreshPutsNewOnesFirst() throws Exception {
		login("alice", "alice123");
		// Twelve likes bring alice's updates to the 21 that the two loads show: 20 on the first
		// load, then one more from the footer.
		like("a02", "a04", "a05", "a06", "a07", "a08", "a10", "a11", "a12", "a13", "a15", "a16");
		UserActivity own = start(UserActivity.class, "screenName", "Alice");
		final XListView list = find(own, R.id.user_update);
		waitUntil(() -> rows(list) == 20);
		assertTrue(canLoadMore(own));
		loadMore(own);
		// a pull waits for the load-more to finish
		waitUntil(() -> rows(list) == 21 && text(own, R.id.xlistview_footer_hint).equals(own.getString(R.string.view_more)));
		assertFalse(canLoadMore(own));

		like("a18");
		// Drags the list 600 px down and lets go, which the list takes as a refresh.
		pull(list);
		waitUntil(() -> "a18".equals(((MobileUpdateInfo) row(list, 0)).getArticle().getItemInfo().getItem().getId()));
		// With a18 there are now 22 updates. The refresh keeps 20 of them, newest first, so the
		// footer offers the rest again.
		assertEquals(20, rows(list));
		assertTrue(canLoadMore(own));
	}

	@Test
	public void deletingTheOnlyUpdateOnTheOwnPageEmptiesItsCachedFile() throws Exception {
		login("dave", "dave123");
		// Dave keeps only his comment on a03: his article like and comment like are undone.
		Map<String, Object> unlike = new HashMap<String, Object>();
		unlike.put("id", "a03");
		unlike.put("action", "LIKED");
		// Both undos go out as dave before the page opens, so its first load already sees a single
		// update.
		inject(HttpHelper.class).post("delete", unlike);
		inject(HttpHelper.class).post("comment/like/delete", Collections.singletonMap("id", "c4"));
		UserActivity own = start(UserActivity.class, "screenName", "Dave");
		final ListView list = find(own, R.id.user_update);
		final FileHelper files = inject(FileHelper.class);
		// Waiting for the file means the page has written its cache, so the read at the end sees
		// the cache rewritten after the delete, not its first write.
		waitUntil(() -> rows(list) == 1 && files.exists("user/updates/dave"));

		View comment = new View(own);
		// clickOnComment is given a bare view tagged with the comment detail of the only update.
		comment.setTag(((MobileUpdateInfo) row(list, 0)).getArticle().getDisplayCommentDetail());
		own.clickOnComment(comment);
		// The menu item is found by its label in CommentTest's menu, so the index follows the
		// menu's order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
				Arrays.asList(CommentTest.menu()).indexOf(own.getString(R.string.menu_item_name_delete_comment)));
		// The cached file must be rewritten with an empty list too, not left holding the deleted
		// update.
		waitUntil(() -> rows(list) == 0
				&& files.read("user/updates/dave", BaseUpdateInfosAdapter.UpdatesData.class).getUpdateInfos().isEmpty());
	}

	@Test
	public void ownUpdatesAndDetailsComeFromFilesWhenServerIsDownButOthersDoNot() throws Exception {
		login("alice", "alice123");
		UserActivity first = start(UserActivity.class, "screenName", "Alice");
		// This first, online visit writes alice's updates and details to files for the offline
		// visit below.
		waitUntil(() -> rows(find(first, R.id.user_update)) == 9);
		first.finish();
		// Clearing the detail cache makes the second visit take its details from files rather than
		// from memory.
		inject(LoadUserDetailInfoTask.class).clearCache();
		server.stop();
		try {
			final UserActivity own = start(UserActivity.class, "screenName", "Alice");
			waitUntil(() -> rows(find(own, R.id.user_update)) == 9 && text(own, R.id.user_header_num_fans).equals(fans(3)));
			UserActivity other = start(UserActivity.class, "screenName", "Bob");
			waitUntil(() -> ShadowToast.showedToast(app().getString(R.string.load_updates_error)));
			// Another user's updates are not read from files, so after the error toast the list
			// stays empty.
			assertEquals(0, rows(find(other, R.id.user_update)));
		} finally {
			// Restarting in finally means later tests find a server even when an assertion here
			// fails. The base URL must name its port, since Uri.getPort gives -1 when it has none.
			server = StubServer.start(Uri.parse(app().getString(R.string.http_base_url)).getPort());
		}
	}

	// ---- helpers shared by the user screens' tests

	/** The activity as the app starts it: extras given as name, value pairs. */
	static <T extends Activity> T start(Class<T> type, Object... extras) {
		// Values must be Serializable and come in pairs; an odd count fails with an index out of
		// range. Strings also go in by the Serializable overload, and getStringExtra still reads
		// them. setup takes the activity through create, start and resume and makes it visible.
		Intent intent = new Intent(app(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Asserts that the intent nextStarted gives targets this class, and returns that intent so its
	 * extras can be checked.
	 */
	static Intent started(Class<?> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String text(Activity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	static String fans(int n) {
		return app().getString(R.string.user_header_num_fans, n);
	}

	static ListAdapter data(ListView list) {
		ListAdapter a = list.getAdapter();
		// With a header or footer present, the list hands out a HeaderViewListAdapter. Unwrapping
		// it makes position 0 the first data row, not the header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(ListView list) {
		return data(list).getCount();
	}

	/**
	 * Gives the data item at that position, unlike UserListsTest's row, which builds a view.
	 */
	static Object row(ListView list, int position) {
		return data(list).getItem(position);
	}

	static boolean canLoadMore(Activity a) {
		// A visible footer hint means a next page is offered; a hidden one is read as the end of
		// the list.
		return find(a, R.id.xlistview_footer_hint).getVisibility() == View.VISIBLE;
	}

	/** Taps the list's "load more" footer. */
	static void loadMore(Activity a) {
		find(a, R.id.xlistview_footer_hint).performClick();
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(ListView list) {
		// All three events share the down time t. The finger moves 600 px down at x 10 over 100 ms
		// and lifts there, well past the header.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	static JsonNode get(String path, String... params) throws IOException {
		// Parameters come as name, value pairs; an odd count fails with an index out of range.
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return inject(HttpHelper.class).get(path, map);
	}

	/** The login user likes these articles (on the server, as the article page does). */
	static void like(String... itemIds) throws IOException {
		// Each id is posted on its own, and the server stamps each like with its time of arrival,
		// so later ids count as newer updates.
		for (String id : itemIds) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("action", "LIKED");
			inject(HttpHelper.class).post("record", map);
		}
	}
}
