/*
 * Checks the graph and report services of one project system over incidents and a part tree.
 * Graphs use their default size and count records by group, and raw data can be filtered. Reports
 * return all rows, filtered rows, or the rows of one branch of the tree. The full graph and report
 * services answer with a quoted file URL, which the file helper opens and parses as JSON.
 */
package com.lorlevik.twx.resource.wqs;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SystemUtilsTest extends HostFixture {

	/**
	 * These project and system parameters are shared by every call below.
	 */
	private static final String PLANT = "ProjectName: 'Plant', SystemName: 'Plant System'";

	@Before
	public void createRecords() {
		// The incidents take Ids 1 to 3, Pump and Fan 4 and 5, Seal 6 under Pump, and Ring 7 under
		// Seal.
		run("thing Systems PTC.Resource.WQS.SystemUtilsTemplate\n"
				+ "thing Incidents PTC.Resource.WQS.IncidentResourceProviderTemplate\n"
				+ "thing Parts PTC.Resource.WQS.SystemTreeResourceProviderTemplate\n"
				+ "Incidents Create {DataShapeName: 'Incident', Resources: {dataShape: 'Incident', rows: ["
				+ "{Description: 'Leak', Status: 'Open'}, {Description: 'Noise', Status: 'Closed'}, {Description: 'Heat', Status: 'Open'}]}}\n"
				+ "Parts Create {DataShapeName: 'Part', Resources: {dataShape: 'Part', rows: [{Name: 'Pump'}, {Name: 'Fan'}]}}\n"
				+ "Parts Create {DataShapeName: 'Part', Resources: {dataShape: 'Part', rows: [{Name: 'Seal', StructuredParentId: '4'}]}}\n"
				+ "Parts Create {DataShapeName: 'Part', Resources: {dataShape: 'Part', rows: [{Name: 'Ring', StructuredParentId: '6'}]}}");
	}

	@Test
	public void makesAGraphOfDefaultSizeFromItsRawData() throws Exception {
		JSONObject graph = file(run("Systems GetGraph {" + PLANT + ", GraphTemplateName: 'Incidents by Status'}"));
		// No size is passed, so 1600 by 1200 is the graph's default.
		assertEquals(1600, graph.getInt("Width"));
		assertEquals(1200, graph.getInt("Height"));
		// The groups hold two Open incidents and one Closed incident, in that order.
		assertEquals(List.of(2, 1), column(graph.getJSONArray("Data").toString(), "Count"));
		String open = run("Systems GetGraphRawData {" + PLANT + ", GraphTemplateName: 'Incidents by Status', FilterParameters: 'Status=Open'}");
		assertEquals(List.of("Open"), column(open, "Group"));
		assertEquals(List.of(2), column(open, "Count"));
	}

	@Test
	public void runsAReportOnAllRecordsFilteredRecordsOrOneBranch() throws Exception {
		JSONObject report = file(run("Systems GetReport {" + PLANT + ", ReportName: 'Incident List'}"));
		// With no filter, all three incidents come back in the order they were created.
		assertEquals(List.of("Leak", "Noise", "Heat"), column(report.getJSONArray("Rows").toString(), "IncidentDescription"));
		String open = run("Systems GetReportRawData {" + PLANT + ", ReportName: 'Incident List', FilterParameters: 'Status=Open'}");
		assertEquals(List.of("Leak", "Heat"), column(open, "IncidentDescription"));
		JSONObject branch = file(run("Systems GetReportForCurrentBranch {" + PLANT + ", ReportName: 'Parts', TreeId: 4}"));
		// Branch 4 is Pump with its child Seal and its grandchild Ring; Fan, Pump's sibling, is
		// left out.
		assertEquals(List.of("Pump", "Seal", "Ring"), column(branch.getJSONArray("Rows").toString(), "Name"));
	}

	private static JSONObject file(String quotedUrl) throws Exception {
		// The first and last characters, the quotes, are dropped; Paths.get on the URI needs a
		// file URL.
		URL url = new URL(quotedUrl.substring(1, quotedUrl.length() - 1));
		return new JSONObject(Files.readString(Paths.get(url.toURI())));
	}
}
