/*
 * Two image operation constants with no behaviour of their own.
 */
package com.qualeto.android.model.domain;

public enum ImageOperator {
	THUMBNAIL_ITEM, THUMBNAIL_CROP
}
