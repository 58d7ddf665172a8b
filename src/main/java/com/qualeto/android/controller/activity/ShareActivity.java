/*
 * Adapts BaseShareActivity to the injected TopBar. The title names the target app, the base
 * class's action button becomes the bar's right text button, and that button's enabled state is
 * switched there. The at button is hidden once the base onCreate has finished.
 */
package com.qualeto.android.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.view.TopBar;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseShareActivity {
    @InjectView(R.id.at)
    private ImageButton at;
    @Inject
    private TopBar topBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        at.setVisibility(View.GONE);
    }

    @Override
    protected void initTopBar() {
        // Any appToShare other than SINA gets the QQ weibo label. The title is set before the base
        // top-bar setup runs.
        topBar.setTitle(getString(
                R.string.share_to,
                getString(appToShare == MobileSocialConnectApp.SINA ? R.string.sina_weibo
                        : R.string.qq_weibo)));
        super.initTopBar();
    }

    @Override
    protected void updateTopBarButton(int res, View.OnClickListener onClickListener) {
        topBar.setRightBtn(getString(res), onClickListener);
    }

    @Override
    protected void updateBtnState(boolean enabled) {
        // Acts on the right text button, which is the one that updateTopBarButton sets.
        topBar.getRightTextButton().setEnabled(enabled);
    }

}
