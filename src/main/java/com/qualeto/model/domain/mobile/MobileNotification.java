package com.qualeto.model.domain.mobile;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.annotate.JsonTypeResolver;

/**
 * What happened to the login user, by whom and when. Follow and join notifications are of this
 * class; those about an article are MobileArticleNotification. The JSON names the class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeResolver(TypeNamePropertyResolver.class)
@JsonSubTypes(@JsonSubTypes.Type(MobileArticleNotification.class))
public class MobileNotification {
	private MobileNotificationType type;
	private MobileUser eventUser;
	private Date time;

	MobileNotification() {
	}

	public MobileNotification(MobileNotificationType type, MobileUser eventUser, Date time) {
		this.type = type;
		this.eventUser = eventUser;
		this.time = time;
	}

	@JsonProperty("@type")
	String typeName() {
		return getClass().getSimpleName();
	}

	public MobileNotificationType getType() {
		return type;
	}

	public MobileUser getEventUser() {
		return eventUser;
	}

	public Date getTime() {
		return time;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [type=" + type + ", eventUser=" + eventUser + ", time=" + time + "]";
	}

	public enum MobileNotificationType {
		/**
		 * Jackson writes enum constants by name, so renaming one changes the JSON.
		 */
		AT, COMMENT, ITEM_LIKE, COMMENT_LIKE, FOLLOW, INVITEE_JOIN, APP_FOLLOWING_JOIN, CONTACT_JOIN
	}
}
