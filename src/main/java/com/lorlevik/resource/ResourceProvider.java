/*
 * Exposes the five platform services GetById, Create, Update, Delete and Find. Each one resolves a
 * result data shape, converts resource field names to record field names through the multi-row
 * Attribute Mapping Configuration table, calls the matching abstract hook, and converts what the
 * hook returns back into the resource shape. The mapping rows live in the thing's configuration
 * data: addMapping writes them, getMapping looks one up by its Normalized value, and every
 * conversion reads them field by field, so a mapping added later changes only the calls that
 * follow. A field with no mapping keeps its name in both directions. Find also copies the caller's
 * JSON query and renames every fieldName in the copy before the hook sees it.
 */
package com.lorlevik.resource;

import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.metadata.FieldDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinitions;
import com.thingworx.metadata.annotations.ThingworxDataShapeDefinition;
import com.thingworx.metadata.annotations.ThingworxFieldDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceParameter;
import com.thingworx.metadata.annotations.ThingworxServiceResult;
import com.thingworx.system.managers.DataShapeManager;
import com.thingworx.things.Thing;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ConfigurationTableCollection;
import com.thingworx.types.collections.ValueCollection;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class of the resource provider things. It serves resources through the hooks that its
 * subclasses implement, and maps between resource fields (Normalized) and record fields
 * (Original) with the Attribute Mapping Configuration: the hooks see record fields only.
 */
@ThingworxConfigurationTableDefinitions(tables = {
		@ThingworxConfigurationTableDefinition(
				description = "Resource Provider Configuration",
				name = "Resource Provider Configuration",
				isMultiRow = false,
				dataShape = @ThingworxDataShapeDefinition(
						fields = {@ThingworxFieldDefinition(
								description = "The Thing name of the connector to a business service for the resource",
								name = "Connector",
								baseType = "THINGNAME")})
				),
		@ThingworxConfigurationTableDefinition(
				description = "Attribute Mapping Configuration",
				name = ResourceProvider.ATTRIBUTE_MAPPING_TABLE,
				isMultiRow = true,
				dataShape = @ThingworxDataShapeDefinition(
						fields = {
								@ThingworxFieldDefinition(description = "Resource field", name = ResourceProvider.NORMALIZED, baseType = ResourceProvider.STRING),
								@ThingworxFieldDefinition(description = "Record field", name = ResourceProvider.ORIGINAL, baseType = ResourceProvider.STRING),
								@ThingworxFieldDefinition(description = "Base type of the record field", name = ResourceProvider.BASE_TYPE, baseType = "BASETYPENAME")})
				)
		})
public abstract class ResourceProvider extends Thing {

	private static final long serialVersionUID = 1L;

	// These names are shared by the table annotations and the lookups in the code, so the declared
	// table and the rows that addMapping, getMapping and toRecordShape read always agree; they
	// must be compile-time constants to appear in the annotations.
	protected static final String ATTRIBUTE_MAPPING_TABLE = "Attribute Mapping Configuration";
	protected static final String NORMALIZED = "Normalized";
	protected static final String ORIGINAL = "Original";
	protected static final String BASE_TYPE = "BaseType";
	protected static final String STRING = "STRING";
	// These are service annotation values; the shared description constants give the same
	// parameter text on all services that take DataShapeName, DataShape or ExtraParams.
	private static final String PTC = "PTC";
	private static final String INFOTABLE = "INFOTABLE";
	private static final String RESULT = "Result";
	private static final String RESOURCES = "Resources";
	private static final String DATA_SHAPE_NAME = "DataShapeName";
	private static final String DATA_SHAPE_NAME_DESCRIPTION = "Data shape of the returned resources";
	private static final String DATA_SHAPE = "DataShape";
	private static final String DATA_SHAPE_DESCRIPTION = "Table whose data shape is used when no DataShapeName is given";
	private static final String EXTRA_PARAMS = "ExtraParams";
	private static final String EXTRA_PARAMS_DESCRIPTION = "Extra parameters for the provider";

	// The rows come keyed by Original names, and the shape is the record form of the result shape.
	// toResources reads the returned table back by Original names, and a null return makes the
	// service answer null.
	protected abstract InfoTable createResources(InfoTable objects, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception;

	// Each row holds only the values the caller sent, renamed by toRecords, so a row with just Id
	// and Description tells the hook to change those fields alone.
	protected abstract InfoTable updateResources(InfoTable objects, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception;

	// Gets the caller's rows renamed to record fields; there is no result to convert back.
	protected abstract void deleteResources(InfoTable objects) throws Exception;

	// The id reaches the hook exactly as the caller gave it; only the shape is converted to record
	// fields.
	protected abstract InfoTable findResource(String id, DataShapeDefinition dataShape) throws Exception;

	// The query is a renamed copy, or null when the caller sent none.
	protected abstract InfoTable findResources(JSONObject query, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception;

	// A mapping already there for the same Normalized name stays unless overwrite is true, so the
	// first one added for a resource field stands.
	protected void addMapping(String normalized, String original, BaseTypes baseType, boolean overwrite) {
		ValueCollection mapping = getMapping(normalized);
		if (mapping == null) {
			mapping = new ValueCollection();
			mapping.SetValue(NORMALIZED, normalized, BaseTypes.STRING);
			getConfigurationData().get(ATTRIBUTE_MAPPING_TABLE).getRows().add(mapping);
		} else if (!overwrite) {
			return;
		}
		mapping.SetValue(ORIGINAL, original, BaseTypes.STRING);
		// The base type is stored by its enum name, so that toRecordShape can rebuild it with
		// BaseTypes.valueOf.
		mapping.SetValue(BASE_TYPE, baseType.name(), BaseTypes.BASETYPENAME);
	}

	// Reads one string setting from a configuration table; a null or empty setting is overwritten
	// with the default, so later reads return it too.
	protected static String getStringFromConfig(ConfigurationTableCollection configData, String tableName,
			String propertyName, String defaultValue) throws Exception {
		// Without a configuration the default is returned and nothing is written.
		if (configData == null) {
			return defaultValue;
		}
		String value = (String) configData.getValue(tableName, propertyName);
		if (value == null || value.isEmpty()) {
			// The default is written back into the table, so the thing's configuration holds it
			// afterwards and not just this one call's result.
			configData.setValue(tableName, propertyName, defaultValue);
			return defaultValue;
		}
		return value;
	}

	@ThingworxServiceDefinition(name = "GetById", category = PTC, description = "Get a resource by its Id")
	@ThingworxServiceResult(name = RESULT, baseType = INFOTABLE, description = "The resource, or nothing when there is none")
	public InfoTable GetById(
			@ThingworxServiceParameter(name = "Id", baseType = STRING, description = "Id of the resource") String id,
			@ThingworxServiceParameter(name = DATA_SHAPE_NAME, baseType = "DATASHAPENAME", description = DATA_SHAPE_NAME_DESCRIPTION) String dataShapeName,
			@ThingworxServiceParameter(name = DATA_SHAPE, baseType = INFOTABLE, description = DATA_SHAPE_DESCRIPTION) InfoTable dataShape,
			@ThingworxServiceParameter(name = EXTRA_PARAMS, baseType = "JSON", description = EXTRA_PARAMS_DESCRIPTION) JSONObject extraParams) throws Exception {
		// Resources is null here, so the shape must come from DataShapeName or the DataShape
		// table.
		DataShapeDefinition resultShape = getResultShape(dataShapeName, dataShape, null);
		// The hook is given the record form of the shape, and its rows are renamed back to the
		// resource form; a null from the hook stays null.
		return toResources(findResource(id, toRecordShape(resultShape)), resultShape);
	}

	@ThingworxServiceDefinition(name = "Create", category = PTC, description = "Create resources")
	@ThingworxServiceResult(name = RESULT, baseType = INFOTABLE, description = "The created resources")
	public InfoTable Create(
			@ThingworxServiceParameter(name = DATA_SHAPE_NAME, baseType = "DATASHAPENAME", description = DATA_SHAPE_NAME_DESCRIPTION) String dataShapeName,
			@ThingworxServiceParameter(name = DATA_SHAPE, baseType = INFOTABLE, description = DATA_SHAPE_DESCRIPTION) InfoTable dataShape,
			@ThingworxServiceParameter(name = RESOURCES, baseType = INFOTABLE, description = "The resources to create") InfoTable resources,
			@ThingworxServiceParameter(name = EXTRA_PARAMS, baseType = "JSON", description = EXTRA_PARAMS_DESCRIPTION) JSONObject extraParams) throws Exception {
		// The resources table comes last as a shape source, so Create can be called with only
		// Resources.
		DataShapeDefinition resultShape = getResultShape(dataShapeName, dataShape, resources);
		// The rows are renamed using the resources table's own shape, while the hook gets the
		// record form of the result shape; the two shapes may differ.
		return toResources(createResources(toRecords(resources), toRecordShape(resultShape), extraParams), resultShape);
	}

	@ThingworxServiceDefinition(name = "Update", category = PTC, description = "Update resources")
	@ThingworxServiceResult(name = RESULT, baseType = INFOTABLE, description = "The updated resources")
	public InfoTable Update(
			@ThingworxServiceParameter(name = DATA_SHAPE_NAME, baseType = "DATASHAPENAME", description = DATA_SHAPE_NAME_DESCRIPTION) String dataShapeName,
			@ThingworxServiceParameter(name = DATA_SHAPE, baseType = INFOTABLE, description = DATA_SHAPE_DESCRIPTION) InfoTable dataShape,
			@ThingworxServiceParameter(name = RESOURCES, baseType = INFOTABLE, description = "The Ids of the resources with the fields to change") InfoTable resources,
			@ThingworxServiceParameter(name = EXTRA_PARAMS, baseType = "JSON", description = EXTRA_PARAMS_DESCRIPTION) JSONObject extraParams) throws Exception {
		DataShapeDefinition resultShape = getResultShape(dataShapeName, dataShape, resources);
		return toResources(updateResources(toRecords(resources), toRecordShape(resultShape), extraParams), resultShape);
	}

	@ThingworxServiceDefinition(name = "Delete", category = PTC, description = "Delete resources")
	public void Delete(
			@ThingworxServiceParameter(name = RESOURCES, baseType = INFOTABLE, description = "The resources to delete, by Id") InfoTable resources) throws Exception {
		// Delete takes no data shape: the rows are only renamed, and nothing is returned.
		deleteResources(toRecords(resources));
	}

	@ThingworxServiceDefinition(name = "Find", category = PTC, description = "Find the resources that match a query")
	@ThingworxServiceResult(name = RESULT, baseType = INFOTABLE, description = "The resources found")
	public InfoTable Find(
			@ThingworxServiceParameter(name = "Query", baseType = "JSON", description = "Filters and sorts on resource fields") JSONObject query,
			@ThingworxServiceParameter(name = DATA_SHAPE_NAME, baseType = "DATASHAPENAME", description = DATA_SHAPE_NAME_DESCRIPTION) String dataShapeName,
			@ThingworxServiceParameter(name = DATA_SHAPE, baseType = INFOTABLE, description = DATA_SHAPE_DESCRIPTION) InfoTable dataShape,
			@ThingworxServiceParameter(name = EXTRA_PARAMS, baseType = "JSON", description = EXTRA_PARAMS_DESCRIPTION) JSONObject extraParams) throws Exception {
		DataShapeDefinition resultShape = getResultShape(dataShapeName, dataShape, null);
		// A round trip through text builds a separate object, so the in-place renaming below
		// leaves the caller's query untouched.
		JSONObject recordQuery = query == null ? null : new JSONObject(query.toString());
		// A null query passes both instanceof checks without a match, so nothing happens.
		toRecordFieldNames(recordQuery);
		return toResources(findResources(recordQuery, toRecordShape(resultShape), extraParams), resultShape);
	}

	// The data shape named, else that of the DataShape table, else that of the resources.
	private DataShapeDefinition getResultShape(String dataShapeName, InfoTable dataShape, InfoTable resources) {
		// Both null and an empty name fall through to the tables.
		if (StringUtils.isNotEmpty(dataShapeName))
			return DataShapeManager.getInstance().getDataShapeDefinition(dataShapeName);
		// The DataShape table wins over the resources table when both are given.
		return dataShape != null ? dataShape.getDataShape() : resources.getDataShape();
	}

	private ValueCollection getMapping(String normalized) {
		// The key holds only Normalized, so a row is matched on the resource field alone; callers
		// treat a null answer as unmapped.
		ValueCollection key = new ValueCollection();
		key.SetValue(NORMALIZED, normalized, BaseTypes.STRING);
		return getConfigurationData().get(ATTRIBUTE_MAPPING_TABLE).find(key);
	}

	// An unmapped field keeps its own name.
	private String getOriginal(String normalized) {
		ValueCollection mapping = getMapping(normalized);
		// For example, with a row Description→IncidentDescription, Description gives
		// IncidentDescription, while Id with no row gives Id.
		return mapping == null ? normalized : mapping.getStringValue(ORIGINAL);
	}

	// Each field under its Original name with the mapping's base type; fields that share an
	// Original give it once.
	private DataShapeDefinition toRecordShape(DataShapeDefinition resourceShape) {
		DataShapeDefinition recordShape = new DataShapeDefinition();
		for (FieldDefinition field : resourceShape.getFields().values()) {
			ValueCollection mapping = getMapping(field.getName());
			// An unmapped field is reused as it is; a mapped one is rebuilt from the row's
			// Original name and stored base type.
			FieldDefinition recordField = mapping == null ? field
					: new FieldDefinition(mapping.getStringValue(ORIGINAL), BaseTypes.valueOf(mapping.getStringValue(BASE_TYPE)));
			// The data shape keys its fields by name, so a second field with the same Original
			// keeps the first one's position but takes the later base type.
			recordShape.addFieldDefinition(recordField);
		}
		return recordShape;
	}

	// Each row carries the values it has under their Original names.
	private InfoTable toRecords(InfoTable resources) {
		// The record shape comes from the incoming table's own shape and not from the result
		// shape.
		InfoTable records = new InfoTable(toRecordShape(resources.getDataShape()));
		for (int i = 0; i < resources.getRowCount(); i++) {
			ValueCollection record = new ValueCollection();
			// Only the values present in the row are copied. If two names map to one Original, the
			// one met later in the row replaces the earlier value.
			resources.getRow(i).forEach((name, value) -> record.put(getOriginal(name), value));
			records.addRow(record);
		}
		return records;
	}

	// Each field of the resource shape is read from its Original, so two resource fields may
	// share one record field.
	private InfoTable toResources(InfoTable records, DataShapeDefinition resourceShape) {
		// A null from a hook reaches the caller as null; the tests see it printed as "null".
		if (records == null)
			return null;
		InfoTable resources = new InfoTable(resourceShape);
		for (int i = 0; i < records.getRowCount(); i++) {
			ValueCollection resource = new ValueCollection();
			for (FieldDefinition field : resourceShape.getFields().values())
				resource.SetValue(field.getName(), records.getRow(i).getValue(getOriginal(field.getName())), field.getBaseType());
			resources.addRow(resource);
		}
		return resources;
	}

	// Renames, in place, the fieldName of every filter and sort to its Original.
	private void toRecordFieldNames(Object query) {
		// The walk goes into arrays and objects at any depth, so fieldNames inside nested And
		// filters and sorts are reached; other values are left alone.
		if (query instanceof JSONArray) {
			((JSONArray) query).forEach(this::toRecordFieldNames);
		} else if (query instanceof JSONObject) {
			JSONObject object = (JSONObject) query;
			for (String key : object.keySet()) {
				// Only keys named exactly fieldName are renamed, and their value must be a string,
				// because getString throws otherwise. For example, {type: 'LIKE', fieldName:
				// 'Description'} becomes fieldName 'IncidentDescription'.
				if (key.equals("fieldName"))
					object.put(key, getOriginal(object.getString(key)));
				else
					toRecordFieldNames(object.get(key));
			}
		}
	}
}
