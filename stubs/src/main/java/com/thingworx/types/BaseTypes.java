package com.thingworx.types;

/** Stand-in for the host platform's base types: the ones that the extension uses. */
public enum BaseTypes {
	STRING, NUMBER, INTEGER, BOOLEAN, DATETIME, BASETYPENAME
}
