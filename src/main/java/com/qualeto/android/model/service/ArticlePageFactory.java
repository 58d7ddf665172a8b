package com.qualeto.android.model.service;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.view.ArticlePage;

/**
 * Holds the one article page. It is built ahead (prepare) or when first asked for, on the UI
 * thread, so an article can load before its activity starts.
 */
@Singleton
public class ArticlePageFactory {
	private Application application;
	private ArticlePage page;

	@Inject
	public ArticlePageFactory(Application application) {
		this.application = application;
	}

	public void prepare() {
		get();
	}

	public ArticlePage get() {
		// Built on the application context, so the page does not depend on any one activity.
		if (page == null) {
			page = new ArticlePage(application);
		}
		return page;
	}

	public void destroy() {
		if (page != null) {
			page.destroy();
			// Cleared so that the next get builds a fresh page.
			page = null;
		}
	}
}
