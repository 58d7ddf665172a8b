/*
 * Shows one article. onCreate reads the ArticleInfo extra, sets the layout and presets the "read"
 * result. It then records the view, takes the page from ArticlePageFactory, lets the subclass
 * build the top bar and draws the counts. The page view is shared: onResume moves it into this
 * screen's container, and onDestroy takes it out only while it is still here. The public methods
 * taking a View serve as click handlers. The comment panel and the page container take turns being
 * visible, and back closes the panel first. Like and comment counts are kept in articleInfo and
 * redrawn locally after each change.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.fragment.CommentListFragment;
import com.qualeto.android.controller.task.FlushViewRecordsTask;
import com.qualeto.android.controller.task.LikeItemTask;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.CommentListType;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.model.service.ArticlePageFactory;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.view.ArticlePage;
import com.qualeto.android.view.ShareMenu;
import com.qualeto.model.domain.mobile.MobileCommentDetail;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Shows one article in the shared article page, with its like and comment counts, its site and
 * Weibo comments and the share menu. A fragment activity, since it hosts CommentListFragment.
 */
public abstract class BaseArticleActivity extends RoboFragmentActivity {
	private static final String EXTRA_ARTICLE_INFO = "articleInfo";

	@Inject
	private ArticlePageFactory articlePageFactory;
	@Inject
	private FileHelper fileHelper;
	@Inject
	private UserService userService;
	@Inject
	private LoadUserDetailInfoTask loadUserDetailInfoTask;
	@Inject
	private ImageLoader imageLoader;

	@InjectView(R.id.article_page_container)
	private ViewGroup pageContainer;
	@InjectView(R.id.comment_panel)
	private View commentPanel;
	@InjectView(R.id.article_like)
	private ImageButton like;
	@InjectView(R.id.article_like_count)
	private TextView likeCount;
	@InjectView(R.id.article_comment_count)
	private TextView commentCount;

	protected ArticleInfo articleInfo;
	private ArticlePage page;
	private CommentListFragment commentListFragment;
	private BaseCommentHandler commentHandler;

	/**
	 * Always targets ArticleActivity, whatever subclass calls it. The ArticleInfo travels as a
	 * parcelable extra that onCreate reads back.
	 */
	public static Intent createDefaultIntent(Context context, ArticleInfo articleInfo) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra(EXTRA_ARTICLE_INFO, articleInfo);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, because every later step dereferences articleInfo.
		articleInfo = getIntent().getParcelableExtra(EXTRA_ARTICLE_INFO);
		// The content view is set before any injected view field is used. In RoboGuice those
		// fields are filled once content is set.
		setContentView(R.layout.activity_article);
		// Leaving the screen in any way marks the article read in the list it came from.
		setResult(R.id.result_code_read_article, new Intent().putExtra("itemId", articleInfo.getItemId()));
		// This runs on every creation, so a recreated screen records the item again.
		FlushViewRecordsTask.addRecord(fileHelper, articleInfo.getItemId());
		// The page may still show another screen's article; onResume checks for that.
		page = articlePageFactory.get();
		// The top bar is built after articleInfo is set, because subclasses read it.
		initTopBar();
		displayArticleInfo();
	}

	/**
	 * All article screens share one page: a screen coming back to the front takes it back and,
	 * when it meanwhile showed another article, loads its own again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// For example, if the page last showed item "B" and this screen holds "A", it reloads with
		// A. If it already shows A, nothing is reloaded.
		if (!articleInfo.getItemId().equals(page.getItemId())) {
			page.load(articleInfo);
		}
		View pageView = page.getView();
		// A view can have only one parent. It is removed from the other screen's container before
		// being added here, since addView would otherwise throw IllegalStateException.
		if (pageView.getParent() != pageContainer) {
			if (pageView.getParent() != null) {
				((ViewGroup) pageView.getParent()).removeView(pageView);
			}
			pageContainer.addView(pageView);
		}
		// The page is attached only after its view is placed in this container.
		page.attach(this);
	}

	@Override
	protected void onDestroy() {
		// If another screen has already taken the view, it is left alone there, so that screen's
		// page is not detached.
		if (page.getView().getParent() == pageContainer) {
			page.detach();
			pageContainer.removeView(page.getView());
		}
		super.onDestroy();
	}

	protected abstract void initTopBar();

	public View getLike() {
		return like;
	}

	/**
	 * Replaces the four counts from the caller, then redraws the like icon and both counts.
	 */
	public void updateArticleInfoAndDisplay(boolean likedByLoginUser, long likeCount, long commentCount,
			long weiboCommentCount) {
		articleInfo.setLikedByLoginUser(likedByLoginUser);
		articleInfo.setNumUsersLikeIt(likeCount);
		articleInfo.setNumUsersCommentIt(commentCount);
		articleInfo.setNumWeiboCommentIt(weiboCommentCount);
		displayArticleInfo();
	}

	private void displayArticleInfo() {
		like.setImageResource(articleInfo.isLikedByLoginUser() ? R.drawable.like : R.drawable.ic_unliked);
		likeCount.setText(String.valueOf(articleInfo.getNumUsersLikeIt()));
		// Formats getNumComments into the article_comment_count string.
		commentCount.setText(getString(R.string.article_comment_count, articleInfo.getNumComments()));
	}

	// START 监听器事件
	public void likeArticle(View view) {
		new LikeItemTask(this, page, articleInfo).execute();
	}

	public void writeComment(View view) {
		CommentActivity.startFrom(this, articleInfo.getItemId());
	}

	public void showComments(View view) {
		// The first open builds the site list. Later opens keep whichever list, site or Weibo, was
		// shown last.
		if (commentListFragment == null) {
			showCommentList(CommentListType.QUALETO);
		}
		pageContainer.setVisibility(View.GONE);
		commentPanel.setVisibility(View.VISIBLE);
	}

	public void showSiteComments(View view) {
		// Each switch creates a new fragment that replaces the old one, so the list is loaded
		// fresh.
		showCommentList(CommentListType.QUALETO);
	}

	public void showWeiboComments(View view) {
		showCommentList(CommentListType.WEIBO);
	}

	public void showShareMenu(View view) {
		new ShareMenu(this, fileHelper).show(articleInfo);
	}

	public void clickOnComment(View view) {
		// Only site comments have a menu; Weibo comments carry another tag type.
		if (!(view.getTag() instanceof MobileCommentDetail)) {
			return;
		}
		// The handler is created on the first comment click and reused afterwards.
		if (commentHandler == null) {
			commentHandler = new CommentHandler(this, userService, loadUserDetailInfoTask) {
				@Override
				protected void onCommentDeleted(String commentId) {
					commentListFragment.getSiteCommentListAdapter().removeComment(commentId);
					// The count is clamped at zero, so a delete at 0 still shows 0, not -1.
					articleInfo.setNumUsersCommentIt(Math.max(articleInfo.getNumUsersCommentIt() - 1, 0));
					displayArticleInfo();
				}

				@Override
				protected void onCommentLiked(MobileCommentDetail detail) {
					// Toggles first, then adjusts by the new state. Unliked with 5 becomes liked
					// with 6; tapping again gives unliked with 5.
					detail.setLikedByLogin(!detail.isLikedByLogin());
					detail.setLikeCount(detail.getLikeCount() + (detail.isLikedByLogin() ? 1 : -1));
					commentListFragment.getSiteCommentListAdapter().notifyDataSetChanged();
				}
			};
		}
		commentHandler.clickOnComment(view, imageLoader.skinMode());
	}

	public void clickOnUser(View view) {
		// User views carry the screen name as their tag. A view without a tag does nothing.
		String screenName = (String) view.getTag();
		if (screenName != null) {
			BaseUserActivity.startFrom(this, screenName);
		}
	}
	// END 监听器事件

	private void showCommentList(CommentListType type) {
		// The fragment goes into comment_frame. commit schedules the change rather than running it
		// at once.
		commentListFragment = new CommentListFragment(type, articleInfo.getItemId());
		getSupportFragmentManager().beginTransaction().replace(R.id.comment_frame, commentListFragment).commit();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the comment panel and shows the page again; only a second back leaves
		// the screen.
		if (commentPanel.getVisibility() == View.VISIBLE) {
			commentPanel.setVisibility(View.GONE);
			pageContainer.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A comment or reply written here (CommentActivity answers RESULT_OK with its id) counts at
	 * once and reloads the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new comment raises the count at once: 3 becomes 4 before any reload. The list reloads
		// only if it exists and has a load task.
		if (resultCode == RESULT_OK && data != null && data.hasExtra("commentId")) {
			articleInfo.setNumUsersCommentIt(articleInfo.getNumUsersCommentIt() + 1);
			displayArticleInfo();
			if (commentListFragment != null && commentListFragment.getLoadCommentsTask() != null) {
				commentListFragment.getLoadCommentsTask().execute(true);
			}
		}
	}
}
