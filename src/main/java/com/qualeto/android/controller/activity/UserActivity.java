/*
 * User profile screen built on BaseUserActivity. It supplies the list header, the update adapter
 * and the comment handler, sets the title, and adds a private-message button when the profile is
 * not the logged-in user's. Tapping an update preloads the article through articlePageFactory and
 * opens ArticleActivity. updateNotificationCount only sets RESULT_OK so the caller can see that
 * something changed.
 */
package com.qualeto.android.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.adapter.UpdateInfosAdapter;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.service.ArticlePageFactory;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.view.TopBar;
import com.qualeto.android.view.UserListViewHeader;
import com.qualeto.model.domain.mobile.MobileCommentDetail;

public class UserActivity extends BaseUserActivity {

    @Inject
    private ArticlePageFactory articlePageFactory;
    @Inject
    private TopBar topBar;

    @Override
    protected void initHeaderView() {
        // The header is created with the image loader's current skin mode and added to the list
        // from the base class.
        listViewHeader = new UserListViewHeader(this, imageLoader.skinMode());
        updateListView.addHeaderView(listViewHeader);
    }

    @Override
    protected void initViews() {
        super.initViews();
        topBar.setTitle(getString(R.string.user_activity_title));
        if (!isLoginUser()) {
            // The button appears only on other users' profiles. It opens a message thread and
            // passes screenName as the friendName extra.
            topBar.setRightBtn(R.drawable.ic_private_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserActivity.this, MessageDetailActivity.class);
                    intent.putExtra("friendName", screenName);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void viewFullArticle(View v) {
        // The tapped view's tag holds the update's position in the adapter data; a tag that is not
        // an Integer fails the cast.
        ArticleInfo articleInfo = new ArticleInfo(updateInfosAdapter
                .getUpdatesData().getUpdateInfos()
                .get((Integer) v.getTag()));
        // The article is loaded into a page from the factory before the activity that shows it
        // starts.
        articlePageFactory.get().load(articleInfo);
        // The intent is built against the registered MainActivity when there is one, otherwise
        // against this activity; either way it is started from here.
        Context context = activityService.getFirst(MainActivity.class);
        if (context == null) {
            context = this;
        }
        Intent intent = ArticleActivity.createDefaultIntent(context, articleInfo);
        startActivity(intent);
    }

    @Override
    protected void updateNotificationCount() {
        setResult(RESULT_OK);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 返回时若首页不在栈中则打开首页
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !activityService.contains(MainActivity.class)) {
            // MainActivity is started before the normal back handling in super runs.
            MainActivity.startFrom(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void initUpdateInfosAdapter() {
        updateInfosAdapter = new UpdateInfosAdapter(this);
    }

    @Override
    protected BaseCommentHandler getCommentHandler(Activity context,
                                                   UserService userService,
                                                   LoadUserDetailInfoTask loadLoginUserDetailInfo) {
        // Liking and deleting a comment update the local list data in place instead of reloading
        // the profile.
        return new CommentHandler(context, userService, loadLoginUserDetailInfo) {
            @Override
            protected void onCommentLiked(MobileCommentDetail commentDetail) {
                updateLocalData(commentDetail);
            }

            @Override
            protected void onCommentDeleted(String commentId) {
                updateLocalCommentData(commentId);
            }
        };
    }
}
