/*
 * Article screen whose top bar shows the article's title, or the app name when the title is null,
 * and a share button that opens the share menu.
 */
package com.qualeto.android.controller.activity;

import android.view.View;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.view.TopBar;

public class ArticleActivity extends BaseArticleActivity {
	@Inject
	private TopBar topBar;

	@Override
	protected void initTopBar() {
		topBar.setTitle(articleInfo.getTitle() != null ? articleInfo.getTitle() : getString(R.string.app_name));
		topBar.setRightBtn(getString(R.string.share), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareMenu(v);
			}
		});
	}
}
