package com.qualeto.android.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.controller.task.LoadArticleContentTask;
import com.qualeto.android.model.domain.ArticleInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * The WebView that shows one article at a time, from the page in assets/article.html.
 * <p>
 * Each article is one document: the page with the content JSON written into it, given to
 * loadDataWithBaseURL (a null JSON shows "loading", {"error":true} the failure). Later changes
 * (counts, like state, downloaded images) go to the page's functions as "javascript:" urls. The
 * page's links come back through shouldOverrideUrlLoading: "qualeto://" urls name a
 * WebLocationHandler action, any other url is a link.
 * <p>
 * AfterLoadedJobs of an item run once onPageFinished reports its document; jobs of another item
 * are dropped.
 */
public class ArticlePage extends WebView {
	private static final String BASE_URL = "file:///android_asset/";
	private static final String PAGE_FILE = "article.html";
	/**
	 * As written, the template's data expression is null, the loading state; rendering replaces
	 * the whole mark with the JSON.
	 */
	private static final String DATA_MARK = "null/*DATA*/";

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final WebLocationHandler locationHandler;
	private final List<AfterLoadedJob> jobs = new ArrayList<AfterLoadedJob>();
	private String template;
	private LoadArticleContentTask loadArticleContentTask;
	private ArticleInfo articleInfo;
	private String itemId;
	/** Item whose content document was handed to the page last; null for loading or error. */
	private String shownItemId;
	/** Item whose content document has finished loading. */
	private String loadedItemId;

	public ArticlePage(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// Needed for the asset base URL and for downloaded images given as file URLs.
		getSettings().setAllowFileAccess(true);
		// Images come from ImageDownloadService through showImage, not from the network.
		getSettings().setBlockNetworkImage(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Injected "javascript:" calls can also report onPageFinished; only a real
				// document counts as loaded.
				if (url == null || !url.startsWith("javascript:")) {
					onDocumentLoaded();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				handleUrl(url);
				// true keeps every navigation out of the WebView, so the article document is never
				// replaced by a link.
				return true;
			}
		});
		locationHandler = new WebLocationHandler(context, this);
	}

	public void load(ArticleInfo articleInfo) {
		// Cancels first, so the previous item's task stops before this item's state is set.
		cancelLoading();
		this.articleInfo = articleInfo;
		itemId = articleInfo.getItemId();
		// Pending jobs belong to the previous item.
		jobs.clear();
		locationHandler.setArticleInfo(articleInfo);
		// Shows loading at once; shownItemId is null, so no page call or job runs against this
		// document.
		render(null, "null");
		loadArticleContentTask = new LoadArticleContentTask(getContext(), this);
		loadArticleContentTask.execute(articleInfo);
	}

	public View getView() {
		return this;
	}

	public String getItemId() {
		return itemId;
	}

	public void attach(BaseArticleActivity activity) {
		locationHandler.setActivity(activity);
		locationHandler.setArticleInfo(articleInfo);
		if (loadArticleContentTask != null) {
			loadArticleContentTask.updateArticleInfo(activity);
		}
	}

	public void detach() {
		locationHandler.reset();
		if (loadArticleContentTask != null) {
			loadArticleContentTask.updateArticleInfo(null);
		}
	}

	/**
	 * Called from the content task's background thread.
	 */
	public void setContent(final String itemId, final String contentJson) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A result for an item no longer requested is dropped.
				if (itemId.equals(ArticlePage.this.itemId)) {
					render(itemId, contentJson);
				}
			}
		});
	}

	/**
	 * Kept out once the current item's content shows, so a late failure (an image list, a
	 * cancelled earlier load) does not replace it.
	 */
	public void showError() {
		// itemId is null before the first load, and the error then always shows.
		if (itemId == null || !itemId.equals(shownItemId)) {
			render(null, "{\"error\":true}");
		}
	}

	public void setArticleInfo(String itemId, String infoJson) {
		callPage(itemId, "setArticleInfo(" + infoJson + ")");
	}

	public void updateLikeState(boolean liked) {
		// While loading or on the error page shownItemId is null, and the call is dropped.
		callPage(shownItemId, "updateLikeState(" + liked + ")");
	}

	/**
	 * Hands a downloaded image to the page: sn is the image's index in the article's image list,
	 * which is also its place among the content's imgs; fileUrl is the downloaded copy. Any thread.
	 */
	public void showImage(String itemId, String sn, String fileUrl) {
		// JSONObject.quote turns both values into string literals for the script.
		callPage(itemId, "showImage(" + JSONObject.quote(sn) + "," + JSONObject.quote(fileUrl) + ")");
	}

	/**
	 * Any thread; the job runs on the UI thread.
	 */
	public void addJob(final AfterLoadedJob job) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Loaded: run now. Current item still loading: queue. Any other item: drop.
				if (job.itemId.equals(loadedItemId)) {
					job.work();
				} else if (job.itemId.equals(itemId)) {
					jobs.add(job);
				}
			}
		});
	}

	@Override
	public void destroy() {
		cancelLoading();
		super.destroy();
	}

	private void render(String contentItemId, String json) {
		shownItemId = contentItemId;
		// The new document counts as loaded only once onPageFinished reports it.
		loadedItemId = null;
		// "</" inside a JSON string would end the page's script element.
		String page = getTemplate().replace(DATA_MARK, json.replace("</", "<\\/"));
		loadDataWithBaseURL(BASE_URL, page, "text/html", "utf-8", null);
	}

	private void onDocumentLoaded() {
		// Loading and error documents release no jobs; the queue waits for the content document.
		if (shownItemId == null) {
			return;
		}
		loadedItemId = shownItemId;
		// A copy, so a job that adds jobs does not change the list being walked.
		List<AfterLoadedJob> ready = new ArrayList<AfterLoadedJob>(jobs);
		jobs.clear();
		for (AfterLoadedJob job : ready) {
			if (job.itemId.equals(loadedItemId)) {
				job.work();
			}
		}
	}

	private void callPage(final String itemId, final String script) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Calls for another item, or while loading or showing the error, are dropped.
				if (itemId != null && itemId.equals(shownItemId)) {
					loadUrl("javascript:" + script);
				}
			}
		});
	}

	private void handleUrl(String url) {
		Uri uri = Uri.parse(url);
		if (!"qualeto".equals(uri.getScheme())) {
			locationHandler.clickOnLink(url);
			return;
		}
		String action = uri.getHost();
		if ("likers".equals(action)) {
			locationHandler.clickOnUsersLikeIt();
		} else if ("image".equals(action)) {
			locationHandler.showImageInGallery(uri.getQueryParameter("url"));
		} else if ("load-image".equals(action)) {
			locationHandler.loadImage(uri.getQueryParameter("sn"));
		} else if ("item".equals(action)) {
			locationHandler.clickOnRelatedItem(uri.getQueryParameter("id"));
		} else if ("folder".equals(action)) {
			locationHandler.clickOnCollectionFolder(uri.getQueryParameter("fn"), uri.getQueryParameter("sn"));
		}
	}

	private void cancelLoading() {
		if (loadArticleContentTask != null) {
			try {
				// If cancelling throws, the task keeps running; a result for another item is then
				// dropped in setContent.
				loadArticleContentTask.cancel(true);
			} catch (UnsupportedOperationException e) {
			}
		}
	}

	private String getTemplate() {
		if (template == null) {
			try {
				// Read once per view and reused for every render.
				template = IOUtils.toString(getContext().getAssets().open(PAGE_FILE), "UTF-8");
			} catch (IOException e) {
				throw new IllegalStateException("Missing asset " + PAGE_FILE, e);
			}
		}
		return template;
	}

	private void runOnUiThread(Runnable r) {
		// On the main thread the work runs at once, in order with the caller's own steps.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * Work that needs the page of itemId loaded, such as handing it images.
	 */
	public static abstract class AfterLoadedJob {
		/**
		 * Compared with equals, so it must not be null.
		 */
		private String itemId;

		protected AfterLoadedJob(String itemId) {
			this.itemId = itemId;
		}

		protected abstract void work();
	}
}
