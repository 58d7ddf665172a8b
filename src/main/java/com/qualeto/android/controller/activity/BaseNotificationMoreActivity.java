/*
 * Lists the "more" notifications for one notification category. The category arrives as a
 * serializable extra or from saved state and selects the request path. onCreate attaches an empty
 * adapter first, then LoadNotificationsTask fetches the list in the background, drops follow and
 * join notifications, and passes the rest to the adapter. Subclasses supply the top bar.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.qualeto.android.commons.R;
import com.qualeto.android.controller.adapter.NotificationMoreListAdapter;
import com.qualeto.android.controller.fragment.NotificationAggregateFragment;
import com.qualeto.android.controller.task.ProgressAsyncTask;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public abstract class BaseNotificationMoreActivity extends TrackedRoboActivity {
    private static final String EXTRA_NOTIFICATION_TYPE = "type";

    @Inject
    private HttpHelper httpHelper;
    @Inject
    private UserService userService;

    private NotificationMoreListAdapter notificationAdapter;

    /**
     * Set in onCreate and written back in onSaveInstanceState under the same key, so the category
     * survives recreation.
     */
    protected NotificationAggregateFragment.NotificationType type;

    private class LoadNotificationsTask extends ProgressAsyncTask<List<MobileNotification>> {

        protected LoadNotificationsTask(Context context) {
            super(context);
        }

        @Override
        public List<MobileNotification> call() throws Exception {
            // The path comes from the selected category, and the TypeReference keeps the element
            // type so items are read as MobileNotification objects.
            List<MobileNotification> notifications = httpHelper.get(type.getMorePath(),
                    Collections.<String, String> emptyMap(),
                    new TypeReference<ArrayList<MobileNotification>>() {
                    }, "notificationInfos");
            // Removes through the iterator, because removing from the list inside a for-each loop
            // would throw ConcurrentModificationException. For example, [FOLLOW, other,
            // CONTACT_JOIN] leaves only [other].
            Iterator<MobileNotification> iter = notifications.iterator();
            while (iter.hasNext()) {
                MobileNotification.MobileNotificationType notificationType = iter.next().getType();
                // 过滤关注和加入类通知
                if (notificationType == MobileNotification.MobileNotificationType.FOLLOW
                        || notificationType == MobileNotification.MobileNotificationType.INVITEE_JOIN
                        || notificationType == MobileNotification.MobileNotificationType.APP_FOLLOWING_JOIN
                        || notificationType == MobileNotification.MobileNotificationType.CONTACT_JOIN) {
                    iter.remove();
                }
            }
            return notifications;
        }

        @Override
        protected void onSuccess(List<MobileNotification> result) throws Exception {
            // Runs after the filtering in call(), so the adapter only ever receives the remaining
            // notification kinds.
            notificationAdapter.setNotifications(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = (NotificationAggregateFragment.NotificationType) getExtras(savedInstanceState).getSerializable(
                EXTRA_NOTIFICATION_TYPE);
        setContentView(R.layout.activity_notification_more);
        initTopBar();
        // Created and attached before the task starts, so onSuccess always has an adapter to fill.
        notificationAdapter = new NotificationMoreListAdapter(this, imageLoader);
        ListView notificationList = (ListView) findViewById(R.id.notification_list);
        notificationList.setAdapter(notificationAdapter);

        new LoadNotificationsTask(this).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_NOTIFICATION_TYPE, type);
        super.onSaveInstanceState(outState);
    }

    protected abstract void initTopBar();

    public void clickOnUser(View view) {
        Bundle bundle = new Bundle();
        // The tapped view's tag is passed on as the screen name of the user screen to open.
        bundle.putString("screenName", (String) view.getTag());
        Utils.startActivity(this, R.string.uri_user_component, bundle);
    }

    @Override
    public void updateSkins(SkinMode skinMode) {
        // SkinMode.DAY uses list_bg_color, and any other mode uses color_6.
        findViewById(R.id.container).setBackgroundResource(
                skinMode == SkinMode.DAY ? R.color.list_bg_color : R.color.color_6);
    }
}
