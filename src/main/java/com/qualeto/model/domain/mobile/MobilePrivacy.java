package com.qualeto.model.domain.mobile;

public enum MobilePrivacy {
	PUBLIC, PRIVATE
}
