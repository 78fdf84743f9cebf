/*
 * Maps template names to classes: two built-in ones plus each ThingTemplate of metadata.xml, via
 * the className of the ThingPackage it names. Things and data shapes go into the process-wide
 * managers, so their lines must precede service lines that use them.
 */
package stubs.host;

import com.thingworx.metadata.DataShapeDefinition;
import com.thingworx.metadata.FieldDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceDefinition;
import com.thingworx.metadata.annotations.ThingworxServiceParameter;
import com.thingworx.system.managers.DataShapeManager;
import com.thingworx.system.managers.ThingManager;
import com.thingworx.things.Thing;
import com.thingworx.types.BaseTypes;
import com.thingworx.types.ConfigurationTable;
import com.thingworx.types.InfoTable;
import com.thingworx.types.collections.ValueCollection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubs.connector.WQSConnector;

/**
 * Stand-in for the host platform that loads the extension: it reads the ThingTemplates of
 * metadata.xml, then runs one action a line from standard input:
 * <pre>
 * datashape NAME {"Field": "BASETYPE", ...}
 * thing NAME TEMPLATE {"Table": {"Field": value}, "MultiRowTable": [{"Field": value}, ...]}
 * NAME SERVICE {"Param": value, ...}
 * </pre>
 * A service's result is printed as one JSON line, or as "error: " and the message of its cause.
 */
public class Host {

	private final Map<String, Class<?>> templates = new HashMap<>();

	public Host() throws Exception {
		templates.put("GenericThing", Thing.class);
		templates.put(WQSConnector.TEMPLATE, WQSConnector.class);
		Document metadata = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Host.class.getResourceAsStream("/metadata.xml"));
		Map<String, String> classNames = new HashMap<>();
		NodeList packages = metadata.getElementsByTagName("ThingPackage");
		for (int i = 0; i < packages.getLength(); i++)
			classNames.put(((Element) packages.item(i)).getAttribute("name"), ((Element) packages.item(i)).getAttribute("className"));
		NodeList thingTemplates = metadata.getElementsByTagName("ThingTemplate");
		for (int i = 0; i < thingTemplates.getLength(); i++) {
			Element template = (Element) thingTemplates.item(i);
			templates.put(template.getAttribute("name"), Class.forName(classNames.get(template.getAttribute("thingPackage"))));
		}
	}

	public static void main(String[] args) throws Exception {
		Host host = new Host();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null;) {
			String output = host.run(line);
			if (output != null)
				System.out.println(output);
		}
	}

	/** Runs one line; answers what a service returned, an error, or null for the other lines. */
	public String run(String line) {
		int brace = line.indexOf('{');
		// Words come only from the text before the first brace; the rest, or "{}" without one, is
		// the JSON.
		String[] words = (brace < 0 ? line : line.substring(0, brace)).trim().split("\\s+");
		if (words[0].isEmpty() || words[0].startsWith("#"))
			return null;
		try {
			JSONObject json = new JSONObject(brace < 0 ? "{}" : line.substring(brace));
			if (words[0].equals("datashape")) {
				DataShapeDefinition dataShape = new DataShapeDefinition();
				json.keySet().forEach(field -> dataShape.addFieldDefinition(new FieldDefinition(field, BaseTypes.valueOf(json.getString(field)))));
				DataShapeManager.getInstance().registerDataShape(words[1], dataShape);
				return null;
			}
			if (words[0].equals("thing")) {
				createThing(words[1], words[2], json);
				return null;
			}
			return callService(words[0], words[1], json);
		} catch (Throwable error) {
			// Unwraps to the innermost cause, so a service's own exception shows, not the
			// reflection wrapper.
			while (error.getCause() != null)
				error = error.getCause();
			return "error: " + (error.getMessage() != null ? error.getMessage() : error.toString());
		}
	}

	private void createThing(String name, String template, JSONObject configuration) throws Exception {
		if (!templates.containsKey(template))
			throw new Exception("No template " + template);
		Thing thing = (Thing) templates.get(template).getDeclaredConstructor().newInstance();
		for (String tableName : configuration.keySet()) {
			Object table = configuration.get(tableName);
			if (table instanceof JSONArray) {
				ConfigurationTable rows = thing.getConfigurationData().computeIfAbsent(tableName, key -> new ConfigurationTable());
				for (Object row : (JSONArray) table)
					rows.getRows().add(values((JSONObject) row));
			} else {
				values((JSONObject) table).forEach((field, value) -> thing.getConfigurationData().setValue(tableName, field, value));
			}
		}
		// The protected hook runs by reflection after the configuration is set and before the
		// thing is registered.
		Method initializeThing = Thing.class.getDeclaredMethod("initializeThing");
		initializeThing.setAccessible(true);
		initializeThing.invoke(thing);
		ThingManager.getInstance().registerEntity(name, thing);
	}

	private String callService(String thingName, String service, JSONObject parameters) throws Exception {
		Thing thing = ThingManager.getInstance().getEntity(thingName);
		if (thing == null)
			throw new Exception("No thing " + thingName);
		for (Method method : thing.getClass().getMethods()) {
			ThingworxServiceDefinition definition = method.getAnnotation(ThingworxServiceDefinition.class);
			if (definition == null || !definition.name().equals(service))
				continue;
			Object[] arguments = new Object[method.getParameterCount()];
			for (int i = 0; i < arguments.length; i++) {
				ThingworxServiceParameter parameter = method.getParameters()[i].getAnnotation(ThingworxServiceParameter.class);
				// A parameter absent or null in the JSON stays null.
				if (!parameters.isNull(parameter.name()))
					arguments[i] = argument(parameter.baseType(), parameters.get(parameter.name()));
			}
			Object result = method.invoke(thing, arguments);
			if (result instanceof InfoTable)
				return ((InfoTable) result).toJSON().toString();
			return result == null ? "null" : JSONObject.quote(result.toString());
		}
		throw new Exception("No service " + service + " on " + thingName);
	}

	private static Object argument(String baseType, Object value) throws Exception {
		switch (baseType) {
			case "NUMBER":
			case "BOOLEAN":
			case "JSON":
				return value;
			case "INFOTABLE":
				JSONObject table = (JSONObject) value;
				DataShapeDefinition dataShape = DataShapeManager.getInstance().getDataShapeDefinition(table.getString("dataShape"));
				if (dataShape == null)
					throw new Exception("No data shape " + table.getString("dataShape"));
				InfoTable infoTable = new InfoTable(dataShape);
				JSONArray rows = table.optJSONArray("rows");
				for (int i = 0; rows != null && i < rows.length(); i++)
					infoTable.addRow(values(rows.getJSONObject(i)));
				return infoTable;
			default:
				return value.toString();
		}
	}

	private static ValueCollection values(JSONObject json) {
		ValueCollection values = new ValueCollection();
		values.putAll(json.toMap());
		return values;
	}
}
