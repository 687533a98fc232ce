/*
 * Describes the Dimensions structure, with width and height parsed as Real and unit as Text.
 */
package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a 'Dimensions' data structure
 */
public class DimensionsStructure extends BaseStructure {
	/**
	 * One static map backs every instance, because BaseStructure keeps the reference it is given;
	 * changing it changes all instances.
	 */
	private static Map<String, String> sharedFieldTypes = new HashMap<String, String>();
	
	/**
	 * Creates the 'Dimensions' structure
	 */
	public DimensionsStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/Dimensions#", "Dimensions", sharedFieldTypes);
	}
	
	static {
		sharedFieldTypes.put("w", "Real");
		sharedFieldTypes.put("h", "Real");
		sharedFieldTypes.put("unit", "Text");
	}

}
