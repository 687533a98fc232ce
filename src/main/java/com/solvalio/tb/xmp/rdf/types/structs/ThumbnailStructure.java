/*
 * Describes the Thumbnail structure, with format and image as text and height and width as
 * integers.
 */
package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a 'Thumbnail' data structure
 */
public class ThumbnailStructure extends BaseStructure {
	private static Map<String, String> sharedFieldTypes = new HashMap<String, String>();
	
	/**
	 * Creates a 'Thumbnail' data structure
	 */
	public ThumbnailStructure() {
		super("http://ns.adobe.com/xap/1.0/g/img/", "Thumbnail", sharedFieldTypes);
	}
	
	static {
		// Keys are matched case-sensitively against the part of an element name after its colon,
		// so "a:width" finds "width" but "a:Width" does not.
		sharedFieldTypes.put("format", "Text");
		sharedFieldTypes.put("image", "Text");
		sharedFieldTypes.put("height", "Integer");
		sharedFieldTypes.put("width", "Integer");
	}

}
