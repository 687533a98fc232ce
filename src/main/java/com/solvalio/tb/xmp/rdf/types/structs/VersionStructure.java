/*
 * Describes the Version structure. Its event field names the type "ResourceEvent", the same name
 * ResourceEventStructure uses, so once resolved, parsing a version also parses that event's
 * fields.
 */
package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the 'Version' Data Structure
 */
public class VersionStructure extends BaseStructure {
	private static Map<String, String> sharedFieldTypes = new HashMap<String, String>();
	
	/**
	 * Creates the 'Version' structure
	 */
	public VersionStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/Version#", "Version", sharedFieldTypes);
	}
	
	static {
		sharedFieldTypes.put("comments", "Text");
		sharedFieldTypes.put("event", "ResourceEvent");
		sharedFieldTypes.put("modifyDate", "Date");
		sharedFieldTypes.put("modifier", "ProperName");
		sharedFieldTypes.put("version", "Text");
	}

}
