/*
 * Gives BaseUpdateInfosAdapter its row holders by handing each view type and view to the shared
 * UpdateItemFactory.
 */
package com.qualeto.android.controller.adapter;

import android.content.Context;
import android.view.View;

public class UpdateInfosAdapter extends BaseUpdateInfosAdapter {
	
	public UpdateInfosAdapter(Context context) {
        super(context);
    }

	/**
	 * Unknown view types make the factory throw.
	 */
	@Override
	protected UpdateItem createUpdateItem(int viewType, View view) {
		UpdateItemFactory factory = UpdateItemFactory.getInstance();
		return factory.create(viewType, view);
	}

}
