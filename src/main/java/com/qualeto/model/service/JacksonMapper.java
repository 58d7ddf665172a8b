/*
 * Wraps one ObjectMapper that skips unknown properties. It turns values into JSON text, and JSON
 * text or a tree node back into typed values. Every exception from the mapper is rethrown as the
 * checked JacksonException. The Class-based field reader goes through toTypeRef, so both field
 * readers share one null check and one read path.
 */
package com.qualeto.model.service;

import java.lang.reflect.Type;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import com.google.inject.Singleton;

/**
 * One shared ObjectMapper. Unknown properties are skipped, so beans with computed getters read back.
 */
@Singleton
public class JacksonMapper {
	private final ObjectMapper mapper;

	public JacksonMapper() {
		mapper = new ObjectMapper();
		// Without this, reading an object that has a property no field or setter matches would
		// throw instead of skipping it.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public String toJson(Object value) throws JacksonException {
		try {
			return mapper.writeValueAsString(value);
		} catch (Exception e) {
			throw new JacksonException(e);
		}
	}

	public <T> T fromJson(String json, TypeReference<T> type) throws JacksonException {
		try {
			return mapper.<T> readValue(json, type);
		} catch (Exception e) {
			throw new JacksonException(e);
		}
	}

	/**
	 * Null when the field is absent or JSON null.
	 */
	public <T> T fromJson(JsonNode node, TypeReference<T> type, String field) throws JacksonException {
		// get gives null for a missing field and isNull covers an explicit JSON null; both answer
		// null rather than throwing.
		JsonNode value = node.get(field);
		if (value == null || value.isNull()) {
			return null;
		}
		try {
			return mapper.<T> readValue(value, type);
		} catch (Exception e) {
			throw new JacksonException(e);
		}
	}

	public <T> T fromJson(JsonNode node, Class<T> type, String field) throws JacksonException {
		return fromJson(node, toTypeRef(type), field);
	}

	public JsonNode createNode(String json) throws JacksonException {
		try {
			return mapper.readTree(json);
		} catch (Exception e) {
			throw new JacksonException(e);
		}
	}

	public static <T> TypeReference<T> toTypeRef(final Class<T> clazz) {
		// The type argument this subclass captures is the type variable T rather than a class, so
		// getType returns clazz instead.
		return new TypeReference<T>() {
			@Override
			public Type getType() {
				return clazz;
			}
		};
	}

	public static class JacksonException extends Exception {
		private static final long serialVersionUID = 1L;

		public JacksonException(Throwable cause) {
			super(cause);
		}
	}
}
