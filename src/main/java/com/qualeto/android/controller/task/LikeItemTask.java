/*
 * Toggles the logged-in user's like on an article. It posts a LIKED action to "delete" when the
 * article is already liked and to "record" otherwise, then updates the page and the counts shown
 * by the hosting BaseArticleActivity. The like view pulses from onPreExecute until onFinally, and
 * onFinally also drops the activity, page and info references, so an instance serves one run.
 */
package com.qualeto.android.controller.task;

import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.BaseArticleActivity;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.view.ArticlePage;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;

public class LikeItemTask extends QualetoAsyncTask<Void> {

	@Inject private HttpHelper httpHelper;
	
	private ArticlePage page;
	
	private ArticleInfo info;
	
	/**
	 * The activity becomes the task's context, which later steps cast back to BaseArticleActivity.
	 */
	public LikeItemTask(BaseArticleActivity activity, ArticlePage page, ArticleInfo info) {
		super(activity);
		
		this.page = page;
		this.info = info;
	}
	
	@Override
	protected void onPreExecute() throws Exception {
		((BaseArticleActivity)context).getLike().startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.fade_in_fade_out));
	}

	@Override
	public Void call() throws Exception {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("id", info.getItemId());
		httpParams.put("action", "LIKED");
		
		// The endpoint is chosen from the like state before the toggle.
		httpHelper.post(info.isLikedByLoginUser() ? "delete" : "record", httpParams);
		
		return null;
	}
	
	@Override
	protected void onSuccess(Void result) throws Exception {
		// info itself is never changed, so the new state is its flag flipped. For example, 5 likes
		// and not yet liked gives liked true and a count of 5 + 1 = 6, while an already liked
		// article drops to 4.
		boolean liked = !info.isLikedByLoginUser();
		
		page.updateLikeState(liked);
		
		((BaseArticleActivity)context).updateArticleInfoAndDisplay(
				liked, 
				info.getNumUsersLikeIt() + BooleanUtils.toInteger(liked, 1, -1), 
				info.getNumUsersCommentIt(), 
				info.getNumWeiboCommentIt());
		
		if (liked) {
			ToastUtil.show(context, R.string.like_article_hint, Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	protected void processOwnException(Exception e) throws RuntimeException {
		ToastUtil.show(context, R.string.toast_like_article_error, Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onFinally() throws RuntimeException {
		((BaseArticleActivity)context).getLike().clearAnimation();
		
		// Cleared only after clearAnimation, which still needs the context to reach the like view.
		context = null;
		page = null;
		info = null;
	}
}
