/*
 * Adds the number of collections in a folder to the folder's fields; the package-private
 * constructor leaves that count zero.
 */
package com.qualeto.model.domain.mobile;

public class MobileCollectionFolderInfo extends MobileCollectionFolder {

	private long collectionCount;

	MobileCollectionFolderInfo() {
	}
	
	public MobileCollectionFolderInfo(String folderName,
			MobilePrivacy privacy, String thumbnailUrl, String obImageId, long collectionCount) {
		super(folderName, privacy, thumbnailUrl, obImageId);
		this.collectionCount = collectionCount;
	}

	public long getCollectionCount() {
		return collectionCount;
	}
	
	@Override
	public String toString() {
		// Built from the getters, so unlike the parent's toString it leaves out the deprecated
		// thumbnail URL.
		return "MobileCollectionFolderInfo [collectionCount=" + collectionCount
				+ ", getFolderName()=" + getFolderName() + ", getPrivacy()="
				+ getPrivacy() + ", getObImageId()="
				+ getObImageId() + "]";
	}
}
