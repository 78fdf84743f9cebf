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

	/** A fresh copy of the named data shape, or null. */
	public DataShapeDefinition getDataShapeDefinition(String name) {
		DataShapeDefinition dataShape = dataShapes.get(name);
		if (dataShape == null) {
			return null;
		}
		DataShapeDefinition copy = new DataShapeDefinition();
		dataShape.getFields().values().forEach(copy::addFieldDefinition);
		return copy;
	}

	public void registerDataShape(String name, DataShapeDefinition dataShape) {
		dataShapes.put(name, dataShape);
	}
}
