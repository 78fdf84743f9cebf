/*
 * Runs the resource services of several providers against the shared data file. One test creates,
 * reads, updates and deletes an incident through its mappings. Others find records with nested
 * filters and with one tree level plus HasChildren, list each provider's field definitions, and
 * cover GetById with an empty Id. Record Ids continue across providers in the order of creation,
 * which fixes the Ids the later steps refer to.
 */
package com.lorlevik.twx.resource.wqs;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ResourceProviderTest extends HostFixture {

	@Before
	public void createIncidents() {
		run("thing Incidents PTC.Resource.WQS.IncidentResourceProviderTemplate");
	}

	@Test
	public void createsReadsUpdatesAndDeletesRecordsThroughTheMappings() {
		String created = run("Incidents Create {DataShapeName: 'Incident', Resources: {dataShape: 'Incident', rows: [{Description: 'Leak', EnteredBy: 'ana'}]}}");
		assertEquals(List.of("1"), column(created, "Id"));
		// This data shape uses record field names that have no mapping, so GetById returns the
		// stored record fields under their own names.
		run("datashape IncidentRecord {Id: 'STRING', IncidentDescription: 'STRING', IncidentUser: 'STRING'}");
		String record = run("Incidents GetById {Id: '1', DataShapeName: 'IncidentRecord'}");
		assertEquals(List.of("Leak"), column(record, "IncidentDescription"));
		assertEquals(List.of("ana"), column(record, "IncidentUser"));
		// Only Description is sent; the later read shows that EnteredBy is kept.
		String updated = run("Incidents Update {DataShapeName: 'Incident', Resources: {dataShape: 'Incident', rows: [{Id: '1', Description: 'Big leak'}]}}");
		assertEquals(List.of("Big leak"), column(updated, "Description"));
		// The shape here comes from a DataShape table instead of a name.
		String read = run("Incidents GetById {Id: '1', DataShape: {dataShape: 'Incident'}}");
		assertEquals(List.of("Big leak"), column(read, "Description"));
		assertEquals(List.of("ana"), column(read, "EnteredBy"));
		run("Incidents Delete {Resources: {dataShape: 'Incident', rows: [{Id: '1'}]}}");
		// After Delete the hook finds nothing, and the service prints null.
		assertEquals("null", run("Incidents GetById {Id: '1', DataShapeName: 'Incident'}"));
	}

	@Test
	public void findsRecordsFlatOrOneTreeLevelWithHasChildren() {
		run("Incidents Create {DataShapeName: 'Incident', Resources: {dataShape: 'Incident', rows: ["
				+ "{Description: 'Seal leak', Status: 'Open'}, {Description: 'Valve leak', Status: 'Closed'}, {Description: 'Noise', Status: 'Open'}]}}");
		// LIKE '*LEAK' matches regardless of case and keeps Seal leak and Valve leak; NE Closed
		// then drops Valve leak, and Noise fails the LIKE, so only Seal leak is left.
		assertEquals(List.of("Seal leak"), column(run("Incidents Find {DataShapeName: 'Incident', Query: {filters: {type: 'And', filters: ["
				+ "{type: 'LIKE', fieldName: 'Description', value: '*LEAK'}, {type: 'NE', fieldName: 'Status', value: 'Closed'}]}}}"), "Description"));

		// The three incidents took Ids 1 to 3, so Pump and Fan get 4 and 5, and Seal gets 6 under
		// parent 4.
		run("thing Parts PTC.Resource.WQS.SystemTreeResourceProviderTemplate\n"
				+ "Parts Create {DataShapeName: 'Part', Resources: {dataShape: 'Part', rows: [{Name: 'Pump'}, {Name: 'Fan'}]}}\n"
				+ "Parts Create {DataShapeName: 'Part', Resources: {dataShape: 'Part', rows: [{Name: 'Seal', StructuredParentId: '4'}]}}");
		// An empty parent value selects the top level.
		String topLevel = run("Parts Find {DataShapeName: 'Part', Query: {filters: {type: 'EQ', fieldName: 'StructuredParentId', value: ''}}}");
		assertEquals(List.of("Pump", "Fan"), column(topLevel, "Name"));
		// Pump is true because Seal has it as parent; Fan has no child.
		assertEquals(List.of(true, false), column(topLevel, "HasChildren"));
		assertEquals(List.of("4", "5"), column(topLevel, "StructuredId"));

		// Seal and Shaft get Ids 7 and 8 under tree item 4, and the Mode with ParentItem 8 gives
		// Shaft a child.
		run("datashape Item {Id: 'STRING', Name: 'STRING', FMEATreeItem: 'STRING', HasChildren: 'BOOLEAN'}\n"
				+ "datashape Mode {Id: 'STRING', ParentItem: 'STRING'}\n"
				+ "thing Items PTC.Resource.WQS.FMEAItemResourceProviderTemplate\n"
				+ "thing Modes PTC.Resource.WQS.FailureModeResourceProviderTemplate\n"
				+ "Items Create {DataShapeName: 'Item', Resources: {dataShape: 'Item', rows: [{Name: 'Seal', FMEATreeItem: '4'}, {Name: 'Shaft', FMEATreeItem: '4'}]}}\n"
				+ "Modes Create {DataShapeName: 'Mode', Resources: {dataShape: 'Mode', rows: [{ParentItem: '8'}]}}");
		String items = run("Items Find {DataShapeName: 'Item', Query: {filters: {type: 'EQ', fieldName: 'FMEATreeItem', value: '4'}}}");
		assertEquals(List.of("Seal", "Shaft"), column(items, "Name"));
		assertEquals(List.of(false, true), column(items, "HasChildren"));
	}

	@Test
	public void givesFieldDefinitionsWithEachWorksheetProvidersOwnIdentifier() {
		String fields = run("Incidents GetDataDefinitionForFields {ProjectName: 'Plant'}");
		// Each row pairs a resource field with its record field and a label, for example EnteredBy
		// with IncidentUser and Entered By.
		assertEquals(List.of("EnteredBy", "Description"), column(fields, "Normalized"));
		assertEquals(List.of("IncidentUser", "IncidentDescription"), column(fields, "Original"));
		assertEquals(List.of("Entered By", "Description"), column(fields, "Label"));
		for (String level : new String[] { "FMEAItem:Item", "FailureMode:Mode", "FailureEffect:Effect", "CauseOfFailure:Cause", "FMEAAction:Action" }) {
			String provider = level.split(":")[0];
			run("thing " + provider + " PTC.Resource.WQS." + provider + "ResourceProviderTemplate");
			String definitions = run(provider + " GetDataDefinitionForFields {ProjectName: 'Plant'}");
			assertEquals(List.of("Identifier" + level.split(":")[1]), column(definitions, "Normalized"));
			// A second call gives identical output, so repeating the call adds or changes nothing.
			assertEquals(definitions, run(provider + " GetDataDefinitionForFields {ProjectName: 'Plant'}"));
		}
	}

	@Test
	public void theFirstMappingForAResourceFieldStands() {
		run("datashape Node {Id: 'STRING', StructuredId: 'STRING', Description: 'STRING'}\n"
				+ "thing FaultTree PTC.Resource.WQS.FaultTreeResourceProviderTemplate");
		String node = run("FaultTree Create {DataShapeName: 'Node', Resources: {dataShape: 'Node', rows: [{Description: 'Top event'}]}}");
		// The created node's Id and StructuredId come out as FTA Table-1 and 1.
		assertEquals(List.of("FTA Table-1"), column(node, "Id"));
		assertEquals(List.of("1"), column(node, "StructuredId"));
	}

	@Test
	public void getByIdWithAnEmptyIdAnswersNull() {
		run("Incidents Create {DataShapeName: 'Incident', Resources: {dataShape: 'Incident', rows: [{Description: 'Leak'}]}}");
		// An empty Id finds nothing even when a record exists, and the service prints null.
		assertEquals("null", run("Incidents GetById {Id: '', DataShapeName: 'Incident'}"));
	}
}
