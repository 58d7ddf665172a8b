package com.qualeto.android.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualeto.model.domain.mobile.MobileArticle;
import com.qualeto.model.domain.mobile.MobileItem;
import com.qualeto.model.domain.mobile.MobileItemInfo;
import com.qualeto.model.domain.mobile.MobileUpdateInfo;

import org.apache.commons.lang.BooleanUtils;

/**
 * 用来获取文章状态
 * 
 */
public class ArticleInfo implements Parcelable {
	/**
	 * Parcel order is itemId, title, three counters, liked, siteAppItem; writeToParcel and CREATOR
	 * must keep the same order.
	 */
	private String itemId;
	private String title;
	private long numUsersLikeIt;
	private long numUsersCommentIt;
	private long numWeiboCommentIt;
	private boolean likedByLoginUser;
	private boolean siteAppItem;
	
	/**
	 * Package-private no-arg constructor leaves every field null, zero or false.
	 */
	ArticleInfo() {
	}

	public ArticleInfo(String itemId, String title) {
		this.itemId = itemId;
		this.title = title;
	}

	private ArticleInfo(String itemId, String title, long numUsersLikeIt,
			long numUsersCommentIt, long numWeiboCommentIt,
			boolean likedByLoginUser, boolean siteAppItem) {
		this(itemId, title);
		this.numUsersLikeIt = numUsersLikeIt;
		this.numUsersCommentIt = numUsersCommentIt;
		this.numWeiboCommentIt = numWeiboCommentIt;
		this.likedByLoginUser = likedByLoginUser;
		this.siteAppItem = siteAppItem;
	}

	/**
	 * Uses the item metadata as the title; the counters stay zero and both flags false.
	 */
	public ArticleInfo(MobileItem item) {
		this(item.getId(), item.getMetadata());
	}

	/**
	 * Counters and the liked flag come from the article; siteAppItem is not set and stays false.
	 */
	public ArticleInfo(MobileArticle article) {
		this(article.getItemInfo().getItem());
		MobileItemInfo info = article.getItemInfo();
		numUsersLikeIt = info.getNumUsersLikeIt();
		numUsersCommentIt = info.getNumUsersCommentIt();
		numWeiboCommentIt = info.getNumWeiboCommentIt();
		likedByLoginUser = article.isLikedByLoginUser();
	}

	/**
	 * Delegates to the article constructor, so the same fields are filled.
	 */
	public ArticleInfo(MobileUpdateInfo info) {
		this(info.getArticle());
	}

	/**
	 * Item info carries no login-user state, so liked is always false here.
	 */
	public ArticleInfo(MobileItemInfo info) {
		this(info.getItem());
		numUsersLikeIt = info.getNumUsersLikeIt();
		numUsersCommentIt = info.getNumUsersCommentIt();
		numWeiboCommentIt = info.getNumWeiboCommentIt();
		likedByLoginUser = false;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public long getNumUsersLikeIt() {
		return numUsersLikeIt;
	}
	
	public void setNumUsersLikeIt(long numUsersLikeIt) {
		this.numUsersLikeIt = numUsersLikeIt;
	}

	public long getNumUsersCommentIt() {
		return numUsersCommentIt;
	}
	
	public void setNumUsersCommentIt(long numUsersCommentIt) {
		this.numUsersCommentIt = numUsersCommentIt;
	}

	public long getNumWeiboCommentIt() {
		return numWeiboCommentIt;
	}
	
	public void setNumWeiboCommentIt(long numWeiboCommentIt) {
		this.numWeiboCommentIt = numWeiboCommentIt;
	}

	public boolean isLikedByLoginUser() {
		return likedByLoginUser;
	}
	
	public void setLikedByLoginUser(boolean liked) {
		likedByLoginUser = liked;
	}

	/**
	 * Total comments shown to users, e.g. 3 user comments plus 5 Weibo comments gives 8.
	 */
	public long getNumComments() {
		return numUsersCommentIt + numWeiboCommentIt;
	}

	public boolean isSiteAppItem() {
		return siteAppItem;
	}

	public void setSiteAppItem(boolean siteAppItem) {
		this.siteAppItem = siteAppItem;
	}
	
	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans go out as ints (1 for true, 0 for false) through BooleanUtils and are read back by
	 * comparing with 1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(itemId);
		dest.writeString(title);
		dest.writeLong(numUsersLikeIt);
		dest.writeLong(numUsersCommentIt);
		dest.writeLong(numWeiboCommentIt);
		dest.writeInt(BooleanUtils.toInteger(likedByLoginUser));
		dest.writeInt(BooleanUtils.toInteger(siteAppItem));
	}

	public static final Creator<ArticleInfo> CREATOR = new Creator<ArticleInfo>() {

		// Reads must follow writeToParcel exactly; Java evaluates arguments left to right, which
		// keeps this order.
		@Override
		public ArticleInfo createFromParcel(Parcel source) {
			return new ArticleInfo(source.readString(),
				                   source.readString(),
				                   source.readLong(),
				                   source.readLong(),
				                   source.readLong(),
				                   source.readInt() == 1,
				                   source.readInt() == 1);
		}

		@Override
		public ArticleInfo[] newArray(int size) {
			return new ArticleInfo[size];
		}

	};

	/**
	 * Every field takes part, so changing a counter or flag changes the hash; avoid mutating
	 * instances held in hash-based collections.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
		result = prime * result + (likedByLoginUser ? 1231 : 1237);
		result = prime * result
				+ (int) (numUsersCommentIt ^ (numUsersCommentIt >>> 32));
		result = prime * result
				+ (int) (numUsersLikeIt ^ (numUsersLikeIt >>> 32));
		result = prime * result
				+ (int) (numWeiboCommentIt ^ (numWeiboCommentIt >>> 32));
		result = prime * result + (siteAppItem ? 1231 : 1237);
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	/**
	 * Two instances for the same item differ if any counter or flag differs.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArticleInfo other = (ArticleInfo) obj;
		if (itemId == null) {
			if (other.itemId != null)
				return false;
		} else if (!itemId.equals(other.itemId))
			return false;
		if (likedByLoginUser != other.likedByLoginUser)
			return false;
		if (numUsersCommentIt != other.numUsersCommentIt)
			return false;
		if (numUsersLikeIt != other.numUsersLikeIt)
			return false;
		if (numWeiboCommentIt != other.numWeiboCommentIt)
			return false;
		if (siteAppItem != other.siteAppItem)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ArticleInfo [itemId=" + itemId + ", title=" + title
				+ ", numUsersLikeIt=" + numUsersLikeIt
				+ ", numUsersCommentIt=" + numUsersCommentIt
				+ ", numWeiboCommentIt=" + numWeiboCommentIt
				+ ", likedByLoginUser=" + likedByLoginUser
				+ ", siteAppItem=" + siteAppItem + "]";
	}
	
}
