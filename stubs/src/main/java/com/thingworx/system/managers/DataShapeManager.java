package com.thingworx.system.managers;

import com.thingworx.metadata.DataShapeDefinition;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host platform's registry of data shapes by name. */
public class DataShapeManager {

	private static final DataShapeManager INSTANCE = new DataShapeManager();

	private final Map<String, DataShapeDefinition> dataShapes = new HashMap<>();

	public static DataShapeManager getInstance() {
		return INSTANCE;
	}

	/** The registered data shape itself, shared by all its users, or null. */
	public DataShapeDefinition getDataShapeDefinition(String name) {
		return dataShapes.get(name);
	}

	public void registerDataShape(String name, DataShapeDefinition dataShape) {
		dataShapes.put(name, dataShape);
	}
}
