/*
 * Describes the ResourceEvent structure, whose five field names are the only element local names
 * parseFields accepts.
 */
package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Represents the 'ResourceEvent' XMP data structure
 * 
 */
public class ResourceEventStructure extends BaseStructure {
	/**
	 * The static block fills this map during class initialization, before any constructor can pass
	 * it to BaseStructure.
	 */
	private static Map<String, String> sharedFieldTypes = new HashMap<String, String>();
	
	/**
	 * Creates the 'ResourceEvent' structure
	 */
	public ResourceEventStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/ResourceEvent#", "ResourceEvent", sharedFieldTypes);
	}
	
	static {
		sharedFieldTypes.put("action", "Text");
		sharedFieldTypes.put("instanceID", "URI");
		sharedFieldTypes.put("parameters", "Text");
		sharedFieldTypes.put("softwareAgent", "AgentName");
		sharedFieldTypes.put("when", "Date");
	}

}
