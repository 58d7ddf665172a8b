/*
 * Shows one user's page: a header with that user's details and a pull-to-refresh list of their
 * updates, for the logged-in user or for another user named by a screen name extra. onCreate reads
 * the screen name and builds the update and detail tasks. It then calls initViews, where
 * subclasses create the header and the adapter. On the logged-in user's page, details load without
 * forcing and updates come first from a local file, with a network refresh when the file holds
 * none; other users' pages load both from the network. Local comment and like edits change the
 * adapter's data in place and, on the own page, write it back to that file.
 */
package com.qualeto.android.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.config.AbstractMainApplication;
import com.qualeto.android.controller.adapter.BaseUpdateInfosAdapter;
import com.qualeto.android.controller.task.AbstractLoadUpdatesTask;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.domain.LoadMode;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.domain.UserDetailInfo;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.NetworkHelper;
import com.qualeto.android.model.service.ActivityService;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.BaseUserListViewHeader;
import com.qualeto.android.view.XListView;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobileUpdateInfo;
import com.qualeto.model.service.JacksonMapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

import roboguice.util.SafeAsyncTask;

public abstract class BaseUserActivity extends LoginAccessActivity {
    /**
     * Opens the user page through its component URI with the screen name as an extra; a null
     * screen name makes the page the logged-in user's, as isLoginUser shows.
     */
    public static void startFrom(Context context, String screenName) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_SCREEN_NAME, screenName);
        Utils.startActivity(context, R.string.uri_user_component, extras);
    }

    /**
     * Same key for the launch extra and the saved instance state, so a recreated activity reads
     * the screen name the same way.
     */
    private static final String EXTRA_SCREEN_NAME = "screenName";

    @Inject
    protected ActivityService activityService;
    @Inject
    protected HttpHelper httpHelper;
    /**
     * Handed to the comment handler; the page user's own details go through the separate task
     * built in onCreate.
     */
    @Inject
    protected LoadUserDetailInfoTask loadLoginUserDetailInfo;

    @Inject
    private FileHelper fileHelper;
    @Inject
    private DisplayMetrics displayMetrics;
    @Inject
    private JacksonMapper jacksonMapper;
    @Inject
    private NetworkHelper networkHelper;

    protected String screenName;
    /**
     * Null until the detail task succeeds; clickOnNumLike and startUserRelationActivity do nothing
     * while it is null.
     */
    protected UserDetailInfo pageUserDetailInfo;

    protected BaseUserListViewHeader listViewHeader;
    protected XListView updateListView;

    protected BaseUpdateInfosAdapter updateInfosAdapter;
    protected BaseCommentHandler commentHandler;
    /**
     * Built only when isLoginUser holds in onCreate, and both local-update methods run it only
     * under that same check.
     */
    protected SafeAsyncTask<Void> saveUpdateInfoTask;

    private LoadUserUpdateTask loadUserUpdatesTask;
    private LoadUserDetailInfoTask loadPageUserDetailInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When shouldBlock reports true, no layout, views or tasks are set up for this instance.
        if (shouldBlock()) {
            return;
        }
        setContentView(R.layout.activity_user);

        // With no extras, screenName stays null and the page is treated as the logged-in user's.
        Bundle extras = getExtras(savedInstanceState);
        if (extras != null) {
            screenName = extras.getString(EXTRA_SCREEN_NAME);
        }

        // The list view and screenName must be set before the update task is built, since its
        // constructor passes the list and evaluates isLoginUser.
        updateListView = (XListView) findViewById(R.id.user_update);

        loadUserUpdatesTask = new LoadUserUpdateTask(this);
        loadPageUserDetailInfoTask = new LoadUserDetailInfoTask(httpHelper, fileHelper, jacksonMapper, userService);
        initViews();

        if (isLoginUser()) {
            loadPageUserDetailInfo(false);
            // Writes the adapter's current data in store form to the update task's file, so the
            // next launch can show it from disk.
            saveUpdateInfoTask = new SafeAsyncTask<Void>() {
                @Override
                public Void call() throws Exception {
                    fileHelper.write(updateInfosAdapter.getUpdatesData().toStoreData(),
                        loadUserUpdatesTask.getFilename());
                    return null;
                }
            };

            // Reads cached updates off the main thread; an empty cached list falls through to a
            // network refresh instead of showing nothing.
            new SafeAsyncTask<BaseUpdateInfosAdapter.UpdatesData>() {
                @Override
                public BaseUpdateInfosAdapter.UpdatesData call() throws Exception {
                    return fileHelper.read(loadUserUpdatesTask.getFilename(), BaseUpdateInfosAdapter.UpdatesData.class);
                }

                @Override
                protected void onSuccess(BaseUpdateInfosAdapter.UpdatesData updatesData) throws Exception {
                    if (!updatesData.getUpdateInfos().isEmpty()) {
                        updateInfosAdapter.setImageDisplayPolicy(Utils.getLoadThumbnailPolicy(prefHelper, networkHelper));
                        // The cache file's modified time becomes the list's refresh time, so the
                        // header reflects when the cached data was saved.
                        updateListView.setRefreshTime(fileHelper.getFileLastModifiedTime(loadUserUpdatesTask
                                .getFilename(), true));
                        updateInfosAdapter.setUpdatesData(updatesData);
                        updateInfosAdapter.notifyDataSetChanged();
                        // Load-more is enabled only when the cached data kept a max action time to
                        // page from.
                        updateListView.enablePullLoad(updatesData.getMaxActionTimeInMs() != null);
                    } else {
                        loadUserUpdatesTask.execute(LoadMode.REFRESH);
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    new Logger(getClass()).e(e);
                    ToastUtil.show(getApplicationContext(), R.string.toast_load_error, Toast.LENGTH_SHORT);
                }
            }.execute();
        } else {
            // Other users' pages have no cache: details are forced and updates refreshed at once.
            loadPageUserDetailInfo(true);
            loadUserUpdatesTask.execute(LoadMode.REFRESH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_SCREEN_NAME, screenName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads updates from "user/update/get" into the list; the isLoginUser value passed to the base
     * is the one at construction time.
     */
    private class LoadUserUpdateTask extends AbstractLoadUpdatesTask {

        protected LoadUserUpdateTask(Context context) {
            super(context, "user/update/get", updateListView, isLoginUser());
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // The base supplies the action-time cursor for the current load mode; the screen name
            // may be null on the own page.
            addParam("m", getActionTimeInMs(loadMode));
            addParam("s", screenName);
            addParam("type", "UPDATE");
        }

        @Override
        public String getFilename() {
            // Keyed to the logged-in user's name, not the page's screen name, so the file matches
            // the own page.
            return "user/updates/" + userService.getLoginUserInfo().getUser().getName();
        }

        @Override
        protected void onSuccess(JsonNode result) throws Exception {
            super.onSuccess(result);
            // Re-attaches the adapter after a refresh only; a load-more leaves the attached
            // adapter in place.
            if (loadMode != LoadMode.LOADMORE) {
                updateListView.setAdapter(updateInfosAdapter);
            }
        }
    }

    private void loadPageUserDetailInfo(boolean forceUpdate) {
        // Falls back to the logged-in user's screen name when none was passed in.
        loadPageUserDetailInfoTask.execute(this, screenName != null ? screenName : userService.getLoginUserInfo()
                .getUser().getScreenName(),
            forceUpdate, new LoadUserDetailInfoTask.LoadCallback() {
                @Override
                protected void onSuccess(Context context, UserDetailInfo userDetailInfo) {
                    // Stored before display so the click handlers can read the loaded user.
                    pageUserDetailInfo = userDetailInfo;
                    if (isLoginUser()) {
                        listViewHeader.displayUserInfo(context, imageLoader, userDetailInfo, true);
                    } else {
                        listViewHeader.displayUserInfo(context, imageLoader, userDetailInfo, false);
                        // Only other users' pages get interaction views; the default hook does
                        // nothing.
                        initInteractionViews(userDetailInfo);
                    }
                }
            }, false);
    }

    @Override
    public void updateSkins(SkinMode skinMode) {
        Utils.updateViewBackgroundResource(findViewById(R.id.container), R.color.list_bg_color, R.color.color_6,
            skinMode);
        updateListView.updateSkins(skinMode);
        listViewHeader.updateSkins(skinMode);
        // Lets the adapter redraw its rows in the new skin.
        updateInfosAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // The follow badge is refreshed before super.onResume and only on the own page.
        if (isLoginUser()) {
            updateNewFollowNotificationCount();
        }
        super.onResume();
    }

    protected void updateNewFollowNotificationCount() {
        int numFollowNotification = ((AbstractMainApplication) getApplication()).getUnreadNotificationCount()
                .getNumFollowNotification();
        // A non-zero count moves the badge to 5/16 of the screen width from the right, e.g. 1080
        // px gives 5400 / 16 = 337 px; zero leaves the margin and just sets the number.
        if (numFollowNotification != 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listViewHeader.getFollowNotificationCountView()
                    .getLayoutParams();
            lp.rightMargin = displayMetrics.widthPixels * 5 / 16;
        }
        Utils.setViewNum(listViewHeader.getFollowNotificationCountView(), numFollowNotification);
    }

    // 以下为判断查看的用户是哪一个的代码。
    protected boolean isLoginUser() {
        // A null screen name means the own page; otherwise it must equal the logged-in user's
        // screen name.
        return screenName == null
            || screenName.equals(userService.getLoginUserInfo().getUser().getScreenName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, or another request code, is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == R.id.request_code_account_setting_activity) {
                // Only the own page starts it: follow the login user, whose screen name may have changed.
                screenName = null;
                loadPageUserDetailInfo(true);
            }
        }
    }

    // 初始化View
    protected void initViews() {
        // The subclass header must exist before details are displayed into it.
        initHeaderView();
        updateListView.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh forces the user details and reloads the updates together.
                loadPageUserDetailInfo(true);
                loadUserUpdatesTask.execute(LoadMode.REFRESH);
            }
        });

        updateListView.setOnLoadMoreListener(new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadUserUpdatesTask.execute(LoadMode.LOADMORE);
            }
        });

        initUpdateInfosAdapter();

        // Uses the adapter the subclass assigned in initUpdateInfosAdapter, so that call must come
        // first.
        updateListView.setAdapter(updateInfosAdapter);
    }

    public void clickOnButton(View v) {
        // On the own page the button opens account settings for a result; on others it toggles
        // following.
        if (isLoginUser()) {
            Utils.startActivityForResult(this, R.string.uri_account_setting_component, null,
                    R.id.request_code_account_setting_activity);
        } else {
            new QualetoAsyncTask<Void>(this) {
                @Override
                public Void call() throws Exception {
                    Map<String, Object> httpParams = new HashMap<String, Object>();
                    httpParams.put("u", pageUserDetailInfo.getUser().getName());
                    // The current following flag picks the endpoint: true posts a delete, false an
                    // add.
                    if (pageUserDetailInfo.getFollowing()) {
                        httpHelper.post("user/follow/delete", httpParams);
                    } else {
                        httpHelper.post("user/follow/add", httpParams);
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Void t) throws Exception {
                    // Flips the flag locally for an instant button change, then forces a detail
                    // reload for fresh server data.
                    pageUserDetailInfo.setFollowing(!pageUserDetailInfo.getFollowing());
                    listViewHeader.updateRelationButton(pageUserDetailInfo.getFollowing());
                    loadPageUserDetailInfo(true);
                }

            }.execute();
        }
    }

    public void clickOnNumLike(View view) {
        if (pageUserDetailInfo != null) {
            BaseUserLikeItemsActivity.startFrom(this, pageUserDetailInfo.getUser().getName());
        }
    }

    public void clickOnNumFollowings(View view) {
        startUserRelationActivity(BaseUserRelationActicity.UserPageRelationType.FOLLOWINGS);
    }

    public void clickOnNumFans(View view) {
        startUserRelationActivity(BaseUserRelationActicity.UserPageRelationType.FANS);
        // Opening one's own fans clears the application's follow-notification count and lets the
        // subclass refresh its display.
        if (isLoginUser()) {
            ((AbstractMainApplication) getApplication()).getUnreadNotificationCount().setNumFollowNotification(0);
            updateNotificationCount();
        }
    }

    private void startUserRelationActivity(BaseUserRelationActicity.UserPageRelationType type) {
        if (pageUserDetailInfo != null) {
            String userName = pageUserDetailInfo.getUser().getName();
            Bundle extras = new Bundle();
            extras.putString("userName", userName);
            extras.putSerializable("type", type);
            Utils.startActivity(this, R.string.uri_user_relation_component, extras);
        }
    }

    public void clickOnComment(View v) {
        // Created on first use and reused for later comment clicks.
        if (commentHandler == null) {
            commentHandler = getCommentHandler(this, userService, loadLoginUserDetailInfo);
        }
        commentHandler.clickOnComment(v, imageLoader.skinMode());
    }

    /**
     * Drops updates whose displayed comment has the given id and clears a matching replied
     * comment, then refreshes and saves on the own page.
     */
    protected void updateLocalCommentData(String commentId) {
        List<MobileUpdateInfo> mobileUpdateInfos = updateInfosAdapter.getUpdatesData().getUpdateInfos();
        Iterator<MobileUpdateInfo> iterator = mobileUpdateInfos.iterator();
        while (iterator.hasNext()) {
            MobileUpdateInfo info = iterator.next();
            MobileCommentDetail displayCommentDetail = info.getArticle().getDisplayCommentDetail();
            MobileCommentDetail repliedCommentDetail = info.getArticle().getRepliedCommentDetail();
            if (displayCommentDetail != null
                && commentId.equals(displayCommentDetail.getComment().getId())) {
                // Removal goes through the iterator so the list can shrink during the loop; an
                // entry whose displayed comment matches is removed without checking its replied
                // comment.
                iterator.remove();
            } else if (repliedCommentDetail != null
                && commentId.equals(repliedCommentDetail.getComment().getId())) {
                info.getArticle().setRepliedCommentDetail(null);
            }
        }
        updateInfosAdapter.notifyDataSetChanged();
        if(isLoginUser()){
            saveUpdateInfoTask.execute();
        }
    }

    /**
     * Toggles the like state of a comment within every update on the same item, then refreshes the
     * list and saves on the own page.
     */
    protected void updateLocalData(MobileCommentDetail mobileCommentDetail) {
        List<MobileUpdateInfo> mobileUpdateInfos = updateInfosAdapter.getUpdatesData().getUpdateInfos();
        for (MobileUpdateInfo updateInfo : mobileUpdateInfos) {
            if (updateInfo.getArticle().getItemInfo().getItem().getId()
                .equals(mobileCommentDetail.getComment().getItem().getId())) {
                MobileCommentDetail displayCommentDetail = updateInfo.getArticle().getDisplayCommentDetail();
                MobileCommentDetail repliedCommentDetail = updateInfo.getArticle().getRepliedCommentDetail();
                String commentDetailId = mobileCommentDetail.getComment().getId();
                boolean isLikeByLoginUser = mobileCommentDetail.isLikedByLogin();
                long likeCount;
                // The new count comes from the passed detail's current state: liked with 5 likes
                // becomes 4 and unliked; unliked with 5 becomes 6 and liked.
                if(isLikeByLoginUser){
                    likeCount = mobileCommentDetail.getLikeCount() - 1;
                } else {
                    likeCount = mobileCommentDetail.getLikeCount() + 1;
                }
                
                // Displayed and replied comments are checked separately, so both get the new
                // values when both have the id.
                if (displayCommentDetail != null
                    && commentDetailId.equals(displayCommentDetail.getComment().getId())) {
                    displayCommentDetail.setLikeCount(likeCount);
                    displayCommentDetail.setLikedByLogin(!isLikeByLoginUser);
                }
                if (repliedCommentDetail != null && commentDetailId.equals(repliedCommentDetail.getComment().getId())) {
                    repliedCommentDetail.setLikeCount(likeCount);
                    repliedCommentDetail.setLikedByLogin(!isLikeByLoginUser);
                }
            }
        }
        updateInfosAdapter.notifyDataSetChanged();
        if (isLoginUser()) {
            saveUpdateInfoTask.execute();
        }
    }

    public void clickGoToWeibo(View v) {
        // The view carries the link under the user_info_tag key and the web URL as its plain tag.
        String href = (String) v.getTag(R.id.user_info_tag);
        String wbUrl = (String) v.getTag();
        BaseWebViewActivity.startFrom(this, href, wbUrl);
    }

    /**
     * Does nothing on this page.
     */
    public void clickOnUser(View view) {
    }


    protected abstract void updateNotificationCount();

    protected abstract void initHeaderView();

    protected abstract void initUpdateInfosAdapter();

    protected abstract BaseCommentHandler getCommentHandler(Activity activity, UserService userService,
            LoadUserDetailInfoTask loadUserDetailInfoTask);

    /**
     * Called only for other users' pages after their details load; does nothing by default.
     */
    protected void initInteractionViews(UserDetailInfo userDetailInfo) {
    }

    public abstract void viewFullArticle(View v);
}
