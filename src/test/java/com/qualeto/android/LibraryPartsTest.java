/*
 * Hosts library screens that none of this app's own activities show, inside a bare
 * RoboFragmentActivity, and checks them against the stub server. The screens are the notification
 * aggregate fragment, its full-list activity and the followed-users updates loader. Host counts
 * DataChangeListener callbacks, and each test waits on that count to know a load has ended before
 * it reads rows. The private helpers reach the fragment's list and build row and footer views
 * straight from the list adapter.
 */
package com.qualeto.android;

import static com.qualeto.android.UserTest.like;
import static com.qualeto.android.UserTest.rows;
import static com.qualeto.android.UserTest.start;
import static com.qualeto.android.UserTest.started;
import static com.qualeto.android.UserTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.config.AbstractMainApplication;
import com.qualeto.android.controller.activity.DataChangeListener;
import com.qualeto.android.controller.activity.NotificationMoreActivity;
import com.qualeto.android.controller.adapter.BaseUpdateInfosAdapter.UpdatesData;
import com.qualeto.android.controller.adapter.UpdateInfosAdapter;
import com.qualeto.android.controller.fragment.NotificationAggregateFragment;
import com.qualeto.android.controller.fragment.NotificationAggregateFragment.NotificationType;
import com.qualeto.android.controller.task.LoadUpdatesTask;
import com.qualeto.android.model.domain.LoadMode;
import com.qualeto.android.model.domain.TopBarPopupItem;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.view.XListView;
import com.qualeto.stubserver.StubServer;

import roboguice.activity.RoboFragmentActivity;

/** The library parts no screen of this app hosts, in a host as another app of the family has. */
public class LibraryPartsTest extends AppTest {

	/**
	 * Host for the fragment; changes rises by one on each onDataChanged call, and the tests expect
	 * 1 after the first load and one more per type switch.
	 */
	public static class Host extends RoboFragmentActivity implements DataChangeListener {
		int changes;

		@Override
		public void onDataChanged() {
			changes++;
		}
	}

	@Test
	public void aggregateFragmentListsNotificationsAndOpensTheFullList() throws Exception {
		// Bob likes an article Alice liked and commented on before
		login("bob", "bob123");
		like("a09");
		// Bob's session is dropped so that the later login as Alice sees his like among her
		// notifications.
		inject(UserService.class).logoutAndClean();
		login("alice", "alice123");
		((AbstractMainApplication) app()).getUnreadNotificationCount().setNumNotification(3);
		final Host host = start(Host.class);
		final NotificationAggregateFragment fragment = show(host);
		waitUntil(() -> host.changes == 1);
		// a09 (Bob's like, Bob's like of her comment), a01 (Carol's and Bob's likes, a reply), a03 (Dave's like)
		assertEquals(3, rows(list(fragment)));
		assertEquals("Bob" + host.getString(R.string.article_notification_item_like), rowText(row(list(fragment), 0), R.id.content));
		assertEquals(0, ((AbstractMainApplication) app()).getUnreadNotificationCount().getNumNotification());

		// The footer is the adapter's last view; for ALL it invites the user to view every
		// notification and opens NotificationMoreActivity with type ALL.
		TextView footer = footer(fragment);
		assertEquals(host.getString(R.string.view_all_notifications), footer.getText().toString());
		footer.performClick();
		Intent intent = started(NotificationMoreActivity.class);
		assertEquals(NotificationType.ALL, intent.getSerializableExtra("type"));
		final NotificationMoreActivity more = Robolectric.buildActivity(NotificationMoreActivity.class, intent).setup().get();
		// four article likes, a reply, a mention and a comment like; the three follows are left out
		waitUntil(() -> rows(find(more, R.id.notification_list)) == 7);
		assertTrue(rowText(row(find(more, R.id.notification_list), 0), R.id.description).startsWith("Bob 喜欢了 "));
		assertEquals(more.getString(R.string.all), text(more, R.id.top_bar_title));
	}

	@Test
	public void aggregateFragmentSwitchesTypeAndShowsEachTypesFileWhenServerIsDown() throws Exception {
		login("alice", "alice123");
		final Host host = start(Host.class);
		final NotificationAggregateFragment fragment = show(host);
		waitUntil(() -> host.changes == 1);
		fragment.switchNotificationType(NotificationType.AT);
		waitUntil(() -> host.changes == 2);
		assertEquals(1, rows(list(fragment)));
		assertEquals(NotificationType.AT, footer(fragment).getTag());
		assertEquals(host.getString(R.string.view_more), footer(fragment).getText().toString());

		// With the server stopped, switching back to ALL is expected to refill the list with the 3
		// rows of the first load.
		server.stop();
		try {
			fragment.switchNotificationType(NotificationType.ALL);
			waitUntil(() -> host.changes == 3);
			assertEquals(3, rows(list(fragment)));
		} finally {
			// Restarted in finally on the port of http_base_url, so a failed assertion still
			// leaves a server for later tests.
			server = StubServer.start(Uri.parse(app().getString(R.string.http_base_url)).getPort());
		}
	}

	@Test
	public void updatesLoaderListsFollowedUsersUpdatesAndKeepsThemInTheGroupsFile() throws Exception {
		login("alice", "alice123");
		Host host = start(Host.class);
		final XListView list = new XListView(host, null);
		list.setAdapter(new UpdateInfosAdapter(host));
		host.setContentView(list);
		// Runs the loader directly on a bare XListView, with the friends popup item and a REFRESH
		// load.
		new LoadUpdatesTask(host, list).execute(new TopBarPopupItem("friends", "FRIENDS"), LoadMode.REFRESH);
		// Bob's and Carol's six updates each
		waitUntil(() -> rows(list) == 12);
		// The loaded updates are also written to updates/friends, all 12 of them.
		assertEquals(12, inject(FileHelper.class).read("updates/friends", UpdatesData.class).getUpdateInfos().size());
	}

	/**
	 * executePendingTransactions runs the commit at once, so getView is set when the caller reads
	 * the list.
	 */
	private static NotificationAggregateFragment show(Host host) {
		NotificationAggregateFragment fragment = new NotificationAggregateFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/**
	 * Adapter positions count header views first, so row 0 sits at getHeaderViewsCount(); passing
	 * null makes the adapter build a fresh view.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String rowText(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static ListView list(NotificationAggregateFragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.notification_list);
	}

	/**
	 * Builds the view at the adapter's last position, which the tests treat as the footer TextView
	 * tagged with the current type.
	 */
	private static TextView footer(NotificationAggregateFragment fragment) {
		ListAdapter adapter = list(fragment).getAdapter();
		return (TextView) adapter.getView(adapter.getCount() - 1, null, list(fragment));
	}
}
