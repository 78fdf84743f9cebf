/*
 * Offers services that list WQS project contents and fields by forwarding each call to a new
 * WQSConnectorWrapper. The wrapper is built from a connector thing name read once at
 * initialization. The listing services pass a file type string such as "System" or "Report Design"
 * and sort the result by Name ascending with one shared sort spec. GetListContents and GetFields
 * return the connector's table unsorted. initializeThing must run before any service, because it
 * sets both connectorThingName and jsonSorter.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinitions;
import com.thingworx.metadata.annotations.ThingworxDataShapeDefinition;
import com.thingworx.metadata.annotations.ThingworxFieldDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceParameter;
import com.thingworx.metadata.annotations.ThingworxServiceResult;
import com.thingworx.things.Thing;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ConfigurationTableCollection;

import org.json.JSONObject;

/**
 * Single-row configuration table with one THINGNAME field, the connector. RecordResourceProvider
 * reads the same table and field names with the same default.
 */
@ThingworxConfigurationTableDefinitions(tables = {
		@ThingworxConfigurationTableDefinition(
				description = "Resource Provider Configuration",
				name = ProjectUtils.RESOURCE_CONFIG_TABLENAME,
				isMultiRow = false,
				dataShape = @ThingworxDataShapeDefinition(
						fields = {@ThingworxFieldDefinition(
								description = "The Thing name of the connector to a business service for the resource",
								name = ProjectUtils.RESOURCE_CONNECTOR,
								baseType = "THINGNAME")})
				)
		})
public class ProjectUtils extends Thing {
	
	private static final String PROJECTS = "Projects";
	private static final String PROJECT_NAME = "ProjectName";
	private static final String LIST_CODE = "ListCode";
	private static final String RETURN_CODE_AND_DISPLAY_TEXT = "ReturnCodeAndDisplayText";
	private static final String RETURN_CODE_AND_DISPLAY_TEXT_DESC = "Specifies if return a display text with code.";
	private static final String STRING = "STRING";
	private static final String NUMBER = "NUMBER";
	private static final String BOOLEAN = "BOOLEAN";
	private static final String PROJECT_NAME_PARAMETER_DESCRIPTION = "Name of Project";
	private static final String PTC = "PTC";
	private static final String LIST_CONTENTS = "ListContents";
	private static final long serialVersionUID = 1L;
	private static final String INFOTABLE = "INFOTABLE";
	private static final String FIELDS = "Fields";
	private static final String MODULE = "Module";
	private static final String MODULE_DESCRIPTION = "Product Module";
	// Protected so the annotation above can refer to it.
	protected static final String RESOURCE_CONFIG_TABLENAME = "Resource Provider Configuration";
	protected static final String RESOURCE_CONNECTOR = "Connector";
	// Set once in initializeThing from configuration; every service builds its wrapper from it.
	private String connectorThingName;
	
	// Built once and reused by every sorting service, so each call does not parse the JSON again.
	private JSONObject jsonSorter;
	
	@Override
	protected void initializeThing() throws Exception {
		// If the Connector value is blank, "PTC.Connector.WQSConnector" is stored in the
		// configuration and used.
		connectorThingName = getStringFromConfig(getConfigurationData(), ProjectUtils.RESOURCE_CONFIG_TABLENAME, ProjectUtils.RESOURCE_CONNECTOR, "PTC.Connector.WQSConnector");
		// The org.json parser accepts unquoted keys, so this yields a sort on the Name column in
		// ascending order.
		jsonSorter = new JSONObject( "{ name: \"Name\", ascending: true }");		
		super.initializeThing();
	}
	
	@ThingworxServiceDefinition(name = "GetProjects", category = PTC, description = "Get a list of projects")
	@ThingworxServiceResult(name = PROJECTS, baseType = INFOTABLE, description = "Projects", aspects = { "dataShape:PTC.Connector.ProjectContents" })
	public InfoTable GetProjects() throws Exception {
		
		// Both arguments are null, so neither a project nor a file type is given.
		InfoTable returnedInfoTable = new WQSConnectorWrapper(connectorThingName).getAllowedFiles(null, null);
		// The sort is applied to the table the connector returned before it is handed back.
		returnedInfoTable.Sort(jsonSorter);
		return returnedInfoTable;
	}
	
	@ThingworxServiceDefinition(name = "GetSystems", category = PTC, description = "Get a list of systems")
	@ThingworxServiceResult(name = PROJECTS, baseType = INFOTABLE, description = "Projects", aspects = { "dataShape:PTC.Connector.ProjectContents" })
	public InfoTable GetSystems(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName) throws Exception {
		
		// The second argument limits results to files of type "System" within the project.
		InfoTable returnedInfoTable = new WQSConnectorWrapper(connectorThingName).getAllowedFiles(projectName, "System");
		returnedInfoTable.Sort(jsonSorter);
		return returnedInfoTable;
	}
	
	@ThingworxServiceDefinition(name = "GetListLibraries", category = PTC, description = "Get a list of list libraries")
	@ThingworxServiceResult(name = PROJECTS, baseType = INFOTABLE, description = "Projects", aspects = { "dataShape:PTC.Connector.ProjectContents" })
	public InfoTable GetListLibraries(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName) throws Exception {
		// Same pattern, filtered to "List Library" files.
		InfoTable returnedInfoTable = new WQSConnectorWrapper(connectorThingName).getAllowedFiles(projectName, "List Library");
		returnedInfoTable.Sort(jsonSorter);
		return returnedInfoTable;
	}
	
	@ThingworxServiceDefinition(name = "GetReports", category = PTC, description = "Get a list of reports")
	@ThingworxServiceResult(name = PROJECTS, baseType = INFOTABLE, description = "Projects", aspects = { "dataShape:PTC.Connector.ProjectContents" })
	public InfoTable GetReports(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName) throws Exception {
		// Filtered to "Report Design" files in the project.
		InfoTable returnedInfoTable = new WQSConnectorWrapper(connectorThingName).getAllowedFiles(projectName, "Report Design");
		returnedInfoTable.Sort(jsonSorter);
		return returnedInfoTable;
	}
	
	@ThingworxServiceDefinition(name = "GetReportsForModule", category = PTC, description = "Get a list of reports for a particular odule")
	@ThingworxServiceResult(name = PROJECTS, baseType = INFOTABLE, description = "Projects", aspects = { "dataShape:PTC.Connector.ProjectContents" })
	public InfoTable GetReportsForModule(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
		@ThingworxServiceParameter(name = MODULE, baseType = NUMBER, description = MODULE_DESCRIPTION) Number prodModule) throws Exception {
		// Uses the module-aware connector call, so results are limited by both module number and
		// file type.
		InfoTable returnedInfoTable = new WQSConnectorWrapper(connectorThingName).getAllowedFilesForModule(projectName, prodModule, "Report Design");
		returnedInfoTable.Sort(jsonSorter);
		return returnedInfoTable;
	}
	
	@ThingworxServiceDefinition(name = "GetGraphs", category = PTC, description = "Get a list of graphs")
	@ThingworxServiceResult(name = PROJECTS, baseType = INFOTABLE, description = "Projects", aspects = { "dataShape:PTC.Connector.ProjectContents" })
	public InfoTable GetGraphs(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName) throws Exception {
		// Filtered to "Graph Template" files.
		InfoTable returnedInfoTable = new WQSConnectorWrapper(connectorThingName).getAllowedFiles(projectName, "Graph Template");
		returnedInfoTable.Sort(jsonSorter);
		return returnedInfoTable;
	}
	
	@ThingworxServiceDefinition(name = "GetGraphsForModule", category = PTC, description = "Get a list of graphs for a particular module")
	@ThingworxServiceResult(name = PROJECTS, baseType = INFOTABLE, description = "Projects", aspects = { "dataShape:PTC.Connector.ProjectContents" })
	public InfoTable GetGraphsForModule(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
		@ThingworxServiceParameter(name = MODULE, baseType = NUMBER, description = MODULE_DESCRIPTION) Number prodModule) throws Exception {
		// Module-filtered form of GetGraphs.
		InfoTable returnedInfoTable = new WQSConnectorWrapper(connectorThingName).getAllowedFilesForModule(projectName, prodModule, "Graph Template");
		returnedInfoTable.Sort(jsonSorter);
		return returnedInfoTable;
	}
	
	@ThingworxServiceDefinition(name = "GetListContents", category = PTC, description = "Get the contents of a list")
	@ThingworxServiceResult(name = LIST_CONTENTS, baseType = INFOTABLE, description = LIST_CONTENTS, aspects = { "dataShape:PTC.Connector.ListContents" })
	public InfoTable GetListContents(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
		@ThingworxServiceParameter(name = LIST_CODE, baseType = STRING, description = LIST_CODE) String listCode,
		@ThingworxServiceParameter(name = RETURN_CODE_AND_DISPLAY_TEXT, baseType = BOOLEAN, description = RETURN_CODE_AND_DISPLAY_TEXT_DESC) Boolean returnCodeAndDisplayText) throws Exception {
		// No sort here; rows keep the order the connector returns. The boolean is passed through
		// to choose whether display text comes with codes.
		return new WQSConnectorWrapper(connectorThingName).getListContents(projectName, listCode, returnCodeAndDisplayText);
	}
	
	@ThingworxServiceDefinition(name = "GetFields", category = PTC, description = "Get fields list in json format for given project and module")
	@ThingworxServiceResult(name = FIELDS, baseType = INFOTABLE, description = FIELDS, aspects = { "dataShape:PTC.Connector.FieldsDataShape" })
	public InfoTable GetFields(@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
			@ThingworxServiceParameter(name = MODULE, baseType = NUMBER, description = MODULE_DESCRIPTION) Number prodModule) throws Exception {
		// Returned unsorted; the connector builds the field list for the project and module.
		return new WQSConnectorWrapper(connectorThingName).getFields(projectName, prodModule);
	}
	
	// Reads one value from a configuration table and returns defaultValue when the value is
	// missing.
	protected static String getStringFromConfig(ConfigurationTableCollection configData, String tableName,
			String propertyName, String defaultValue) throws Exception {

		// Without configuration data nothing can be read or written back, so the default is
		// returned as is.
		if (configData == null) {
			return defaultValue;
		}

		String value = (String) configData.getValue(tableName, propertyName);

		// A null or empty value is replaced in the configuration by the default, so later reads
		// see the stored default.
		if (value == null || value.isEmpty()) {
			configData.setValue(tableName, propertyName, defaultValue);
			return defaultValue;
		}
		return value;
	}

}
