/*
 * Adds three tree mappings for the structured id, parent id and child flag, and answers
 * findResources by wrapping the JSON query in a platform Query. It then asks a fresh connector
 * wrapper for one tree level of records of this provider's record type.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.InfoTable;
import com.thingworx.types.data.queries.Query;

import org.json.JSONObject;

public class TreeTableResourceProvider extends RecordResourceProvider {
	
	private static final long serialVersionUID = 1L;

	@Override
	protected void initializeThing() throws Exception {	
		addMapping("StructuredId", "ID", BaseTypes.STRING, false);
		addMapping("StructuredParentId", "ParentID", BaseTypes.STRING, false);
		addMapping("HasChildren", "HasChildren", BaseTypes.BOOLEAN, false);
		
		super.initializeThing();
	}

	@Override
	protected InfoTable findResources(JSONObject query, DataShapeDefinition dataShape,JSONObject extraParams) throws Exception {	
		
		Query queryForConnectorMethod = new Query(query); 
		
		// connectorThingName and wqsRecordType are inherited fields, not set in this class.
		WQSConnectorWrapper connector = new WQSConnectorWrapper(this.connectorThingName);

		return connector.getRecordsTreeLevelCustom(this.wqsRecordType, queryForConnectorMethod, dataShape, extraParams);
	}
	
}
