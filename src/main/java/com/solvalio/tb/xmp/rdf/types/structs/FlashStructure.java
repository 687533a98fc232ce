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
	private static Map<String, String> sharedFieldTypes = new HashMap<String, String>();
	
	/**
	 * Creates the 'Flash' structure type
	 */
	public FlashStructure() {
		// The namespace is shared with other exif types, so only the type name "Flash" tells this
		// structure apart.
		super("http://ns.adobe.com/exif/1.0/", "Flash", sharedFieldTypes);
	}
	
	static {
		sharedFieldTypes.put("Fired", "Boolean");
		sharedFieldTypes.put("Return", "Text");
		sharedFieldTypes.put("Mode", "Text");
		sharedFieldTypes.put("Function", "Boolean");
		sharedFieldTypes.put("RedEyeMode", "Boolean");
	}

}
