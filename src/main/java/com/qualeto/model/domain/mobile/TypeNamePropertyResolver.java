package com.qualeto.model.domain.mobile;

import java.util.Collection;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.TypeSerializer;
import org.codehaus.jackson.map.jsontype.NamedType;
import org.codehaus.jackson.map.jsontype.impl.StdTypeResolverBuilder;
import org.codehaus.jackson.type.JavaType;

/**
 * Reads the "@type" id as @JsonTypeInfo says but writes none: the classes write "@type" as a plain
 * property, because Jackson 1.9 writes no type id for elements of a list held as Object (such as a
 * list put in a Map).
 */
class TypeNamePropertyResolver extends StdTypeResolverBuilder {

	@Override
	public TypeSerializer buildTypeSerializer(SerializationConfig config, JavaType baseType,
			Collection<NamedType> subtypes, BeanProperty property) {
		// Returning null gives Jackson no type serializer, so it writes no type id. The "@type"
		// each class writes as its own property is then the only one in the output.
		return null;
	}
}
