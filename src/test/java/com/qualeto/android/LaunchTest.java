/*
 * Drives a cold start through Robolectric: a MainActivity with no extras hands over to
 * CoverActivity and finishes. The cover then starts MainActivity again once its work is done. The
 * second main screen fills its channel list and reader list from the stub server. Each step feeds
 * the intent that nextStarted returns into the next buildActivity call.
 */
package com.qualeto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.CoverActivity;
import com.qualeto.android.controller.activity.MainActivity;

public class LaunchTest extends AppTest {

	@Test
	public void launchShowsCoverAuthenticatesAndListsChannelsAndHomeArticles() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent coverIntent = nextStarted();
		assertEquals(CoverActivity.class.getName(), coverIntent.getComponent().getClassName());
		assertTrue(first.isFinishing());

		Robolectric.buildActivity(CoverActivity.class, coverIntent).setup();
		// A one-slot array, because the anonymous Callable can only capture final locals but must
		// hand the intent it polls back to the test.
		final Intent[] mainIntent = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				mainIntent[0] = nextStarted();
				return mainIntent[0] != null;
			}
		});
		assertEquals(MainActivity.class.getName(), mainIntent[0].getComponent().getClassName());

		final Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent[0]).setup().get();
		final ListView channels = find(main, R.id.channel_list);
		final ListView articles = find(main, R.id.reader_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The lists load asynchronously, so the test waits until the channel list has at
				// least 6 entries and the reader list more than 2.
				return channels.getAdapter().getCount() >= 6 && articles.getAdapter().getCount() > 2;
			}
		});
	}
}
