/*
 * Covers the settings screen and the screens it opens, against the stub server and local storage.
 * The tests save the image load mode and text size, clear the cache, re-authenticate on back, post
 * feedback and save a new screen name. Preferences and files are read back through injected
 * helpers. Dialogs that need confirming go through confirm, which clicks the positive button and
 * idles the main looper so the click's posted work has run before the next check.
 */
package com.qualeto.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.AboutActivity;
import com.qualeto.android.controller.activity.AccountSettingActivity;
import com.qualeto.android.controller.activity.FeedbackActivity;
import com.qualeto.android.controller.activity.OfflineDownloadActivity;
import com.qualeto.android.controller.activity.SettingsActivity;
import com.qualeto.android.controller.activity.WeiboBindingActivity;
import com.qualeto.android.model.domain.ImageLoadMode;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Utils;

public class SettingsTest extends AppTest {

	@Test
	public void settingsSaveLoadModeAndTextSizeAndOpenTheirScreens() throws Exception {
		login("alice", "alice123");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Logged in as Alice, the account row shows her screen name and the logout button is
		// visible.
		assertEquals("Alice", text(settings, R.id.account_settings_desc));
		assertEquals(View.VISIBLE, find(settings, R.id.logout).getVisibility());
		PreferencesHelper prefs = inject(PreferencesHelper.class);

		settings.showLoadModeDialog(null);
		ListView modes = ShadowDialog.getLatestDialog().findViewById(R.id.selection_list);
		// Clicking item 2 of the selection list picks the third image load mode, NEVER, and shows
		// its label from image_load_modes.
		modes.performItemClick(modes.getAdapter().getView(2, null, modes), 2, 2);
		assertEquals(ImageLoadMode.NEVER, prefs.get(ImageLoadMode.class, R.id.image_load_mode, null));
		assertEquals(settings.getResources().getStringArray(R.array.image_load_modes)[2],
				text(settings, R.id.load_mode_desc));

		settings.showTextSizeSettingDialog(null);
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) ((ViewGroup) shadowOf(sizes).getView()).getChildAt(1)).setProgress(13);
		confirm(sizes);
		assertEquals("16.5", text(settings, R.id.article_text_size_desc));
		assertEquals(16.5f, prefs.get(Float.class, R.id.article_text_size, 0f), 0);

		settings.aboutUs(null);
		assertNext(AboutActivity.class);
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Only the about screen is built here; the other buttons are checked by the activity each
		// one starts.
		assertTrue(text(about, R.id.about_version).contains("1.0"));
		settings.sendFeedback(null);
		assertNext(FeedbackActivity.class);
		settings.accountSettings(null);
		assertNext(AccountSettingActivity.class);
		settings.weiboBindding(null);
		assertNext(WeiboBindingActivity.class);
		settings.offlineDownload(null);
		confirm(ShadowAlertDialog.getLatestAlertDialog()); // not on Wi-Fi
		assertNext(OfflineDownloadActivity.class);
	}

	@Test
	public void clearCacheEmptiesTheStorageDirectoryButTheChannelsAndShowsZero() throws Exception {
		FileHelper files = inject(FileHelper.class);
		// A 3000-character article, a likes file and the channels file give the cache a size above
		// 0KB before clearing.
		files.write(StringUtils.repeat("x", 3000), "articles/a1", false);
		files.write(Collections.singletonList("a1"), "user/likes");
		files.write(Collections.emptyList(), app().getString(R.string.path_reader_channels_filename), false);
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		waitUntil(() -> text(settings, R.id.cache_size).endsWith("KB") && !text(settings, R.id.cache_size).equals("0KB"));

		settings.clearCache(null);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		File storage = Utils.getStorageDirectory(settings);
		waitUntil(() -> text(settings, R.id.cache_size).equals("0KB"));
		// After clearing, the channels file is the only entry left in the storage directory and
		// the size reads 0KB.
		assertArrayEquals(new String[] { app().getString(R.string.path_reader_channels_filename) }, storage.list());
	}

	@Test
	public void backAuthenticatesAgainBeforeClosing() throws Exception {
		final UserService users = inject(UserService.class);
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With no login the account row shows not_login and the Weibo binding row is hidden.
		assertEquals(settings.getString(R.string.not_login), text(settings, R.id.account_settings_desc));
		assertEquals(View.GONE, find(settings, R.id.weibo_bindding).getVisibility());
		// Waits until the background authentication has gone through, which must not close the
		// screen.
		waitUntil(users::checkAuthentication);
		assertFalse(settings.isFinishing());

		// a screen opened with a session in hand; its session is then rejected
		final SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The token of the current session is kept, then the session is marked invalid.
		String rejected = users.getToken();
		users.markUserInfoInvalid();
		// Back on key down is consumed without finishing; the key up starts a new authentication
		// and only then finishes, leaving a new token.
		assertTrue(next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(next.isFinishing());
		next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitUntil(next::isFinishing);
		assertTrue(users.checkAuthentication());
		assertNotEquals(rejected, users.getToken());
	}

	@Test
	public void feedbackIsPostedToTheServer() throws Exception {
		login("bob", "bob123");
		final Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) find(feedback, R.id.feedback_edit)).setText("More sport please");
		find(feedback, R.id.right_text_btn).performClick();
		waitUntil(feedback::isFinishing);
		// The stub server recorded exactly one request: the feedback text posted as bob.
		assertEquals("[feedback/add {content=[More sport please]} by bob]", server.records().toString());
	}

	@Test
	public void accountSettingSavesTheScreenNameOnTheServer() throws Exception {
		login("alice", "alice123");
		final Activity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		EditText name = find(account, R.id.screen_name_edit);
		assertEquals("Alice", name.getText().toString());
		name.setText("Alicia");
		find(account, R.id.right_text_btn).performClick();
		waitUntil(account::isFinishing);
		// Saving returns RESULT_OK, and the new screen name lands in the stored login info.
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		assertEquals("Alicia", inject(UserService.class).getLoginUserInfo().getUser().getScreenName());
	}

	static String text(Activity activity, int id) {
		return ((TextView) find(activity, id)).getText().toString();
	}

	/**
	 * Idling the main looper runs what the click posted, so callers can check the result right
	 * away.
	 */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the component class of the next activity started in the application.
	 */
	static void assertNext(Class<?> type) {
		assertEquals(type.getName(), nextStarted().getComponent().getClassName());
	}
}
