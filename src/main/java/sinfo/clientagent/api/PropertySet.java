/*
 * Defines a set of named string properties that can be set, removed, checked, read and bulk-added
 * or merged from a map.
 */
package sinfo.clientagent.api;

import java.util.Map;

public interface PropertySet
{
	public void setProperty(String name, String value);

	public void removeProperty(String name);

	public boolean hasProperty(String name);

	public String getProperty(String name);

	public Map<String, String> allProperties();

	public void addProperties(Map<String, String> properties);

	public void mergeProperties(Map<String, String> properties);
	
}
