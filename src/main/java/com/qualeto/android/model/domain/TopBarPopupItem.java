package com.qualeto.android.model.domain;

/**
 * An entry of a top bar popup: name is shown (and names its cache file), value is sent to the server.
 */
public class TopBarPopupItem {
	private String name;
	private String value;

	public TopBarPopupItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "TopBarPopupItem [name=" + name + ", value=" + value + "]";
	}
}
