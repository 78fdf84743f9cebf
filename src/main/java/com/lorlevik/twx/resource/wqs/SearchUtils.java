/*
 * Exposes one platform service, SearchRecords, that runs a text search through a connector Thing
 * using settings kept on a separate configuration Thing. initializeThing fixes the connector's
 * Thing name once, from this Thing's own configuration table or a default. Each call loads four
 * settings from the Settings table of the Thing the caller names. It then builds a
 * WQSConnectorWrapper for the connector and returns whatever InfoTable its searchRecords method
 * gives back.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinitions;
import com.thingworx.metadata.annotations.ThingworxDataShapeDefinition;
import com.thingworx.metadata.annotations.ThingworxFieldDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceParameter;
import com.thingworx.metadata.annotations.ThingworxServiceResult;
import com.thingworx.system.managers.ThingManager;
import com.thingworx.things.Thing;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ConfigurationTableCollection;

/**
 * The table is named by RESOURCE_CONFIG_TABLENAME, through which initializeThing reads the
 * Connector field.
 */
@ThingworxConfigurationTableDefinitions(tables = { @ThingworxConfigurationTableDefinition(name = SearchUtils.RESOURCE_CONFIG_TABLENAME, description = "Resource Provider Configuration123", isMultiRow = false, dataShape = @ThingworxDataShapeDefinition(fields = {
        @ThingworxFieldDefinition(name = SearchUtils.RESOURCE_CONNECTOR, description = "The Thing name of the connector to a business service for the resource", baseType = "THINGNAME") }) ) })

public class SearchUtils extends Thing {

	// Parameter names and descriptions used in the SearchRecords annotations; changing a name
	// changes what callers must pass to the service.
	private static final String CONFIG_THING_NAME = "ConfigThingName";
	private static final String CONFIG_THING_NAME_DESCRIPTION = "Config Thing Name Description";
	private static final String SEARCH_TEXT = "SearchText";
	private static final String SEARCH_TEXT_DESCRIPTION = "Seach Text Description";
	// Field names read from the Settings table of the configuration Thing, not from this Thing's
	// own configuration table.
	private static final String PROJECT_NAME = "ProjectName";

	private static final String FIELDS_TO_SEARCH_LIST = "FieldsToSearchList";

	private static final String SEARCH_CONSTRAINTS_LIST = "SearchConstraintsList";

	private static final String EXTRA_FIELDS_TO_RETURN_LIST = "ExtraFieldsToReturnList";

	private static final String INFOTABLE = "INFOTABLE";

	private static final String PTC = "PTC";

	private static final String RECORDS = "Records";

	// Table on the configuration Thing that holds the four search settings read by
	// initializeConfigInfo.
	public static final String CONFIGURATION_TABLE_NAME = "Settings";

	// Per-call search settings; initializeConfigInfo overwrites all four at the start of every
	// SearchRecords call.
	private String projectName;
	
	private String fieldsToSearchList;
	
	private String searchConstraintsList;
	
	private String extraFieldsToReturnList;
	
    // Set once in initializeThing and read by every SearchRecords call to build its wrapper.
    private String connectorThingName;
    
    // Used both by the class-level table annotation and by initializeThing, so the table that is
    // declared and the table that is read stay the same.
    protected static final String RESOURCE_CONFIG_TABLENAME = "Search Connector Configuration";
    protected static final String RESOURCE_CONNECTOR = "Connector";
	
	private static final long serialVersionUID = 1L;

	@Override
    protected void initializeThing() throws Exception {
        // If the Connector field is null or empty, getStringFromConfig stores the default into
        // this table before returning it.
        this.connectorThingName = getStringFromConfig(this.getConfigurationData(), RESOURCE_CONFIG_TABLENAME, RESOURCE_CONNECTOR, "PTC.Connector.WQSConnector");

        super.initializeThing();
    }
	
    private void initializeConfigInfo(String configThingName) throws Exception {
		Thing wqsConfigThing = this.getThing(configThingName);
		
		// All four are cleared first, so if no Thing has the given name the search runs with empty
		// strings rather than with values left from an earlier call.
		this.projectName = "";
		this.fieldsToSearchList = "";
		this.searchConstraintsList = "";
		this.extraFieldsToReturnList = "";
		
		if (wqsConfigThing != null) {			
			// A null value passes the String cast and reaches the connector as null, unlike the
			// missing-Thing case, which gives empty strings.
			this.projectName =  (String) wqsConfigThing.getConfigurationData().getValue(CONFIGURATION_TABLE_NAME, PROJECT_NAME);
			this.fieldsToSearchList =  (String) wqsConfigThing.getConfigurationData().getValue(CONFIGURATION_TABLE_NAME, FIELDS_TO_SEARCH_LIST);
			this.searchConstraintsList =  (String) wqsConfigThing.getConfigurationData().getValue(CONFIGURATION_TABLE_NAME, SEARCH_CONSTRAINTS_LIST);
			this.extraFieldsToReturnList =  (String) wqsConfigThing.getConfigurationData().getValue(CONFIGURATION_TABLE_NAME, EXTRA_FIELDS_TO_RETURN_LIST);
		} 
	}
    
	@ThingworxServiceDefinition(name = "SearchRecords", category = PTC, description = "FMEA Search Fields.")
	@ThingworxServiceResult(name = RECORDS, baseType = INFOTABLE, description = RECORDS, aspects = {"dataShape:PTC.Connector.SearchRecords"})
	public synchronized InfoTable SearchRecords(
			@ThingworxServiceParameter(name = CONFIG_THING_NAME, baseType = "STRING", description = CONFIG_THING_NAME_DESCRIPTION) String configThingName,
			@ThingworxServiceParameter(name = SEARCH_TEXT, baseType = "STRING", description = SEARCH_TEXT_DESCRIPTION) String searchText) throws Exception {	
		
		// Settings are re-read on every call from the thing named in this request. They are held
		// in instance fields that every call to this Thing shares, so calls run one at a time.
		this.initializeConfigInfo(configThingName);
		
		// A new wrapper is built on each call; none is kept between calls.
		WQSConnectorWrapper connector = new WQSConnectorWrapper(this.connectorThingName);

		// The five values are passed in this order, and the wrapper's InfoTable is returned
		// unchanged.
		return connector.searchRecords(searchText, this.projectName, this.fieldsToSearchList, this.searchConstraintsList, this.extraFieldsToReturnList);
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
	    final ConfigurationTableCollection configData,
	    final String tableName,
	    final String propertyName,
	    final String defaultValue) throws Exception {

	    // With no configuration collection, the default is returned and nothing is written.
	    if (configData == null) {
	        return defaultValue;
	    }

	    String value = (String) configData.getValue(tableName, propertyName);

	    // Null and empty are treated alike. For a blank field, the default is written into the
	    // table and returned; a value such as MyConnector is returned as it is, with no write.
	    if ((value == null) || value.isEmpty()) {
	        configData.setValue(tableName, propertyName, defaultValue);
	        return defaultValue;
	    }
	    return value;
	}
	
	/**
	* Get a Thing from the Thing manager
	*
	* @param thingName
	* @return Thing
	*/
	protected Thing getThing(String thingName) {
		// Looks up the entity by name through the platform's ThingManager singleton;
		// initializeConfigInfo treats a null result as having no configuration Thing.
		return ThingManager.getInstance().getEntity(thingName);
	}

}
