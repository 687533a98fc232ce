package com.solvalio.tb.xmp.rdf.types.properties;

import com.solvalio.tb.h.rdf.XmpMetadata.XmpException;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.h.rdf.types.DataType;
import com.solvalio.tb.h.rdf.types.TypeManager;

import org.w3c.dom.Node;

/**
 * Defines a property in a schema by its name, type and whether or not it is required to be present
 * in all instances of the schema.
 */
public class PropertyDefinition {
	private final String name;
	private final String typeName;
	private final boolean required;
	
	/**
	 * Specify the name and type of the property.
	 * 
	 * @param name property name
	 * @param typeName name of the associated data type
	 * @param required true to mark this as a required property
	 */
	public PropertyDefinition(String name, String typeName, boolean required) {
		this.name = name;
		this.typeName = typeName;
		this.required = required;
	}
	
	/**
	 * Optional property constructor
	 * @param name property name
	 * @param typeName name of the associated data type
	 */
	public PropertyDefinition(String name, String typeName) {
		this(name, typeName, false);
	}
	
	public String getName() {
		return name;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	/**
	 * Parses the value contained within the provided node element using the DataType
	 * 
	 * @param valueNode value node from an XMP file
	 * @param typeManager type mgr to use
	 * @return the parsed meta data
	 * @throws DataType.TypeException
	 * @throws TypeManager.TypeException
	 * @throws XmpException
	 */
	public XmpNode parseValue(Node valueNode, TypeManager typeManager) throws DataType.TypeException, TypeManager.TypeException, XmpException {
		// The type is looked up on every call, not cached, so the result follows the current state
		// of the type manager.
		DataType dataType = typeManager.resolveType(typeName);
		
		if (dataType != null) {
			return dataType.parse(valueNode, typeManager);
		} else {
			// A null from the type manager is turned into an exception. This method never returns
			// null for an unresolved type.
			throw new TypeManager.TypeException("unknown type: " + typeName);
		}
	}
}
