package com.solvalio.tb.xmp.schema;

/**
 * A schema created with both a URI and a prefix.
 */
public class TypedSchema extends XmpSchema {
	
	
	
	/**
	 * Creates a typed schema for the specified URI.
	 * 
	 * @param uri The unique identifier for this schema.
	 * @param prefix The schema prefix.
	 */
	public TypedSchema(String uri, String prefix) {
		// Both the URI and the prefix are required here, unlike the one-argument XmpSchema
		// constructor.
		super (uri, prefix);
	}
}
