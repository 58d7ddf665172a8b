package com.qualeto.android.controller.fragment;

import com.google.inject.Inject;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.ImageLoader;
import com.qualeto.android.util.Utils;

import roboguice.fragment.RoboFragment;

/**
 * A fragment that follows the app's skin: whenever it resumes with a skin other than the one last
 * applied, updateSkins runs. Its views and data are all set up by then.
 */
public abstract class ThemeRoboFragment extends RoboFragment {

	@Inject
	protected ImageLoader imageLoader;

	/**
	 * Null until the first update runs; kept per fragment instance.
	 */
	private SkinMode appliedSkinMode;

	@Override
	public void onResume() {
		super.onResume();
		SkinMode skinMode = imageLoader.skinMode();
		// appliedSkinMode is set only after updateSkins returns, so an update that throws is
		// retried on the next resume.
		if (Utils.shouldUpdateSkin(appliedSkinMode, skinMode)) {
			updateSkins(skinMode);
			appliedSkinMode = skinMode;
		}
	}

	public abstract void updateSkins(SkinMode skinMode);
}
