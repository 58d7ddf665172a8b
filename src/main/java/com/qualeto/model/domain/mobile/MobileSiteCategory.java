package com.qualeto.model.domain.mobile;

/**
 * A category of the site, listed as a channel.
 */
public class MobileSiteCategory {
	private String id;
	private String name;
	private String imageUrl;

	MobileSiteCategory() {
	}

	/**
	 * Kept as given; there are no setters, so a category does not change once built.
	 */
	public MobileSiteCategory(String id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		return "MobileSiteCategory [id=" + id + ", name=" + name + ", imageUrl=" + imageUrl + "]";
	}
}
