package com.thingworx.types.collections;

import com.thingworx.types.BaseTypes;

import java.util.LinkedHashMap;

/** Stand-in for the host platform's value collection: one row's values by field name. */
public class ValueCollection extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public void SetValue(String name, Object value, BaseTypes baseType) {
		put(name, value);
	}

	public Object getValue(String name) {
		return get(name);
	}

	public String getStringValue(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}
}
