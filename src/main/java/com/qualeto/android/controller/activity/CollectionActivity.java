/*
 * Loads one collection folder's article list from the user channel's reader module URL and shows
 * it as article rows. onCreate builds the adapter with a thumbnail policy taken from preferences
 * and network state. It then fetches in the background and merges the result into the adapter's
 * own reader module. viewFullArticle is a click handler that reads the row position from the
 * tapped view's tag and opens that article.
 */
package com.qualeto.android.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.adapter.ItemInfoListBaseAdapter;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.ChannelType;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.NetworkHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.TopBar;
import com.qualeto.model.domain.mobile.MobileReaderModule;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The articles of one collection folder (extras "sn" and "folderName", the folder id); a tap
 * opens one.
 */
@ContentView(R.layout.activity_collection)
public class CollectionActivity extends TrackedRoboActivity {
	@Inject
	private TopBar topBar;
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private NetworkHelper networkHelper;

	@InjectView(R.id.collection_list)
	private ListView collectionList;

	private ItemInfoListBaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topBar.setTitle(getString(R.string.collection));
		adapter = new ItemInfoListBaseAdapter(this, imageLoader);
		// The thumbnail policy is computed once here from preferences and the current network.
		adapter.setImageDisplayPolicy(Utils.getLoadThumbnailPolicy(prefHelper, networkHelper));
		collectionList.setAdapter(adapter);

		Bundle extras = getIntent().getExtras();
		final Map<String, Object> httpParams = new HashMap<String, Object>();
		// The server's parameter names differ from the extras: sn comes from extra sn, and fn from
		// extra folderName.
		httpParams.put("sn", extras.getString("sn"));
		httpParams.put("fn", extras.getString("folderName"));
		new QualetoAsyncTask<MobileReaderModule>(this) {
			@Override
			public MobileReaderModule call() throws Exception {
				return httpHelper.get(ChannelType.USER.getReaderModuleUrl(), httpParams, MobileReaderModule.class,
						"readerModule");
			}

			@Override
			protected void onSuccess(MobileReaderModule readerModule) throws Exception {
				// The answer is merged into the module the adapter already holds instead of
				// swapping adapters, and then the list is redrawn.
				adapter.getReaderModule().update(readerModule);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void processOwnException(Exception e) throws RuntimeException {
				// A failed load only shows a toast and is not retried.
				ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT);
			}
		}.execute();
	}

	public void viewFullArticle(View view) {
		// The tag must be the row's Integer position. The item is wrapped in ArticleInfo to build
		// the article screen's default intent.
		ArticleInfo articleInfo = new ArticleInfo(adapter.getItem((Integer) view.getTag()));
		startActivity(ArticleActivity.createDefaultIntent(this, articleInfo));
	}
}
