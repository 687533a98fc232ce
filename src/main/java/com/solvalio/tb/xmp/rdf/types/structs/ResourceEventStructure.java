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
	 * One map for all instances. The static block fills it before any constructor can run.
	 */
	private static Map<String, String> fieldTypes7 = new HashMap<String, String>();
	
	/**
	 * Creates the 'ResourceEvent' structure
	 */
	public ResourceEventStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/ResourceEvent#", "ResourceEvent", fieldTypes7);
	}
	
	static {
		fieldTypes7.put("action", "Text");
		fieldTypes7.put("instanceID", "URI");
		fieldTypes7.put("parameters", "Text");
		// Parsed through whatever type the TypeManager resolves for AgentName. An unresolved name
		// raises a TypeException.
		fieldTypes7.put("softwareAgent", "AgentName");
		fieldTypes7.put("when", "Date");
	}

}
