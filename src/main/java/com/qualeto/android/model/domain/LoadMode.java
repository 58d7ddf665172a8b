/*
 * Three list load modes with no fields or behaviour.
 */
package com.qualeto.android.model.domain;

public enum LoadMode {
	REFRESH, LOADMORE, RELOAD
}
