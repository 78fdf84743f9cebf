/*
 * Describes the FMEATable record type for a ThingWorx resource provider template. It adds a
 * create-date pair and a Configuration pair pointing at ConfigurationID before the inherited
 * RecordResourceProvider setup runs; everything else is inherited.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.WQS.RecordResourceProviderTemplate")
public class FMEATableResourceProvider extends RecordResourceProvider {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getDefaultWQSRecordType() {
		return "FMEATable";
	}
	@Override
	protected void initializeThing() throws Exception
	{
		this.addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		this.addMapping("Configuration", "ConfigurationID", BaseTypes.STRING, false);
		
		super.initializeThing();
	}	
}
