/*
 * Items compare equal by id and name together. toString joins the two fields with a tab and
 * valueOf splits the string at the first tab. A null id becomes an empty prefix, so "\tNews" reads
 * back as id null and name "News".
 */
package com.qualeto.android.model.domain;

import java.io.Serializable;

import org.apache.commons.lang.ObjectUtils;

/**
 * A channel to download offline (id null for the fixed channels). It is a JSON map key: toString
 * gives the key, valueOf reads it back.
 */
public class ProcessItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * valueOf splits at the first tab, so a tab inside a name survives the round trip but one
	 * inside an id does not.
	 */
	private static final char SEPARATOR = '\t';

	private String id;
	private String name;

	public ProcessItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static ProcessItem valueOf(String key) {
		int i = key.indexOf(SEPARATOR);
		// Example: "42\tSports" gives id "42" and name "Sports", while "\tSports" gives a null id.
		// A key with no tab makes i -1, and substring(0, -1) then throws.
		return new ProcessItem(i == 0 ? null : key.substring(0, i), key.substring(i + 1));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ProcessItem other = (ProcessItem) obj;
		return ObjectUtils.equals(id, other.id) && ObjectUtils.equals(name, other.name);
	}

	@Override
	public String toString() {
		return (id == null ? "" : id) + SEPARATOR + name;
	}
}
