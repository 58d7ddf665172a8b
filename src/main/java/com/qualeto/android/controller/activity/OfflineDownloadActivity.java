/*
 * Builds the offline download list from the saved per-channel switches: MY_LIKES first when logged
 * in and not switched off, then MAIN unless switched off, then channels until the download channel
 * count reaches 30. A state lookup that finds no entry counts as on. Each row's rounded background
 * depends on its position: single, above (first), middle or below (last). The top bar button opens
 * the settings screen for these switches.
 */
package com.qualeto.android.controller.activity;

import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.android.model.domain.ProcessItem;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.service.OfflineDownloadService;
import com.qualeto.android.view.TopBar;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class OfflineDownloadActivity extends BaseOfflineDownloadActivity<ChannelItem> {
    @Inject
    private UserService userService;

    @Inject
    private TopBar topBar;

    @Override
    protected void initTopBar() {
        topBar.setTitle(getString(R.string.offline_download));
        topBar.setRightBtn("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OfflineDownloadActivity.this, OfflineDownloadSettingActivity.class), 0);
            }
        });
    }

    @Override
    protected void initDownloadList(Map<ProcessItem, Boolean> channelNameToDownloadState, List<ChannelItem> channels) {
        int count = 0;
        // For a logged-out user, a MY_LIKES switch that is missing or on is turned off, and the
        // whole map is saved back to preferences.
        if (!userService.isLoggedIn() && !Boolean.FALSE.equals(channelNameToDownloadState.get(OfflineDownloadSettingActivity.MY_LIKES))) {
            channelNameToDownloadState.put(OfflineDownloadSettingActivity.MY_LIKES, false);
            prefHelper.save(channelNameToDownloadState, PREF_CHANNEL_STATE);
        }
        if (userService.isLoggedIn()) {
            if (!Boolean.FALSE.equals(channelNameToDownloadState.get(OfflineDownloadSettingActivity.MY_LIKES))) {
                // MY_LIKES stands alone when MAIN is switched off and there are no channels.
                addItem(count++, OfflineDownloadSettingActivity.MY_LIKES,
                        Boolean.FALSE.equals(channelNameToDownloadState.get(OfflineDownloadSettingActivity.MAIN)) && channels.isEmpty()
                                ? R.drawable.round_corner_item_single_bg : R.drawable.round_corner_item_above_bg);
            }
        }

        if(!Boolean.FALSE.equals(channelNameToDownloadState.get(OfflineDownloadSettingActivity.MAIN))) {
            // Example: with MY_LIKES shown (count 1) and no channels, MAIN is the last row and
            // gets the below background; with count 0 and channels, it gets above.
            addItem(count, OfflineDownloadSettingActivity.MAIN, count == 0 ? (channels.size() > 0 ? R.drawable.round_corner_item_above_bg : R.drawable.round_corner_item_single_bg) :
                            (channels.size() > 0 ? R.drawable.round_corner_item_middle_bg : R.drawable.round_corner_item_below_bg)
            );
            count++;
        }

        // Stops at whichever comes first, the end of the list or a download channel count of 30;
        // isLast also marks the row that will make the count reach 30.
        for (int i = 0; i < channels.size() && getCurrentDownloadChannelCount() < 30; i++) {
            boolean isLast = i == channels.size() - 1 || (getCurrentDownloadChannelCount() + 1 == 30);
            // Only the first row of the whole list (nothing added before it, first channel) gets
            // above or single; every other channel row gets middle or below.
            int bg = count == 0 && i == 0 ? (isLast ? R.drawable.round_corner_item_single_bg : R.drawable.round_corner_item_above_bg) :
                    (isLast ? R.drawable.round_corner_item_below_bg : R.drawable.round_corner_item_middle_bg);
            addItem( i + count, create(channels.get(i)), bg);
        }
    }

    @Override
    protected TypeReference<List<ChannelItem>> getChannelsTypeRef() {
        return new TypeReference<List<ChannelItem>>() {
        };
    }

    @Override
    protected ProcessItem create(ChannelItem channel) {
        // Only the id and name are copied, so these items can be compared with the keys stored in
        // the state map.
        return new ProcessItem(channel.getId(), channel.getName());
    }

    @Override
    protected Intent createDownloadServiceIntent() {
        Intent intent = new Intent(OfflineDownloadActivity.this, OfflineDownloadService.class);
        // The service receives the notification icon as a resource id under icResId.
        intent.putExtra("icResId", R.drawable.ic_notification);
        return intent;
    }
}
