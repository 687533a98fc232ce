/*
 * Describes the ResourceRef structure, mapping nine field names to type names. An element whose
 * local name is not among them makes parsing throw a TypeException.
 */
package com.solvalio.tb.xmp.rdf.types.structs;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Represents the 'ResourceRef' XMP data structure
 * 
 */
public class ResourceRefStructure extends BaseStructure {
	private static Map<String, String> sharedFieldTypes = new HashMap<String, String>();
	
	/**
	 * Creates the 'ResourceRef' structure
	 */
	public ResourceRefStructure() {
		super("http://ns.adobe.com/xap/1.0/sType/ResourceRef#", "ResourceRef", sharedFieldTypes);
	}
	
	static {
		sharedFieldTypes.put("instanceID", "URI");
		sharedFieldTypes.put("documentID", "URI");
		sharedFieldTypes.put("versionID", "Text");
		// "renditionClass" and "manager" use the type names RenditionClass and AgentName, so
		// parsing either field fails unless the TypeManager resolves that name.
		sharedFieldTypes.put("renditionClass", "RenditionClass");
		sharedFieldTypes.put("renditionParams", "Text");
		sharedFieldTypes.put("manager", "AgentName");
		sharedFieldTypes.put("managerVariant", "Text");
		sharedFieldTypes.put("manageTo", "URI");
		sharedFieldTypes.put("manageUI", "URI");
	}

}
