/*
 * Maps a tapped image id to its URL off the UI thread. It first reads the article's cached image
 * data file, named per item, and falls back to one batch request for the item's content when
 * either list is absent. The id's index in the id list picks the URL at the same index in the URL
 * list. On success an ACTION_VIEW intent with an image MIME type hands the URL to another app;
 * failures are logged and toasted.
 */
package com.qualeto.android.controller.task;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileItemContent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Finds the URL of a tapped article image, from the article's cached image data or else from the
 * server, and opens it in the system's image viewer.
 */
public class LoadArticleImagesTask extends QualetoAsyncTask<String> {
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private FileHelper fileHelper;

	private ArticleInfo articleInfo;
	private String imageId;

	public LoadArticleImagesTask(BaseArticleActivity activity) {
		super(activity);
	}

	@Override
	public String call() throws Exception {
		String itemId = articleInfo.getItemId();
		Map<String, List<String>> imageData = fileHelper.read(
				Utils.filePath(context.getString(R.string.path_article_image_data_filename), itemId),
				new TypeReference<HashMap<String, List<String>>>() {
				});
		List<String> ids = imageData.get("imageIds");
		List<String> urls = imageData.get("imageUrls");
		// Both lists must be present; one without the other counts as no cache.
		if (ids == null || urls == null) {
			Map<String, Object> httpParams = new HashMap<String, Object>();
			httpParams.put("itemId[]", Arrays.asList(itemId));
			// The answer is keyed by item id, so the item's content is read from the field named
			// by that id.
			MobileItemContent itemContent = httpHelper.get("batch/item/contents/v3", httpParams,
					MobileItemContent.class, itemId);
			ids = itemContent.getBigImageIds();
			urls = itemContent.getBigImageThumbnailUrls();
		}
		int index = ids.indexOf(imageId);
		// A missing id (index -1) and a URL list shorter than the id list both throw here, which
		// ends in the load-error toast; for example ids [a, b, c] with urls [u1, u2] and image c
		// gives index 2, which is not below 2.
		if (index < 0 || index >= urls.size()) {
			throw new IllegalArgumentException("No image " + imageId + " in item " + itemId);
		}
		return urls.get(index);
	}

	@Override
	protected void onSuccess(String url) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "image/*");
		// Started from the activity passed to the constructor.
		context.startActivity(intent);
	}

	@Override
	protected void processOwnException(Exception e) throws RuntimeException {
		logger.e(e);
		ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT);
	}

	public void execute(ArticleInfo articleInfo, String imageId) {
		this.articleInfo = articleInfo;
		this.imageId = imageId;
		execute();
	}
}
