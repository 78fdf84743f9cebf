/*
 * Describes the record type named "FTA Table", space included, for a ThingWorx resource provider
 * template built on TreeTableResourceProvider.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.WQS.RecordResourceProviderTemplate")
public class FaultTreeResourceProvider extends TreeTableResourceProvider {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getDefaultWQSRecordType() {
		return "FTA Table";
	}
	/**
	 * Id goes to Identifier and the create timestamp to FTUserDate1. GateEventType and
	 * FailureRateType are INTEGER pairs mapping to Type and FRType. All six pairs exist before the
	 * inherited setup runs.
	 */
	@Override
	protected void initializeThing() throws Exception
	{
		this.addMapping("Id", "Identifier", BaseTypes.STRING, false);
		this.addMapping("CreateTimestamp", "FTUserDate1", BaseTypes.DATETIME, false);
		this.addMapping("Parent", "ParentID", BaseTypes.STRING, false);
		this.addMapping("Description", "Comment1", BaseTypes.STRING, false);
		this.addMapping("GateEventType", "Type", BaseTypes.INTEGER, false);
		this.addMapping("FailureRateType", "FRType", BaseTypes.INTEGER, false);
		super.initializeThing();
	}	
}
