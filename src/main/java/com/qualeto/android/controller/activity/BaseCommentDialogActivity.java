/*
 * Shows the conversation that belongs to one comment id as a list, and lets the user act on its
 * entries. onCreate reads the id, inflates the layout and starts LoadDialogTask. That task fetches
 * the entries and installs a CommentDialogAdapter built for the logged-in user. Taps on comments
 * go to a handler that subclasses create on first use. A successful reply result is appended
 * straight into the adapter, with no reload. The adapter is only set once the load succeeds, so
 * onActivityResult and updateAdapter expect the load to have finished.
 */
package com.qualeto.android.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.CommentDialogAdapter;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.controller.task.ProgressAsyncTask;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang.BooleanUtils;
import org.codehaus.jackson.type.TypeReference;

public abstract class BaseCommentDialogActivity extends LoginAccessActivity {
    private static final String EXTRA_COMMENT_ID = "commentId";
    @Inject
    protected UserService userService;
    @Inject
    protected LoadUserDetailInfoTask loadUserDetailInfoTask;
    /**
     * Written in onSaveInstanceState and read back in onCreate under the same key, so the
     * conversation id survives activity recreation.
     */
    private String commentId;
    private ListView commentList;
    protected CommentDialogAdapter adapter;

    /**
     * Created on the first clickOnComment and reused for later taps.
     */
    private BaseCommentHandler commentHandler;

    /**
     * Non-static inner class, so call() reads the enclosing commentId and onSuccess assigns the
     * enclosing adapter and list.
     */
    public class LoadDialogTask extends ProgressAsyncTask<ArrayList<MobileCommentDetail>> {

        @Inject
        private HttpHelper httpHelper;

        public LoadDialogTask(Context context) {
            super(context);
        }

        @Override
        public ArrayList<MobileCommentDetail> call() throws Exception {
            // Builds the path from the current commentId and sends no query parameters; the
            // anonymous TypeReference keeps the generic element type so the body is read as a list
            // of MobileCommentDetail.
            return httpHelper.get("comment/dialog/" + commentId, Collections.<String, String> emptyMap(),
                    new TypeReference<ArrayList<MobileCommentDetail>>() {
                    }, "commentDetails");
        }

        @Override
        protected void onSuccess(ArrayList<MobileCommentDetail> infos) throws Exception {
            // Every successful load replaces the adapter; it is built with the logged-in user
            // taken from userService.
            adapter = new CommentDialogAdapter(context, infos, userService.getLoginUserInfo().getUser());
            commentList.setAdapter(adapter);

        }

        @Override
        protected void processOwnException(Exception e) throws RuntimeException {
            // Any load failure only shows a short toast, and the list is left without an adapter.
            ToastUtil.show(context, R.string.toast_load_comment_dialog_list_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When shouldBlock() is true, onCreate returns before the id, layout or list are set up,
        // and no load starts.
        if (shouldBlock()) {
            return;
        }
        commentId = getExtras(savedInstanceState).getString(EXTRA_COMMENT_ID);
        setContentView(R.layout.activity_comment_dialog);
        commentList = (ListView) findViewById(R.id.comment_list);
        initTopBar();
        new LoadDialogTask(this).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_COMMENT_ID, commentId);
        super.onSaveInstanceState(outState);
    }

    protected abstract void initTopBar();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; the returned extras "commentId" and "comment" build a new
        // comment owned by the logged-in user and stamped with the current time.
        if (resultCode == RESULT_OK) {
            MobileComment comment = new MobileComment(data.getStringExtra("commentId"), userService
                    .getLoginUserInfo().getUser(), null, data.getStringExtra("comment"), Utils.now(), null);
            // The new entry starts with 0 likes and not liked by the login user.
            adapter.add(new MobileCommentDetail(comment, 0L, false));
            // Scrolls to the last row, e.g. with 5 rows it selects position 4, which is the
            // comment just added.
            commentList.setSelection(adapter.getCount() - 1);
        }
    }

    public void clickOnComment(View view) {
        if (commentHandler == null) {
            commentHandler = createCommentHandler(this, userService, loadUserDetailInfoTask);
        }
        commentHandler.clickOnComment(view, imageLoader.skinMode());
    }

    protected abstract BaseCommentHandler createCommentHandler(Activity activity, UserService userService,
            LoadUserDetailInfoTask loadUserDetailInfoTask);

    /**
     * Toggles the like state locally and then adjusts the count to match, so no reload is needed.
     */
    protected void updateAdapter(MobileCommentDetail detail) {
        detail.setLikedByLogin(!detail.isLikedByLogin());
        // toInteger(liked, 1, -1) adds 1 when the entry is now liked and subtracts 1 when it is
        // now unliked, e.g. unliked with 3 likes becomes liked with 4.
        detail.setLikeCount(detail.getLikeCount() + BooleanUtils.toInteger(detail.isLikedByLogin(), 1, -1));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSkins(SkinMode skinMode) {
        Utils.updateViewBackgroundResource(findViewById(R.id.container), R.color.list_bg_color, R.color.color_6, skinMode);
    }

    public void clickOnUser(View view) {
        String screenName = (String) view.getTag();
        // Views whose tag holds no screen name are ignored.
        if (screenName != null) {
            BaseUserActivity.startFrom(this, screenName);
        }
    }

}
