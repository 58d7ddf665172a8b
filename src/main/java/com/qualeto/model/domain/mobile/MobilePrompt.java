package com.qualeto.model.domain.mobile;

/**
 * First-time hints; a user's list holds those already shown.
 */
public enum MobilePrompt {
	FIRST_COMMENT_LIKE
}
