package com.thingworx.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host platform's data shape: its fields by name, in field order. */
public class DataShapeDefinition {

	private final Map<String, FieldDefinition> fields = new LinkedHashMap<>();

	public void addFieldDefinition(FieldDefinition field) {
		fields.put(field.getName(), field);
	}

	/** The live map: a change to it changes this data shape. */
	public Map<String, FieldDefinition> getFields() {
		return fields;
	}
}
