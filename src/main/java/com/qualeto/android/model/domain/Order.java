package com.qualeto.android.model.domain;

import com.qualeto.android.commons.R;

/**
 * Sort order of a list, with the icon that shows it; LIKE_DESC puts the most liked first.
 */
public enum Order {
	/**
	 * Each constant carries its sort icon; a new order needs a drawable of its own.
	 */
	TIME_DESC(R.drawable.sort_time_desc), LIKE_DESC(R.drawable.sort_like_desc);

	private int imageResId;

	private Order(int imageResId) {
		this.imageResId = imageResId;
	}

	public int getImageResId() {
		return imageResId;
	}
}
