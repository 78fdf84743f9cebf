/*
 * Provides Problems records with three mappings; IncidentResourceProvider.EscalateIncident uses it
 * to create problems.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name="PTC.Resource.WQS.RecordResourceProviderTemplate")
public class ProblemResourceProvider extends RecordResourceProvider {

private static final long serialVersionUID = 1L;
	
	@Override
	protected String getDefaultWQSRecordType() {
		// Fallback used when WQSRecordType is not configured.
		return "Problems";
	}
	
	@Override
	protected void initializeThing() throws Exception {
		// Registered before super.initializeThing, which adds Id.
		addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		addMapping("EnteredBy", "IncidentUser", BaseTypes.STRING, false);
		addMapping("Description", "IncidentDescription", BaseTypes.STRING, false);
		super.initializeThing();
	}
	
}
