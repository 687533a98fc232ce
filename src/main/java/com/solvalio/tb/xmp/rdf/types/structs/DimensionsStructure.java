package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a 'Dimensions' data structure
 */
public class DimensionsStructure extends BaseStructure {
	private static Map<String, String> fieldTypes5 = new HashMap<String, String>();
	
	/**
	 * Creates the 'Dimensions' structure
	 */
	public DimensionsStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/Dimensions#", "Dimensions", fieldTypes5);
	}
	
	static {
		// Width and height are parsed as Real, so fractional sizes are accepted. The unit is free
		// text.
		fieldTypes5.put("w", "Real");
		fieldTypes5.put("h", "Real");
		fieldTypes5.put("unit", "Text");
	}

}
