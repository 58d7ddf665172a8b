package com.qualeto.model.domain.mobile;

import java.util.Date;

/**
 * One article; metadata is its title.
 */
public class MobileItem {
	private String id;
	private String metadata;
	private String thumbnailUrl;
	private Date creationTime;

	/**
	 * For the JSON mapper; there are no setters, so an item does not change once built.
	 */
	MobileItem() {
	}

	public MobileItem(String id, String metadata, String thumbnailUrl, Date creationTime) {
		this.id = id;
		this.metadata = metadata;
		this.thumbnailUrl = thumbnailUrl;
		this.creationTime = creationTime;
	}

	public String getId() {
		return id;
	}

	public String getMetadata() {
		return metadata;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	@Override
	public String toString() {
		return "MobileItem [id=" + id + ", metadata=" + metadata + ", thumbnailUrl=" + thumbnailUrl
				+ ", creationTime=" + creationTime + "]";
	}
}
