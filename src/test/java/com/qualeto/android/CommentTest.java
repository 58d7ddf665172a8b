/*
 * Covers an article's comments from end to end: the tab lists, writing a comment or a reply, the
 * per-comment menu and the reply thread screen. Helpers count adapter rows without header and
 * footer views, render one row to reach its comment view, and look a comment up in the server's
 * list for the article. publish drives the comment screen until it finishes and returns its result
 * intent. Tests hand that intent back to the calling screen themselves with receiveResult.
 */
package com.qualeto.android;

import static com.qualeto.android.ArticleTest.open;
import static com.qualeto.android.ArticleTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.ArticleActivity;
import com.qualeto.android.controller.activity.CommentActivity;
import com.qualeto.android.controller.activity.CommentDialogActivity;
import com.qualeto.android.controller.activity.LoginActivity;
import com.qualeto.android.controller.activity.UserActivity;
import com.qualeto.android.controller.activity.UserListActivity;
import com.qualeto.android.controller.task.DeleteCommentTask;
import com.qualeto.android.model.domain.UserListIdType;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.view.MessageDialog;

/** An article's comment lists, writing comments and replies, the comment menu, the reply thread. */
public class CommentTest extends AppTest {

	static int rows(Activity a, int listId) {
		ListView list = find(a, listId);
		// -1 stands for a list that is absent or has no adapter yet, so a wait on a count keeps
		// looping. Headers and footers are subtracted: an adapter count of 5 with one header and
		// one footer gives 3 comment rows.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The comment text view of a row, as the row shows it. */
	static View comment(Activity a, int listId, int row) {
		ListView list = find(a, listId);
		// Adapter positions include the header rows, so row 0 is shifted by the header count. A
		// null convertView makes getView build a fresh row.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.comment);
	}

	/** The comment's JSON in the server's list of the article, or null. */
	static JsonNode onServer(String itemId, String commentId) throws Exception {
		// Scans the article's whole list; each element holds the comment under "comment", next to
		// counts such as likeCount.
		for (JsonNode c : inject(HttpHelper.class).get("comment/list/" + itemId, Collections.<String, Object>emptyMap()).get("comments")) {
			if (c.get("comment").get("id").getTextValue().equals(commentId)) {
				return c;
			}
		}
		return null;
	}

	/** Publishes text in the comment screen the intent opens; answers the result it gives its caller. */
	static Intent publish(Intent intent, String text) throws Exception {
		final CommentActivity c = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		View button = find(c, R.id.right_text_btn);
		// The send button starts disabled while the text is empty.
		assertFalse(button.isEnabled());
		((EditText) find(c, R.id.comment_edit)).setText(" " + text + " ");
		button.performClick();
		waitUntil(() -> c.isFinishing());
		// The result intent carries the commentId and comment extras that the tests read and hand
		// back to the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		return shadowOf(c).getResultIntent();
	}

	static String[] menu() {
		// The latest alert dialog's items in order, so whole menus can be compared with labels.
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		String[] labels = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			labels[i] = items[i].toString();
		}
		return labels;
	}

	static String[] labels(int... ids) {
		String[] labels = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			labels[i] = app().getString(ids[i]);
		}
		return labels;
	}

	@Test
	public void commentListsAndWritingACommentSyncedToWeibo() throws Exception {
		login("alice", "alice123");
		final ArticleActivity a = open("a01");
		// The label counts 5 comments, while the site tab lists 3 and the weibo tab 2.
		assertEquals("评论 5", text(a, R.id.article_comment_count));
		a.showComments(null);
		waitUntil(() -> rows(a, R.id.list_view) == 3);
		a.showWeiboComments(null);
		waitUntil(() -> rows(a, R.id.list_view) == 2);
		a.showSiteComments(null);
		waitUntil(() -> rows(a, R.id.list_view) == 3);

		a.writeComment(null);
		final Intent intent = nextStarted();
		// A first comment screen is built only to wait until the sync box, loaded from alice's
		// server setting, shows checked; publish then builds its own screen from the same intent.
		CheckBox sync = Robolectric.buildActivity(CommentActivity.class, intent).setup().get().findViewById(R.id.sync_check_box);
		waitUntil(() -> sync.isChecked());
		Intent result = publish(intent, "Nice work");
		// Handing the result back raises the label to 6 and adds a row; with sync on, the weibo
		// tab grows from 2 to 3.
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, result);
		assertEquals("评论 6", text(a, R.id.article_comment_count));
		waitUntil(() -> rows(a, R.id.list_view) == 4);
		assertEquals("Nice work", onServer("a01", result.getStringExtra("commentId")).get("comment").get("content").getTextValue());
		a.showWeiboComments(null);
		waitUntil(() -> rows(a, R.id.list_view) == 3);
	}

	@Test
	public void syncBoxChangesTheServerSettingOnlyWithABoundWeibo() throws Exception {
		login("alice", "alice123");
		final CheckBox on = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("itemId", "a01")).setup().get()
				.findViewById(R.id.sync_check_box);
		waitUntil(() -> on.isChecked());
		// Unchecking with a bound weibo changes the server setting, which is read back through
		// setting/sync/comment.
		on.performClick();
		HttpHelper http = inject(HttpHelper.class);
		waitUntil(() -> !http.get("setting/sync/comment", Collections.<String, Object>emptyMap()).get("syncComment").getBooleanValue());
		assertFalse(on.isChecked());

		inject(UserService.class).logoutAndClean();
		login("bob", "bob123");
		final CheckBox off = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("itemId", "a01")).setup().get()
				.findViewById(R.id.sync_check_box);
		// For bob the click is refused with the weibo-not-bound toast, and the box stays
		// unchecked.
		off.performClick();
		waitUntil(() -> app().getString(R.string.toast_weibo_not_bind).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(off.isChecked());
	}

	@Test
	public void commentMenuLikesRepliesDeletesAndLinks() throws Exception {
		login("alice", "alice123");
		final ArticleActivity a = open("a01");
		a.showComments(null);
		waitUntil(() -> rows(a, R.id.list_view) == 3);
		// Newest first: c3 (Bob), c2 (Alice's own), c1 (Bob, liked by Alice and Carol).
		a.clickOnComment(comment(a, R.id.list_view, 2));
		assertArrayEquals(labels(R.string.menu_item_name_reply, R.string.menu_item_name_dislike_comment,
				R.string.menu_item_name_like_comment_users, R.string.menu_item_name_view_dialog), menu());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> onServer("a01", "c1").get("likeCount").getIntValue() == 1);
		waitUntil(() -> "1".equals(((TextView) ((View) comment(a, R.id.list_view, 2).getParent()).findViewById(R.id.num_likes))
				.getText().toString()));

		// A first like asks once before it goes.
		a.clickOnComment(comment(a, R.id.list_view, 2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof MessageDialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> onServer("a01", "c1").get("likeCount").getIntValue() == 2);

		a.clickOnComment(comment(a, R.id.list_view, 2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent reply = nextStarted();
		assertEquals(CommentActivity.class.getName(), reply.getComponent().getClassName());
		// A reply carries the replied comment's id as rcid and its author's screen name as
		// replyTo.
		assertEquals("c1", reply.getStringExtra("rcid"));
		assertEquals("Bob", reply.getStringExtra("replyTo"));
		a.clickOnComment(comment(a, R.id.list_view, 2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent likers = nextStarted();
		assertEquals(UserListActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals(UserListIdType.COMMENT_ID, likers.getSerializableExtra("userListIdType"));
		a.clickOnComment(comment(a, R.id.list_view, 2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("c1", nextStarted().getStringExtra("commentId"));

		// Alice's own comment has no reply or like entry but gains delete at index 2. Deleting
		// removes the row, drops c2 from the server and lowers the label from 5 to 4.
		a.clickOnComment(comment(a, R.id.list_view, 1));
		assertArrayEquals(labels(R.string.menu_item_name_like_comment_users, R.string.menu_item_name_view_dialog,
				R.string.menu_item_name_delete_comment), menu());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitUntil(() -> rows(a, R.id.list_view) == 2);
		assertNull(onServer("a01", "c2"));
		assertEquals("评论 4", text(a, R.id.article_comment_count));
	}

	@Test
	public void othersCommentsCannotBeDeletedNorLikedLoggedOut() throws Exception {
		login("alice", "alice123");
		// Deleting someone else's comment through the task ends in the operation error toast, and
		// c1 stays on the server.
		new DeleteCommentTask(app()).execute("c1");
		waitUntil(() -> app().getString(R.string.toast_operation_error).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(onServer("a01", "c1") != null);

		inject(UserService.class).logoutAndClean();
		authenticate();
		final ArticleActivity a = open("a01");
		a.showComments(null);
		waitUntil(() -> rows(a, R.id.list_view) == 3);
		// With only an anonymous session, the menu keeps reply but has no like entry.
		a.clickOnComment(comment(a, R.id.list_view, 1));
		assertArrayEquals(labels(R.string.menu_item_name_reply, R.string.menu_item_name_like_comment_users,
				R.string.menu_item_name_view_dialog), menu());
		// Replying needs a login: the comment screen hands over to the login screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Built without a login, the comment screen finishes at once and starts the login screen.
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, nextStarted()).setup().get();
		assertTrue(c.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void replyThreadShowsTheChainAndTakesAReply() throws Exception {
		login("dave", "dave123");
		Intent intent = new Intent(app(), CommentDialogActivity.class).putExtra("commentId", "c3");
		final CommentDialogActivity d = Robolectric.buildActivity(CommentDialogActivity.class, intent).setup().get();
		// The c3 thread shows three rows; row 1 is Alice's comment, c2 by the server check below.
		waitUntil(() -> rows(d, R.id.comment_list) == 3);
		assertEquals("Finally, no more detour!", ((TextView) comment(d, R.id.comment_list, 0)).getText().toString());

		d.clickOnComment(comment(d, R.id.comment_list, 1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent reply = nextStarted();
		assertEquals("Alice", reply.getStringExtra("replyTo"));
		Intent result = publish(reply, "agreed");
		// The result text carries an "@Alice:" prefix for the reply target, and handing it back
		// gives the thread a fourth row.
		assertEquals("@Alice:agreed", result.getStringExtra("comment"));
		shadowOf(d).receiveResult(reply, Activity.RESULT_OK, result);
		assertEquals(4, rows(d, R.id.comment_list));
		// The server's thread for the new reply has three entries with c2 in the middle, so the
		// reply is chained to the comment in row 1.
		JsonNode thread = inject(HttpHelper.class).get("comment/dialog/" + result.getStringExtra("commentId"),
				Collections.<String, Object>emptyMap()).get("commentDetails");
		assertEquals(3, thread.size());
		assertEquals("c2", thread.get(1).get("comment").get("id").getTextValue());

		// On the user's page the reply's leading "@name:" is dropped.
		final UserActivity u = Robolectric.buildActivity(UserActivity.class).setup().get();
		waitUntil(() -> rows(u, R.id.user_update) > 0);
		ListView updates = find(u, R.id.user_update);
		// The first update row after the headers is dave's newest comment, the reply just sent.
		View row = updates.getAdapter().getView(updates.getHeaderViewsCount(), null, updates);
		assertEquals("agreed", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
	}
}
