package com.qualeto.model.domain.mobile;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.annotate.JsonTypeResolver;

/**
 * What a user did and when; the JSON names the subclass so lists read back as their subclasses.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeResolver(TypeNamePropertyResolver.class)
@JsonSubTypes({ @JsonSubTypes.Type(MobileItemLikeUpdate.class), @JsonSubTypes.Type(MobileCommentUpdate.class),
		@JsonSubTypes.Type(MobileCommentLikeUpdate.class) })
public abstract class MobileUpdate {
	private MobileUser user;
	private Date actionTime;

	// Each subclass needs its own no-argument constructor, since the mapper builds the concrete
	// class named by "@type".
	MobileUpdate() {
	}

	protected MobileUpdate(MobileUser user, Date actionTime) {
		this.user = user;
		this.actionTime = actionTime;
	}

	// The simple class name, e.g. MobileCommentUpdate, must match a subtype listed above for lists
	// to read back.
	@JsonProperty("@type")
	String typeName() {
		return getClass().getSimpleName();
	}

	public MobileUser getUser() {
		return user;
	}

	public Date getActionTime() {
		return actionTime;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [user=" + user + ", actionTime=" + actionTime + "]";
	}
}
