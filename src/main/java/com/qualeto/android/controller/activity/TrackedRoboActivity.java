package com.qualeto.android.controller.activity;

import android.os.Bundle;

import com.google.inject.Inject;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.util.Utils;

import roboguice.activity.RoboActivity;

/**
 * Base of the plain (non-fragment) screens; it re-skins a screen on resume whenever the app's skin
 * mode differs from the one last applied to it.
 */
public abstract class TrackedRoboActivity extends RoboActivity {
	@Inject
	protected ImageLoader imageLoader;
	@Inject
	protected PreferencesHelper prefHelper;

	/**
	 * Null before the first resume, so the first resume with a non-null mode always skins the
	 * screen.
	 */
	private SkinMode appliedSkinMode;

	@Override
	protected void onResume() {
		super.onResume();
		// A finishing instance (e.g. one that shouldBlock() closed) has no views to re-skin.
		SkinMode skinMode = imageLoader.skinMode();
		if (skinMode != appliedSkinMode && !isFinishing()) {
			appliedSkinMode = skinMode;
			updateSkins(skinMode);
		}
	}

	/**
	 * The saved state after recreation, else the launch extras (null when there are none).
	 */
	protected Bundle getExtras(Bundle savedInstanceState) {
		return Utils.getExtras(savedInstanceState, this);
	}

	/**
	 * Does nothing by default; screens with skinned views override it.
	 */
	public void updateSkins(SkinMode skinMode) {
	}
}
