/*
 * Declares the 'Property' structure type, bound to the schema the registry holds for the property
 * namespace, and turns a map of field values into an XmpPropertyDefinition.
 */
package com.solvalio.tb.xmp.rdf.types.properties.types;

import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.typed.XmpPropertyDefinition;
import com.solvalio.tb.xmp.schema.PdfaSchemaRegistry;
import com.solvalio.tb.h.rdf.types.StructValueType;
import com.solvalio.tb.h.rdf.types.TypeManager;

import java.util.Map;

/**
 * 'Property' structure defined in the PDF/A extension schema
 *
 */
public class PropertyType extends StructValueType {
	
	/**
	 * Creates the 'Property' type
	 * @throws TypeManager.TypeException
	 */
	public PropertyType() throws TypeManager.TypeException {
		super("Property", PdfaSchemaRegistry.getSchema("http://www.aiim.org/pdfa/ns/property#"));
	}

	@Override
	protected XmpNode build(Map<String, XmpNode> fields) {
		// Each call builds a new XmpPropertyDefinition around the map of field names to nodes it
		// is given.
		return new XmpPropertyDefinition(fields);
	}

}
