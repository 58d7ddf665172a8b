/*
 * Day or night skin; ImageLoader.skinMode returns DAY in every case.
 */
package com.qualeto.android.model.domain;

public enum SkinMode {
	DAY, NIGHT
}
