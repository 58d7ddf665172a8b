/*
 * Handles actions raised from an article page: opening an image in the gallery, following a link,
 * listing users who like the item, and opening a collection folder or a related article. It also
 * queues image downloads. The current activity and article are set through setActivity and
 * setArticleInfo before use, and one image task and one link task are cached per activity. The
 * constructor injects the download service through RoboGuice from the given context and keeps the
 * page that each download is submitted with.
 */
package com.qualeto.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.controller.activity.BaseUserListActivity;
import com.qualeto.android.controller.task.LoadArticleImagesTask;
import com.qualeto.android.controller.task.ShowLinkContentTask;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.UserListIdType;
import com.qualeto.android.model.service.ImageDownloadService;
import com.qualeto.android.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.RoboGuice;

public class WebLocationHandler {
	/**
	 * The group captures the word characters between a slash and "mb", as "/abc123.mb" gives
	 * "abc123"; the dot is a regex wildcard, so any one character may stand before mb.
	 */
	private static final Pattern QUALETO_IMAGE_ID = Pattern.compile("/(\\w+).mb");

	private ArticleInfo articleInfo;
	private BaseArticleActivity activity;
	private ArticlePage page;
	private LoadArticleImagesTask loadArticleImagesTask;
	private ShowLinkContentTask showLinkContentTask;

	@Inject
	private ImageDownloadService imageDownloadService;

	public void showImageInGallery(String url) {
		Matcher m = QUALETO_IMAGE_ID.matcher(url);
		// find takes the first match anywhere in the URL; a URL with no match is ignored.
		if (m.find()) {
			// The task is created once per article screen; setActivity drops it.
			if (loadArticleImagesTask == null) {
				loadArticleImagesTask = new LoadArticleImagesTask(activity);
			}
			loadArticleImagesTask.execute(articleInfo, m.group(1));
		}

	}

	public void clickOnLink(String url) {
		if (showLinkContentTask == null) {
			showLinkContentTask = new ShowLinkContentTask(activity);
		}
		showLinkContentTask.execute(url);
	}

	public void clickOnUsersLikeIt() {
		// Needs both activity and articleInfo to be set.
		BaseUserListActivity.startFrom(activity, articleInfo.getItemId(), UserListIdType.ITEM_ID);
	}


	public void clickOnCollectionFolder(String folderId, String sn) {
	    Bundle bundle = new Bundle();
	    // The folder id travels under the key "folderName".
	    bundle.putString("folderName", folderId);
	    bundle.putString("sn", sn);
	    Utils.startActivity(activity, R.string.uri_collection_component, bundle);
	}

	public void clickOnSubscriptionPreview(String target) {
	}

	public void clickOnSubscriptionAdd(String target) {
	}

	public void clickOnRelatedItem(String itemId) {
		// Only the item id is known here, so the second argument is left null.
		ArticleInfo articleInfo = new ArticleInfo(itemId, null);
		Intent intent = BaseArticleActivity.createDefaultIntent(activity, articleInfo);
		activity.startActivity(intent);
	}

	public void loadImage(String sn) {
		// Requires articleInfo to be set; page is handed to the service with the request.
		imageDownloadService.submit(articleInfo.getItemId(), sn, page);
	}

	public void setActivity(BaseArticleActivity activity) {
		this.activity = activity;
		// Drops the cached tasks so the next click builds new ones bound to this activity.
		loadArticleImagesTask = null;
		showLinkContentTask = null;
	}

	public void setArticleInfo(ArticleInfo articleInfo) {
		this.articleInfo = articleInfo;
	}

	public void reset() {
		// Clears the activity and article but keeps the cached tasks, which the next setActivity
		// drops.
		activity = null;
		articleInfo = null;
	}

	public WebLocationHandler(Context context, ArticlePage page) {
		this.page = page;
		RoboGuice.injectMembers(context, this);
	}

}
