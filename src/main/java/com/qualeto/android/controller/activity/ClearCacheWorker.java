/*
 * Clears the cache in the background through ClearCacheTask while a progress dialog is shown, then
 * resets the related state on the settings screen. Before the run it cancels the settings screen's
 * cache-size task so that task cannot overwrite the result. After the parent's clearing it empties
 * the article read-id map held by the reader list of the first registered MainActivity. On success
 * the size label is set to zero, and the progress dialog is dismissed in onFinally.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;

import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.fragment.ReaderListFragment;
import com.qualeto.android.controller.task.ClearCacheTask;
import com.qualeto.android.view.ProgressingDialog;

import java.util.LinkedHashSet;
import java.util.Map;

/**
 * This class represents a background worker which will clear cache.
 */
class ClearCacheWorker extends ClearCacheTask {
    private ProgressingDialog progressDialog;
    final ClearCacheDialog dialog;

    ClearCacheWorker(ClearCacheDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
        progressDialog = new ProgressingDialog(dialog.context, R.string.progressing_text_clear_cache);
    }

    @Override
    protected void onPreExecute() throws Exception {
        try {
            // The exception is swallowed so that a size task that cannot be cancelled does not
            // stop the progress dialog from showing.
            dialog.settingsActivity.updateCacheSizeTask.cancel(true);
        } catch (UnsupportedOperationException ignore) {
        }
        progressDialog.show();
    }

    @Override
    public Void call() throws Exception {
        super.call();
        // If no MainActivity is registered, only a warning is logged and the run still counts as a
        // success.
        MainActivity mainActivity = dialog.settingsActivity.activityService.getFirst(MainActivity.class);
        if (mainActivity != null) {
            ReaderListFragment readerListFragment = mainActivity.getFragment(ReaderListFragment.class);
            // The map is cleared in place, so the load task that holds it sees it empty without
            // being reloaded; a null map means there is nothing to clear.
            Map<String, LinkedHashSet<String>> articleReadIds = readerListFragment.getLoadReaderItemsTask().getArticleReadIds();
            if (articleReadIds != null) {
                articleReadIds.clear();
            }
        } else {
            SettingsActivity.logger.w("MainActivity does not cached in activityService");
        }
        return null;
    }


    @Override
    protected void onSuccess(Void t) throws Exception {
        // Sets the label directly instead of re-running the size task; it uses the same text
        // UpdateCacheSizeTask shows for anything under 1024 bytes.
        dialog.settingsActivity.cacheSize.setText("0KB");
    }

    @Override
    protected void onFinally() throws RuntimeException {
        progressDialog.dismiss();
    }


}
