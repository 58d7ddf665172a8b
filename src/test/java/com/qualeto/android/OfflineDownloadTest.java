/*
 * Follows an offline download from choosing channels to the files the reader later reads. The
 * setting screen lists the cached channels and starts the download with the chosen ones, and the
 * download screen then lists that choice. OfflineDownloadService is run until it stops itself. The
 * check reads each downloaded list and expects a stored article for every item in it.
 */
package com.qualeto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.OfflineDownloadActivity;
import com.qualeto.android.controller.activity.OfflineDownloadSettingActivity;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.android.model.domain.ProcessItem;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.service.OfflineDownloadService;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileReaderModule;
import com.qualeto.model.domain.mobile.MobileSiteCategory;

public class OfflineDownloadTest extends AppTest {

	@Test
	public void chosenChannelsAreDownloadedIntoTheCachesReadingUses() throws Exception {
		final FileHelper files = inject(FileHelper.class);
		// Seeds the channels file so the setting screen offers the main channel plus News and
		// Tech, three rows.
		files.write(Arrays.asList(new ChannelItem(new MobileSiteCategory("news", "News", null)),
				new ChannelItem(new MobileSiteCategory("tech", "Tech", null))),
				app().getString(R.string.path_reader_channels_filename), false);

		Activity setting = Robolectric.buildActivity(OfflineDownloadSettingActivity.class).setup().get();
		ViewGroup choices = find(setting, R.id.process_list);
		assertEquals(3, choices.getChildCount());
		// Toggles Tech's checkbox; the started intent must then carry only the main channel and
		// News.
		choices.getChildAt(2).findViewById(R.id.process_item_check).performClick();
		find(setting, R.id.start_download).performClick();
		assertEquals(Arrays.asList(ChannelItem.MAIN.getName(), "News"), names(shadowOf(app()).getNextStartedService()));
		setting.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

		Activity download = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
		ViewGroup rows = find(download, R.id.process_list);
		assertEquals(2, rows.getChildCount());
		assertEquals("News", ((TextView) rows.getChildAt(1).findViewById(R.id.process_item_name)).getText());
		find(download, R.id.start_download).performClick();
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(OfflineDownloadService.class.getName(), intent.getComponent().getClassName());

		final ServiceController<OfflineDownloadService> service = Robolectric.buildService(
				OfflineDownloadService.class, intent).create().startCommand(0, 1);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// The main channel's list is stored under its sort order prefix, TIME_DESC, and other
		// channels under their name alone.
		for (String list : new String[] { "TIME_DESC/" + ChannelItem.MAIN.getName(), "News" }) {
			MobileReaderModule module = files.read("reader_modules/" + list, MobileReaderModule.class);
			assertFalse(module.getItemInfos().isEmpty());
			for (MobileItemInfo info : module.getItemInfos()) {
				assertTrue(files.exists("articles/" + info.getItem().getId()));
			}
		}
		// Tech was left out, so none of its list is saved.
		assertFalse(files.exists("reader_modules/Tech"));
	}

	/**
	 * Reads the processItems extra as a list of ProcessItem and returns their names in order.
	 */
	private static List<String> names(Intent download) {
		List<String> names = new ArrayList<String>();
		for (Object item : (List<?>) download.getSerializableExtra("processItems")) {
			names.add(((ProcessItem) item).getName());
		}
		return names;
	}
}
