package com.qualeto.android.model.domain;

import android.widget.ImageView;

import com.qualeto.android.model.helper.ImageLoader;

/**
 * Whether and how a thumbnail is shown. A null url clears the (recycled) view; a policy that shows
 * no images hides the view.
 */
public interface ImageDisplayPolicy {
	void updateImage(ImageLoader imageLoader, ImageView view, String url);
}
