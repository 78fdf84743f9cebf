/*
 * Exposes five platform services that produce graphs and reports through a connector Thing, either
 * as a link or as raw InfoTable data. initializeThing reads the connector's Thing name once from
 * this Thing's configuration table, falling back to a default. Every service then creates a fresh
 * WQSConnectorWrapper for that name and returns its result unchanged. Apart from GetGraph filling
 * in a missing width or height, the services pass the caller's arguments straight through. No
 * per-call state is kept on the instance, and unlike SearchRecords these services are not
 * synchronized.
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

import java.net.URL;

/**
 * The table is named by RESOURCE_CONFIG_TABLENAME, through which initializeThing reads the
 * Connector field. Note that this name differs from the one SearchUtils declares.
 */
@ThingworxConfigurationTableDefinitions(tables = { @ThingworxConfigurationTableDefinition(name = SystemUtils.RESOURCE_CONFIG_TABLENAME, description = "Resource Provider Configuration", isMultiRow = false, dataShape = @ThingworxDataShapeDefinition(fields = {
        @ThingworxFieldDefinition(name = SystemUtils.RESOURCE_CONNECTOR, description = "The Thing name of the connector to a business service for the resource", baseType = "THINGNAME") }) ) })

public class SystemUtils extends Thing {

	// Default graph size used by GetGraph when the caller leaves Width or Height out; each side is
	// defaulted on its own.
	private static final Integer DEFAULT_GRAPH_WIDTH = 1600;

	private static final Integer DEFAULT_GRAPH_HEIGHT = 1200;

	// Output name shared by all five services.
	private static final String RESULT = "result";

	// Platform base type names used in the annotations below; annotation values must be
	// compile-time constants, hence these fields.
	private static final String HYPERLINK = "HYPERLINK";

	private static final String INFOTABLE = "INFOTABLE";

	private static final String PROJECT_NAME = "ProjectName";

	private static final String REPORT_NAME = "ReportName";

	private static final String STRING = "STRING";

	private static final String PROJECT_NAME_PARAMETER_DESCRIPTION = "Name of Project";

	// Service category shared by all five services.
	private static final String PTC = "PTC";

	private static final long serialVersionUID = 1L;

	// Referenced both by the class annotation and by initializeThing, so the table that is
	// declared is the table that is read.
	protected static final String RESOURCE_CONFIG_TABLENAME = "Resource Provider Configuration";
	protected static final String RESOURCE_CONNECTOR = "Connector";

	private static final String SYSTEM_NAME_PARAMETER_DESCRIPTION = "Name of System File";

	// Parameter names shared across the services, so each service exposes the same inputs under
	// the same names.
	private static final String SYSTEM_NAME = "SystemName";

	private static final String GRAPH_TEMPLATE_NAME = "GraphTemplateName";

	private static final String TABLE_PARAMETER_DESCRIPTION = "Name of Table";

	private static final String HEIGHT = "Height";

	private static final String WIDTH = "Width";

	private static final String NUMBER = "NUMBER";

	private static final String EXTRA_PARAMETER_PARAMETER_DESCRIPTION = "Extra parameter required by report";

	private static final String FILTER_PARAMETERS_PARAMETER_DESCRIPTION = "Filter Parameters";

	private static final String EXTRA_PARAMETER = "ExtraParameter";

	private static final String FILTER_PARAMETERS = "FilterParameters";

	// Parameters used only by GetReportForCurrentBranch.
	private static final String TREE_ID = "TreeId";
	private static final String EXTRA_ID = "ExtraId";

	private static final String TREE_ID_DESCRIPTION = "TreeId for branch";
	private static final String EXTRA_ID_DESCRIPTION = "ExtraId";

	// Set once in initializeThing; the services only read it.
	private String connectorThingName;

	@Override
	protected void initializeThing() throws Exception {
		// A null or empty Connector field is replaced by the default, which is also written back
		// into this table.
		this.connectorThingName = getStringFromConfig(this.getConfigurationData(), RESOURCE_CONFIG_TABLENAME,
				RESOURCE_CONNECTOR, "PTC.Connector.WQSConnector");

		super.initializeThing();
    }

	@ThingworxServiceDefinition(name = "GetGraph", category = PTC, description = "Runs the specified graph against the specified system file.")
	@ThingworxServiceResult(name = RESULT, baseType = HYPERLINK, description = "URL of generated graph")
	public URL GetGraph(
			@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
			@ThingworxServiceParameter(name = SYSTEM_NAME, baseType = STRING, description = SYSTEM_NAME_PARAMETER_DESCRIPTION) String systemName,
			@ThingworxServiceParameter(name = GRAPH_TEMPLATE_NAME, baseType = STRING, description = TABLE_PARAMETER_DESCRIPTION) String graphTemplateName,
			@ThingworxServiceParameter(name = WIDTH, baseType = NUMBER, description = "Width of the graph") Number width,
			@ThingworxServiceParameter(name = HEIGHT, baseType = NUMBER, description = "Height of the graph") Number height,
			@ThingworxServiceParameter(name = EXTRA_PARAMETER, baseType = STRING, description = EXTRA_PARAMETER_PARAMETER_DESCRIPTION) String extraParameter,
			@ThingworxServiceParameter(name = FILTER_PARAMETERS, baseType = STRING, description = FILTER_PARAMETERS_PARAMETER_DESCRIPTION) String filterParameters)
			throws Exception {
		// Only null is replaced, so an explicit zero passes through. For example, width 800 with
		// no height gives 800 by 1200.
		if (width == null) {
			width = DEFAULT_GRAPH_WIDTH;
		}
		if (height == null) {
			height = DEFAULT_GRAPH_HEIGHT;
		}

		// A new wrapper is built for each call.
		WQSConnectorWrapper connector = new WQSConnectorWrapper(this.connectorThingName);

		return connector.createGraph(projectName, systemName, graphTemplateName, width, height, extraParameter,
				filterParameters);
	}
	
	// Same inputs as GetGraph minus width and height; the result is an InfoTable whose shape the
	// aspect names.
	@ThingworxServiceDefinition(name = "GetGraphRawData", category = PTC, description = "Runs the specified graph against the specified system file.")
	@ThingworxServiceResult(name = RESULT, baseType = INFOTABLE, description = "URL of generated graph", aspects = {"dataShape:PTC.Connector.GraphRawData"})
	public InfoTable GetGraphRawData(
			@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
			@ThingworxServiceParameter(name = SYSTEM_NAME, baseType = STRING, description = SYSTEM_NAME_PARAMETER_DESCRIPTION) String systemName,
			@ThingworxServiceParameter(name = GRAPH_TEMPLATE_NAME, baseType = STRING, description = TABLE_PARAMETER_DESCRIPTION) String graphTemplateName,
			@ThingworxServiceParameter(name = EXTRA_PARAMETER, baseType = STRING, description = EXTRA_PARAMETER_PARAMETER_DESCRIPTION) String extraParameter,
			@ThingworxServiceParameter(name = FILTER_PARAMETERS, baseType = STRING, description = FILTER_PARAMETERS_PARAMETER_DESCRIPTION) String filterParameters)
			throws Exception {

		WQSConnectorWrapper connector = new WQSConnectorWrapper(this.connectorThingName);

		return connector.getGraphRawData(projectName, systemName, graphTemplateName, extraParameter, filterParameters);
	}

	// Returns the connector's report link; no defaults are applied to any argument.
	@ThingworxServiceDefinition(name = "GetReport", category = PTC, description = "Runs the specified report against the specified system file.")
	@ThingworxServiceResult(name = RESULT, baseType = HYPERLINK, description = "URL of generated report")
	public URL GetReport(
			@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
			@ThingworxServiceParameter(name = SYSTEM_NAME, baseType = STRING, description = SYSTEM_NAME_PARAMETER_DESCRIPTION) String systemName,
			@ThingworxServiceParameter(name = REPORT_NAME, baseType = STRING, description = TABLE_PARAMETER_DESCRIPTION) String reportName,
			@ThingworxServiceParameter(name = EXTRA_PARAMETER, baseType = STRING, description = EXTRA_PARAMETER_PARAMETER_DESCRIPTION) String extraParameter,
			@ThingworxServiceParameter(name = FILTER_PARAMETERS, baseType = STRING, description = FILTER_PARAMETERS_PARAMETER_DESCRIPTION) String filterParameters)
			throws Exception {

		WQSConnectorWrapper connector = new WQSConnectorWrapper(this.connectorThingName);

		return connector.createReport(projectName, systemName, reportName, extraParameter, filterParameters);
	}
	
	// Like GetReport but also passes TreeId and ExtraId, unchanged and possibly null, to pick out
	// one branch.
	@ThingworxServiceDefinition(name = "GetReportForCurrentBranch", category = PTC, description = "Runs the specified report against the specified system file for specific branch.")
	@ThingworxServiceResult(name = RESULT, baseType = HYPERLINK, description = "URL of generated report")
	public URL GetReportForCurrentBranch(
			@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
			@ThingworxServiceParameter(name = SYSTEM_NAME, baseType = STRING, description = SYSTEM_NAME_PARAMETER_DESCRIPTION) String systemName,
			@ThingworxServiceParameter(name = REPORT_NAME, baseType = STRING, description = TABLE_PARAMETER_DESCRIPTION) String reportName,
			@ThingworxServiceParameter(name = EXTRA_PARAMETER, baseType = STRING, description = EXTRA_PARAMETER_PARAMETER_DESCRIPTION) String extraParameter,
			@ThingworxServiceParameter(name = FILTER_PARAMETERS, baseType = STRING, description = FILTER_PARAMETERS_PARAMETER_DESCRIPTION) String filterParameters,
			@ThingworxServiceParameter(name = TREE_ID, baseType = NUMBER, description = TREE_ID_DESCRIPTION) Number treeId,
			@ThingworxServiceParameter(name = EXTRA_ID, baseType = NUMBER, description = EXTRA_ID_DESCRIPTION) Number extraId)
			throws Exception {

		WQSConnectorWrapper connector = new WQSConnectorWrapper(this.connectorThingName);

		return connector.createReportForCurrentBranch(projectName, systemName, reportName, extraParameter, filterParameters, treeId, extraId);
	}

	
	// Raw-data counterpart of GetReport; the result is an InfoTable shaped by the aspect's data
	// shape.
	@ThingworxServiceDefinition(name = "GetReportRawData", category = PTC, description = "Runs the specified report against the specified system file.")
	@ThingworxServiceResult(name = RESULT, baseType = INFOTABLE, description = "URL of generated report", aspects = {"dataShape:PTC.Connector.ReportRawData"})
	public InfoTable GetReportRawData(
			@ThingworxServiceParameter(name = PROJECT_NAME, baseType = STRING, description = PROJECT_NAME_PARAMETER_DESCRIPTION) String projectName,
			@ThingworxServiceParameter(name = SYSTEM_NAME, baseType = STRING, description = SYSTEM_NAME_PARAMETER_DESCRIPTION) String systemName,
			@ThingworxServiceParameter(name = REPORT_NAME, baseType = STRING, description = TABLE_PARAMETER_DESCRIPTION) String reportName,
			@ThingworxServiceParameter(name = EXTRA_PARAMETER, baseType = STRING, description = EXTRA_PARAMETER_PARAMETER_DESCRIPTION) String extraParameter,
			@ThingworxServiceParameter(name = FILTER_PARAMETERS, baseType = STRING, description = FILTER_PARAMETERS_PARAMETER_DESCRIPTION) String filterParameters)
			throws Exception {

		WQSConnectorWrapper connector = new WQSConnectorWrapper(this.connectorThingName);

		return connector.getReportRawData(projectName, systemName, reportName, extraParameter, filterParameters);
	}


	/**
	 * Gets a property value from a configuration table property. If the property
	 * doesn't exist in the configData, then a default is returned.
	 *
	 * @param configData    the configuration data
	 * @param tableName     the table name
	 * @param propertyName  the property name
	 * @param defaultValue  the default value
	 *
	 * @return  the string
	 *
	 * @throws Exception  the exception
	 */
	protected static String getStringFromConfig(
	    ConfigurationTableCollection configData,
	    String tableName,
	    String propertyName,
	    String defaultValue) throws Exception {

	    // Same logic as the copy in SearchUtils: a null collection gives the default with no
	    // write.
	    if (configData == null) {
	        return defaultValue;
	    }

	    String value = (String) configData.getValue(tableName, propertyName);

	    // Null and empty count as missing; for either, the default is stored into the table and
	    // then returned, while any other value is returned untouched.
	    if ((value == null) || value.isEmpty()) {
	        configData.setValue(tableName, propertyName, defaultValue);
	        return defaultValue;
	    }
	    return value;
	}
	
}
