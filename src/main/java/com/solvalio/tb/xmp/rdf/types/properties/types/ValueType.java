package com.solvalio.tb.xmp.rdf.types.properties.types;

import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.typed.XmpTypeDefinition;
import com.solvalio.tb.xmp.schema.PdfaSchemaRegistry;
import com.solvalio.tb.h.rdf.types.StructValueType;
import com.solvalio.tb.h.rdf.types.TypeManager;

import java.util.Map;

/**
 * Represents the 'ValueType' XMP data structure.
 * Defined in the PDF/A extension schema definition.
 *
 */
public class ValueType extends StructValueType {
	
	/**
	 * Creates the 'ValueType' structure type.
	 * @throws TypeManager.TypeException
	 */
	public ValueType() throws TypeManager.TypeException {
		// The layout comes from the registered PDF/A type schema. A failed lookup means this type
		// cannot be constructed.
		super("ValueType", PdfaSchemaRegistry.getSchema("http://www.aiim.org/pdfa/ns/type#"));
	}

	@Override
	protected XmpNode build(Map<String, XmpNode> fields) {
		// Each parsed ValueType structure becomes an XmpTypeDefinition built from its field map.
		return new XmpTypeDefinition(fields);
	}

}
