package com.thingworx.metadata.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the host platform's annotation of the same name, kept at run time for the host stand-in. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ThingworxBaseTemplateDefinition {
	String name();
}
