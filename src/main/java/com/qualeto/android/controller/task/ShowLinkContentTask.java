/*
 * Resolves a link to an article in the background and opens it. execute(String) stores the URL,
 * call() asks the server for the item id behind it, and onSuccess opens the article screen when an
 * id comes back or a web view of the link otherwise. Errors show a short load-error toast.
 */
package com.qualeto.android.controller.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.controller.activity.BaseWebViewActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ShowLinkContentTask extends ProgressAsyncTask<String> {
	@Inject
	private HttpHelper httpHelper;
	private String url;

	public ShowLinkContentTask(Context context) {
		super(context);
	}

	@Override
	public String call() throws Exception {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("url", url);
		// The result is the item_id field of the response; a null result makes onSuccess fall back
		// to the web view.
		return httpHelper.get("reader/article/item_url", httpParams, String.class, "item_id");
	}

	@Override
	protected void onSuccess(String itemId) throws Exception {
		if (itemId == null) {
			BaseWebViewActivity.startFrom(context, url, context.getString(R.string.source_link));
		} else {
			// Only the item id is known, so the article info is built with null as its second
			// value.
			ArticleInfo articleInfo = new ArticleInfo(itemId, null);
			Intent intent = BaseArticleActivity.createDefaultIntent(context, articleInfo);
			context.startActivity(intent);
		}
	}

	public void execute(String url) {
		this.url = url;
		execute();
	}

	@Override
	protected void processOwnException(Exception ex) throws RuntimeException {
		ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT).show();
	}

}
