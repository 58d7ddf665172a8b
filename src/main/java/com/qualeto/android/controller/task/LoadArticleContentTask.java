/*
 * Shows one article's body in an ArticlePage. The body comes from the disk cache or, if missing,
 * is fetched and cached together with its image data. The task then builds a JSON bundle of
 * counts, text size, display flags and a random style, hands it to the page and queues image
 * downloads for after the page has loaded. On success it chains a LoadArticleInfoTask for the same
 * article, and cancel cancels that task too and clears articleInfo. The inner task and the
 * contentInfo node are reused across runs, so each run overwrites the same keys.
 */
package com.qualeto.android.controller.task;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.model.helper.NetworkHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.model.service.ImageDownloadService;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.ArticlePage;
import com.qualeto.model.domain.mobile.MobileItemContent;
import com.qualeto.model.service.JacksonMapper;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.type.TypeReference;

import roboguice.util.RoboAsyncTask;
import roboguice.util.SafeAsyncTask;

public class LoadArticleContentTask extends RoboAsyncTask<Void> {
	private static Logger logger = new Logger(LoadArticleContentTask.class);
	
	/**
	 * Style numbers a regular item may be shown with.
	 */
	private static final List<Integer> DEFAULT_AVAILABLE_STYLE = Arrays.asList(0, 1, 2);
	/**
	 * Style numbers a site app item may be shown with.
	 */
	private static final List<Integer> SITE_AVAILABLE_STYLE = Arrays.asList(0, 2);
	
	private ArticlePage page;
	private LoadArticleInfoTask loadArticleInfoTask;
	private ObjectNode contentInfo;
	private Random random;
	private String articleCacheFilename;
	private ArticleInfo articleInfo;

	@Inject
	private NetworkHelper networkHelper;
	
	@Inject
	private JacksonMapper jacksonMapper;
	
	@Inject
	private HttpHelper httpHelper;
	
	@Inject
	private FileHelper fileHelper;
	
	@Inject
	private ImageDownloadService imageDownloadService;
	
	@Inject
	private DisplayMetrics displayMetrics;
	
	@Inject
	private PreferencesHelper prefHelper;
	
	@Inject
	private ImageLoader imageLoader;
	
	private SafeAsyncTask.Task<Void> innerTask;
	
	public LoadArticleContentTask(Context context, ArticlePage page) {
		super(context);
		
		this.page = page;
		this.loadArticleInfoTask = new LoadArticleInfoTask(context, page);
		this.contentInfo = JsonNodeFactory.instance.objectNode();
		this.random = new Random();
		
		this.articleCacheFilename = context.getString(R.string.path_article_filename);
	}
	
	/**
	 * Presets articleInfo, which execute(ArticleInfo) would otherwise supply.
	 */
	LoadArticleContentTask(Context context, ArticlePage page, ArticleInfo articleInfo) {
		this(context, page);
		
		this.articleInfo = articleInfo;
	}
	
	@Override
	public Void call() throws Exception {
		String content = null;
		// A FileNotFoundException only means the article is not cached; content stays null and the
		// body is fetched below.
		try {
			content = fileHelper.readAsString(
		        	Utils.filePath(articleCacheFilename, articleInfo.getItemId()), 
			        false);
		} catch (FileNotFoundException e) {
			logger.d("Article of itemId: " + articleInfo.getItemId() + " hasn't been cached.");
		}
		
		// Stays null on a cache hit, which makes processImage read the URLs from the image data
		// file instead.
		List<String> bigImageUrls = null;
		if (content == null) {
			Map<String, Object> httpParams = new HashMap<String, Object>();
			httpParams.put("itemId[]", Arrays.asList(articleInfo.getItemId()));
			
			MobileItemContent itemContent = 
				httpHelper.get("batch/item/contents/v3", httpParams, MobileItemContent.class, articleInfo.getItemId());
				
			// Same width conversion as the batch preloader, so both write cache files in the same
			// form.
			content = Utils.convertImageSize(itemContent.getItemContent(), displayMetrics.widthPixels);
	        
			fileHelper.write(content, 
					Utils.filePath(articleCacheFilename, articleInfo.getItemId()),
					false);
			
			bigImageUrls = itemContent.getBigImageThumbnailUrls();
			if (!bigImageUrls.isEmpty()) {
				Map<String, List<String>> imageData = new HashMap<String, List<String>>();
				imageData.put("imageIds", itemContent.getBigImageIds());
				imageData.put("imageUrls", bigImageUrls);
				
				fileHelper.write(
						jacksonMapper.toJson(imageData), 
						Utils.filePath(context.getString(R.string.path_article_image_data_filename), articleInfo.getItemId()), 
						false
				);
			}
		}
		
		// The stored text size, or the default integer resource, is in sp and is converted to
		// pixels with the display metrics; e.g. 16 sp at a scaled density of 2.0 gives 32.0 px.
		float textSizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
				prefHelper.get(Float.class, R.id.article_text_size, 
						Float.valueOf(context.getResources().getInteger(R.integer.default_text_size))), 
				displayMetrics);
		
		contentInfo.put("likeCount", articleInfo.getNumUsersLikeIt());
		contentInfo.put("commentCount", articleInfo.getNumUsersCommentIt());
		contentInfo.put("weiboCommentCount", articleInfo.getNumWeiboCommentIt());
		contentInfo.put("isLikedByLoginUser", articleInfo.isLikedByLoginUser());
		contentInfo.put("content", content);
		contentInfo.put("textSize", textSizeInPx);
		contentInfo.put("isNightMode", !imageLoader.isDayMode());
		contentInfo.put("isAutoLoadImages", Utils.shouldAutoLoadImage(prefHelper, networkHelper));
		
		// pick a random display style; without wifi the choice is narrowed
		final int style;
		// For site items with wifi, the index is 0 or 1, giving style 0 or 2; without wifi, the
		// index is always 0, so the style is 0.
		if (articleInfo.isSiteAppItem()) {
			style = SITE_AVAILABLE_STYLE.get(
					networkHelper.isWifiConnected() ? 
							random.nextInt(SITE_AVAILABLE_STYLE.size())
							: 0
				);
		}
		else {
			style = DEFAULT_AVAILABLE_STYLE.get(
					random.nextInt(networkHelper.isWifiConnected() ? SITE_AVAILABLE_STYLE.size() : SITE_AVAILABLE_STYLE.size() - 1)
				);
		}
		
		contentInfo.put("style", style);
		contentInfo.put("siteAppItem", articleInfo.isSiteAppItem());
		
		// The page receives the whole bundle as one JSON string keyed by item id.
		page.setContent(articleInfo.getItemId(), jacksonMapper.toJson(contentInfo));
		
		processImage(articleInfo.getItemId(), bigImageUrls);
		
		return null;
	}
	
	/**
	 * When bigImageUrls is null, the URLs are read from the "imageUrls" field of the item's cached
	 * image data file; a null or empty result queues no job.
	 */
	void processImage(final String itemId, List<String> bigImageUrls) throws JacksonMapper.JacksonException {
		final List<String> urls = bigImageUrls == null ? 
			fileHelper.read(
		        	Utils.filePath(context.getString(R.string.path_article_image_data_filename), itemId), 
			        new TypeReference<List<String>>(){}, 
			        "imageUrls") :
			bigImageUrls;
		if (urls != null && !urls.isEmpty()) {
			// The download is held as a job tied to the item id and runs once the page has loaded
			// that item.
			page.addJob(new ArticlePage.AfterLoadedJob(itemId) {
				@Override
				protected void work() {
					// The auto-load setting is checked again when the job runs, not when it is
					// queued.
					imageDownloadService.submit(itemId, urls, page, Utils.shouldAutoLoadImage(prefHelper, networkHelper));
				}
			});
		}
	}
	
	@Override
	protected void onSuccess(Void t) throws Exception {
		// Article info is loaded only after the content step has succeeded.
		loadArticleInfoTask.execute(articleInfo);
	}
	
	public void updateArticleInfo(BaseArticleActivity activity) {
		loadArticleInfoTask.updateArticleInfoOnSucceed(activity);
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException {
		// cancel clears articleInfo, so a run cancelled midway fails here; the newer load owns the page.
		if (future.isCancelled()) {
			return;
		}
		logger.e(e);
		page.showError();
	}
	
	/**
	 * Interruptions only log a warning and never show the error view.
	 */
	@Override
	protected void onInterrupted(Exception e) {
		logger.w("Ignored Interrupted.");
	}
	
	/**
	 * Sets the article before starting, since call reads articleInfo on the background thread.
	 */
	public void execute(ArticleInfo articleInfo) {
		this.articleInfo = articleInfo;
		
		execute();
	}
	
	@Override
	protected SafeAsyncTask.Task<Void> newTask() {
		// Reusing one inner task means every execute on this instance runs through the same
		// SafeAsyncTask.Task.
		if (innerTask == null) {
			// create the inner task once and reuse it afterwards
			innerTask = super.newTask();
		}
		
		return innerTask;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		try {
			try {
				// An UnsupportedOperationException from the child task is swallowed, so this
				// task's own cancel still runs.
				loadArticleInfoTask.cancel(mayInterruptIfRunning);
			} catch (UnsupportedOperationException e) { }
			
			return super.cancel(mayInterruptIfRunning);
		} finally {
			// Cleared in finally, so articleInfo is dropped even if super.cancel throws.
			articleInfo = null;
		}
	}
}
