package com.thingworx.data.util;

import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.types.InfoTable;

/** Stand-in for the host platform's info table factory. */
public class InfoTableInstanceFactory {

	public static InfoTable createInfoTableFromDataShape(DataShapeDefinition dataShape) {
		return new InfoTable(dataShape);
	}
}
