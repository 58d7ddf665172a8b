package com.qualeto.android.controller.adapter;

import android.view.View;

import com.qualeto.android.commons.R;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.util.Utils;

/**
 * Row holder that re-applies its skin only when the mode stored on the container differs.
 */
public abstract class SkinViewHolder {
	protected View container;

	public SkinViewHolder(View container) {
		this.container = container;
	}

	public void updateSkins(SkinMode skinMode) {
		// The last applied mode lives in the row view's tag and is null until the first update.
		SkinMode itemMode = (SkinMode) container.getTag(R.id.item_skin_tag);
		if (Utils.shouldUpdateSkin(itemMode, skinMode)) {
			updateResources(skinMode);

			// Stored only after updateResources returns, so an update that throws is tried again
			// on the next call.
			container.setTag(R.id.item_skin_tag, skinMode);
		}
	}

	protected abstract void updateResources(SkinMode skinMode);
}
