/*
 * Liked-items list built on BaseUserLikeItemsActivity. It supplies the load task, the top-bar
 * title and an ArticleInfosAdapter, and opens a tapped article in ArticleActivity. Its title
 * string comes from the commons R, not the app's own R.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.ArticleInfosAdapter;
import com.qualeto.android.controller.adapter.BaseArticleInfosAdapter;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.view.TopBar;

public class UserLikeItemsActivity extends BaseUserLikeItemsActivity {
    @Inject
    private TopBar topBar;

    @Override
    protected LoadLikeItemsUpdatesTask createLoadLikeItemsUpdatesTask() {
        return new LoadLikeItemsUpdatesTask(this);
    }

    @Override
    protected void initTopbar() {
        topBar.setTitle(getString(R.string.liked_item));
    }

    @Override
    public void viewFullArticle(View v) {
        // The tag holds the article's position in adapter.getArticles(). Unlike UserActivity,
        // nothing is preloaded before ArticleActivity opens.
        ArticleInfo articleInfo = new ArticleInfo(
                adapter.getArticles().get(
                        (Integer) v.getTag()));
        // Builds the intent against the registered MainActivity if present, otherwise against this
        // activity.
        Context context = activityService.getFirst(MainActivity.class);
        if (context == null) {
            context = this;
        }
        Intent intent = ArticleActivity.createDefaultIntent(context, articleInfo);
        startActivity(intent);
    }

    @Override
    protected BaseArticleInfosAdapter getArticleInfosAdapter() {
        return new ArticleInfosAdapter(this, imageLoader);
    }
}
