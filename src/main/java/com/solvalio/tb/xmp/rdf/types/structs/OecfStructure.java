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
	private static Map<String, String> fieldTypes4 = new HashMap<String, String>();
	
	/**
	 * Creates the 'OECF/SFR' structure
	 */
	public OecfStructure() {
		// The type name contains a slash. Lookups by name must use "OECF/SFR" exactly.
		super("http://ns.adobe.com/exif/1.0/", "OECF/SFR", fieldTypes4);
	}
	
	static {
		fieldTypes4.put("Columns", "Integer");
		fieldTypes4.put("Rows", "Text");
		fieldTypes4.put("Names", "seq Text");
		fieldTypes4.put("Values", "seq Rational");
	}

}
