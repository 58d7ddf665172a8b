/*
 * Shows reader items in an XListView with a title and sort controls that the host can change. One
 * LoadReaderItemsTask, built with the list and an empty hint, serves both refresh and load-more.
 * Read item ids go to both the adapter and the task. When the fragment is destroyed, the ids the
 * task collected are saved by a background task.
 */
package com.qualeto.android.controller.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.adapter.ItemInfoListAdapter;
import com.qualeto.android.controller.adapter.ItemInfoListBaseAdapter;
import com.qualeto.android.controller.task.LoadReaderItemsTask;
import com.qualeto.android.controller.task.SaveReadItemIdsTask;
import com.qualeto.android.model.domain.LoadMode;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.view.XListView;

import java.util.LinkedHashSet;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ReaderListFragment extends RoboFragment {

	@Inject
	private ImageLoader imageLoader;
	@Inject
	private FileHelper fileHelper;
	@Inject
	private DisplayMetrics displayMetrics;
	@InjectView(R.id.reader_list)
	private XListView readerList;
	@InjectView(R.id.no_like_items_hint)
	private TextView noLikeItemsHint;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.sort_by)
	private ImageView sortBy;
	@InjectView(R.id.triangle)
	private ImageView triangle;

	private LoadReaderItemsTask loadReaderItemsTask;
	private ItemInfoListAdapter readerListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built in onCreate so getReaderListAdapter returns an adapter before the view exists; it
		// is attached once the list is injected.
		readerListAdapter = new ItemInfoListAdapter(getActivity(), imageLoader, displayMetrics);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reader_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        readerList.setAdapter(readerListAdapter);

        // addReadItemId, getLoadReaderItemsTask and onDestroy all use this task without a null
        // check, so they rely on the view having been created.
        loadReaderItemsTask = new LoadReaderItemsTask(getActivity(), readerList, noLikeItemsHint);
        readerList.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReaderItemsTask.execute(LoadMode.REFRESH);
            }
        });

        readerList.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadReaderItemsTask.execute(LoadMode.LOADMORE);
            }
        });
	}
	
	public void setTitle(String name) {
		title.setText(name);
	}

	/**
	 * Records the id in the adapter and in the task, whose collected ids are saved when the
	 * fragment is destroyed.
	 */
	public void addReadItemId(String itemId) {
		readerListAdapter.addReadItemId(itemId);
        loadReaderItemsTask.addReadItemId(itemId);
	}
	
	public LoadReaderItemsTask getLoadReaderItemsTask() {
		return loadReaderItemsTask;
	}
	
	public ItemInfoListBaseAdapter getReaderListAdapter() {
		return readerListAdapter;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the controls' space in the layout when sorting is turned
	 * off.
	 */
	public void setSortable(boolean sortable) {
		triangle.setVisibility(sortable ? View.VISIBLE : View.INVISIBLE);
		sortBy.setVisibility(sortable ? View.VISIBLE : View.INVISIBLE);
	}
	
	public ImageView getTriangle() {
		return triangle;
	}
	
	public ImageView getSortBy() {
		return sortBy;
	}
	
    @Override
    public void onDestroy() {
        // 阅读事件处理
        Map<String, LinkedHashSet<String>> readIds = loadReaderItemsTask.getArticleReadIds();
        // Nothing is saved when the task holds no read-id map; the save starts before
        // super.onDestroy, using the activity as its context.
        if (readIds != null) {
    		new SaveReadItemIdsTask(getActivity(), fileHelper).execute(readIds);
        }
        super.onDestroy();
    }
}
