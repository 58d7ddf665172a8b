/*
 * Builds the head from a layout that the subclass passes in, looking up its views by id once in
 * the constructor. displayUserInfo fills the avatar, the name and three formatted counts, and sets
 * the button for the login user or for the follow relation. updateRelationButton can be called
 * again alone after a follow change. updateSkins recolors the background, the name and the counts
 * for day or night. The follow notification count view is only exposed, for the caller to fill.
 */
package com.qualeto.android.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.domain.UserDetailInfo;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileUserDetail;

/**
 * Head of a user page: avatar, name, the button (edit own profile, or follow / unfollow) and the
 * counts of liked items, followings and fans. The layout wires its taps to the activity's
 * clickOnButton, clickOnNumLike, clickOnNumFollowings and clickOnNumFans.
 */
public abstract class BaseUserListViewHeader extends LinearLayout {
	private ImageView avatar;
	private TextView screenName;
	private Button button;
	private TextView numLikes;
	private TextView numFollowings;
	private TextView numFans;
	private TextView followNotificationCount;

	/**
	 * The subclass layout must contain every user_header_* id looked up below; it is inflated
	 * straight into this vertical LinearLayout.
	 */
	protected BaseUserListViewHeader(Context context, int layoutResId) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, layoutResId, this);
		avatar = (ImageView) findViewById(R.id.user_header_avatar);
		screenName = (TextView) findViewById(R.id.user_header_screen_name);
		button = (Button) findViewById(R.id.user_header_button);
		numLikes = (TextView) findViewById(R.id.user_header_num_likes);
		numFollowings = (TextView) findViewById(R.id.user_header_num_followings);
		numFans = (TextView) findViewById(R.id.user_header_num_fans);
		followNotificationCount = (TextView) findViewById(R.id.user_header_follow_notification_count);
	}

	public void displayUserInfo(Context context, ImageLoader imageLoader, UserDetailInfo userDetailInfo, boolean isLoginUser) {
		imageLoader.displayAvatar(userDetailInfo.getUser().getImageName(), avatar);
		screenName.setText(userDetailInfo.getUser().getScreenName());
		MobileUserDetail detail = userDetailInfo.getUserDetail();
		// Each count goes through a format string resource, so wording and number placement are
		// set there.
		numLikes.setText(context.getString(R.string.user_header_num_likes, detail.getNumLikedItems()));
		numFollowings.setText(context.getString(R.string.user_header_num_followings, detail.getNumFollowings()));
		numFans.setText(context.getString(R.string.user_header_num_fans, detail.getNumFans()));
		// The login user's own page always shows edit; others show follow or unfollow from the
		// loaded relation.
		if (isLoginUser) {
			button.setText(R.string.user_header_edit);
		} else {
			updateRelationButton(userDetailInfo.getFollowing());
		}
	}

	public void updateRelationButton(boolean following) {
		// Shows the action that would change the current relation: unfollow while following.
		button.setText(following ? R.string.user_list_unfollow : R.string.user_list_follow);
	}

	public TextView getFollowNotificationCountView() {
		return followNotificationCount;
	}

	public void updateSkins(SkinMode skinMode) {
		// The button and the follow notification count are left out of the skin update.
		Utils.updateViewBackgroundResource(this, R.color.day_bg, R.color.night_bg, skinMode);
		Utils.updateTextColor(screenName, R.color.color_8, R.color.color_4, skinMode);
		Utils.updateTextColor(numLikes, R.color.color_7, R.color.color_9, skinMode);
		Utils.updateTextColor(numFollowings, R.color.color_7, R.color.color_9, skinMode);
		Utils.updateTextColor(numFans, R.color.color_7, R.color.color_9, skinMode);
	}
}
