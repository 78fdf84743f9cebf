package com.thingworx.types;

import com.thingworx.types.collections.ValueCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Stand-in for the host platform's configuration table: its rows, one for a single-row table. */
public class ConfigurationTable {

	private final List<ValueCollection> rows = new ArrayList<>();

	/** The live rows. */
	public List<ValueCollection> getRows() {
		return rows;
	}

	/** A copy whose rows can be changed without changing these. */
	@Override
	public ConfigurationTable clone() {
		ConfigurationTable copy = new ConfigurationTable();
		for (ValueCollection row : rows) {
			ValueCollection rowCopy = new ValueCollection();
			rowCopy.putAll(row);
			copy.rows.add(rowCopy);
		}
		return copy;
	}

	/** The first row whose values equal all the given ones, or null. */
	public ValueCollection find(ValueCollection values) {
		for (ValueCollection row : rows) {
			if (values.keySet().stream().allMatch(name -> Objects.equals(row.get(name), values.get(name)))) {
				return row;
			}
		}
		return null;
	}
}
