/*
 * One process-wide map holds registered Things by name.
 */
package com.thingworx.system.managers;

import com.thingworx.things.Thing;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host platform's registry of Things by name. */
public class ThingManager {

	private static final ThingManager INSTANCE = new ThingManager();

	private final Map<String, Thing> things = new HashMap<>();

	public static ThingManager getInstance() {
		return INSTANCE;
	}

	public Thing getEntity(String name) {
		return things.get(name);
	}

	public void registerEntity(String name, Thing thing) {
		things.put(name, thing);
	}
}
