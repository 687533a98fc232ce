package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Represents the 'ResourceRef' XMP data structure
 * 
 */
public class ResourceRefStructure extends BaseStructure {
	/**
	 * One map for all instances, filled once by the static block.
	 */
	private static Map<String, String> fieldTypes9 = new HashMap<String, String>();
	
	/**
	 * Creates the 'ResourceRef' structure
	 */
	public ResourceRefStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/ResourceRef#", "ResourceRef", fieldTypes9);
	}
	
	static {
		fieldTypes9.put("instanceID", "URI");
		fieldTypes9.put("documentID", "URI");
		fieldTypes9.put("versionID", "Text");
		// Each type name here must be resolvable by the TypeManager. Otherwise parsing a document
		// that uses the field fails with an unknown-type TypeException.
		fieldTypes9.put("renditionClass", "RenditionClass");
		fieldTypes9.put("renditionParams", "Text");
		fieldTypes9.put("manager", "AgentName");
		fieldTypes9.put("managerVariant", "Text");
		fieldTypes9.put("manageTo", "URI");
		fieldTypes9.put("manageUI", "URI");
	}

}
