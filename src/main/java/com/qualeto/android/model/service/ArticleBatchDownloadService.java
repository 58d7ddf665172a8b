package com.qualeto.android.model.service;

import android.app.Application;
import android.util.DisplayMetrics;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.BatchLoadArticlesTask;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.model.service.JacksonMapper;

import java.util.List;

/**
 * Caches in the background the contents of listed articles that are not cached yet, into the
 * files the article screen reads. Failures are only logged.
 */
@Singleton
public class ArticleBatchDownloadService {
	private HttpHelper httpHelper;
	private FileHelper fileHelper;
	private JacksonMapper jacksonMapper;
	private DisplayMetrics displayMetrics;
	private String articleCacheFilename;
	private String articleImageDataCacheFilename;

	@Inject
	public ArticleBatchDownloadService(Application application, HttpHelper httpHelper, FileHelper fileHelper,
			JacksonMapper jacksonMapper, DisplayMetrics displayMetrics) {
		this.httpHelper = httpHelper;
		this.fileHelper = fileHelper;
		this.jacksonMapper = jacksonMapper;
		this.displayMetrics = displayMetrics;
		// The file names are read once, so the task writes to the same files the article screen
		// reads.
		this.articleCacheFilename = application.getString(R.string.path_article_filename);
		this.articleImageDataCacheFilename = application.getString(R.string.path_article_image_data_filename);
	}

	/**
	 * Returns at once; call it on the UI thread.
	 */
	public void preload(List<String> itemIds) {
		// Each call builds and starts a new task.
		createTask(itemIds).execute();
	}

	/**
	 * The task downloading the given articles, for running elsewhere (OfflineDownloadService).
	 */
	public BatchLoadArticlesTask createTask(List<String> itemIds) {
		// Nothing runs here; the caller decides when and where the task executes.
		return new BatchLoadArticlesTask(httpHelper, fileHelper, jacksonMapper, displayMetrics,
				articleCacheFilename, articleImageDataCacheFilename, itemIds);
	}
}
