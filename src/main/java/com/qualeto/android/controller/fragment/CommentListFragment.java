/*
 * Shows the comments on one item in an XListView, choosing site or weibo comments by the list type
 * given to the constructor. onActivityCreated builds the matching adapter and one LoadCommentsTask
 * aimed at the type's URL plus the item id. It wires refresh and load-more to that same task, then
 * starts a first load with the loading state shown. The getters hand the task, adapter, list and
 * empty hint to the hosting activity.
 */
package com.qualeto.android.controller.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.CommentActivity;
import com.qualeto.android.controller.adapter.CommentListAdapter;
import com.qualeto.android.controller.adapter.SiteCommentListAdapter;
import com.qualeto.android.controller.adapter.WeiboCommentListAdapter;
import com.qualeto.android.controller.task.LoadCommentsTask;
import com.qualeto.android.model.domain.CommentListType;
import com.qualeto.android.model.domain.Order;
import com.qualeto.android.view.XListView;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileWeiboComment;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

@SuppressLint("ValidFragment")
public class CommentListFragment extends RoboFragment {

	@InjectView(R.id.empty_comment)
	private TextView noCommentHint;

	@InjectView(R.id.list_view)
	private XListView listView;

	private String itemId;
	private CommentListType commentListType;

	private LoadCommentsTask<?, ?> loadCommentsTask;

	private CommentListAdapter<?> commentListAdapter;

	/**
	 * Type and item id are set only here and first read in onActivityCreated, so both must be
	 * given when the fragment is built.
	 */
	public CommentListFragment(CommentListType type, String itemId) {
		super();
		this.commentListType = type;
		this.itemId = itemId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Passing false leaves attaching the inflated view to the container to the fragment
		// manager.
		return inflater.inflate(R.layout.comment_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
	      // QUALETO lists site comments and lets the empty hint open the comment screen; every other
	      // type lists weibo comments with no click action.
	      if (commentListType == CommentListType.QUALETO) {
	            noCommentHint.setText(getString(R.string.empty_comment_hint));

	            noCommentHint.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    CommentActivity.startFrom(getActivity(), itemId);
	                }
	            });
	            listView.setAdapter(new SiteCommentListAdapter(getActivity()));
	            commentListAdapter = new SiteCommentListAdapter(getActivity());
	            listView.setAdapter(commentListAdapter);

	            // The item id is appended straight to the type's URL with no separator added here,
	            // so an id of 42 gives the URL followed by 42.
	            loadCommentsTask = new LoadCommentsTask<MobileCommentDetail, SiteCommentListAdapter>(getActivity(), commentListType.getUrl() + itemId, listView,
	                    noCommentHint, new TypeReference<List<MobileCommentDetail>>() {
	            });            
	        } else {
	            noCommentHint.setText(getString(R.string.empty_weibo_comment_hint));
	            commentListAdapter = new WeiboCommentListAdapter(getActivity());
	            listView.setAdapter(commentListAdapter);
	            loadCommentsTask = new LoadCommentsTask<MobileWeiboComment, WeiboCommentListAdapter>(getActivity(), commentListType.getUrl() + itemId, listView,
	                    noCommentHint, new TypeReference<List<MobileWeiboComment>>() {
	            }); 
	        }
	        // Both listeners reuse the single task built above, so it must exist before either
	        // list gesture can fire.
	        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
	                loadCommentsTask.execute(true);
	            }
	        });

	        listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
	            public void onLoadMore() {
	                loadCommentsTask.execute(false);
	            }
	        });

	        // The loading state is shown before the first load, which asks for comments in
	        // descending time order.
	        listView.showLoadingState();
	        loadCommentsTask.execute(Order.TIME_DESC);
	}

	/**
	 * Null until onActivityCreated has run.
	 */
	public LoadCommentsTask<?, ?> getLoadCommentsTask() {
		return loadCommentsTask;
	}

	/**
	 * Valid only for the QUALETO type; for weibo comments the cast throws ClassCastException.
	 */
	public SiteCommentListAdapter getSiteCommentListAdapter() {
		return (SiteCommentListAdapter)commentListAdapter;
	}

	/**
	 * The list and the hint are injected when the view is created, so these getters return null
	 * before that.
	 */
	public XListView getListView() {
		return listView;
	}

	public TextView getNoCommentHint() {
		return noCommentHint;
	}
}
