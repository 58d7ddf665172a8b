package com.qualeto.android.model.domain;

/**
 * What the id of a likers list names.
 */
public enum UserListIdType {
	ITEM_ID, COMMENT_ID
}
