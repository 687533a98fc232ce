/*
 * Keeps property definitions keyed by name and refuses a second definition under a name already
 * present. Lookups for an unknown name give null for the type and false for required, and never
 * throw.
 */
package com.solvalio.tb.xmp.rdf.types.properties;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains property definitions for uses in a collection of properties.
 */
public class PropertyTable {
	private Map<String, PropertyDefinition> properties = new HashMap<String, PropertyDefinition>();
	
	public PropertyTable() {
	}
	
	public void addProperty(PropertyDefinition property) {
		// Rejecting duplicates here means the first definition added under a name is never
		// overwritten.
		if (properties.containsKey(property.getName())) {
			throw new IllegalArgumentException("this property already added");
		}
		
		properties.put(property.getName(), property);
	}
	
	public String getTypeName(String propertyName) {
		PropertyDefinition propDef = properties.get(propertyName);
		
		if (propDef != null) {
			return propDef.getTypeName();
		}
		
		return null;

	}
	
	public boolean isRequired(String propertyName) {
		PropertyDefinition propDef = properties.get(propertyName);
		
		if (propDef != null) {
			return propDef.isRequired();
		} else {
			return false;
		}
	}

	public Map<String, PropertyDefinition> getProperties() {
		// This is the live map, not a copy, so changes made through it affect later lookups.
		return properties;
	}
}
