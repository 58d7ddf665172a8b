package com.qualeto.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.CoverActivity;
import com.qualeto.android.controller.activity.MainActivity;

/**
 * The README's start command: opens the app in its host, Robolectric, as a phone would (main screen,
 * cover, authentication, main screen again) against the stand-in server, lets the loading finish,
 * prints the texts the screen shows and saves pictures of the window with the menu shut and open
 * (target/screen.png, target/screen-menu.png). Not a test: surefire runs it only when named.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The main screen starts the cover first, and the cover takes that intent.
		Robolectric.buildActivity(CoverActivity.class, nextStarted()).setup();
		final Intent[] next = new Intent[1];
		// The cover starts the main screen again only after authentication answers, so this waits
		// for that intent. The assignment keeps it, because nextStarted pops it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = nextStarted()) != null;
			}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		final ListView articles = find(main, R.id.reader_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// More than two rows is taken as the loading having finished.
				return articles.getAdapter().getCount() > 2;
			}
		});
		View window = main.getWindow().getDecorView();
		System.out.println("== Main screen");
		printTexts(find(main, R.id.content_frame));
		save(window, "target/screen.png");
		main.toggle();
		// Runs the menu's queued layout and drawing work before the picture is taken.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("== Menu");
		printTexts(find(main, R.id.menu_frame));
		save(window, "target/screen-menu.png");
	}

	private static void printTexts(View v) {
		// Only visible, non-empty texts are printed. Empty or hidden text views print nothing.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void save(View v, String file) throws IOException {
		// The window must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + file);
	}
}
