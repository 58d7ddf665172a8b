package com.qualeto.android.model.domain;

/**
 * Each type gives the path an item id is appended to for listing its comments.
 */
public enum CommentListType {
	/**
	 * Each path ends in a slash so the item id can be appended directly.
	 */
	QUALETO("comment/list/"), WEIBO("comment/weibo/list/");

	private String url;

	private CommentListType(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
