/*
 * Describes the Job structure, with text fields name and id and a url field parsed by the type
 * named "URL".
 */
package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 * 'Job' structure type
 *
 */
public class JobStructure extends BaseStructure {
	private static Map<String, String> sharedFieldTypes = new HashMap<String, String>();
	
	/**
	 * Creates the 'Job' structure type
	 */
	public JobStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/Job#", "Job", sharedFieldTypes);
	}
	
	static {
		sharedFieldTypes.put("name", "Text");
		sharedFieldTypes.put("id", "Text");
		sharedFieldTypes.put("url", "URL");
	}

}
