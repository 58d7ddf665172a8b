/*
 * Describes a collection folder by name, privacy setting and image id, plus a deprecated thumbnail
 * URL that is still stored and printed by toString. Name and privacy have setters; both image
 * fields are set only through the constructor.
 */
package com.qualeto.model.domain.mobile;

public class MobileCollectionFolder {

	private String folderName;

	private MobilePrivacy privacy;

	@Deprecated
	private String thumbnailUrl;
	
	private String obImageId;

	/**
	 * The package-private no-arg constructor leaves all four fields null.
	 */
	MobileCollectionFolder() {
	}
	
	public MobileCollectionFolder(String folderName, MobilePrivacy privacy, String thumbnailUrl, String obImageId) {
		this.folderName = folderName;
		this.privacy = privacy;
		this.thumbnailUrl = thumbnailUrl;
		this.obImageId = obImageId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public MobilePrivacy getPrivacy() {
		return privacy;
	}

	public void setPrivacy(MobilePrivacy privacy) {
		this.privacy = privacy;
	}

	@Deprecated
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public String getObImageId() {
		return obImageId;
	}

	@Override
	public String toString() {
		return "MobileCollectionFolder [folderName=" + folderName + ", privacy="
				+ privacy + ", thumbnailUrl=" + thumbnailUrl + ", obImageId=" + obImageId + "]";
	}
}
