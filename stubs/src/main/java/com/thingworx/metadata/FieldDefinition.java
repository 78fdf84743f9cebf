package com.thingworx.metadata;

import com.thingworx.types.BaseTypes;

/** Stand-in for the host platform's field definition: a field's name and base type. */
public class FieldDefinition {

	private final String name;
	private final BaseTypes baseType;

	public FieldDefinition(String name, BaseTypes baseType) {
		this.name = name;
		this.baseType = baseType;
	}

	public String getName() {
		return name;
	}

	public BaseTypes getBaseType() {
		return baseType;
	}
}
