/*
 * Sets the account-binding title on the injected TopBar; all other behaviour comes from
 * BaseWeiboBindingActivity.
 */
package com.qualeto.android.controller.activity;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.view.TopBar;

/**
 * 微博同步绑定界面
 */
public class WeiboBindingActivity extends BaseWeiboBindingActivity {
    @Inject
    private TopBar topBar;

    @Override
    protected void initTopBar() {
        topBar.setTitle(getString(R.string.account_binding));
    }

}
