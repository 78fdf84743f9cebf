/*
 * Describes the FMEADVP record type for a ThingWorx resource provider template. It adds three
 * pairs before the inherited RecordResourceProvider setup, and its singular Cause and FMEATreeItem
 * names point at the list fields CauseList and TreeList.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.WQS.RecordResourceProviderTemplate")
public class DVPResourceProvider extends RecordResourceProvider {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getDefaultWQSRecordType() {
		return "FMEADVP";
	}
	@Override
	protected void initializeThing() throws Exception
	{
		this.addMapping("Cause", "CauseList", BaseTypes.STRING, false);
		this.addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		this.addMapping("FMEATreeItem", "TreeList", BaseTypes.STRING, false);
		super.initializeThing();
	}	
}
