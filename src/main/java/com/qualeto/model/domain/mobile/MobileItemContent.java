package com.qualeto.model.domain.mobile;

import java.util.List;

/**
 * An article's body; bigImageIds[i] is the image shown by bigImageThumbnailUrls[i].
 */
public class MobileItemContent {
	private String itemContent;
	private List<String> bigImageThumbnailUrls;
	private List<String> bigImageIds;

	MobileItemContent() {
	}

	/**
	 * Both lists must have the same length and order, since images pair by index.
	 */
	public MobileItemContent(String itemContent, List<String> bigImageThumbnailUrls, List<String> bigImageIds) {
		this.itemContent = itemContent;
		this.bigImageThumbnailUrls = bigImageThumbnailUrls;
		this.bigImageIds = bigImageIds;
	}

	public String getItemContent() {
		return itemContent;
	}

	public List<String> getBigImageThumbnailUrls() {
		return bigImageThumbnailUrls;
	}

	public List<String> getBigImageIds() {
		return bigImageIds;
	}

	@Override
	public String toString() {
		return "MobileItemContent [itemContent=" + itemContent + ", bigImageThumbnailUrls=" + bigImageThumbnailUrls
				+ ", bigImageIds=" + bigImageIds + "]";
	}
}
