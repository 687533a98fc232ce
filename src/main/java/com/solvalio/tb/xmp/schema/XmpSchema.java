package com.solvalio.tb.xmp.schema;

import com.solvalio.tb.xmp.rdf.types.properties.PropertyDefinition;
import com.solvalio.tb.xmp.rdf.types.properties.PropertyTable;

/**
 * A schema identified by a URI value.
 */
public class XmpSchema {
	
	
	/**
	 * The URI uniquely identifying the schema.
	 */
	private final String uri;
	
	
	
	
	/**
	 * The schema prefix for this schema
	 */
	private final String prefix;
	
	
	/**
	 * The properties of this schema.
	 */
	protected PropertyTable properties = new PropertyTable();

	
	
	
	
	/**
	 * Creates an Xmp Schema.
	 * 
	 * @param uri The unique identifier for this schema.
	 */
	public XmpSchema (String uri) {
		// The prefix is left null, so getPrefix returns null for schemas built this way.
		this(uri, null);
	}
	
	
	
	
	
	/**
	 * Creates an Xmp Schema with the required prefix
	 * 
	 * @param uri The unique identifier for this schema.
	 * @param prefix is the generic name that should be used for the attribute of the
	 * schema definition
	 */
	public XmpSchema (String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix;
	}
	
	
	
	/**
	 * Adds a property to this schema.
	 * 
	 * @param property The property to be added to the schema.
	 */
	public void addProperty(PropertyDefinition property) {
		// Subclasses may also add to the protected properties table directly.
		properties.addProperty(property);
	}

	
	/**
	 * Returns the schema's URI.
	 * 
	 * @return the schema's URI.
	 */
	public String getUri() {
		return uri;
	}

	

	/**
	 * Returns the schema's properties.
	 * 
	 * @return the schema's properties.
	 */
	public PropertyTable getProperties() {
		// The live table is returned, so callers adding to it change this schema's properties.
		return properties;
	}
	
	
	
	
	
	/**
	 * Returns the schema prefix for  this schema
	 * @return the schema prefix, or null if none was given
	 */
	public String getPrefix () {
		return prefix;
	}
	
	
}
