/*
 * Drives login, logout and session-loss flows through real activities against the server. It
 * checks UserService state, the files FileHelper keeps and the activity each screen starts next.
 * nextStarted pops the started intents one at a time, so each test reads them in the order the
 * screens start them.
 */
package com.qualeto.android;

import static com.qualeto.android.SettingsTest.assertNext;
import static com.qualeto.android.SettingsTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.AccountSettingActivity;
import com.qualeto.android.controller.activity.CoverActivity;
import com.qualeto.android.controller.activity.FeedbackActivity;
import com.qualeto.android.controller.activity.LoginActivity;
import com.qualeto.android.controller.activity.MainActivity;
import com.qualeto.android.controller.activity.SettingsActivity;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.service.OfflineDownloadService;
import com.qualeto.model.domain.mobile.MobileReaderModule;

public class AccountTest extends AppTest {
	/**
	 * Type token for FileHelper reads of a string list; the anonymous subclass keeps the generic
	 * argument at run time.
	 */
	private static final TypeReference<List<String>> LIST = new TypeReference<List<String>>() {
	};

	@Test
	public void wrongPasswordIsRefusedAndLoginReturnsToTheScreenThatNeededIt() throws Exception {
		final UserService users = inject(UserService.class);
		// With nobody logged in, account settings finishes at once and starts the login screen;
		// that intent is what the login below is built from.
		Activity blocked = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		assertTrue(blocked.isFinishing());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
		((EditText) find(login, R.id.login_name)).setText("bob");
		((EditText) find(login, R.id.login_password)).setText("bob12");
		// The login request runs in the background; waiting for the toast pumps the main looper
		// until its answer has arrived.
		login.login(null);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.toast_login_error), ShadowToast.getTextOfLatestToast());
		// A refused password leaves no session and keeps the login screen open for another try.
		assertFalse(users.isLoggedIn() || login.isFinishing());

		((EditText) find(login, R.id.login_password)).setText("bob123");
		login.login(null);
		waitUntil(login::isFinishing);
		assertEquals("Bob", users.getLoginUserInfo().getUser().getScreenName());
		// A login opened for another screen just finishes on success and starts nothing further,
		// unlike the login after logout below, which goes on to the main screen.
		assertNull(nextStarted());
	}

	@Test
	public void logoutDropsTheSessionAndUserFilesThenLoginGoesToTheMainScreen() throws Exception {
		login("alice", "alice123");
		UserService users = inject(UserService.class);
		FileHelper files = inject(FileHelper.class);
		// The two-argument write goes to the user's copy, so it can show that logout deletes user
		// files.
		files.write(Arrays.asList("a1"), "user/likes");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.logout(null);
		// Logout acts only after the confirm dialog's positive answer: it stops the offline
		// download service and clears session and user files.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(OfflineDownloadService.class.getName(),
				shadowOf(settings).getNextStoppedService().getComponent().getClassName());
		// checkAuthentication is false as well, so no session of any kind remains, not just the
		// login.
		assertFalse(users.isLoggedIn() || users.checkAuthentication() || files.exists("user/likes"));

		Intent intent = nextStarted();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) find(login, R.id.login_name)).setText("bob");
		((EditText) find(login, R.id.login_password)).setText("bob123");
		login.login(null);
		waitUntil(users::isLoggedIn);
		assertNext(MainActivity.class);
		assertTrue(login.isFinishing());
	}

	/** A 401 marks the session invalid and opens the login; the next launch re-authenticates and logs out. */
	@Test
	public void rejectedSessionMarksTheUserInvalidAndLeadsToLoginAndLogout() throws Exception {
		login("alice", "alice123");
		final UserService users = inject(UserService.class);
		FileHelper files = inject(FileHelper.class);
		files.write(Arrays.asList("a1"), "user/likes");
		// Back to seed data, the server no longer knows alice's session, so the feedback post
		// below is rejected.
		server.reset();
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) find(feedback, R.id.feedback_edit)).setText("hello");
		find(feedback, R.id.right_text_btn).performClick();
		waitUntil(users::isUserInfoInvalid);
		assertFalse(users.checkAuthentication());
		Intent relogin = nextStarted();
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		// The login opened after a rejection has its next extra absent or false. The empty record
		// list shows the server stored no feedback.
		assertFalse(relogin.getBooleanExtra("next", false));
		assertTrue(server.records().isEmpty());

		// A fresh main screen sees the invalid user and sends to the cover with authenticated
		// false. By the time main is destroyed, the login, the user files and the token are all
		// gone.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent cover = nextStarted();
		assertEquals(CoverActivity.class.getName(), cover.getComponent().getClassName());
		assertFalse(cover.getBooleanExtra("authenticated", true));
		main.destroy();
		assertFalse(users.isLoggedIn() || files.exists("user/likes"));
		assertNull(users.getToken());
	}

	@Test
	public void missingFilesReadEmptyOrNullAndUserFilesShadowSharedOnesUntilLogout() throws Exception {
		FileHelper files = inject(FileHelper.class);
		// A missing file reads as an empty module or an empty list, but the read that also names
		// "ids" answers null.
		assertTrue(files.read("none", MobileReaderModule.class).getItemInfos().isEmpty());
		assertTrue(files.read("none", LIST).isEmpty());
		assertNull(files.read("none", LIST, "ids"));
		assertNull(files.getFileLastModifiedTime("none", false));

		// The false flag writes the shared copy and the two-argument write writes the user's copy,
		// which wins on read while it exists.
		files.write(Arrays.asList("shared"), "ids", false);
		files.write(Arrays.asList("mine"), "ids");
		assertEquals(Arrays.asList("mine"), files.read("ids", LIST));
		// logoutAndClean deletes the user copy, so the same read falls back to the shared file.
		inject(UserService.class).logoutAndClean();
		assertEquals(Arrays.asList("shared"), files.read("ids", LIST));
	}
}
