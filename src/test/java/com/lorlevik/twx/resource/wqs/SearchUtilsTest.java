/*
 * Checks SearchRecords, which reads its settings from the thing named by ConfigThingName. A search
 * matches the text in the listed fields, applies the constraints, and returns the ID, the matching
 * Field and Value, and the extra fields. A thing name that does not exist searches with empty
 * settings and finds nothing. The last test holds one search while it reads its settings and runs
 * another at the same time, then checks that each one kept its own settings.
 */
package com.lorlevik.twx.resource.wqs;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.thingworx.system.managers.ThingManager;
import com.thingworx.things.Thing;
import com.thingworx.types.collections.ConfigurationTableCollection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SearchUtilsTest extends HostFixture {

	@Before
	public void createRecordsAndSettings() {
		// The Settings thing searches Status and IncidentDescription, keeps only Status=Open, and
		// adds IncidentUser to each result.
		run("thing Search PTC.Resource.WQS.SearchUtilsTemplate\n"
				+ "thing Settings GenericThing {Settings: {ProjectName: 'Plant', FieldsToSearchList: 'Status, IncidentDescription',"
				+ " SearchConstraintsList: 'Status=Open', ExtraFieldsToReturnList: 'IncidentUser'}}\n"
				+ "thing Incidents PTC.Resource.WQS.IncidentResourceProviderTemplate\n"
				+ "Incidents Create {DataShapeName: 'Incident', Resources: {dataShape: 'Incident', rows: [{Description: 'Seal leak', EnteredBy: 'ana', Status: 'Open'},"
				+ " {Description: 'Leaking valve', Status: 'Closed'}, {Description: 'Noise', Status: 'Open'}]}}");
	}

	@Test
	public void searchesWithTheSettingsOfTheNamedConfigThing() {
		// LEAK matches Seal leak and Leaking valve regardless of case, but the constraint drops
		// the Closed valve, leaving one row with ID 1.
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
		// A search with real settings runs first, so the empty result below also shows that those
		// settings do not carry over to the next search.
		run("Search SearchRecords {ConfigThingName: 'Settings', SearchText: 'leak'}");
		assertEquals(List.of(), column(run("Search SearchRecords {ConfigThingName: 'Nowhere', SearchText: 'leak'}"), "ID"));
	}

	@Test
	public void aSearchKeepsItsOwnSettingsWhileAnotherRuns() throws Exception {
		CountDownLatch reading = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Overrides getValue so the held search stops on its last setting until release; that read
		// also signals reading.
		ConfigurationTableCollection settings = new ConfigurationTableCollection() {
			private static final long serialVersionUID = 1L;

			// Holds the first search while it reads its last setting.
			@Override
			public Object getValue(String tableName, String fieldName) {
				if (fieldName.equals("ExtraFieldsToReturnList")) {
					reading.countDown();
					try {
						release.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return super.getValue(tableName, fieldName);
			}
		};
		settings.setValue("Settings", "ProjectName", "Plant");
		settings.setValue("Settings", "FieldsToSearchList", "IncidentDescription");
		settings.setValue("Settings", "ExtraFieldsToReturnList", "IncidentUser");
		// The thing is registered under a fresh name, so SearchRecords reads its settings from
		// this collection.
		ThingManager.getInstance().registerEntity("HeldSettings", new Thing() {
			@Override
			public ConfigurationTableCollection getConfigurationData() {
				return settings;
			}
		});
		CompletableFuture<String> held = CompletableFuture.supplyAsync(() -> runFailing("Search SearchRecords {ConfigThingName: 'HeldSettings', SearchText: 'seal'}"));
		// The wait ensures the held search is inside its settings read before the other search
		// starts.
		reading.await(5, TimeUnit.SECONDS);
		CompletableFuture<String> other = CompletableFuture.supplyAsync(() -> runFailing("Search SearchRecords {ConfigThingName: 'Nowhere', SearchText: 'seal'}"));
		try {
			// The other search may finish or still be waiting after 500 ms; the test accepts
			// either outcome and only checks results after release.
			other.get(500, TimeUnit.MILLISECONDS);
		} catch (TimeoutException waitsForTheHeldSearch) {
		}
		release.countDown();
		// The held search still sees its own IncidentUser extra field, even though a search with
		// empty settings ran while it was paused.
		assertEquals(List.of("ana"), column(held.get(5, TimeUnit.SECONDS), "IncidentUser"));
		assertEquals(List.of(), column(other.get(5, TimeUnit.SECONDS), "ID"));
	}
}
