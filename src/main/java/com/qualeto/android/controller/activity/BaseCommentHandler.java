/*
 * Decides what a tap on a comment offers and carries out the chosen action. clickOnComment reads
 * the MobileCommentDetail from the view tag and sorts the comment into one of three kinds:
 * anonymous, the logged-in user's own, or another user's. It then asks the subclass for menu items
 * and hands them, with a display name, to showPopupMenu. selectMenuItem maps the chosen string
 * resource id to an action: delete, reply, like, unlike, list likers or open the dialog.
 * Successful deletes and likes are reported through the abstract callbacks.
 */
package com.qualeto.android.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.task.AddPromptTask;
import com.qualeto.android.controller.task.DeleteCommentTask;
import com.qualeto.android.controller.task.LikeCommentTask;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.domain.UserDetailInfo;
import com.qualeto.android.model.domain.UserListIdType;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.UserPromptDialogBuilder;
import com.qualeto.model.domain.mobile.MobileComment;
import com.qualeto.model.domain.mobile.MobileCommentDetail;
import com.qualeto.model.domain.mobile.MobilePrompt;

import java.util.List;

public abstract class BaseCommentHandler {

    /**
     * Protected so subclasses can use it to build menus and views.
     */
    protected Activity activity;

    private UserService userService;

    /**
     * Shared task instance; each likeComment call runs it with a fresh callback.
     */
    private LoadUserDetailInfoTask loadLoginUserDetailInfo;

    public BaseCommentHandler(Activity activity, UserService userService, LoadUserDetailInfoTask loadLoginUserDetailInfo) {
        this.activity = activity;
        this.userService = userService;
        this.loadLoginUserDetailInfo = loadLoginUserDetailInfo;
    }

    public void clickOnComment(final View view, final SkinMode skinMode) {
        // The tapped view's tag must hold a MobileCommentDetail.
        final MobileCommentDetail detail = (MobileCommentDetail) view.getTag();
        final String commentScreenName = detail.getComment().getUser().getScreenName();
        // A null screen name marks a comment posted anonymously.
        final boolean isAnonymousUserComment = commentScreenName == null;
        // The two flags are always opposites, since isOtherUserComment is the negation of
        // isLoginUserComment. An anonymous comment compares unequal to the login user's name, so
        // it counts as another user's.
        final boolean isLoginUserComment = userService.isLoggedIn()
                && userService.getLoginUserInfo().getUser().getScreenName().equals(commentScreenName);
        final boolean isOtherUserComment = !userService.isLoggedIn()
                || !userService.getLoginUserInfo().getUser().getScreenName().equals(commentScreenName);

        // Stays null for the user's own comments; anonymous comments get the localized anonymous
        // label, and others get the author's screen name.
        String commentUserName = null;

        final List<Integer> menuResIds = createMenuResIds(isLoginUserComment, isOtherUserComment, detail);

        if (isAnonymousUserComment) {
            commentUserName = activity.getResources().getString(R.string.anonymous_user);
        } else if (!isLoginUserComment) {
            commentUserName = commentScreenName;
        }

        showPopupMenu(menuResIds, detail, commentUserName, skinMode, view);
    }

    protected void selectMenuItem(int tag, final MobileCommentDetail detail, final String commentUserName) {
        final MobileComment comment = detail.getComment();

        // Menu items are identified by the string resource id of their label, compared with ==.
        if (tag == R.string.menu_item_name_delete_comment) {
            new DeleteCommentTask(activity) {
                @Override
                protected void onSuccess(Void t) throws Exception {
                    super.onSuccess(t);
                    // Reports the id that the task exposes after a successful delete, so the
                    // subclass can drop the entry.
                    onCommentDeleted(getCommentId());
                }
            }.execute(comment.getId());
        } else if (tag == R.string.menu_item_name_reply) {
            // A reply sends the item id, the comment id as "rcid" and the reply target name. The
            // result comes back to the activity's onActivityResult under the comment request code.
            Bundle bundle = new Bundle();
            bundle.putString("itemId", comment.getItem().getId());
            bundle.putString("rcid", comment.getId());
            bundle.putString("replyTo", commentUserName);
            Utils.startActivityForResult(activity, R.string.uri_comment_component, bundle,
                    (short) R.id.request_code_comment_activity);
        } else if (tag == R.string.menu_item_name_like_comment) {
            // Liking goes through the first-time hint flow, while unliking below runs the task
            // directly.
            likeComment(detail);
        } else if (tag == R.string.menu_item_name_dislike_comment) {
            executeLikeCommentTask(detail);
        } else if (tag == R.string.menu_item_name_like_comment_users) {
            Bundle userBundle = new Bundle();
            userBundle.putString("id", comment.getId());
            // Tells the user list screen that the id refers to a comment.
            userBundle.putSerializable("userListIdType", UserListIdType.COMMENT_ID);
            Utils.startActivity(activity, R.string.uri_user_list_component, userBundle);
        } else if (tag == R.string.menu_item_name_view_dialog) {
            Bundle bundle = new Bundle();
            bundle.putString("commentId", comment.getId());
            Utils.startActivity(activity, R.string.uri_comment_dialog_component, bundle);
        }
    }

    public void likeComment(final MobileCommentDetail detail) {
        loadLoginUserDetailInfo.execute(activity, false, new LoadUserDetailInfoTask.LoadCallback() {
            @Override
            protected void onSuccess(Context context, UserDetailInfo userDetailInfo) {
                // If the FIRST_COMMENT_LIKE prompt is not yet recorded, a hint dialog is shown.
                // Only its first button likes and records the prompt, so later likes skip the
                // hint. Otherwise it likes at once.
                if (!userDetailInfo.getPrompts().contains(MobilePrompt.FIRST_COMMENT_LIKE)) {
                    new UserPromptDialogBuilder(context, R.string.first_action_hint_like_comment) {
                        @Override
                        public void onClickButton1() {
                            executeLikeCommentTask(detail);
                            new AddPromptTask(context).execute(MobilePrompt.FIRST_COMMENT_LIKE);
                        }
                    }.show();
                } else {
                    executeLikeCommentTask(detail);
                }
            }
        });
    }

    /**
     * Sends the current isLikedByLogin value, so one task serves both like and unlike. The detail
     * itself is not changed here; onCommentLiked runs only after the request succeeds.
     */
    private void executeLikeCommentTask(final MobileCommentDetail detail) {
        new LikeCommentTask(activity) {
            @Override
            protected void onSuccess(Void t) throws Exception {
                super.onSuccess(t);
                onCommentLiked(detail);
            }
        }.execute(detail.getComment().getId(), detail.isLikedByLogin());
    }

    /**
     * @param isLoginUserComment
     *            是否为当前登录用户的评论
     * @param isOtherUserComment
     *            是否不是当前登录用户的评论
     * @param detail
     *            评论详情
     * @return 要显示的菜单项
     */
    protected abstract List<Integer> createMenuResIds(boolean isLoginUserComment, boolean isOtherUserComment,
            MobileCommentDetail detail);

    /**
     * Subclasses display the menu; commentUserName is null for the login user's own comments.
     */
    protected abstract void showPopupMenu(List<Integer> resIds, MobileCommentDetail detail, String commentUserName,
            SkinMode skinMode, View view);

    /**
     * 
     * 评论删除成功后回调
     * 
     */
    protected abstract void onCommentDeleted(String commentId);

    /**
     * Receives the same detail object, whose like flag still holds the state it had before the
     * request.
     */
    protected abstract void onCommentLiked(MobileCommentDetail detail);

}
