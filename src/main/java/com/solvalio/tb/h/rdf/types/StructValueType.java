/*
 * Parses an XMP structure node against a TypedSchema. Each prefixed child element is looked up by
 * its local name in the schema's property table and parsed with that property's definition.
 * Required properties are then checked, and the subclass's build turns the name-to-node table into
 * the result. Errors from property parsing and from build are rethrown as DataType.TypeException
 * with context added.
 */
package com.solvalio.tb.h.rdf.types;

import com.solvalio.tb.h.rdf.XmpMetadata.XmpException;
import com.solvalio.tb.xmp.schema.TypedSchema;
import com.solvalio.tb.xmp.rdf.types.properties.PropertyDefinition;
import com.solvalio.tb.xmp.rdf.types.properties.PropertyTable;
import com.solvalio.tb.xmp.model.XmpNode;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class StructValueType extends DataType {

	private TypedSchema schema;

	protected StructValueType(String name, TypedSchema schema) {
		super(name);
		this.schema = schema;
	}

	@Override
	public XmpNode parse(Node nodeVal, TypeManager typeManager) throws TypeException, XmpException {
		PropertyTable ptable = schema.getProperties();
				
		/*
		 * build into a node table
		 */
		Map<String, XmpNode> nodeTable = new HashMap<String, XmpNode>();
		
		/*
		 * parse each property with its definition
		 */
		NodeList nl = nodeVal.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			Node node = nl.item(i);
			String name = node.getNodeName();
			// Only names with exactly one colon count as properties, and the prefix part is
			// ignored. Example: stDim:w gives w. Text nodes and names with other colon counts are
			// skipped without error.
			String fields[] = name.split(":");
			if (fields.length == 2) {
				String pName = fields[1];
				
				PropertyDefinition pdef = ptable.getProperties().get(pName);
				// An unknown local name is an error rather than being skipped.
				if (pdef == null)
					throw new TypeException(pName + " is not a valid member of " + schema.getUri());
				
				try {
					XmpNode pdefVal = pdef.parseValue(node, typeManager);
					// A repeated property name overwrites the earlier entry in the table.
					nodeTable.put(pName, pdefVal);
				} catch (TypeManager.TypeException e) {
					throw new TypeException("In schema '" + schema.getUri() + "', the property '" + pName
							+ "' has a type error: " + e.getMessage());
				}
				
			}
		}
		
		/*
		 * check required properties
		 */
		this.checkRequiredProperties(nodeTable);
			
		/*
		 * validate and create the derived type
		 */
		try {
			// build's XmpException is wrapped here, while a missing required property reported by
			// checkRequiredProperties propagates as XmpException unchanged.
			return this.build(nodeTable);
		} catch (XmpException e) {
			throw new TypeException("Invalid Extension Schema Definition: " + e.getMessage());
		}
		
	}
	
	private void checkRequiredProperties(Map<String, XmpNode> nodeTable) throws XmpException {
		PropertyTable ptable = schema.getProperties();
	
		Map<String, PropertyDefinition> pList = ptable.getProperties();
		for (String name : pList.keySet()) {
			PropertyDefinition pdef = pList.get(name);
			// The first required property absent from the table throws, and the key order of the
			// property map decides which name is reported.
			if (pdef.isRequired() && !nodeTable.containsKey(name)) {
				throw new XmpException("required property '" + name + "' not defined for schema '" + schema.getUri());
			}
		}
	}

	/*
	 * builds the value from the parsed properties
	 */	
	protected abstract XmpNode build(Map<String, XmpNode> nodeTable) throws XmpException;
}
