package com.qualeto.android.controller.activity;

/**
 * Implemented by the host of NotificationAggregateFragment, which tells it when its data changed.
 */
public interface DataChangeListener {
	/**
	 * The fragment calls this after its data changed. The host decides what to refresh.
	 */
	void onDataChanged();
}
