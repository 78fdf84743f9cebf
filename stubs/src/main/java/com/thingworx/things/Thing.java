package com.thingworx.things;

import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinition;
import com.thingworx.metadata.annotations.ThingworxConfigurationTableDefinitions;
import com.thingworx.types.ConfigurationTable;
import com.thingworx.types.collections.ConfigurationTableCollection;
import com.thingworx.types.collections.ValueCollection;

/**
 * Stand-in for the host platform's Thing: its configuration tables, made from the table
 * definitions of its class and of all its superclasses, and the hook the host calls once it is
 * configured.
 */
public class Thing {

	private final ConfigurationTableCollection configurationData = new ConfigurationTableCollection();

	public Thing() {
		for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
			ThingworxConfigurationTableDefinitions tables = type.getAnnotation(ThingworxConfigurationTableDefinitions.class);
			for (ThingworxConfigurationTableDefinition table : tables == null
					? new ThingworxConfigurationTableDefinition[0] : tables.tables()) {
				ConfigurationTable configurationTable = new ConfigurationTable();
				if (!table.isMultiRow()) {
					configurationTable.getRows().add(new ValueCollection());
				}
				configurationData.putIfAbsent(table.name(), configurationTable);
			}
		}
	}

	/** The live configuration. */
	public ConfigurationTableCollection getConfigurationData() {
		return configurationData;
	}

	/** The live named table: changing it changes the configuration. */
	public ConfigurationTable getConfigurationTable(String name) {
		return configurationData.get(name);
	}

	protected void initializeThing() throws Exception {
	}
}
