/*
 * Sets the TopBar title to the sync-setting label, a hyphen and weiboName, then runs the base view
 * setup.
 */
package com.qualeto.android.controller.activity;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.view.TopBar;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_weibo_setting)
public class WeiboSettingActivity extends BaseWeiboSettingActivity {
    @Inject
    private TopBar topBar;

    @Override
    protected void initViews() {
        // weiboName comes from the base class and must be set before initViews runs, or the title
        // ends in "null".
        topBar.setTitle(getString(R.string.weibo_sync_setting) + "-"
                + weiboName);
        super.initViews();
    }
}
