package com.qualeto.android.controller.task;

import android.content.Context;
import android.widget.Toast;

import com.qualeto.android.commons.R;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Empties the app's storage directory, the cache whose size the settings screen shows. The
 * directory itself stays, and so does the channels file that the offline download screens read.
 */
public class ClearCacheTask extends QualetoAsyncTask<Void> {

	protected ClearCacheTask(Context context) {
		super(context);
	}

	@Override
	public Void call() throws Exception {
		File storage = Utils.getStorageDirectory(getContext());
		File channels = new File(storage, getContext().getString(R.string.path_reader_channels_filename));
		// Each entry, file or directory, is deleted recursively. Only top-level entries are
		// compared with the channels file, so that file must sit directly in storage.
		for (File file : storage.listFiles()) {
			if (!file.equals(channels)) {
				// forceDelete throws on the first entry it can't remove. Later entries stay, and
				// the error toast shows.
				FileUtils.forceDelete(file);
			}
		}
		return null;
	}

	@Override
	protected void processOwnException(Exception e) throws RuntimeException {
		logger.e(e);
		ToastUtil.show(context, R.string.toast_operation_error, Toast.LENGTH_SHORT);
	}
}
