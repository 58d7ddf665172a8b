package com.qualeto.model.domain.mobile;

/**
 * Keys of MobileUserDetail.appUserNames; a missing key means the app is not linked.
 */
public enum MobileSocialConnectApp {
	SINA, QQ
}
