/*
 * Channel items are built from raw values, from a collection folder or from a site category, and
 * none of the fields shown here is changed after construction. Equality and hashing use the same
 * three fields, so items can serve as set or map keys.
 */
package com.qualeto.android.model.domain;

import com.qualeto.model.domain.mobile.MobileCollectionFolder;
import com.qualeto.model.domain.mobile.MobileSiteCategory;

import org.apache.commons.lang.ObjectUtils;

/**
 * A channel's id, name and icon URL; equal when all three are. A folder's id is its name.
 */
public abstract class BaseChannelItem {
	private String id;
	private String name;
	private String imageUrl;

	/**
	 * Leaves every field null; it is package-private, so only code in this package can create an
	 * empty item.
	 */
	BaseChannelItem() {
	}

	protected BaseChannelItem(String id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	protected BaseChannelItem(MobileCollectionFolder folder) {
		// A folder carries no icon, so imageUrl stays null for it.
		this(folder.getFolderName(), folder.getFolderName(), null);
	}

	protected BaseChannelItem(MobileSiteCategory category) {
		this(category.getId(), category.getName(), category.getImageUrl());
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
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass instead of instanceof means two different subclasses never compare equal, even
		// with identical fields, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		BaseChannelItem other = (BaseChannelItem) obj;
		// ObjectUtils.equals treats two nulls as equal, which matches hashCode hashing a null
		// field to 0.
		return ObjectUtils.equals(id, other.id) && ObjectUtils.equals(name, other.name)
				&& ObjectUtils.equals(imageUrl, other.imageUrl);
	}

	@Override
	public String toString() {
		return "BaseChannelItem [id=" + id + ", name=" + name + ", imageUrl=" + imageUrl + "]";
	}
}
