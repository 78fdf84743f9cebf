/*
 * Checks escalation of an incident: the problem it creates copies the incident's Description and
 * EnteredBy, and the incident then records that problem while keeping its Status. A missing
 * incident gives an error and no problem.
 */
package com.lorlevik.twx.resource.wqs;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class IncidentResourceProviderTest extends HostFixture {

	/**
	 * The prefix is left open so that each test can append its IncidentId and the closing brace;
	 * the parameter names stand as the service reads them.
	 */
	private static final String ESCALATE = "Incidents EscalateIncident {IncidentDatashapeName: 'Incident', ProblemDatashapeName: 'Problem', ProblemResouceProviderName: 'Problems', ";

	@Before
	public void createProviders() {
		run("thing Incidents PTC.Resource.WQS.IncidentResourceProviderTemplate\n"
				+ "thing Problems PTC.Resource.WQS.ProblemResourceProviderTemplate");
	}

	@Test
	public void escalatingAnIncidentCreatesAProblemAndLinksIt() {
		run("Incidents Create {DataShapeName: 'Incident', Resources: {dataShape: 'Incident', rows: [{Description: 'Leak', EnteredBy: 'ana', Status: 'Open'}]}}");
		// The incident created above got Id 1, so the problem created by escalation gets Id 2.
		String problem = run(ESCALATE + "IncidentId: '1'}");
		assertEquals(List.of("Leak"), column(problem, "Description"));
		assertEquals(List.of("ana"), column(problem, "EnteredBy"));
		assertEquals(List.of("Problems-2"), column(problem, "Identifier"));
		// The escalation output matches a fresh read of problem 2, so what it returns is the
		// stored problem.
		assertEquals(problem, run("Problems GetById {Id: '2', DataShapeName: 'Problem'}"));
		String incident = run("Incidents GetById {Id: '1', DataShapeName: 'Incident'}");
		assertEquals(List.of("Problems-2"), column(incident, "Problem"));
		assertEquals(List.of("Open"), column(incident, "Status"));
	}

	@Test
	public void escalatingAMissingIncidentFailsAndCreatesNoProblem() {
		// runFailing hands back the error text instead of failing the test.
		assertEquals("error: Unable to retrieve incident to escalate", runFailing(ESCALATE + "IncidentId: '7'}"));
		// An empty Find result proves that the failed escalation created no problem.
		assertEquals(List.of(), column(run("Problems Find {DataShapeName: 'Problem'}"), "Id"));
	}
}
