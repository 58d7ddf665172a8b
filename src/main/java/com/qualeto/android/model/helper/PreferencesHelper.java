package com.qualeto.android.model.helper;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.util.Logger;
import com.qualeto.model.service.JacksonMapper;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

@Singleton
public class PreferencesHelper {
	private static final Logger logger = new Logger(
			PreferencesHelper.class);

	private JacksonMapper jacksonMapper;
	private SharedPreferences pref;

	/**
	 * Caches parsed values by key; entries include defaults stored for missing or unparseable
	 * keys.
	 */
	private Map<String, Object> prefCache;
	private Map<Class<?>, TypeReference<?>> typeRefCache;

	@Inject
	public PreferencesHelper(JacksonMapper jacksonMapper,
			SharedPreferences pref) {
		this.jacksonMapper = jacksonMapper;
		this.pref = pref;

		prefCache = new HashMap<String, Object>();
		typeRefCache = new HashMap<Class<?>, TypeReference<?>>();
	}

	/**
	 * Commits synchronously and drops the cached value so the next get reparses what was stored.
	 */
	public void save(Object value, String key) {
		try {
			pref.edit()
					.putString(key, jacksonMapper.toJson(value))
					.commit();
			prefCache.remove(key);
		} catch (JacksonMapper.JacksonException e) {
			// Serialization failure is rethrown unchecked and nothing is written.
			throw new RuntimeException(e);
		}
	}

	public void save(Object value, int key) {
		save(value, String.valueOf(key));
	}

	public void remove(String key) {
		prefCache.remove(key);
		pref.edit().remove(key).commit();
	}

	/**
	 * Clears the cache first, then removes every stored key in one commit; nothing is committed
	 * when empty.
	 */
	public void removeAll() {
		prefCache.clear();
		Map<String, ?> prefs = pref.getAll();
		if (prefs.size() > 0) {
			SharedPreferences.Editor editor = pref.edit();	
			for(Map.Entry<String, ?> e : prefs.entrySet()) {
				editor.remove(e.getKey());
			}
			editor.commit();
		}
	}

	/**
	 * Int keys map to their decimal string, so 5 and "5" are the same entry.
	 */
	public <V> V get(Class<V> clazz, int key, V defValue) {
		return get(getTypeRef(clazz), String.valueOf(key), defValue);
	}

	public <V> V get(Class<V> clazz, String key, V defValue) {
		return get(getTypeRef(clazz), key, defValue);
	}

	/**
	 * A cached null counts as a miss, so a null default is read again from storage each time.
	 */
	public <V> V get(TypeReference<V> valueTypeRef, String key, V defValue) {
		V value = (V) prefCache.get(key);
		if (value == null) {
			value = defValue;
			String rawValue = pref.getString(key, null);
			if (rawValue != null) {
				try {
					value = jacksonMapper.fromJson(rawValue, valueTypeRef);
				} catch (JacksonMapper.JacksonException e) {
					// Parse failure is logged and the default is returned and cached.
					logger.e("Fail to get value by key=" + key, e);
				}
			}
			prefCache.put(key, value);
		}
		return value;
	}

	/**
	 * One TypeReference per class, reused across calls; the map is not synchronized.
	 */
	private <T> TypeReference<T> getTypeRef(Class<T> clazz) {
		TypeReference<T> typeRef = (TypeReference<T>) typeRefCache.get(clazz);
		if (typeRef == null) {
			typeRef = JacksonMapper.toTypeRef(clazz);
			typeRefCache.put(clazz, typeRef);
		}
		return typeRef;
	}
}
