/*
 * Fetches an article's like, comment and Weibo-comment counts in the background and pushes them
 * into an article activity. execute(ArticleInfo) stores the article before the run; call()
 * requests the info path with its item id, and onSuccess caches the raw string in the page and
 * parses it. The activity may attach before or after the response arrives, because both onSuccess
 * and updateArticleInfoOnSucceed call doUpdateArticleInfo, which acts only once both the activity
 * and the parsed JSON are present. cancel clears this shared state.
 */
package com.qualeto.android.controller.task;

import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.HttpHelper.NetworkErrorException;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.ArticlePage;
import com.qualeto.model.service.JacksonMapper;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

import roboguice.util.RoboAsyncTask;
import roboguice.util.SafeAsyncTask;

public class LoadArticleInfoTask extends RoboAsyncTask<String> {
	private static final Logger logger = new Logger(LoadArticleInfoTask.class);
	/**
	 * Must be set through execute(ArticleInfo) before the run, since call() and onSuccess both
	 * read its item id.
	 */
	private ArticleInfo articleInfo;
	private ArticlePage page;
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private JacksonMapper jacksonMapper;
	@Inject
	private UserService userService;
	private BaseArticleActivity activity;
	private JsonNode articleInfoJson;
	/**
	 * Kept so that newTask hands out the same inner task object on every run.
	 */
	private SafeAsyncTask.Task<String> innerTask;

	public LoadArticleInfoTask(Context context, ArticlePage page) {
		super(context);
		this.page = page;
	}

	@Override
	public String call() throws Exception {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("id", articleInfo.getItemId());
		return httpHelper.getAsString(context.getString(R.string.http_path_article_info), httpParams);
	}

	@Override
	protected void onSuccess(String infoString) throws Exception {
		page.setArticleInfo(articleInfo.getItemId(), infoString);
		articleInfoJson = jacksonMapper.createNode(infoString);
		doUpdateArticleInfo();
	}

	/**
	 * If the response came first, the stored JSON is applied at once; otherwise onSuccess applies
	 * it when the response arrives.
	 */
	public void updateArticleInfoOnSucceed(BaseArticleActivity activity) {
		this.activity = activity;
		if (articleInfoJson != null) {
			doUpdateArticleInfo();
		}
	}

	private void doUpdateArticleInfo() {
		// The response must hold all four fields read below: isLikedByLoginUser, likeCount,
		// commentCount and weiboCommentCount.
		if (activity != null) {
			activity.updateArticleInfoAndDisplay(articleInfoJson.get("isLikedByLoginUser").getBooleanValue(),
					articleInfoJson.get("likeCount").getLongValue(), articleInfoJson.get("commentCount")
							.getLongValue(), articleInfoJson.get("weiboCommentCount").getLongValue());
		}
	}

	public void execute(ArticleInfo info) {
		articleInfo = info;
		execute();
	}

	@Override
	protected void onInterrupted(Exception e) {
		logger.w("Ignored Interrupted.");
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		// An authentication failure invalidates the stored user info and sends the user to log in
		// again; network errors are dropped silently and any other error is logged.
		if (e instanceof HttpHelper.AuthenticationException) {
			userService.markUserInfoInvalid();
			Utils.reLogin(activity);
		} else if (!(e instanceof NetworkErrorException)) {
			logger.e(e);
		}
	}

	@Override
	protected SafeAsyncTask.Task<String> newTask() {
		if (innerTask == null) {
			innerTask = super.newTask();
		}
		return innerTask;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		try {
			// The finally block resets the article, activity and JSON even if the base cancel
			// throws, so a later attach cannot apply stale counts.
			return super.cancel(mayInterruptIfRunning);
		} finally {
			articleInfo = null;
			activity = null;
			articleInfoJson = null;
		}
	}

}
