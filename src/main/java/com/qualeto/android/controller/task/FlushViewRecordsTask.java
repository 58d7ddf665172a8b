package com.qualeto.android.controller.task;

import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Sends the article views recorded since the last run to the server and removes the sent ones
 * from the records file. Views recorded meanwhile stay for the next run.
 */
public class FlushViewRecordsTask extends QualetoAsyncTask<Void> {
	private static final Logger staticLogger = new Logger(FlushViewRecordsTask.class);

	private static final String VIEW_RECORDS_FILENAME = "view_records";

	private static final TypeReference<ArrayList<String>> TYPE_REF = new TypeReference<ArrayList<String>>() {
	};

	@Inject
	private HttpHelper httpHelper;
	@Inject
	private FileHelper fileHelper;

	public FlushViewRecordsTask(Context context) {
		super(context);
	}

	@Override
	public Void call() throws Exception {
		List<String> itemIds;
		// Same lock as addRecord, which is static synchronized on this class, so a read never
		// overlaps a write.
		synchronized (FlushViewRecordsTask.class) {
			itemIds = fileHelper.read(VIEW_RECORDS_FILENAME, TYPE_REF);
		}
		if (!itemIds.isEmpty()) {
			Map<String, Object> httpParams = new HashMap<String, Object>();
			httpParams.put("itemId[]", itemIds);
			// If the post throws, nothing is removed and the same views are sent next time.
			httpHelper.post("item/view/record", httpParams);
			// Read again under the lock, because addRecord may have appended while the post ran.
			// Dropping the first itemIds.size() entries removes exactly the sent ones: if 3 were
			// sent and 2 added meanwhile, those 2 remain.
			synchronized (FlushViewRecordsTask.class) {
				List<String> left = fileHelper.read(VIEW_RECORDS_FILENAME, TYPE_REF);
				// min keeps the range valid if the file holds fewer entries than were sent.
				left.subList(0, Math.min(itemIds.size(), left.size())).clear();
				fileHelper.write(left, VIEW_RECORDS_FILENAME, false);
			}
		}
		return null;
	}

	/**
	 * Records one view of an article; called on the article screen. A failure is only logged.
	 */
	public static synchronized void addRecord(FileHelper fileHelper, String itemId) {
		try {
			List<String> itemIds = fileHelper.read(VIEW_RECORDS_FILENAME, TYPE_REF);
			itemIds.add(itemId);
			fileHelper.write(itemIds, VIEW_RECORDS_FILENAME, false);
		} catch (Exception e) {
			staticLogger.e(e);
		}
	}
}
