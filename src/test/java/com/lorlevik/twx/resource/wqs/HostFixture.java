package com.lorlevik.twx.resource.wqs;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

import stubs.host.Host;

/**
 * Starts the Things as the host stand-in does from metadata.xml, with a new connector stand-in
 * over the tests' data file, and runs host lines (JSON may use single quotes).
 */
public abstract class HostFixture {

	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		run("thing PTC.Connector.WQSConnector PTC.Connector.WQSConnectorTemplate {'Connector Configuration': {DataFile: 'src/test/resources/projects.json'}}");
		run("datashape Incident {Id: 'STRING', Description: 'STRING', EnteredBy: 'STRING', Status: 'STRING', Problem: 'STRING'}");
		run("datashape Problem {Id: 'STRING', Identifier: 'STRING', Description: 'STRING', EnteredBy: 'STRING'}");
		run("datashape Part {Id: 'STRING', StructuredId: 'STRING', Name: 'STRING', StructuredParentId: 'STRING', HasChildren: 'BOOLEAN'}");
	}

	/** Runs each line and answers what the last one printed; an error fails the test. */
	protected String run(String lines) {
		String output = null;
		for (String line : lines.split("\n")) {
			output = host.run(line);
			if (output != null && output.startsWith("error: "))
				fail(line + " -> " + output);
		}
		return output;
	}

	protected String runFailing(String line) {
		return host.run(line);
	}

	/** The values of one field in the rows that a service printed. */
	protected static List<Object> column(String rows, String field) {
		List<Object> values = new ArrayList<>();
		new JSONArray(rows).forEach(row -> values.add(((JSONObject) row).opt(field)));
		return values;
	}
}
