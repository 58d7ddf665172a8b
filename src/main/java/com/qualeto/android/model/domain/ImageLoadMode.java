package com.qualeto.android.model.domain;

/**
 * When images load; the order is that of R.array.image_load_modes.
 */
public enum ImageLoadMode {
	/**
	 * Keep in step with R.array.image_load_modes; reordering either one shifts the mapping.
	 */
	ALWAYS, ONLY_WIFI, NEVER
}
