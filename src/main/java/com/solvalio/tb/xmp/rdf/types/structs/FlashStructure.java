package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * The 'Flash' structure type in the 'exif' namespace
 */
public class FlashStructure extends BaseStructure {
	/**
	 * One map for all instances. It is filled by the static block, which runs before any
	 * constructor can be called.
	 */
	private static Map<String, String> fieldTypes3 = new HashMap<String, String>();
	
	/**
	 * Creates the 'Flash' structure type
	 */
	public FlashStructure() {
		// The namespace is shared with other exif types, so only the type name "Flash" tells this
		// structure apart.
		super("http://ns.adobe.com/exif/1.0/", "Flash", fieldTypes3);
	}
	
	static {
		fieldTypes3.put("Fired", "Boolean");
		fieldTypes3.put("Return", "Text");
		fieldTypes3.put("Mode", "Text");
		fieldTypes3.put("Function", "Boolean");
		fieldTypes3.put("RedEyeMode", "Boolean");
	}

}
