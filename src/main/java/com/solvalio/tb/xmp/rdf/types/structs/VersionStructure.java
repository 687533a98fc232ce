package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the 'Version' Data Structure
 */
public class VersionStructure extends BaseStructure {
	/**
	 * One map for all instances, filled once by the static block before construction.
	 */
	private static Map<String, String> fieldTypes6 = new HashMap<String, String>();
	
	/**
	 * Creates the 'Version' structure
	 */
	public VersionStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/Version#", "Version", fieldTypes6);
	}
	
	static {
		fieldTypes6.put("comments", "Text");
		// Nested structure: parsing "event" resolves ResourceEvent through the TypeManager and
		// parses it recursively.
		fieldTypes6.put("event", "ResourceEvent");
		fieldTypes6.put("modifyDate", "Date");
		fieldTypes6.put("modifier", "ProperName");
		fieldTypes6.put("version", "Text");
	}

}
