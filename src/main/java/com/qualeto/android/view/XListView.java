package com.qualeto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.util.Utils;

import java.util.Date;

/**
 * ListView with a pull-to-refresh header and a "load more" footer. Both are registered in the
 * constructor, so getAdapter() always returns a HeaderViewListAdapter around the adapter set.
 * Load more is off until enablePullLoad(true); it runs when the footer is tapped.
 */
public class XListView extends ListView {
	/** Finger distance per pixel of header shown. */
	private static final float PULL_RATIO = 1.8f;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	private int headerHeight;
	private TextView footerHint;

	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private boolean loadingMore;
	private float lastY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		// The header starts collapsed; pulls reveal it by changing this content height alone.
		setHeaderHeight(0);
		// Not selectable, so taps on the header do not reach item click listeners.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footerHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable, like the header; only the hint's own click listener starts loading.
		addFooterView(footer, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		onRefreshListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		onLoadMoreListener = l;
	}

	public void enablePullRefresh(boolean enable) {
		pullRefreshEnabled = enable;
	}

	public void enablePullLoad(boolean enable) {
		pullLoadEnabled = enable;
		// GONE so the hidden footer takes no space at the list's end.
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the refreshing header without a pull and without calling the listener.
	 */
	public void showLoadingState() {
		refreshing = true;
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		setHeaderHeight(headerHeight);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
		notifyLoaded();
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footerHint.setText(R.string.view_more);
		notifyLoaded();
	}

	/**
	 * The loaders change the adapter's data in place and then call a complete method: the list
	 * takes the new data here.
	 */
	private void notifyLoaded() {
		// The wrapped adapter must extend BaseAdapter, or this cast throws.
		if (getAdapter() != null) {
			((BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	public void setRefreshTime(Date time) {
		// A null time leaves the previous text and visibility as they are.
		if (time != null) {
			headerTime.setText(getContext().getString(R.string.xlistview_header_last_time, Utils.calcDisplayTime(time)));
			headerTime.setVisibility(View.VISIBLE);
		}
	}

	public void updateSkins(SkinMode skinMode) {
		Utils.updateTextColor(headerHint, R.color.color_8, R.color.color_4, skinMode);
		Utils.updateTextColor(headerTime, R.color.color_9, R.color.color_12, skinMode);
		Utils.updateTextColor(footerHint, R.color.color_8, R.color.color_4, skinMode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y, so moving the list and header does not shift the measure between
			// events.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int shown = headerContent.getLayoutParams().height;
			// Once the header shows, upward moves shrink it too; an empty list counts as at the
			// top.
			if (pullRefreshEnabled && !refreshing && !loadingMore && atTop() && (shown > 0 || deltaY > 0)) {
				// A 90 px drag down adds 90 / 1.8 = 50 px of header.
				setHeaderHeight((int) (shown + deltaY / PULL_RATIO));
				// The hint is chosen from the height before this move.
				headerHint.setText(shown > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Consumed so the list does not scroll while the header is being pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a header pulled past its full height starts a refresh if a listener is
			// set; otherwise it collapses. Nothing changes while already refreshing.
			if (!refreshing && headerContent.getLayoutParams().height > 0) {
				if (headerContent.getLayoutParams().height > headerHeight && onRefreshListener != null) {
					showLoadingState();
					onRefreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// UP and CANCEL still reach ListView so it ends its own touch handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * At most one load-more runs at a time, and none while refreshing.
	 */
	private void startLoadMore() {
		if (pullLoadEnabled && !loadingMore && !refreshing && onLoadMoreListener != null) {
			loadingMore = true;
			footerHint.setText(R.string.progressing_text_loading);
			onLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * The header of no height is not laid out again once scrolled past, so the top is where the
	 * first item starts at the list's top edge.
	 */
	private boolean atTop() {
		View first = getChildAt(0);
		return first == null || getFirstVisiblePosition() <= getHeaderViewsCount() && first.getTop() >= getListPaddingTop();
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights become 0, so dragging up past the top only hides the header.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
