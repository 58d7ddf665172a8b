/*
 * Lists every download switch for editing: MY_LIKES only for a logged-in user, then MAIN, then one
 * row per channel. processItems turns the saved switches into the chosen download list, where a
 * missing entry counts as on. MY_LIKES and MAIN are public so OfflineDownloadActivity can use the
 * same map keys.
 */
package com.qualeto.android.controller.activity;

import android.content.Intent;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.android.model.domain.ProcessItem;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.service.OfflineDownloadService;
import com.qualeto.android.view.TopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class OfflineDownloadSettingActivity extends BaseOfflineDownloadSettingActivity<ChannelItem> {
    /**
     * Built from ChannelItem's fixed entries through the same id and name pair that create uses,
     * so map lookups find them like any other channel.
     */
    public static final ProcessItem MY_LIKES = new ProcessItem(ChannelItem.MY_LIKES.getId(), ChannelItem.MY_LIKES.getName());
    public static final ProcessItem MAIN = new ProcessItem(ChannelItem.MAIN.getId(), ChannelItem.MAIN.getName());

    @Inject
    private UserService userService;

    @Inject
    private TopBar topBar;

    @Override
    protected void initTopBar() {
        topBar.setTitle(getString(R.string.offline_download_settings));
    }

    @Override
    protected void initChannelList(List<ChannelItem> channels) {
        int count = 0;
        if (userService.isLoggedIn()) {
            // As the first row, MY_LIKES takes the above background; count then becomes 1.
            addItem(MY_LIKES, count++ == 0 ? R.drawable.round_corner_item_above_bg : R.drawable.round_corner_item_middle_bg);
        }
        // MAIN gets above when logged out, because count is still 0, and middle after MY_LIKES.
        addItem(MAIN, count++ == 0 ? R.drawable.round_corner_item_above_bg : R.drawable.round_corner_item_middle_bg);
        for (int i = 0; i < channels.size(); i++) {
            // Only the last channel row gets the below background.
            addItem(create(channels.get(i)), i == channels.size() - 1 ? R.drawable.round_corner_item_below_bg : R.drawable.round_corner_item_middle_bg);
        }
    }

    @Override
    protected ArrayList<ProcessItem> processItems(Map<ProcessItem, Boolean> channelNameToDownloadState, List<ChannelItem> channels) {
        ArrayList<ProcessItem> chosenItems = new ArrayList<ProcessItem>();
        // MY_LIKES is chosen only for a logged-in user whose switch is not explicitly off.
        if (userService.isLoggedIn() && !Boolean.FALSE.equals(channelNameToDownloadState.get(MY_LIKES))) {
            chosenItems.add(MY_LIKES);
        }
        if(!Boolean.FALSE.equals(channelNameToDownloadState.get(MAIN))) {
            chosenItems.add(MAIN);
        }
        for (ChannelItem channel : channels) {
            ProcessItem item = create(channel);
            if (!Boolean.FALSE.equals(channelNameToDownloadState.get(item)))
                chosenItems.add(item);
            // The size check comes after the add, and it counts the fixed items too, so the list
            // is capped at 30 chosen entries in total.
            if (chosenItems.size() >= 30)
                break;
        }
        return chosenItems;
    }

    @Override
    protected TypeReference<List<ChannelItem>> getChannelsTypeRef() {
        return new TypeReference<List<ChannelItem>>() {
        };
    }

    @Override
    protected ProcessItem create(ChannelItem channel) {
        return new ProcessItem(channel.getId(), channel.getName());
    }

    @Override
    protected Intent createDownloadServiceIntent() {
        Intent intent = new Intent(OfflineDownloadSettingActivity.this, OfflineDownloadService.class);
        intent.putExtra("icResId", R.drawable.ic_notification);
        return intent;
    }
}
