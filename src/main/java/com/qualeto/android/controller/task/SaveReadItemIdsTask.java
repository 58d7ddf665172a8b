/*
 * Writes the per-channel read item ids to the file that LoadReaderItemsTask reads, keeping at most
 * 250 ids per channel. execute(Map) must supply the map before the background call() trims and
 * saves it.
 */
package com.qualeto.android.controller.task;

import android.content.Context;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.helper.FileHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import roboguice.util.SafeAsyncTask;

public class SaveReadItemIdsTask extends SafeAsyncTask<Void> {
	private static final int MAX_CACHE_ARTICLE_READ_ITEM_NUM = 250;
	private Context context;
	private FileHelper fileHelper;
	private Map<String, LinkedHashSet<String>> ids;

	public SaveReadItemIdsTask(Context context, FileHelper fileHelper) {
		this.context = context;
		this.fileHelper = fileHelper;
	}

	@Override
	public Void call() throws Exception {
		Map<String, Collection<String>> dest = new HashMap<String, Collection<String>>();
		for (Map.Entry<String, LinkedHashSet<String>> entry : ids.entrySet()) {
			// Only the newest ids are kept. Insertion order puts the oldest first, so with 300 ids
			// the sublist runs from index 50 to 300 and the first 50 are dropped.
			if (entry.getValue().size() > MAX_CACHE_ARTICLE_READ_ITEM_NUM) {
				ArrayList<String> list = new ArrayList<String>(entry.getValue());
				dest.put(entry.getKey(), list.subList(entry.getValue().size() - MAX_CACHE_ARTICLE_READ_ITEM_NUM,
						list.size()));
			} else {
				dest.put(entry.getKey(), entry.getValue());
			}
		}
		fileHelper.safeWrite(dest, context.getResources().getString(R.string.path_article_read_ids_filename));
		return null;
	}

	public void execute(Map<String, LinkedHashSet<String>> ids) {
		this.ids = ids;
		execute();
	}

}
