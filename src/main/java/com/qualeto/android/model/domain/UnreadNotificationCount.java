package com.qualeto.android.model.domain;

import java.io.Serializable;

/**
 * 未读消息数
 */
public class UnreadNotificationCount implements Serializable {
	/**
	 * Fixed serial version keeps stored or sent instances readable while fields are unchanged.
	 */
	private static final long serialVersionUID = 4525284475850146223L;
	private int numNotification;
	private int numMsg;
	private int numFriendNotification;
	private int numFollowNotification;
	
	public int getNumNotification() {
		return numNotification;
	}
	public void setNumNotification(int numNotification) {
		this.numNotification = numNotification;
	}
	public int getNumMsg() {
		return numMsg;
	}
	public void setNumMsg(int numMsg) {
		this.numMsg = numMsg;
	}
	public int getNumFriendNotification() {
		return numFriendNotification;
	}
	public void setNumFriendNotification(int numFriendNotification) {
		this.numFriendNotification = numFriendNotification;
	}
	public int getNumFollowNotification() {
		return numFollowNotification;
	}
	public void setNumFollowNotification(int numFollowNotification) {
		this.numFollowNotification = numFollowNotification;
	}
	/**
	 * Counts notifications and messages only; friend and follow notifications are left out.
	 */
	public int getUnreadNotificationCount(){
		return numNotification + numMsg;
	}
	/**
	 * Adds follow notifications but still leaves out friend notifications; int sum can overflow.
	 */
	public int getNotificationCount(){
		return numNotification + numMsg + numFollowNotification;
	}
}
