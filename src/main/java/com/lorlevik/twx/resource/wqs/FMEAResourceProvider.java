/*
 * Base for the FMEAWorksheet row providers, replacing the inherited record read with the
 * connector's tree-level call.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.types.InfoTable;
import com.thingworx.types.data.queries.Query;

import org.json.JSONObject;

public class FMEAResourceProvider extends RecordResourceProvider {
	private static final long serialVersionUID = 1L;
	/**
	 * Wraps the incoming JSON query in a ThingWorx Query and forwards it, with the configured
	 * record type, the data shape and the extra parameters unchanged, to a new WQSConnectorWrapper
	 * for the connector Thing.
	 */
	@Override
	protected InfoTable findResources(JSONObject query, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception
	{
		Query queryForConnectorMethod = new Query(query);
		return new WQSConnectorWrapper(this.connectorThingName).getRecordsTreeLevelCustom(this.wqsRecordType, queryForConnectorMethod, dataShape, extraParams);
	}	
}
