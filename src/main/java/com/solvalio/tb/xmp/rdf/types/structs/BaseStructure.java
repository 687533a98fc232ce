package com.solvalio.tb.xmp.rdf.types.structs;

import com.solvalio.tb.h.rdf.RdfArrays;
import com.solvalio.tb.h.rdf.XmpMetadata.XmpException;
import com.solvalio.tb.xmp.model.XmpArray;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.XmpStructure;
import com.solvalio.tb.xmp.model.typed.XmpFieldDefinition;
import com.solvalio.tb.h.rdf.types.DataType;
import com.solvalio.tb.h.rdf.types.TypeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Generic structure class representing XMP data structures made of named, typed member fields.
 */
public class BaseStructure extends DataType {
	/**
	 * Keys are unprefixed field names and values are type names resolved through the TypeManager
	 * while parsing. The static subclasses share this map, so changing it affects every instance
	 * of that type.
	 */
	private Map<String, String> fieldTypes;
	private String namespace;
	
	/**
	 * Creates a data structure using the specified map of member field types
	 * 
	 * @param namespace namespace URI for this structure type
	 * @param name name of structure type (e.g. "ResourceEvent" or "ResourceRef")
	 * @param fieldTypes map of entries defining the member fields and their respective type names
	 */
	public BaseStructure(String namespace, String name, Map<String, String> fieldTypes) {
		super(name);

		this.namespace = namespace;
		this.fieldTypes = fieldTypes;
	}
	
	/**
	 * Creates a data structure using definitions from PDF/A extension schema
	 * 
	 * @param namespace namespace URI for this structure type
	 * @param name name of the structure type
	 * @param array array of field definitions as extracted from the PDF/A extension schema
	 */
	public BaseStructure(String namespace, String name, XmpArray array) {
		super(name);
		this.namespace = namespace;
		
		fieldTypes = new HashMap<String, String>();
		
		// The unchecked cast assumes every item in the array is an XmpFieldDefinition. Any other
		// item fails with a ClassCastException here. A repeated field name keeps the last value
		// type.
		for (XmpFieldDefinition field : (List<XmpFieldDefinition>) (List) array.getItems()) {
			fieldTypes.put(field.getName(), field.getValueType());
		}
	}
	
	/**
	 * Creates a data structure from a name-type value list
	 * 
	 * @param namespace namespace URI for this structure type
	 * @param name name of the structure type
	 * @param fieldTypeList list of alternating field names and type names; each field name is mapped to the type name that follows it
	 */
	public BaseStructure(String namespace, String name, String[] fieldTypeList) {
		super(name);
		this.namespace = namespace;
		
		this.fieldTypes = new HashMap<String, String>();
		
		// Stops one short of the end so the last entry, which has no follower, is not read past
		// the array bounds. An array of length 0 or 1 gives no fields.
		for (int i = 0; i < fieldTypeList.length - 1; i += 2) {
			fieldTypes.put(fieldTypeList[i], fieldTypeList[i + 1]);
		}
	}
	
	/**
	 * Returns the live map, not a copy. For the static subclasses it is shared across all their
	 * instances.
	 */
	public Map<String, String> getFieldTypes() {
		return fieldTypes;
	}

	@Override
	public XmpNode parse(Node dataNode, TypeManager typeManager) throws TypeException, XmpException {
		NamedNodeMap attributes = dataNode.getAttributes();

		// look for a parseType attribute in any namespace
		for (int i = 0; i < attributes.getLength(); ++i) {
			// Only the local part counts, so parseType with any prefix triggers field parsing. An
			// unprefixed attribute splits to one part and is ignored.
			String[] args = attributes.item(i).getNodeName().split(":");
			
			if (args.length > 1 && args[1].equals("parseType")) {
				// With parseType, the member fields are direct children of this node rather than
				// of a nested description.
				return parseFields(dataNode, typeManager); 
			}
		}
		
		// look for an rdf:Description node; anything else must be empty text
		NodeList nodes = dataNode.getChildNodes();
		
		for (int i = 0; i < nodes.getLength(); ++i) {
			Node node = nodes.item(i);

			if (node.getNodeName().equals("rdf:Description")) {
				// The first rdf:Description wins. Children after it are not checked.
				return parseFields(node, typeManager);
			} else if (!RdfArrays.isEmptyText(node)) {
				throw new TypeException("value for structure type '" + getName() + "' not formatted correctly");
			}
		}
		
		// return empty structure
		return new XmpStructure(null);
	}

	private XmpNode parseFields(Node dataNode, TypeManager typeManager) throws TypeException, XmpException {

		Map<String, XmpNode> parsedFields = new HashMap<String, XmpNode>();

		NodeList fields = dataNode.getChildNodes();
				
		for (int i = 0; i < fields.getLength(); ++i) {
			Node field = fields.item(i);
			// Only names with exactly one colon count as fields. Text nodes, unprefixed elements
			// and names with more than one colon are skipped without error.
			String[] nameParts = field.getNodeName().split(":");
						
			if (nameParts.length == 2) {
				String fieldName = nameParts[1];
				
				// Also covers a missing key: get returns null, which fails instanceof, so unknown
				// members are rejected.
				if (!(fieldTypes.get(fieldName) instanceof String)) {
					throw new TypeException(fieldName + " is not a valid member of the structure type: " + getName());
				}
				
				String typeName = fieldTypes.get(fieldName);
				DataType fieldType = typeManager.resolveType(typeName);
				
				if (fieldType != null) {
					// A field that appears twice keeps only its last parsed value.
					parsedFields.put(fieldName, fieldType.parse(field, typeManager));
				} else {
					throw new TypeException("field '" + fieldName + "' in structure type: " + getName() + " references unknown type: " + typeName);
				}
			}
		}
		
		// Returns an empty map rather than null when no prefixed children exist.
		return new XmpStructure(parsedFields);
	}
	
	public String getNamespace() {
		return namespace;
	}

}
