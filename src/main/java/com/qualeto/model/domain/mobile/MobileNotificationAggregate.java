package com.qualeto.model.domain.mobile;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.annotate.JsonTypeResolver;

/**
 * Notifications grouped for display; the JSON names the subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeResolver(TypeNamePropertyResolver.class)
@JsonSubTypes(@JsonSubTypes.Type(MobileArticleNotificationAggregate.class))
public abstract class MobileNotificationAggregate {

	@JsonProperty("@type")
	String typeName() {
		return getClass().getSimpleName();
	}
}
