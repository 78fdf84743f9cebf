/*
 * Provides MaintenanceLogs records by extending RecordResourceProvider with a default record type
 * and field mappings. initializeThing registers its mappings and then calls the base setup, which
 * adds Id and reads the connector and record type configuration.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name="PTC.Resource.WQS.RecordResourceProviderTemplate")
public class MaintenanceLogsResourceProvider extends RecordResourceProvider {

private static final long serialVersionUID = 1L;
	
	@Override
	protected String getDefaultWQSRecordType() {
		// Used only when the configuration table leaves WQSRecordType blank.
		return "MaintenanceLogs";
	}
	
	@Override
	protected void initializeThing() throws Exception {
		// Mappings must be added before super.initializeThing, which completes the mapping setup.
		addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		addMapping("Incident", "IncidentID", BaseTypes.STRING, false);
		addMapping("ActionsTaken", "Maintenance", BaseTypes.STRING, false);
		addMapping("MaintenanceStartDate", "DateStartMTL", BaseTypes.DATETIME, false);
		addMapping("MaintenanceEndDate", "DateEnd", BaseTypes.DATETIME, false);
		addMapping("TotalMaintenanceTime", "TotalMaintTime", BaseTypes.NUMBER, false);
		addMapping("NumberOfMen", "NumMen", BaseTypes.NUMBER, false);
		super.initializeThing();
	}
	
}
