package com.qualeto.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.qualeto.android.SITE.app_abxqgZIT.R;

import com.qualeto.android.controller.activity.CoverActivity;
import com.qualeto.android.controller.activity.LoginActivity;
import com.qualeto.android.controller.activity.MainActivity;
import com.qualeto.android.model.service.UserService;
import com.qualeto.stubserver.StubServer;

import roboguice.RoboGuice;

/**
 * Base of the tests: the app runs in Robolectric against the stand-in server, started once on the
 * port of the http_base_url setting and put back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so the server outlives each test instance and starts only once per JVM. The reset
	 * before each test brings back its seed data.
	 */
	protected static StubServer server;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			// The port is taken from the app's base URL, so the app reaches this server with no
			// other setup.
			server = StubServer.start(Uri.parse(app().getString(R.string.http_base_url)).getPort());
		}
		server.reset();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static <T> T inject(Class<T> type) {
		return RoboGuice.getInjector(app()).getInstance(type);
	}

	/** Runs the main looper, letting background tasks go on, until the condition holds (10 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only after the condition fails, so a condition true on the first
		// check passes even if that first idle is slow.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs callbacks posted to the main looper, such as task results, which
			// Robolectric otherwise holds back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives background threads time between checks. At 20 ms a round, 10 s is
			// about 500 rounds.
			Thread.sleep(20);
		}
	}

	/** Gets an anonymous session from the server, as the cover does. */
	protected static void authenticate() throws Exception {
		final UserService userService = inject(UserService.class);
		Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return userService.checkAuthentication();
			}
		});
		cover.finish();
		// Drops the intents started so far, so nextStarted in a test sees only what the test
		// itself starts.
		shadowOf(app()).clearNextStartedActivities();
	}

	/** Logs in as a seeded user through the login screen. */
	protected static void login(String name, String password) throws Exception {
		final UserService userService = inject(UserService.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) find(login, R.id.login_name)).setText(name);
		((EditText) find(login, R.id.login_password)).setText(password);
		login.login(null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return userService.isLoggedIn();
			}
		});
		// Drops the intents started so far, so nextStarted in a test sees only what the test
		// itself starts.
		shadowOf(app()).clearNextStartedActivities();
	}

	/** The main screen as the cover opens it once the session exists. */
	protected static ActivityController<MainActivity> startMain() throws Exception {
		authenticate();
		// skipCover keeps the main screen from opening the cover again, since the session already
		// exists.
		Intent intent = new Intent(app(), MainActivity.class).putExtra("skipCover", true);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	protected static <T extends View> T find(Activity a, int id) {
		// The generic return lets callers assign to any View type without a cast. A wrong type
		// fails with ClassCastException where it is assigned.
		return a.findViewById(id);
	}
}
