package com.qualeto.android.model.service;

import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Logger;
import com.qualeto.android.view.ArticlePage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads article images one after another and hands each to the page. An image is named by
 * its sn: its index, as a decimal string, in the article's list of image urls.
 */
@Singleton
public class ImageDownloadService {
	private static final Logger logger = new Logger(ImageDownloadService.class);

	private ImageLoader imageLoader;
	private ExecutorService executor;
	private Map<String, List<String>> imageUrls;

	@Inject
	public ImageDownloadService(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		// One thread, so images download one at a time in the order they were submitted.
		this.executor = Executors.newSingleThreadExecutor();
		this.imageUrls = new ConcurrentHashMap<String, List<String>>();
	}

	/**
	 * Keeps the article's image urls for later single requests; with autoLoad downloads them all.
	 */
	public void submit(String itemId, List<String> urls, ArticlePage page, boolean autoLoad) {
		// Replaces the urls of an earlier submit for the same item; later single requests use the
		// newest list.
		imageUrls.put(itemId, urls);
		if (autoLoad) {
			for (int i = 0; i < urls.size(); i++) {
				// sn is the index as a decimal string, e.g. "0", "1".
				submit(itemId, String.valueOf(i), page);
			}
		}
	}

	public void submit(final String itemId, final String sn, final ArticlePage page) {
		// A single request needs an earlier submit of the item's urls.
		final List<String> urls = imageUrls.get(itemId);
		if (urls == null) {
			logger.w("No image urls submitted for itemId: " + itemId);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An sn that is not a number or is out of range throws here, is caught below
					// and only logged.
					page.showImage(itemId, sn,
							Uri.fromFile(imageLoader.download(urls.get(Integer.parseInt(sn)))).toString());
				} catch (Exception e) {
					logger.e("Fail to download image " + sn + " of itemId: " + itemId, e);
				}
			}
		});
	}
}
