/*
 * Keeps string properties in a concurrent map that callers read and update by name. addProperties
 * overwrites existing keys, while mergeProperties only adds keys that are not yet present.
 */
package sinfo.clientagent.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sinfo.clientagent.api.PropertySet;

public class SimplePropertySet implements PropertySet {
	/**
	 * A ConcurrentHashMap rejects null keys and values, so setting a null value throws.
	 */
	private Map<String, String> properties = new ConcurrentHashMap<String, String>();

	public void addProperties(Map<String, String> props) {
		this.properties.putAll(props);
	}

	public String getProperty(String name) {
		return this.properties.get(name);
	}

	public boolean hasProperty(String name) {
		return this.properties.containsKey(name);
	}

	public void mergeProperties(Map<String, String> props) {
		for (Map.Entry<String, String> entry : props.entrySet()) {
			if (!properties.containsKey(entry.getKey()))
				properties.put(entry.getKey(), entry.getValue());
		}
	}

	public void removeProperty(String name) {
		this.properties.remove(name);
	}

	public void setProperty(String name, String value) {
		this.properties.put(name, value);
	}

	/**
	 * Returns a copy, so changes to it do not reach this set.
	 */
	public Map<String, String> allProperties() {
		return new HashMap<String, String>(properties);
	}
}
