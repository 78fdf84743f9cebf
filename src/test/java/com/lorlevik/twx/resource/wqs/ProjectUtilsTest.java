/*
 * Checks the project-reading services over the tests' data file. Projects and each kind of file
 * are listed sorted by name, and reports, graphs and fields can be narrowed to one module. List
 * contents are returned with or without their codes. An empty Connector setting falls back to the
 * default, and that default ends up stored in the thing's configuration.
 */
package com.lorlevik.twx.resource.wqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.thingworx.system.managers.ThingManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ProjectUtilsTest extends HostFixture {

	@Before
	public void createProjectUtils() {
		run("thing Projects PTC.Resource.WQS.ProjectUtilsTemplate");
	}

	@Test
	public void listsProjectsAndEachKindOfFileSortedByName() {
		// Annex comes before Plant, which shows the names are sorted.
		assertEquals(List.of("Annex", "Plant"), column(run("Projects GetProjects"), "Name"));
		assertEquals(List.of("Annex System", "Plant System"), column(run("Projects GetSystems {ProjectName: 'Plant'}"), "Name"));
		assertEquals(List.of("Codes"), column(run("Projects GetListLibraries {ProjectName: 'Plant'}"), "Name"));
		assertEquals(List.of("Incident List", "Parts"), column(run("Projects GetReports {ProjectName: 'Plant'}"), "Name"));
		assertEquals(List.of("Incidents by Status", "Tree Graph"), column(run("Projects GetGraphs {ProjectName: 'Plant'}"), "Name"));
	}

	@Test
	public void listsTheReportsAndGraphsOfOneModule() {
		// Module numbers choose the files: module 1 keeps only the Parts report, and module 2
		// keeps only the Incidents by Status graph.
		assertEquals(List.of("Parts"), column(run("Projects GetReportsForModule {ProjectName: 'Plant', Module: 1}"), "Name"));
		assertEquals(List.of("Incidents by Status"), column(run("Projects GetGraphsForModule {ProjectName: 'Plant', Module: 2}"), "Name"));
	}

	@Test
	public void readsAListWithOrWithoutItsCodes() {
		String texts = run("Projects GetListContents {ProjectName: 'Plant', ListCode: 'Status'}");
		assertEquals(List.of("Open", "Closed"), column(texts, "DisplayText"));
		// Without ReturnCodeAndDisplayText the output has no Code column anywhere, not just empty
		// values.
		assertFalse(texts.contains("Code"));
		String withCodes = run("Projects GetListContents {ProjectName: 'Plant', ListCode: 'Status', ReturnCodeAndDisplayText: true}");
		assertEquals(List.of("Open", "Closed"), column(withCodes, "DisplayText"));
		assertEquals(List.of("O", "C"), column(withCodes, "Code"));
	}

	@Test
	public void readsTheFieldsOfOneModule() {
		// Module 2 holds the incident fields, the record names that the incident mappings use.
		assertEquals(List.of("IncidentDescription", "IncidentUser"), column(run("Projects GetFields {ProjectName: 'Plant', Module: 2}"), "Name"));
	}

	@Test
	public void blankConnectorFallsBackToTheDefaultAndIsWrittenBack() {
		// The empty Connector is given directly in the thing's configuration table.
		run("thing Blank PTC.Resource.WQS.ProjectUtilsTemplate {'Resource Provider Configuration': {Connector: ''}}");
		assertEquals(List.of("Annex", "Plant"), column(run("Blank GetProjects"), "Name"));
		// The default is read from the thing's stored configuration, so it was written back and
		// not just used for one call.
		assertEquals("PTC.Connector.WQSConnector", ThingManager.getInstance().getEntity("Blank").getConfigurationData()
				.getValue("Resource Provider Configuration", "Connector"));
	}
}
