package com.qualeto.model.domain.mobile;

import java.util.Map;

/**
 * A user's counts and the account name of each linked Weibo app (only linked apps are keys).
 */
public class MobileUserDetail {
	private long numLikedItems;
	private long numFollowings;
	private long numFans;
	/**
	 * Only linked apps are keys, so containsKey tells whether an app is linked; the map is stored
	 * as given, not copied.
	 */
	private Map<MobileSocialConnectApp, String> appUserNames;

	MobileUserDetail() {
	}

	public MobileUserDetail(long numLikedItems, long numFollowings, long numFans,
			Map<MobileSocialConnectApp, String> appUserNames) {
		this.numLikedItems = numLikedItems;
		this.numFollowings = numFollowings;
		this.numFans = numFans;
		this.appUserNames = appUserNames;
	}

	public long getNumLikedItems() {
		return numLikedItems;
	}

	public long getNumFollowings() {
		return numFollowings;
	}

	public long getNumFans() {
		return numFans;
	}

	public Map<MobileSocialConnectApp, String> getAppUserNames() {
		return appUserNames;
	}

	@Override
	public String toString() {
		return "MobileUserDetail [numLikedItems=" + numLikedItems + ", numFollowings=" + numFollowings + ", numFans="
				+ numFans + ", appUserNames=" + appUserNames + "]";
	}
}
