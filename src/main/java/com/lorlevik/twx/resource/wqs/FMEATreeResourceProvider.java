/*
 * Describes the FMEATree record type for a ThingWorx resource provider template. It adds only the
 * create-date pair and takes all other behaviour from TreeTableResourceProvider, whose setup runs
 * after that pair is added.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.WQS.RecordResourceProviderTemplate")
public class FMEATreeResourceProvider extends TreeTableResourceProvider {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getDefaultWQSRecordType() {
		return "FMEATree";
	}
	@Override
	protected void initializeThing() throws Exception
	{
		this.addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		super.initializeThing();
	}	
}
