package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Represents the OECF/SFR structure type in the 'exif' namespace
 */
public class OecfStructure extends BaseStructure {
	/**
	 * One map for all instances, filled once in the static block and handed to the base class
	 * without copying.
	 */
	private static Map<String, String> sharedFieldTypes = new HashMap<String, String>();
	
	/**
	 * Creates the 'OECF/SFR' structure
	 */
	public OecfStructure() {
		// The type name contains a slash. Lookups by name must use "OECF/SFR" exactly.
		super("http://ns.adobe.com/exif/1.0/", "OECF/SFR", sharedFieldTypes);
	}
	
	static {
		sharedFieldTypes.put("Columns", "Integer");
		sharedFieldTypes.put("Rows", "Text");
		sharedFieldTypes.put("Names", "seq Text");
		sharedFieldTypes.put("Values", "seq Rational");
	}

}
