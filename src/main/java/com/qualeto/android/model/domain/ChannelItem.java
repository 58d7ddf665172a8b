package com.qualeto.android.model.domain;

import com.qualeto.model.domain.mobile.MobileCollectionFolder;
import com.qualeto.model.domain.mobile.MobileSiteCategory;

/**
 * Channel entry whose type picks the URLs used to load it; the two constants have no type.
 */
public class ChannelItem extends BaseChannelItem {
	private ChannelType type;

	/**
	 * Built-in channels pass a null id and, with a null type, equal only other untyped items with
	 * the same base fields.
	 */
	public static final ChannelItem MY_LIKES = new ChannelItem("我的喜欢", null);
	public static final ChannelItem MAIN = new ChannelItem("首页",
			"http://static.example/resources/images/app/home.png");

	private ChannelItem(String name, String imageUrl) {
		super(null, name, imageUrl);
	}

	/**
	 * Package-private no-arg constructor leaves type null.
	 */
	ChannelItem() {

	}

	public ChannelItem(MobileCollectionFolder folder) {
		super(folder);
		type = ChannelType.USER;
	}

	public ChannelItem(MobileSiteCategory category) {
		super(category);
		type = ChannelType.SITE;
	}

	public ChannelType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base comparison runs first and handles null obj before getClass is called.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChannelItem other = (ChannelItem) obj;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ChannelItem [type=" + type + ", toString()=" + super.toString()
				+ "]";
	}

}
