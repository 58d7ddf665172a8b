/*
 * Settings screen for the image load mode, the article text size, the cache, the account and links
 * to other screens. In onCreate it registers with activityService and fills the preference labels.
 * Each onResume re-measures the cache through the inner UpdateCacheSizeTask and switches the
 * account row between its logged-in and logged-out forms. When the user is logged out it also
 * starts an authentication check. The back key is captured and sent through
 * checkAuthentication(true), which finishes the screen only once authentication is valid.
 * cacheSize, activityService, updateCacheSizeTask and logger are package-visible so that
 * ClearCacheWorker can reach them through its dialog.
 */
package com.qualeto.android.controller.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.task.AuthenticateTask;
import com.qualeto.android.model.domain.ImageLoadMode;
import com.qualeto.android.model.helper.NetworkHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.model.service.ActivityService;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.util.Logger;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.MessageDialog;
import com.qualeto.android.view.RadioSelectionDialog;
import com.qualeto.android.view.SeekBarDialog;
import com.qualeto.android.view.TopBar;

import java.util.Arrays;

import org.apache.commons.io.FileUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends TrackedRoboActivity {
    static final Logger logger = new Logger(SettingsActivity.class);
    /**
     * Labels are looked up by ImageLoadMode ordinal, so the array's order has to match the enum's
     * declaration order.
     */
    @InjectResource(R.array.image_load_modes)
    private String[] imageLoadModes;
    @InjectView(R.id.weibo_bindding)
    private TextView weiboBindding;
    @InjectView(R.id.cache_size)
    TextView cacheSize;
    @InjectView(R.id.load_mode_desc)
    private TextView loadModeDesc;
    @InjectView(R.id.article_text_size_desc)
    private TextView articleTextSizeDesc;
    @Inject
    private PreferencesHelper prefHelper;
    @Inject
    private UserService userService;
    @InjectView(R.id.account_settings)
    private LinearLayout accountSettings;
    @InjectView(R.id.account_settings_desc)
    private TextView accountSettingsDesc;
    @InjectView(R.id.logout)
    private TextView logout;
    @Inject
    private TopBar topBar;
    @Inject
    ActivityService activityService;
    @Inject
    private NetworkHelper networkHelper;
    @Inject
    private AuthenticateTask authenticateTask;
    @Inject
    private ActivityManager activityManager;
    /**
     * Created once in onCreate and reused on every resume; its execute(boolean) stops runs from
     * overlapping.
     */
    UpdateCacheSizeTask updateCacheSizeTask;
    /**
     * True while authenticateTask is running, so repeated resumes or back presses do not start a
     * second authentication; the task's onFinally resets it.
     */
    private boolean isAuthenticating;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityService.add(this, false);
        topBar.setTitle(getString(R.string.settings));
        // ONLY_WIFI is the default when no mode has been saved, and its ordinal picks the matching
        // label.
        loadModeDesc.setText(imageLoadModes[prefHelper.get(ImageLoadMode.class, R.id.image_load_mode, ImageLoadMode.ONLY_WIFI).ordinal()]);
        updateCacheSizeTask = new UpdateCacheSizeTask(getApplicationContext());
        // The stored float, or the integer resource default cast to float, is shown unrounded
        // here, while the dialog callback rounds it to one decimal.
        articleTextSizeDesc.setText(String.valueOf(prefHelper.get(Float.class, R.id.article_text_size, (float) getResources().getInteger(R.integer.default_text_size))));
    }

    @Override
    protected void onResume() {
        // With force false this does nothing if an earlier size run is still processing.
        updateCacheSizeTask.execute(false);
        final int padding = getResources()
                .getDimensionPixelOffset(R.dimen.more_bg_item_padding);
        // Logged-in users see their screen name plus the binding and logout rows. Otherwise those
        // rows are hidden, a different background is used, and an authentication check runs that
        // does not finish the screen.
        if (userService.isLoggedIn()) {
            accountSettings
                    .setBackgroundResource(R.drawable.round_corner_item_above_bg);
            accountSettingsDesc.setText(userService.getLoginUserInfo().getUser()
                    .getScreenName());
            weiboBindding.setVisibility(View.VISIBLE);
            logout.setVisibility(View.VISIBLE);
        } else {
            checkAuthentication(false);
            accountSettings
                    .setBackgroundResource(R.drawable.round_corner_item_single_bg);
            accountSettingsDesc.setText(getString(R.string.not_login));
            weiboBindding.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);
        }
        // Padding is set again after the background change because setting a background drawable
        // can replace the view's padding with the drawable's own.
        accountSettings.setPadding(padding, 0, padding, 0);
        super.onResume();
    }

    public void logout(View view) {
        new MessageDialog.ConfirmDialogBuilder(this, R.string.login_out_msg) {
            @Override
            protected void onConfirm() {
                // The offline download service is stopped before logout cleans user data. This
                // activity itself is not finished here.
                stopService(Utils.createIntent(SettingsActivity.this,
                        R.string.uri_offline_download_service_component, null));
                userService.logoutAndClean();
                startActivity(new Intent(context, LoginActivity.class));
            }
        }.show();
    }

    public void accountSettings(View view) {
        if (userService.isLoggedIn()) {
            startActivity(new Intent(SettingsActivity.this,
                    AccountSettingActivity.class));
        } else {
            LoginActivity.startWithNext(SettingsActivity.this);
        }
    }

    public void showLoadModeDialog(View v) {
        // The dialog lists the labels in enum order, and EnumConverter maps the chosen row back to
        // an ImageLoadMode. The choice is saved, then the label is refreshed.
        new RadioSelectionDialog<ImageLoadMode>(
                this,
                getString(R.string.image_load_mode),
                Arrays.asList(imageLoadModes),
                prefHelper.get(ImageLoadMode.class, R.id.image_load_mode, ImageLoadMode.ONLY_WIFI),
                new RadioSelectionDialog.EnumConverter(ImageLoadMode.class)) {
            @Override
            protected void onSelected(ImageLoadMode value) {
                prefHelper.save(value, R.id.image_load_mode);
                loadModeDesc.setText(imageLoadModes[value.ordinal()]);
            }
        }.show();
    }

    public void offlineDownload(View view) {
        if (!networkHelper.isConnected()) {
            // Without any connection, only a toast is shown and nothing opens.
            ToastUtil.show(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT);
        } else {
            // The service is checked by its class-name string. A download that is already running
            // opens the download screen directly, even off Wi-Fi.
            final boolean offlineDownloadRunning = Utils.isServiceForeground(this, "com.qualeto.android.service.OfflineDownloadService");
            if (networkHelper.isWifiConnected() || offlineDownloadRunning) {
                startActivity(new Intent(SettingsActivity.this,
                        OfflineDownloadActivity.class));
            } else {
                // Off Wi-Fi with no download running, the user must confirm before the download
                // screen opens.
                new MessageDialog.ConfirmDialogBuilder(SettingsActivity.this,
                        R.string.offline_download_on_not_wifi_tip) {
                    @Override
                    protected void onConfirm() {
                        startActivity(new Intent(SettingsActivity.this,
                                OfflineDownloadActivity.class));
                    }
                }.show();
            }

        }
    }

    public void showTextSizeSettingDialog(View view) {
        new SeekBarDialog(this, prefHelper.get(Float.class, R.id.article_text_size, (float) getResources().getInteger(R.integer.default_text_size))) {
            @Override
            protected void onConfirmed(float textSize) {
                prefHelper.save(textSize, R.id.article_text_size);
                // The full float is saved, but the label shows it rounded to one decimal through
                // Utils.round.
                articleTextSizeDesc.setText(String.valueOf(Utils.round(textSize, 1)));
            }
        }.show();
    }

    public void clearCache(View view) {
        // ClearCacheWorker later reaches this activity through the dialog's settingsActivity field
        // to cancel the size task and reset cacheSize.
        new ClearCacheDialog(this, this, R.string.clear_cache_msg).show();
    }

    public void aboutUs(View view) {
        startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
    }

    public void sendFeedback(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    public void weiboBindding(View view) {
        startActivity(new Intent(this, WeiboBindingActivity.class));
    }


    /**
     * Calls made while an authentication is already running are ignored, including back presses.
     * With back true, the screen finishes only when the check passes or the task succeeds. A
     * failed task clears the whole activity stack.
     */
    public void checkAuthentication(final boolean back) {
        if (!isAuthenticating) {
            // A valid session needs no task, so a back press finishes right away.
            if (!userService.checkAuthentication()) {
                isAuthenticating = true;
                authenticateTask.execute(SettingsActivity.this, new AuthenticateTask.LoadCallback() {
                    @Override
                    protected void onSuccess() {
                        if (back) {
                            SettingsActivity.this.finish();
                        }
                    }

                    @Override
                    protected void onException() {
                        activityService.clearActivityStack();
                    }

                    @Override
                    protected void onFinally() {
                        isAuthenticating = false;
                    }
                });
            } else {
                if (back) {
                    finish();
                }
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both key down and key up of back are consumed, so the default back handling never runs;
        // only key up triggers the check, so one press makes one check.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                checkAuthentication(true);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Measures the app's storage directory on a background thread and shows the total in
     * cacheSize. The processing flag keeps resumes from starting overlapping runs.
     */
    class UpdateCacheSizeTask extends RoboAsyncTask<Long> {
        private final Logger logger = new Logger(UpdateCacheSizeTask.class);
        /**
         * Set in onPreExecute and cleared in onFinally; execute(boolean) reads it to skip a new
         * run.
         */
        private boolean processing;

        protected UpdateCacheSizeTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() throws Exception {
            processing = true;
        }

        @Override
        public Long call() throws Exception {
            // Recursive byte total of every file under the storage directory.
            return FileUtils.sizeOfDirectory(Utils.getStorageDirectory(getContext()));
        }

        @Override
        protected void onSuccess(Long size) throws Exception {
            // Anything under 1 KB shows as "0KB". Larger sizes use commons-io's truncating format,
            // so 1536 bytes shows "1 KB" and 3,000,000 bytes shows "2 MB".
            if (size < 1024) {
                cacheSize.setText("0KB");
            } else {
                cacheSize.setText(FileUtils.byteCountToDisplaySize(size));
            }
        }

        @Override
        protected void onInterrupted(Exception e) {
            logger.w("UpdateCacheSizeTask was canceled.");
        }

        @Override
        protected void onFinally() throws RuntimeException {
            processing = false;
        }

        public void execute(boolean force) {
            // force=true cancels any current run and forces a new one, even if a run is still in
            // progress.
            if (force) {
                this.cancel(true);
                // Cleared right away so the check below can start a new run without waiting for
                // the cancelled run's onFinally.
                processing = false;
            }
            // Without force, a call made while a run is in progress, such as a quick second
            // onResume, is dropped.
            if (!processing) {
                execute();
            }
        }
    }
}
