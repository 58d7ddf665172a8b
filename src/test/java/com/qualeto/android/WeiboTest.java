/*
 * Tests the screen for binding social accounts and the per-account sync settings against the
 * server. Binding and unbinding change the name a row shows, sync switches are saved and read
 * back, and a save for an unbound account is refused and undone.
 */
package com.qualeto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.activity.WeiboBindingActivity;
import com.qualeto.android.controller.activity.WeiboSettingActivity;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

public class WeiboTest extends AppTest {

	@Test
	public void bindingAndSyncSwitchesAreKeptByTheServer() throws Exception {
		login("alice", "alice123");
		final String notBound = app().getString(R.string.weibo_not_bound);
		Activity binding = Robolectric.buildActivity(WeiboBindingActivity.class).setup().get();
		final LinearLayout list = find(binding, R.id.binding_list);
		// Row 0 is the Sina account, bound as alice_wb, and row 1 is QQ, which is opened further
		// down.
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("alice_wb", weiboName(list, 0));
		assertEquals(notBound, weiboName(list, 1));
		list.getChildAt(1).findViewById(R.id.weibo_binding_button).performClick();
		// Binding stores the login user's screen name as the account name, so the row now shows
		// Alice.
		waitUntil(() -> "Alice".equals(weiboName(list, 1)));
		list.getChildAt(0).findViewById(R.id.weibo_binding_button).performClick();
		waitUntil(() -> notBound.equals(weiboName(list, 0)));

		list.getChildAt(1).performClick();
		Intent intent = nextStarted();
		assertEquals(MobileSocialConnectApp.QQ, intent.getSerializableExtra("app"));
		Activity qq = Robolectric.buildActivity(WeiboSettingActivity.class, intent).setup().get();
		find(qq, R.id.sync_like).performClick();
		final HttpHelper http = inject(HttpHelper.class);
		// Polls the server itself until syncLike is saved, rather than trusting the switch's
		// state.
		waitUntil(() -> http.get("setting/sync/weibo", Collections.singletonMap("app", "QQ")).path("syncLike")
				.getBooleanValue());
		// A second activity from the same intent has to read the saved settings back.
		Activity again = Robolectric.buildActivity(WeiboSettingActivity.class, intent).setup().get();
		final CheckBox like = find(again, R.id.sync_like);
		waitUntil(like::isChecked);
		assertFalse(((CheckBox) find(again, R.id.sync_comment)).isChecked());

		// the unbound Sina account: the server refuses the save and the switch is read back
		intent.putExtra("app", MobileSocialConnectApp.SINA);
		Activity sina = Robolectric.buildActivity(WeiboSettingActivity.class, intent).setup().get();
		final CheckBox comment = find(sina, R.id.sync_comment);
		comment.performClick();
		// The server refuses a save for an account that is not bound. The wait needs both the
		// toast and the switch turned back off.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !comment.isChecked());
		assertEquals(app().getString(R.string.toast_sync_comment_setting_error), ShadowToast.getTextOfLatestToast());
	}

	private static String weiboName(LinearLayout list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.weibo_user_name)).getText().toString();
	}
}
