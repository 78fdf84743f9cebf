/*
 * Provides OperatingTimes records. It supplies the default record type and registers date, number
 * and configuration field mappings before handing over to the RecordResourceProvider setup.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name="PTC.Resource.WQS.RecordResourceProviderTemplate")
public class OperatingTimeResourceProvider extends RecordResourceProvider {

private static final long serialVersionUID = 1L;
	
	@Override
	protected String getDefaultWQSRecordType() {
		// Fallback record type for when the configuration value is blank.
		return "OperatingTimes";
	}
	
	@Override
	protected void initializeThing() throws Exception {
		// Registered before the super call so the base initialization sees them.
		addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		addMapping("Configuration", "ConfigurationID", BaseTypes.STRING, false);
		addMapping("StartDate", "OpTimeStartDate", BaseTypes.DATETIME, false);
		addMapping("EndDate", "OpTimeEndDate", BaseTypes.DATETIME, false);
		addMapping("MultiplicativeAdjustment", "OpTimeMultAdj", BaseTypes.NUMBER, false);
		addMapping("AdditionalHours", "OpTimeAddAdj", BaseTypes.NUMBER, false);
		super.initializeThing();
	}
	
}
