/*
 * Carries one article entry: the item info, a displayed and a replied comment detail, an action
 * time, and whether the logged-in user liked or ignored it. Only the liked flag and the replied
 * comment can change after construction; the constructor fixes the other fields. toString prints
 * every field.
 */
package com.qualeto.model.domain.mobile;

import java.util.Date;

public class MobileArticle {
	private MobileItemInfo itemInfo;
	private boolean likedByLoginUser;
	private MobileCommentDetail displayCommentDetail;
	private MobileCommentDetail repliedCommentDetail;
	private Date actionTime;
	private boolean ignoredByLoginUser;
	
	/**
	 * The package-private no-arg constructor leaves every reference null and both flags false.
	 */
	MobileArticle() {
	}
	
	public MobileArticle(MobileItemInfo itemInfo,
			boolean likedByLoginUser, MobileCommentDetail displayCommentDetail,
			MobileCommentDetail repliedCommentDetail, Date actionTime, boolean ignoredByLoginUser) {
		this.itemInfo = itemInfo;
		this.likedByLoginUser = likedByLoginUser;
		this.displayCommentDetail = displayCommentDetail;
		this.repliedCommentDetail = repliedCommentDetail;
		this.actionTime = actionTime;
		this.ignoredByLoginUser = ignoredByLoginUser;
	}
	public MobileItemInfo getItemInfo() {
		return itemInfo;
	}
	public boolean isLikedByLoginUser() {
		return likedByLoginUser;
	}
	/**
	 * Changes only this flag; counters inside itemInfo such as numUsersLikeIt are not touched
	 * here.
	 */
	public void setLikedByLoginUser(boolean likedByLoginUser) {
		this.likedByLoginUser = likedByLoginUser;
	}
	public MobileCommentDetail getDisplayCommentDetail() {
		return displayCommentDetail;
	}
	public MobileCommentDetail getRepliedCommentDetail(){
		return this.repliedCommentDetail;
	}
	public void setRepliedCommentDetail(MobileCommentDetail repliedCommentDetail){
		this.repliedCommentDetail = repliedCommentDetail;
	}
	public Date getActionTime() {
		return actionTime;
	}	
	public boolean isIgnoredByLoginUser() {
		return ignoredByLoginUser;
	}

	@Override
	public String toString() {
		return "MobileArticle [itemInfo=" + itemInfo + ", likedByLoginUser="
				+ likedByLoginUser + ", displayCommentDetail="
				+ displayCommentDetail + ", repliedCommentDetail="
				+ repliedCommentDetail + ", actionTime=" + actionTime
				+ ", ignoredByLoginUser="
				+ ignoredByLoginUser + "]";
	}
}
