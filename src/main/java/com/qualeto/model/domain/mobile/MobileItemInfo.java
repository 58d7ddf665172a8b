/*
 * Holds one item with its like and comment counters, source site name, reason, image references
 * and display time. Three constructors chain. The shortest sets the item, counters, site name and
 * both image lists, the next adds the reason, and the longest adds the display time, so fields a
 * shorter one omits stay null. Only the like counter has a setter.
 */
package com.qualeto.model.domain.mobile;

import java.util.Date;
import java.util.List;

public class MobileItemInfo {
	private MobileItem item;
	private int numUsersLikeIt;
	private int numUsersWithoutNameLikeIt;
	private int numUsersCommentIt;
	private String websiteName;
	private MobileReason reason;
	@Deprecated
	private List<String> thumbnailUrls;
	private List<String> obBigImageIds;
	private int numWeiboCommentIt;
	private Date displayTime;

	/**
	 * The no-arg constructor leaves every reference null, item and obBigImageIds included, and
	 * every counter zero.
	 */
	MobileItemInfo() {
	}

	/**
	 * numWeiboCommentIt is the fifth parameter, before websiteName, even though it is assigned
	 * last.
	 */
	public MobileItemInfo(MobileItem item, int numUsersLikeIt, int numUsersWithoutNameLikeIt, int numUsersCommentIt,
			int numWeiboCommentIt, String websiteName, List<String> thumbnailUrls, List<String> obBigImageIds) {
		this.item = item;
		this.numUsersLikeIt = numUsersLikeIt;
		this.numUsersWithoutNameLikeIt = numUsersWithoutNameLikeIt;
		this.numUsersCommentIt = numUsersCommentIt;
		this.websiteName = websiteName;
		this.thumbnailUrls = thumbnailUrls;
		this.obBigImageIds = obBigImageIds;
		this.numWeiboCommentIt = numWeiboCommentIt;
	}

	public MobileItemInfo(MobileItem item, int numUsersLikeIt, int numUsersWithoutNameLikeIt, int numUsersCommentIt, int numWeiboCommentIt,
			String websiteName, MobileReason reason, List<String> thumbnailUrls, List<String> obBigImageIds) {
		// Delegates to the shortest constructor, then adds the reason.
		this(item, numUsersLikeIt, numUsersWithoutNameLikeIt, numUsersCommentIt, numWeiboCommentIt, websiteName, thumbnailUrls, obBigImageIds);
		this.reason = reason;
	}
	
	public MobileItemInfo(MobileItem item, int numUsersLikeIt, int numUsersWithoutNameLikeIt, int numUsersCommentIt, int numWeiboCommentIt,
			String websiteName, MobileReason reason, List<String> thumbnailUrls, List<String> obBigImageIds, Date displayTime) {
		// Delegates to the reason constructor, then adds the display time.
		this(item, numUsersLikeIt, numUsersWithoutNameLikeIt, numUsersCommentIt, numWeiboCommentIt, websiteName, reason, thumbnailUrls, obBigImageIds);
		this.displayTime = displayTime;
	}

	public MobileItem getItem() {
		return item;
	}

	public int getNumUsersLikeIt() {
		return numUsersLikeIt;
	}
	
	public int getNumUsersWithoutNameLikeIt() {
		return numUsersWithoutNameLikeIt;
	}

	public int getNumUsersCommentIt() {
		return numUsersCommentIt;
	}
	
	public int getNumWeiboCommentIt() {
		return numWeiboCommentIt;
	}

	public String getWebsiteName() {
		return websiteName;
	}
	
	public MobileReason getReason() {
		return reason;
	}

	public void setNumUsersLikeIt(int numUsersLikeIt) {
		this.numUsersLikeIt = numUsersLikeIt;
	}
	
	@Deprecated
	public List<String> getThumbnailUrls() {
		return thumbnailUrls;
	}
	
	public List<String> getObBigImageIds() {
		return obBigImageIds;
	}

	public Date getDisplayTime() {
		// Falls back to the item's creation time when no display time was given, as with the two
		// shorter constructors; item must then be non-null.
		return displayTime == null ? item.getCreationTime() : displayTime;
	}

	@Override
	public String toString() {
		return "MobileItemInfo [item=" + item + ", numUsersLikeIt="
				+ numUsersLikeIt + ", numUsersWithoutNameLikeIt=" + numUsersWithoutNameLikeIt  + ", numUsersCommentIt="
				+ numUsersCommentIt + ", numWeiboCommentIt=" + numWeiboCommentIt + ", websiteName=" + websiteName + ", reason=" + reason + ", thumbnailUrls=" + thumbnailUrls + ", obBigImageIds=" + obBigImageIds + ", displayTime="
				+ displayTime + "]";
	}
}
