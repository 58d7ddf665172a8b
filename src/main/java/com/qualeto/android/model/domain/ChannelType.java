package com.qualeto.android.model.domain;

/**
 * Each type pairs a path for listing channels with a path for reading a channel's items.
 */
public enum ChannelType {
	SITE("auto/site/categories", "auto/site/items"), USER("collection/folders",
			"collection/items");

	private String channelUrl;
	private String readerModuleUrl;

	private ChannelType(String channelUrl, String readerModuleUrl) {
		this.channelUrl = channelUrl;
		this.readerModuleUrl = readerModuleUrl;
	}

	public String getChannelUrl() {
		return channelUrl;
	}

	public String getReaderModuleUrl() {
		return readerModuleUrl;
	}
}
