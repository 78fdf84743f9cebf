package com.thingworx.types.data.queries;

import org.json.JSONObject;

/** Stand-in for the host platform's query: holds the query JSON, {"filters": {...}, "sorts": [...]}. */
public class Query {

	private final JSONObject json;

	public Query(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJSON() {
		return json;
	}
}
