/*
 * Loads update entries for the selected update type through the base update-loading task, using
 * the "update/get" endpoint. execute sets the type and load mode, onPreExecute adds the
 * action-time and type parameters, and onSuccess hands the parsed data to the adapter. Each type
 * has its own cache file under updates/.
 */
package com.qualeto.android.controller.task;

import android.content.Context;

import com.qualeto.android.controller.adapter.BaseUpdateInfosAdapter;
import com.qualeto.android.model.domain.LoadMode;
import com.qualeto.android.model.domain.TopBarPopupItem;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.XListView;

import org.codehaus.jackson.JsonNode;

public class LoadUpdatesTask extends AbstractLoadUpdatesTask {

	private TopBarPopupItem currentUpdateTypeItem;

	public LoadUpdatesTask(Context context, XListView listView) {
		super(context, "update/get", listView, true);
	}

	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		// m is the action time the base computes for this load mode; gn is the selected type's
		// value.
		addParam("m", getActionTimeInMs(loadMode));
		addParam("gn", currentUpdateTypeItem.getValue());
	}

	@Override
	public String getFilename() {
		return Utils.filePath("updates/", currentUpdateTypeItem.getName());
	}

	@Override
	protected void onSuccess(JsonNode result) throws Exception {
		super.onSuccess(result);
		updateUpdateInfosAdapter(updatesData);
		// A reload sets the adapter again and scrolls to the top; a load-more only updates the
		// data.
		if (loadMode != LoadMode.LOADMORE) {
			updateInfoListView.setAdapter(updateInfosAdapter);
			updateInfoListView.setSelection(0);
		}
	}

	public void execute(TopBarPopupItem currentUpdateTypeItem, LoadMode loadMode) {
		this.currentUpdateTypeItem = currentUpdateTypeItem;
		this.loadMode = loadMode;
		execute();
	}

	/**
	 * Does nothing until a type has been set by the other execute overload or by
	 * setCurrentUpdateTypeItem.
	 */
	public void execute(LoadMode loadMode) {
		if (currentUpdateTypeItem != null) {
			execute(currentUpdateTypeItem, loadMode);
		}
	}

	public void setCurrentUpdateTypeItem(TopBarPopupItem currentGroupItem) {
		this.currentUpdateTypeItem = currentGroupItem;
	}

	public void updateUpdateInfosAdapter(BaseUpdateInfosAdapter.UpdatesData updatesData) {
		updateInfosAdapter.setUpdatesData(updatesData);
	}
}
