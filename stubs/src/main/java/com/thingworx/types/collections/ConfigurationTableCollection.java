package com.thingworx.types.collections;

import com.thingworx.types.ConfigurationTable;

import java.util.LinkedHashMap;

/** Stand-in for the host platform's configuration tables of a Thing, by table name. */
public class ConfigurationTableCollection extends LinkedHashMap<String, ConfigurationTable> {

	private static final long serialVersionUID = 1L;

	/** The value in the table's first row, or null when the table or the row is missing. */
	public Object getValue(String tableName, String fieldName) {
		ConfigurationTable table = get(tableName);
		return table == null || table.getRows().isEmpty() ? null : table.getRows().get(0).get(fieldName);
	}

	/** Sets the value in the table's first row, adding that row when the table has none. */
	public void setValue(String tableName, String fieldName, Object value) {
		ConfigurationTable table = computeIfAbsent(tableName, name -> new ConfigurationTable());
		if (table.getRows().isEmpty()) {
			table.getRows().add(new ValueCollection());
		}
		table.getRows().get(0).put(fieldName, value);
	}
}
