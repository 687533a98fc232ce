package com.solvalio.tb.xmp.rdf.types.properties.types;

import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.typed.XmpFieldDefinition;
import com.solvalio.tb.xmp.schema.PdfaSchemaRegistry;
import com.solvalio.tb.h.rdf.types.StructValueType;
import com.solvalio.tb.h.rdf.types.TypeManager;

import java.util.Map;

/**
 * Represents the 'Field' structure type found in the PDF/A extension schema
 *
 */
public class FieldType extends StructValueType {
	
	/**
	 * Creates the 'Field' structure type
	 * @throws TypeManager.TypeException
	 */
	public FieldType() throws TypeManager.TypeException {
		// The field layout comes from the registered PDF/A field schema. A failed lookup aborts
		// construction with UnknownTypeException.
		super("Field", PdfaSchemaRegistry.getSchema("http://www.aiim.org/pdfa/ns/field#"));
	}
	
	@Override
	protected XmpNode build(Map<String, XmpNode> fields) {
		// Produces XmpFieldDefinition, the item type that the BaseStructure array constructor
		// casts extension-schema items to.
		return new XmpFieldDefinition(fields);
	}


}
