/*
 * Describes action rows of the FMEAWorksheet record type for a ThingWorx resource provider
 * template; the cause, effect, item and mode providers here use that same record type.
 * initializeThing adds seven name pairs and hands over to the inherited setup, and reads go
 * through the inherited FMEAResourceProvider.findResources. GetDataDefinitionForFields clones the
 * attribute mapping table, renames the Identifier row to IdentifierAction and asks a
 * WQSConnectorWrapper for field definitions built from that clone.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceParameter;
import com.thingworx.metadata.annotations.ThingworxServiceResult;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.ConfigurationTable;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ValueCollection;

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.WQS.RecordResourceProviderTemplate")
public class FMEAActionResourceProvider extends FMEAResourceProvider {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getDefaultWQSRecordType() {
		return "FMEAWorksheet";
	}
	/**
	 * ParentCause and Problem point at the ID fields ParentID and ProblemID. The create date uses
	 * ActionInternalCreateDate, a field name distinct from those of the other worksheet providers.
	 * The pairs exist before super.initializeThing() runs.
	 */
	@Override
	protected void initializeThing() throws Exception
	{
		this.addMapping("Identifier", "Identifier", BaseTypes.STRING, false);
		this.addMapping("CreateTimestamp", "ActionInternalCreateDate", BaseTypes.DATETIME, false);
		this.addMapping("FMEATableItem", "FmeaListID", BaseTypes.STRING, false);
		this.addMapping("FMEATreeItem", "TreeID", BaseTypes.STRING, false);
		this.addMapping("ParentCause", "ParentID", BaseTypes.STRING, false);
		this.addMapping("Description", "ActionDescription", BaseTypes.STRING, false);
		this.addMapping("Problem", "ProblemID", BaseTypes.STRING, false);
		super.initializeThing();
	}	
	
	@Override
	@ThingworxServiceDefinition(name = "GetDataDefinitionForFields", category = "PTC", description = "Get data definition for fields defined for a provider")
	@ThingworxServiceResult(name = "Fields", baseType = "INFOTABLE", description = "Fields", aspects = {
			"dataShape:PTC.Connector.FieldDefinition" })
	public InfoTable GetDataDefinitionForFields(
			@ThingworxServiceParameter(name = "ProjectName", baseType = "STRING", description = "Name of Project") String projectName) throws Exception {
	
		// A copy of the mappings, so the Identifier row is exposed under a record-specific name
		// for this call alone
		ConfigurationTable attrMapCT = this.getConfigurationTable(ATTRIBUTE_MAPPING_TABLE).clone();
		// Matching on all three columns picks out the Identifier-to-Identifier STRING row; the
		// clone's other rows pass through unchanged.
		ValueCollection identifierRowToFind = new ValueCollection();
		identifierRowToFind.SetValue("Normalized","Identifier", BaseTypes.STRING);
		identifierRowToFind.SetValue("BaseType", "STRING", BaseTypes.BASETYPENAME);
		identifierRowToFind.SetValue("Original", "Identifier", BaseTypes.STRING);
		ValueCollection identifierRowFound = attrMapCT.find(identifierRowToFind);
		// The row returned by find is edited in place before attrMapCT is passed on. For example,
		// Identifier, STRING, Identifier becomes IdentifierAction, STRING, IdentifierAction.
		identifierRowFound.SetValue("Normalized","IdentifierAction", BaseTypes.STRING);
		identifierRowFound.SetValue("BaseType", "STRING", BaseTypes.BASETYPENAME);
		identifierRowFound.SetValue("Original", "IdentifierAction", BaseTypes.STRING);
		return new WQSConnectorWrapper(this.connectorThingName).getDataDefinitionForFields(projectName,attrMapCT,this.wqsRecordType);
	}
	
}
