/*
 * Keeps records in memory as lists by record type, numbering each new record from one counter
 * shared by all types. Project, file, list and field calls re-read and parse the data file every
 * time. The Create calls write graph or report data as JSON to a new temporary file and return its
 * URL.
 */
package stubs.connector;

import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.metadata.FieldDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinitions;
import com.thingworx.metadata.annotations.ThingworxDataShapeDefinition;
import com.thingworx.metadata.annotations.ThingworxFieldDefinition;
import com.thingworx.things.Thing;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.ConfigurationTable;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ValueCollection;
import com.thingworx.types.data.queries.Query;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the connector Thing and the record server behind it. Records are kept in memory by
 * record type; projects, with their files, lists and fields, come from the JSON data file that
 * the DataFile setting names. Graphs and reports are written to temporary files.
 */
@ThingworxConfigurationTableDefinitions(tables = { @ThingworxConfigurationTableDefinition(name = WQSConnector.CONFIG_TABLE, isMultiRow = false,
		dataShape = @ThingworxDataShapeDefinition(fields = { @ThingworxFieldDefinition(name = WQSConnector.DATA_FILE, baseType = "STRING") })) })
public class WQSConnector extends Thing {

	public static final String TEMPLATE = "PTC.Connector.WQSConnectorTemplate";
	static final String CONFIG_TABLE = "Connector Configuration";
	static final String DATA_FILE = "DataFile";
	private static final String ID = "ID";
	private static final String IDENTIFIER = "Identifier";
	private static final String PARENT_ID = "ParentID";
	private static final String NAME = "Name";
	private static final String TYPE = "Type";
	private static final String MODULE = "Module";
	private static final String RECORD_TYPE = "RecordType";

	private final Map<String, List<ValueCollection>> records = new LinkedHashMap<>();
	private int lastId;

	public InfoTable addRecords(String recordType, InfoTable objects, DataShapeDefinition dataShape, JSONObject extraParams) {
		InfoTable result = new InfoTable(dataShape);
		for (int i = 0; i < objects.getRowCount(); i++) {
			ValueCollection record = new ValueCollection();
			record.putAll(objects.getRow(i));
			record.put(ID, String.valueOf(++lastId));
			// Only an empty or missing Identifier is filled: the third record added overall, of
			// type Issue, gets ID "3" and "Issue-3".
			if (text(record.get(IDENTIFIER)).isEmpty())
				record.put(IDENTIFIER, recordType + "-" + lastId);
			records.computeIfAbsent(recordType, type -> new ArrayList<>()).add(record);
			result.addRow(select(record, dataShape));
		}
		return result;
	}

	public InfoTable readRecordMultipleValuesForProvider(String recordType, String id, DataShapeDefinition dataShape) {
		for (ValueCollection record : records.getOrDefault(recordType, List.of())) {
			if (text(record.get(ID)).equals(id)) {
				InfoTable result = new InfoTable(dataShape);
				result.addRow(select(record, dataShape));
				return result;
			}
		}
		return null;
	}

	public InfoTable editRecordMultipleValuesForProvider(InfoTable objects, DataShapeDefinition dataShape, JSONObject extraParams) {
		InfoTable result = new InfoTable(dataShape);
		for (int i = 0; i < objects.getRowCount(); i++) {
			ValueCollection changes = objects.getRow(i);
			// Matches by ID in every record type; a change whose ID is not stored adds no row.
			for (List<ValueCollection> typeRecords : records.values())
				for (ValueCollection record : typeRecords)
					if (text(record.get(ID)).equals(text(changes.get(ID)))) {
						record.putAll(changes);
						result.addRow(select(record, dataShape));
					}
		}
		return result;
	}

	public void deleteRecords(InfoTable objects) {
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < objects.getRowCount(); i++)
			ids.add(text(objects.getRow(i).get(ID)));
		records.values().forEach(typeRecords -> typeRecords.removeIf(record -> ids.contains(text(record.get(ID)))));
	}

	public InfoTable getRecordsCustomForProvider(String recordType, Query query, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception {
		InfoTable result = new InfoTable(dataShape);
		for (ValueCollection record : find(recordType, query))
			result.addRow(select(record, dataShape));
		return result;
	}

	public InfoTable getRecordsTreeLevelCustomForProvider(String recordType, Query query, DataShapeDefinition dataShape, JSONObject extraParams) throws Exception {
		InfoTable result = new InfoTable(dataShape);
		for (ValueCollection record : find(recordType, query)) {
			ValueCollection row = select(record, dataShape);
			// Only children of the same record type count.
			row.put("HasChildren", records.get(recordType).stream().anyMatch(child -> text(child.get(PARENT_ID)).equals(text(record.get(ID)))));
			result.addRow(row);
		}
		return result;
	}

	public InfoTable getDataDefinitionForFieldsForProvider(String projectName, ConfigurationTable mappings, String recordType) throws Exception {
		InfoTable result = new InfoTable(shape("Normalized", "Original", "BaseType", "Label"));
		JSONArray fields = project(projectName).getJSONArray("fields");
		for (ValueCollection mapping : mappings.getRows())
			for (Object each : fields) {
				JSONObject field = (JSONObject) each;
				if (field.getString(RECORD_TYPE).equals(recordType) && field.getString(NAME).equals(mapping.get("Original"))) {
					ValueCollection row = new ValueCollection();
					row.putAll(mapping);
					row.put("Label", field.get("Label"));
					result.addRow(row);
				}
			}
		return result;
	}

	public InfoTable GetAllowedFiles(String projectName, String type) throws Exception {
		InfoTable result = new InfoTable(shape(NAME, TYPE, MODULE));
		if (projectName == null || projectName.isEmpty()) {
			for (String name : data().getJSONObject("projects").keySet())
				result.addRow(row(NAME, name));
			return result;
		}
		for (Object file : project(projectName).getJSONArray("files"))
			if (((JSONObject) file).getString(TYPE).equals(type))
				result.addRow(select(((JSONObject) file).toMap(), result.getDataShape()));
		return result;
	}

	public InfoTable GetAllowedFilesForModule(String projectName, Number module, String type) throws Exception {
		InfoTable files = GetAllowedFiles(projectName, type);
		InfoTable result = new InfoTable(files.getDataShape());
		for (int i = 0; i < files.getRowCount(); i++)
			if (sameModule(files.getRow(i).get(MODULE), module))
				result.addRow(files.getRow(i));
		return result;
	}

	public InfoTable GetListContents(String projectName, String listCode, Boolean codeAndDisplayText) throws Exception {
		InfoTable result = new InfoTable(Boolean.TRUE.equals(codeAndDisplayText) ? shape("DisplayText", "Code") : shape("DisplayText"));
		for (Object entry : project(projectName).getJSONObject("lists").getJSONArray(listCode))
			result.addRow(select(((JSONObject) entry).toMap(), result.getDataShape()));
		return result;
	}

	public InfoTable GetFields(String projectName, Number module) throws Exception {
		InfoTable result = new InfoTable(shape(NAME, "BaseType", "Label", MODULE, RECORD_TYPE));
		for (Object field : project(projectName).getJSONArray("fields"))
			if (sameModule(((JSONObject) field).opt(MODULE), module))
				result.addRow(select(((JSONObject) field).toMap(), result.getDataShape()));
		return result;
	}

	public InfoTable GetGraphRawData(String projectName, String systemName, String graphTemplateName, String extraParameter, String filterParameters) throws Exception {
		JSONObject template = file(projectName, systemName, "Graph Template", graphTemplateName);
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (ValueCollection record : filter(template.getString(RECORD_TYPE), filterParameters, null))
			counts.merge(text(record.get(template.getString("GroupBy"))), 1, Integer::sum);
		InfoTable result = new InfoTable(shape("Group", "Count"));
		counts.forEach((group, count) -> result.addRow(row("Group", group, "Count", count)));
		return result;
	}

	public URL CreateGraph(String projectName, String systemName, String graphTemplateName, Number width, Number height, String extraParameter, String filterParameters) throws Exception {
		InfoTable data = GetGraphRawData(projectName, systemName, graphTemplateName, extraParameter, filterParameters);
		return write("graph", new JSONObject().put("Width", width).put("Height", height).put("Data", data.toJSON()));
	}

	public InfoTable GetReportRawData(String projectName, String systemName, String reportName, String extraParameter, String filterParameters) throws Exception {
		return report(projectName, systemName, reportName, filterParameters, null);
	}

	public URL CreateReport(String projectName, String systemName, String reportName, String extraParameter, String filterParameters) throws Exception {
		return write("report", new JSONObject().put("Report", reportName).put("Rows", report(projectName, systemName, reportName, filterParameters, null).toJSON()));
	}

	public URL CreateReportForCurrentBranch(String projectName, String systemName, String reportName, String extraParameter, String filterParameters, Number treeId, Number extraId) throws Exception {
		InfoTable rows = report(projectName, systemName, reportName, filterParameters, String.valueOf(treeId.longValue()));
		return write("report", new JSONObject().put("Report", reportName).put("Rows", rows.toJSON()));
	}

	public InfoTable QueryRecords(String searchText, String projectName, String fieldsToSearch, String constraints, String extraFields) {
		List<String> extras = split(extraFields);
		List<String> names = new ArrayList<>(List.of(ID, RECORD_TYPE, "Field", "Value"));
		names.addAll(extras);
		InfoTable result = new InfoTable(shape(names.toArray(new String[0])));
		records.forEach((recordType, typeRecords) -> {
			for (ValueCollection record : typeRecords) {
				if (!holds(record, constraints))
					continue;
				for (String field : split(fieldsToSearch))
					if (text(record.get(field)).toLowerCase().contains(text(searchText).toLowerCase())) {
						ValueCollection row = row(ID, record.get(ID), RECORD_TYPE, recordType, "Field", field, "Value", record.get(field));
						extras.forEach(extra -> row.put(extra, record.get(extra)));
						result.addRow(row);
						break;
					}
			}
		});
		return result;
	}

	private InfoTable report(String projectName, String systemName, String reportName, String filterParameters, String branchId) throws Exception {
		JSONObject report = file(projectName, systemName, "Report Design", reportName);
		List<String> fields = new ArrayList<>();
		report.getJSONArray("Fields").forEach(field -> fields.add(field.toString()));
		InfoTable result = new InfoTable(shape(fields.toArray(new String[0])));
		for (ValueCollection record : filter(report.getString(RECORD_TYPE), filterParameters, branchId))
			result.addRow(select(record, result.getDataShape()));
		return result;
	}

	// The records of the type that pass the Field=Value pairs and, given a branch, lie under it.
	private List<ValueCollection> filter(String recordType, String filterParameters, String branchId) {
		List<ValueCollection> typeRecords = records.getOrDefault(recordType, List.of());
		Set<String> branch = new HashSet<>();
		if (branchId != null) {
			branch.add(branchId);
			// Grows the branch until a pass adds no ID: from root 5, each pass adds children of
			// IDs already in it.
			for (int size = 0; size != branch.size();) {
				size = branch.size();
				typeRecords.stream().filter(record -> branch.contains(text(record.get(PARENT_ID)))).forEach(record -> branch.add(text(record.get(ID))));
			}
		}
		List<ValueCollection> result = new ArrayList<>();
		for (ValueCollection record : typeRecords)
			if (holds(record, filterParameters) && (branchId == null || branch.contains(text(record.get(ID)))))
				result.add(record);
		return result;
	}

	private boolean holds(ValueCollection record, String pairs) {
		for (String pair : split(pairs)) {
			String[] fieldAndValue = pair.split("=", 2);
			// Values compare as text; a pair without '=' wants an empty value, so "A=1, B" needs A
			// "1" and B empty or missing.
			if (!text(record.get(fieldAndValue[0].trim())).equals(fieldAndValue.length > 1 ? fieldAndValue[1].trim() : ""))
				return false;
		}
		return true;
	}

	private List<ValueCollection> find(String recordType, Query query) throws Exception {
		JSONObject filters = query == null || query.toJSON() == null ? null : query.toJSON().optJSONObject("filters");
		List<ValueCollection> result = new ArrayList<>();
		for (ValueCollection record : records.getOrDefault(recordType, List.of()))
			if (filters == null || matches(record, filters))
				result.add(record);
		return result;
	}

	private boolean matches(ValueCollection record, JSONObject filter) throws Exception {
		String type = filter.getString("type").toUpperCase();
		if (type.equals("AND") || type.equals("OR")) {
			// Returns at the first deciding child, false for AND or true for OR; an empty list
			// gives true for AND, false for OR.
			for (Object each : filter.getJSONArray("filters"))
				if (matches(record, (JSONObject) each) == type.equals("OR"))
					return type.equals("OR");
			return type.equals("AND");
		}
		String value = text(record.get(filter.getString("fieldName")));
		String wanted = filter.optString("value");
		switch (type) {
			case "EQ":
				return value.equals(wanted);
			case "NE":
				return !value.equals(wanted);
			case "LIKE":
				// Each * or % becomes .* and the rest is literal, matched case-insensitively
				// against the whole value: "ab*" matches "ABC", not "xAB".
				return Pattern.compile("\\Q" + wanted.replaceAll("[*%]", "\\\\E.*\\\\Q") + "\\E", Pattern.CASE_INSENSITIVE).matcher(value).matches();
			default:
				throw new Exception("Unsupported filter type " + type);
		}
	}

	private JSONObject data() throws Exception {
		return new JSONObject(Files.readString(Paths.get((String) getConfigurationData().getValue(CONFIG_TABLE, DATA_FILE))));
	}

	private JSONObject project(String projectName) throws Exception {
		JSONObject project = data().getJSONObject("projects").optJSONObject(projectName);
		if (project == null)
			throw new Exception("No project " + projectName);
		return project;
	}

	// The named file of the project, once the system file is found there too.
	private JSONObject file(String projectName, String systemName, String type, String name) throws Exception {
		JSONObject project = project(projectName);
		JSONObject found = null;
		// The System entry only has to exist; the named entry is returned, the last one when
		// several match.
		for (String[] wanted : new String[][] { { "System", systemName }, { type, name } }) {
			found = null;
			for (Object file : project.getJSONArray("files"))
				if (((JSONObject) file).getString(TYPE).equals(wanted[0]) && ((JSONObject) file).getString(NAME).equals(wanted[1]))
					found = (JSONObject) file;
			if (found == null)
				throw new Exception("No " + wanted[0] + " " + wanted[1] + " in project " + projectName);
		}
		return found;
	}

	private static URL write(String kind, JSONObject content) throws Exception {
		Path file = Files.createTempFile(kind, ".json");
		Files.writeString(file, content.toString());
		return file.toUri().toURL();
	}

	private static boolean sameModule(Object value, Number module) {
		// Null matches only null; numbers compare as longs, so 2 and 2.0 match.
		return value == null || module == null ? value == module : ((Number) value).longValue() == module.longValue();
	}

	private static ValueCollection select(Map<String, Object> values, DataShapeDefinition dataShape) {
		ValueCollection row = new ValueCollection();
		dataShape.getFields().keySet().forEach(name -> row.put(name, values.get(name)));
		return row;
	}

	private static ValueCollection row(Object... namesAndValues) {
		ValueCollection row = new ValueCollection();
		for (int i = 0; i < namesAndValues.length; i += 2)
			row.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return row;
	}

	private static DataShapeDefinition shape(String... names) {
		DataShapeDefinition shape = new DataShapeDefinition();
		for (String name : names)
			shape.addFieldDefinition(new FieldDefinition(name, BaseTypes.STRING));
		return shape;
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<>();
		for (String item : text(list).split(","))
			if (!item.trim().isEmpty())
				items.add(item.trim());
		return items;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
