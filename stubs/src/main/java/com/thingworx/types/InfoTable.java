/*
 * Rows sit in a plain list, unchecked against the data shape.
 */
package com.thingworx.types;

import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.types.collections.ValueCollection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for the host platform's info table: rows of values under a data shape. */
public class InfoTable {

	private final DataShapeDefinition dataShape;
	private final List<ValueCollection> rows = new ArrayList<>();

	public InfoTable(DataShapeDefinition dataShape) {
		this.dataShape = dataShape;
	}

	public DataShapeDefinition getDataShape() {
		return dataShape;
	}

	public void addRow(ValueCollection row) {
		rows.add(row);
	}

	public ValueCollection getRow(int index) {
		return rows.get(index);
	}

	public int getRowCount() {
		return rows.size();
	}

	/** Sorts the rows in place by {name, ascending}, empty values first. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void Sort(JSONObject sort) {
		String name = sort.getString("name");
		Comparator<ValueCollection> order = Comparator.comparing(row -> (Comparable) row.get(name),
				Comparator.nullsFirst(Comparator.naturalOrder()));
		// Descending also reverses nullsFirst, putting empty values last.
		rows.sort(sort.optBoolean("ascending", true) ? order : order.reversed());
	}

	public JSONArray toJSON() {
		JSONArray json = new JSONArray();
		rows.forEach(row -> json.put(new JSONObject(row)));
		return json;
	}
}
