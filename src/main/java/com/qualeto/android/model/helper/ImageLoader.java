/*
 * Each display call records its url for the view, then a pool of three threads fetches or reuses
 * the cached file, decodes it and rounds it if asked. The bitmap is posted to the main thread,
 * which sets it only while the view's recorded url is unchanged. ImageDownloadService also calls
 * download directly to get files.
 */
package com.qualeto.android.model.helper;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.util.AQUtility;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Shows images in views. The bytes are fetched over HttpURLConnection (AQuery's own fetch needs
 * org.apache.http) into AQuery's file cache, which MainActivity cleans. The fallback drawable shows
 * while loading and when there is no image; a recycled view shows only its latest request.
 */
@Singleton
public class ImageLoader {
	private static final Logger logger = new Logger(ImageLoader.class);
	private static final int TIMEOUT_MS = 15000;

	private Application application;
	private String baseUrl;
	private ExecutorService executor;
	private Handler handler;
	private Map<ImageView, String> requestedUrls;

	@Inject
	public ImageLoader(Application application) {
		this.application = application;
		this.baseUrl = application.getString(R.string.http_base_url);
		this.executor = Executors.newFixedThreadPool(3);
		this.handler = new Handler(Looper.getMainLooper());
		// Weak keys let views nobody else references drop out of the map. The synchronized wrapper
		// covers access from display callers and from posted runnables.
		this.requestedUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	}

	/**
	 * Nothing switches the app to night mode.
	 */
	public SkinMode skinMode() {
		return SkinMode.DAY;
	}

	public boolean isDayMode() {
		return skinMode() == SkinMode.DAY;
	}

	/**
	 * The progress view is not used.
	 */
	public void displayImage(String url, ImageView view, View progress, int fallbackResId) {
		display(url, view, fallbackResId, false);
	}

	public void displayAvatar(String imageName, ImageView view) {
		display(avatarUrl(imageName), view, R.drawable.placeholder_image, false);
	}

	public void displayRoundAvatar(String imageName, ImageView view) {
		display(avatarUrl(imageName), view, R.drawable.placeholder_image, true);
	}

	public void displayRoundImage(String url, ImageView view) {
		display(url, view, R.drawable.placeholder_image, true);
	}

	/**
	 * The cached copy of the image, fetched first when missing. A url relative to http_base_url is
	 * resolved against it. Blocks: call it off the UI thread.
	 */
	public File download(String url) throws IOException {
		// A url without "://" counts as relative, so "img/a.png" becomes http_base_url followed by
		// "img/a.png".
		String absoluteUrl = url.contains("://") ? url : baseUrl + url;
		File file = AQUtility.getCacheFile(AQUtility.getCacheDir(application), absoluteUrl);
		if (!file.exists()) {
			URLConnection conn = new URL(absoluteUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			InputStream in = conn.getInputStream();
			try {
				// The whole image is read into memory before anything is written, so a failed read
				// leaves no file and the next call downloads again.
				FileUtils.writeByteArrayToFile(file, IOUtils.toByteArray(in));
			} finally {
				in.close();
			}
		}
		return file;
	}

	private String avatarUrl(String imageName) {
		// A null name stays null, so only the placeholder shows and no download starts.
		return imageName == null ? null : Utils.getImageUrl(imageName, null, null);
	}

	private void display(final String url, final ImageView view, int fallbackResId, final boolean round) {
		// The fallback is set first, so a recycled view does not keep showing its previous image
		// while the new one loads.
		view.setImageResource(fallbackResId);
		// String.valueOf stores "null" for a null url, so a late result for the view's older url
		// is still dropped.
		requestedUrls.put(view, String.valueOf(url));
		if (url == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// decodeFile returns null for data it cannot decode; like a failed download,
					// that leaves the fallback in place.
					bitmap = BitmapFactory.decodeFile(download(url).getPath());
				} catch (IOException e) {
					logger.w("Fail to load image " + url, e);
				}
				final Bitmap image = round && bitmap != null ? round(bitmap) : bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread when the result arrives. If a view was bound
						// to url A and then to B, A's late bitmap fails this test and B's is kept.
						if (image != null && url.equals(requestedUrls.get(view))) {
							view.setImageBitmap(image);
						}
					}
				});
			}
		});
	}

	private static Bitmap round(Bitmap source) {
		// The shader starts at the source's origin, so a 200x120 bitmap yields a 120x120 circle
		// cut from its left 120 pixels.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Only the circle is painted, so the corners of the output stay transparent.
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
