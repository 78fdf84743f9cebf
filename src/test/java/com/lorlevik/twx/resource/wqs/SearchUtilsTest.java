package com.lorlevik.twx.resource.wqs;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SearchUtilsTest extends HostFixture {

	@Before
	public void createRecordsAndSettings() {
		run("thing Search PTC.Resource.WQS.SearchUtilsTemplate\n"
				+ "thing Settings GenericThing {Settings: {ProjectName: 'Plant', FieldsToSearchList: 'Status, IncidentDescription',"
				+ " SearchConstraintsList: 'Status=Open', ExtraFieldsToReturnList: 'IncidentUser'}}\n"
				+ "thing Incidents PTC.Resource.WQS.IncidentResourceProviderTemplate\n"
				+ "Incidents Create {DataShapeName: 'Incident', Resources: {dataShape: 'Incident', rows: [{Description: 'Seal leak', EnteredBy: 'ana', Status: 'Open'},"
				+ " {Description: 'Leaking valve', Status: 'Closed'}, {Description: 'Noise', Status: 'Open'}]}}");
	}

	@Test
	public void searchesWithTheSettingsOfTheNamedConfigThing() {
		String found = run("Search SearchRecords {ConfigThingName: 'Settings', SearchText: 'LEAK'}");
		assertEquals(1, column(found, "ID").size());
		JSONObject record = new org.json.JSONArray(found).getJSONObject(0);
		assertEquals("1", record.get("ID"));
		assertEquals("IncidentDescription", record.get("Field"));
		assertEquals("Seal leak", record.get("Value"));
		assertEquals("ana", record.get("IncidentUser"));
	}

	@Test
	public void aMissingConfigThingSearchesWithEmptySettings() {
		run("Search SearchRecords {ConfigThingName: 'Settings', SearchText: 'leak'}");
		assertEquals(List.of(), column(run("Search SearchRecords {ConfigThingName: 'Nowhere', SearchText: 'leak'}"), "ID"));
	}
}
