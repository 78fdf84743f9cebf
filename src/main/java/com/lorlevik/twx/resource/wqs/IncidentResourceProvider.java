/*
 * Provides Incident records and adds one service, EscalateIncident, that turns an incident into a
 * problem. initializeThing registers field mappings and then calls the base setup, which adds the
 * Id mapping and reads the connector and record type. EscalateIncident works in a fixed order. It
 * reads the incident, keeping only the fields that the problem data shape also has. It then has
 * the named problem provider thing create a problem from that incident row. Finally it writes the
 * new problem's Identifier back into the incident's Problem field through this provider's own
 * Update.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.data.util.InfoTableInstanceFactory;
import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.metadata.FieldDefinition;
import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceParameter;
import com.thingworx.metadata.annotations.ThingworxServiceResult;
import com.thingworx.system.managers.DataShapeManager;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ValueCollection;

import java.lang.reflect.Method;
import java.util.Set;

import org.json.JSONObject;

@ThingworxBaseTemplateDefinition(name="PTC.Resource.WQS.RecordResourceProviderTemplate")
public class IncidentResourceProvider extends RecordResourceProvider {
	
	/**
	 * The same name is used three ways: as the mapping key for ProblemID, as the service result
	 * name, and as the column written back to the incident.
	 */
	private static final String PROBLEM = "Problem";
	private static final String ID = "Id";
	private static final String IDENTIFIER = "Identifier";
	private static final String DATASHAPENAME = "DATASHAPENAME";
	private static final long serialVersionUID = 1L;

	@Override
	protected String getDefaultWQSRecordType() {
		// Record type used when the configuration table leaves WQSRecordType blank.
		return "Incidents";
	}
	
	@Override
	protected void initializeThing() throws Exception {
		// These mappings are registered before super.initializeThing, so they exist before the
		// base class adds Id and finishes setup.
		addMapping("Configuration", "ConfigurationID", BaseTypes.STRING, false);
		addMapping("SystemTreeItem", "TreeID", BaseTypes.STRING, false);
		addMapping(PROBLEM, "ProblemID", BaseTypes.STRING, false);
		addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		addMapping("EnteredBy", "IncidentUser", BaseTypes.STRING, false);
		addMapping("OccurrenceDate", "DateIncident", BaseTypes.DATETIME, false);
		addMapping("Description", "IncidentDescription", BaseTypes.STRING, false);
		addMapping("CorrectiveAction", "CADescription", BaseTypes.STRING, false);
		super.initializeThing();
	}
	
	@ThingworxServiceDefinition(name = "EscalateIncident",
			category = "PTC", description = "Escalate and Incident creating a problem")
	@ThingworxServiceResult(name = PROBLEM, baseType = "INFOTABLE", description = "The created problem.")
	public InfoTable EscalateIncident(
			@ThingworxServiceParameter(name = "IncidentId", baseType = "STRING", description = "Incident Id") String incidentId,
			@ThingworxServiceParameter(name = "IncidentDatashapeName", baseType = DATASHAPENAME, description = "Datashape used to retrieve incident. Attributes will be copied to problem.") String incidentDatashapeName,
			@ThingworxServiceParameter(name = "ProblemDatashapeName", baseType = DATASHAPENAME, description = "Datashape of returned problem") String problemDatashapeName,
			@ThingworxServiceParameter(name = "ProblemResouceProviderName", baseType = "THINGNAME", description = "ResourceProvider used to create problem") String problemResourceProviderName) throws Exception {
		
		// A copy of the incident data shape, so narrowing it to the problem's fields below leaves
		// the registered one as it is.
		DataShapeDefinition incidentDatashape = new DataShapeDefinition();
		// Each field definition of the registered incident shape is added to the fresh shape one
		// by one.
		DataShapeManager.getInstance().getDataShapeDefinition(incidentDatashapeName).getFields().values().forEach(incidentDatashape::addFieldDefinition);
		// The key set is a view of the copied shape's field map, so removing keys from it removes
		// those fields from incidentDatashape.
		Set<String> incidentKeys = incidentDatashape.getFields().keySet();
		Set<String> problemKeys = DataShapeManager.getInstance().getDataShapeDefinition(problemDatashapeName).getFields().keySet();
		// This keeps only fields present in both shapes. For example, incident fields Id,
		// Description and CorrectiveAction against problem fields Id and Description leave Id and
		// Description.
		incidentKeys.retainAll(problemKeys);
		
		// The cast throws ClassCastException if the named thing is not a ProblemResourceProvider.
		ProblemResourceProvider problemResourceProvider = (ProblemResourceProvider)getThing(problemResourceProviderName);
		
		InfoTable sourceIncident = null;
		try {
			// getMethod looks for a public three-argument GetById on this class or its supertypes.
			// If none exists, the catch below calls the four-argument form with an empty
			// JSONObject.
			Method getById = IncidentResourceProvider.class.getMethod("GetById", String.class, String.class, InfoTable.class);
			sourceIncident = (InfoTable)getById.invoke(this, incidentId, null, new InfoTable(incidentDatashape));
		} catch (NoSuchMethodException e) {
			sourceIncident = GetById(incidentId, null, new InfoTable(incidentDatashape), new JSONObject());
		}
		
		// The check is done before anything is created, so a failed lookup leaves no orphan
		// problem.
		if(sourceIncident == null)
			throw new Exception("Unable to retrieve incident to escalate");
		
		// The narrowed incident table is passed as the values for the new problem, shaped by
		// problemDatashapeName.
		InfoTable problem = problemResourceProvider.Create(problemDatashapeName, null, sourceIncident, new JSONObject());
		// This reads the Identifier column of the first row, so the create result must have at
		// least one row.
		String problemId = problem.getRow(0).getStringValue(IDENTIFIER);
		
		//update incident with problem id
		
		DataShapeDefinition incidentUpdateDatashape = new DataShapeDefinition();
		// The update table has only the two columns Id and Problem. The Update below therefore
		// changes only the incident's Problem field, which maps to ProblemID.
		incidentUpdateDatashape.addFieldDefinition(new FieldDefinition(ID,BaseTypes.STRING));
		incidentUpdateDatashape.addFieldDefinition(new FieldDefinition(PROBLEM,BaseTypes.STRING));
		InfoTable infoTable = InfoTableInstanceFactory.createInfoTableFromDataShape(incidentUpdateDatashape);
		
		
		ValueCollection row = new ValueCollection();
		
	    row.SetValue(ID, incidentId, BaseTypes.STRING);
	    row.SetValue(PROBLEM, problemId, BaseTypes.STRING);
	    infoTable.addRow(row);
		
		// The incident is updated only after the problem exists, so it never points to a problem
		// that was not created.
		Update(incidentDatashapeName, null, infoTable, null);
		
		return problem;
	}

}
