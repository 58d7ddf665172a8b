/*
 * Keeps paging state between runs: call sends the order and the wanted page, then stores the page
 * number and page count the server reports. onSuccess replaces or extends the adapter's comments
 * and shows the empty hint when none remain. onFinally ends the list's pull animation and enables
 * load more only while pages remain. Because of this state, one instance should serve every page
 * of a list.
 */
package com.qualeto.android.controller.task;

import android.content.Context;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.CommentListAdapter;
import com.qualeto.android.model.domain.Order;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.view.XListView;
import com.qualeto.model.service.JacksonMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

/**
 * Loads an article's comments page by page into the list's adapter: an order or a refresh starts
 * again from page 0, load more asks for the next page.
 */
public class LoadCommentsTask<T, A extends CommentListAdapter<T>> extends QualetoAsyncTask<List<T>> {
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private JacksonMapper jacksonMapper;

	private String url;
	private XListView listView;
	private TextView noCommentHint;
	private TypeReference<List<T>> typeRef;
	private A adapter;

	private Order order = Order.TIME_DESC;
	private boolean refresh;
	/**
	 * Zero-based number of the page last loaded, as the server reported it.
	 */
	private int pageNumber;
	private int pageCount;

	@SuppressWarnings("unchecked")
	public LoadCommentsTask(Context context, String url, XListView listView, TextView noCommentHint,
			TypeReference<List<T>> typeRef) {
		super(context);
		this.url = url;
		this.listView = listView;
		this.noCommentHint = noCommentHint;
		this.typeRef = typeRef;
		// The adapter must already be on the list, which wraps it for its header and footer.
		adapter = (A) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
	}

	@Override
	public List<T> call() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ord", order);
		// Load more asks for the page after the one last reported; for example, after page 2 it
		// sends p=3.
		params.put("p", refresh ? 0 : pageNumber + 1);
		JsonNode node = httpHelper.get(url, params);
		// Overwritten from the answer, so the next load more counts from the page the server
		// actually returned.
		pageNumber = jacksonMapper.fromJson(node, Integer.class, "pageNumber");
		pageCount = jacksonMapper.fromJson(node, Integer.class, "pageCount");
		return jacksonMapper.fromJson(node, typeRef, "comments");
	}

	@Override
	protected void onSuccess(List<T> comments) throws Exception {
		if (refresh) {
			adapter.setComments(comments);
		} else {
			adapter.addComments(comments);
		}
		// Counted after the update, so an empty refresh shows the hint and any loaded comment
		// hides it.
		noCommentHint.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void processOwnException(Exception e) throws RuntimeException {
		logger.e(e);
		ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onFinally() throws RuntimeException {
		if (refresh) {
			listView.onRefreshComplete();
		} else {
			listView.onLoadMoreComplete();
		}
		// Also runs after a failure, using the last known values; for example, pageNumber 2 with
		// pageCount 3 leaves no next page and disables load more.
		listView.enablePullLoad(pageNumber + 1 < pageCount);
	}

	/**
	 * @param refresh
	 *            true reloads from the first page, false loads the next page
	 */
	public void execute(boolean refresh) {
		this.refresh = refresh;
		execute();
	}

	public void execute(Order order) {
		// A new order always reloads from page 0, since pages of the old order do not continue
		// into it.
		this.order = order;
		execute(true);
	}
}
