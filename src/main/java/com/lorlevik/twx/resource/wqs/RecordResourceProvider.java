/*
 * Base class for WQS record providers. It connects the generic resource hooks (create, delete,
 * update, find) to a WQSConnectorWrapper built from the configured connector thing name.
 * Subclasses override getDefaultWQSRecordType and add their mappings before calling
 * super.initializeThing. This class then adds the Id mapping, reads the connector name and record
 * type, and calls the ResourceProvider setup. createResources, findResource, findResources and
 * GetDataDefinitionForFields pass wqsRecordType to the connector; deleteResources and
 * updateResources do not.
 */
package com.lorlevik.twx.resource.wqs;

import com.lorlevik.resource.ResourceProvider;
import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinitions;
import com.thingworx.metadata.annotations.ThingworxDataShapeDefinition;
import com.thingworx.metadata.annotations.ThingworxFieldDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceParameter;
import com.thingworx.metadata.annotations.ThingworxServiceResult;
import com.thingworx.system.managers.ThingManager;
import com.thingworx.things.Thing;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.InfoTable;
import com.thingworx.types.data.queries.Query;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Base class for the WQS record resource provider things
 */

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.ResourceProviderTemplate")
@ThingworxConfigurationTableDefinitions(tables = {
		@ThingworxConfigurationTableDefinition(
				description = "Windchill Quality Solutions Record Resource Provider Configuration",
				name = RecordResourceProvider.WQS_RESOURCE_PROVIDER_CFG_TABLE,
				isMultiRow = false,
				dataShape = @ThingworxDataShapeDefinition(
						fields = {@ThingworxFieldDefinition(
								description = "Windchill Quality Solutions record type that is to be provided as resources",
								name = RecordResourceProvider.WQSRecordType,
								baseType = RecordResourceProvider.STRING)})
				)
		})
public class RecordResourceProvider extends ResourceProvider {

	private static final long serialVersionUID = 1L;

	public static final String WQS_RESOURCE_PROVIDER_CFG_TABLE = "Windchill Quality Solutions Record Resource Provider Configuration";
	public static final String WQSRecordType = "WQSRecordType";
	protected static final String PROJECT_NAME = "ProjectName";
	protected static final String STRING = "STRING";
	protected static final String PROJECT_NAME_PARAMETER_DESCRIPTION = "Name of Project";
	
	protected String connectorThingName;
	// Read at initialization; falls back to getDefaultWQSRecordType when the configuration is
	// blank.
	protected String wqsRecordType;
	
	// Subclasses override this to give the record type used when the configuration leaves it
	// unset.
	protected String getDefaultWQSRecordType() {
		return "";
	}

	@Override
	protected void initializeThing() throws Exception {
		// Because subclasses call super last, Id is registered after their own mappings.
		addMapping("Id", "ID", BaseTypes.STRING, false);
		// Uses the same table name, field name and default connector as ProjectUtils.
		connectorThingName = getStringFromConfig(getConfigurationData(), "Resource Provider Configuration", "Connector", "PTC.Connector.WQSConnector");
		// Both values are read before super.initializeThing, so they are set before the base
		// initialization runs.
		wqsRecordType = getStringFromConfig(getConfigurationData(), RecordResourceProvider.WQS_RESOURCE_PROVIDER_CFG_TABLE, RecordResourceProvider.WQSRecordType, getDefaultWQSRecordType());
		super.initializeThing();
	}

	protected InfoTable createResources(InfoTable objects, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception {
		// New records are added under the configured record type, shaped by dataShape.
		return new WQSConnectorWrapper(connectorThingName).addRecords(wqsRecordType, objects, dataShape, extraParams);
	}

	protected void deleteResources(InfoTable objects) throws Exception {
		// Only the objects table is forwarded; no record type is passed.
		new WQSConnectorWrapper(connectorThingName).deleteRecords(objects);
	}

	protected InfoTable updateResources(InfoTable objects, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception {
		return new WQSConnectorWrapper(connectorThingName).editRecordMultipleValues(objects, dataShape, extraParams);
	}

	// A null or empty id returns null without calling the connector.
	protected InfoTable findResource(String id, DataShapeDefinition dataShape) throws Exception {
		if(StringUtils.isNotEmpty(id))
			return new WQSConnectorWrapper(connectorThingName).readRecordMultipleValues(wqsRecordType, id, dataShape);
		return null;
	}

	protected InfoTable findResources(JSONObject query, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception {
		// The JSON query is wrapped in a ThingWorx Query before it is passed to the custom record
		// search.
		Query queryForConnectorMethod = new Query(query);
		return new WQSConnectorWrapper(connectorThingName).getRecordsCustom(wqsRecordType, queryForConnectorMethod, dataShape, extraParams);
	}
	
	@ThingworxServiceDefinition(name = "GetDataDefinitionForFields", category = "PTC", description = "Get data definition for fields defined for a provider")
	@ThingworxServiceResult(name = "Fields", baseType = "INFOTABLE", description = "Fields", aspects = { "dataShape:PTC.Connector.FieldDefinition" })
	public InfoTable GetDataDefinitionForFields(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName) throws Exception {
		// Passes this provider's attribute mapping configuration table and record type, so the
		// result reflects its mapped fields.
		return new WQSConnectorWrapper(connectorThingName).getDataDefinitionForFields(projectName, getConfigurationTable(ATTRIBUTE_MAPPING_TABLE), wqsRecordType);
	}
	
	// Looks up any entity by name through ThingManager; EscalateIncident uses it to reach the
	// problem provider.
	protected Thing getThing(String thingName) {
		return ThingManager.getInstance().getEntity(thingName);
	}

}
