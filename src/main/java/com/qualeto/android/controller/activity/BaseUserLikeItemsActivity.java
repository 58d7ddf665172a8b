/*
 * Shows the items a user liked as a paged list. onCreate reads the user name, sets up the list and
 * its listeners, then runs a forced load. Refresh runs forced loads that replace the adapter's
 * articles, and load-more appends using the adapter's max action time as cursor. Each load also
 * stores the page user and the next cursor on the adapter, enables load-more only when a cursor
 * comes back, and preloads the distinct item ids it fetched.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.BaseArticleInfosAdapter;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.NetworkHelper;
import com.qualeto.android.model.service.ActivityService;
import com.qualeto.android.model.service.ArticleBatchDownloadService;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.XListView;
import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileUser;
import com.qualeto.model.service.JacksonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

public abstract class BaseUserLikeItemsActivity extends TrackedRoboActivity {
    private static final String EXTRA_USER_NAME = "userName";

    /**
     * Opens the liked-items page through its component URI with the user name as an extra.
     */
    public static void startFrom(Context context, String userName) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_USER_NAME, userName);
        Utils.startActivity(context, R.string.uri_user_like_items_component, extras);
    }

    private String userName;

    private RelativeLayout container;
    private XListView listView;

    protected BaseArticleInfosAdapter adapter;

    private LoadLikeItemsUpdatesTask loadUpdatesTask;

    @Inject
    protected ActivityService activityService;
    @Inject
    private HttpHelper httpHelper;
    @Inject
    private JacksonMapper jacksonMapper;
    @Inject
    private ArticleBatchDownloadService articleBatchDownloadService;
    @Inject
    private NetworkHelper networkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userName = getExtras(savedInstanceState).getString(EXTRA_USER_NAME);

        setContentView(R.layout.activity_user_like_items);
        container = (RelativeLayout) findViewById(R.id.container);
        listView = (XListView) findViewById(R.id.listview);

        initTopbar();
        initListView();

        // Built after the listeners, which read this field only when they fire; subclasses can
        // override the factory.
        loadUpdatesTask = createLoadLikeItemsUpdatesTask();
        loadUpdatesTask.execute(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_USER_NAME, userName);
        super.onSaveInstanceState(outState);
    }

    protected LoadLikeItemsUpdatesTask createLoadLikeItemsUpdatesTask() {
        return new LoadLikeItemsUpdatesTask(this);
    }

    private void initListView() {
        listView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUpdatesTask.execute(true);
            }
        });

        listView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadUpdatesTask.execute(false);
            }
        });

        adapter = getArticleInfosAdapter();
        listView.setAdapter(adapter);
    }

    protected abstract BaseArticleInfosAdapter getArticleInfosAdapter();

    @Override
    public void updateSkins(SkinMode skinMode) {
        super.updateSkins(skinMode);
        listView.updateSkins(skinMode);
        Utils.updateViewBackgroundResource(container, R.color.list_bg_color, R.color.color_6, skinMode);
    }

    protected class LoadLikeItemsUpdatesTask extends QualetoAsyncTask<List<MobileArticle>> {

        protected LoadLikeItemsUpdatesTask(Context context) {
            super(context);
        }

        /**
         * Set by execute(boolean) before each run; true means refresh, false load-more.
         */
        private boolean forceUpdate;

        @Override
        public List<MobileArticle> call() throws Exception {
            Map<String, Object> httpParams = new HashMap<String, Object>();
            // A forced load sends no cursor; a load-more sends the adapter's stored max action
            // time.
            if (!forceUpdate) {
                httpParams.put("m", adapter.getMaxActionTimeInMs());
            }
            httpParams.put("u", userName);
            httpParams.put("type", "LIKED_ITEM");

            JsonNode responseJson = httpHelper.get("user/article/get", httpParams);
            List<MobileArticle> userUpdates = jacksonMapper.fromJson(responseJson,
                new TypeReference<ArrayList<MobileArticle>>() {
                }, "articles");

            MobileUser mobileUser = jacksonMapper.fromJson(responseJson, MobileUser.class, "pageUser");
            // The page user and next cursor are written to the adapter in call, before onSuccess
            // adds the articles.
            adapter.setMobileUser(mobileUser);
            adapter.setMaxActionTimeInMs(jacksonMapper.fromJson(responseJson, Long.class, "maxActionTimeInMs"));

            return userUpdates;
        }

        @Override
        protected void onSuccess(List<MobileArticle> updates) throws Exception {
            if (forceUpdate) {
                adapter.setArticles(updates);
            } else {
                adapter.addArticles(updates);
            }

            // A null cursor from the response disables load-more.
            listView.enablePullLoad(adapter.getMaxActionTimeInMs() != null);

            // Keeps the first occurrence of each item id in order, e.g. articles on items a, b, a
            // preload [a, b].
            Set<String> itemIds = new HashSet<String>();
            List<String> preloadItemIds = new ArrayList<String>();
            for (MobileArticle mobileArticle : updates) {
                String id = mobileArticle.getItemInfo().getItem().getId();
                if (itemIds.add(id)) {
                    preloadItemIds.add(id);
                }
            }
            articleBatchDownloadService.preload(preloadItemIds);
            adapter.setImageDisplayPolicy(Utils.getLoadThumbnailPolicy(prefHelper,networkHelper));
        }

        @Override
        protected void processOwnException(Exception e) throws RuntimeException {
            ToastUtil.show(context, R.string.load_updates_error, Toast.LENGTH_SHORT);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Ends the matching list indicator for the mode of this run, whether it succeeded or
            // failed.
            if (forceUpdate) {
                listView.onRefreshComplete();
            } else {
                listView.onLoadMoreComplete();
            }
        }

        /**
         * The flag is set before execute because call, onSuccess and onFinally all read it.
         */
        public void execute(boolean refresh) {
            this.forceUpdate = refresh;
            execute();
        }
    }

    public void clickOnUser(View v) {
        // The view's tag holds the screen name passed to the user page.
        BaseUserActivity.startFrom(this, (String) v.getTag());
    }

    protected abstract void initTopbar();

    public abstract void viewFullArticle(View view);
}
