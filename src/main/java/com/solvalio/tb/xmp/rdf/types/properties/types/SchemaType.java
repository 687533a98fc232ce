package com.solvalio.tb.xmp.rdf.types.properties.types;

import com.solvalio.tb.h.rdf.XmpMetadata.XmpException;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.typed.XmpSchemaDefinition;
import com.solvalio.tb.xmp.schema.PdfaSchemaRegistry;
import com.solvalio.tb.h.rdf.types.StructValueType;
import com.solvalio.tb.h.rdf.types.TypeManager;

import java.util.Map;

/**
 * The XMP 'Schema' structure type. Defined in the PDF/A extension schema.
 *
 */
public class SchemaType extends StructValueType {
	
	/**
	 * Creates the 'Schema' XMP structure
	 * @throws TypeManager.TypeException
	 */
	public SchemaType() throws TypeManager.TypeException {
		// The schema layout is looked up in the registry while constructing. A lookup failure
		// propagates as UnknownTypeException.
		super("Schema", PdfaSchemaRegistry.getSchema("http://www.aiim.org/pdfa/ns/schema#"));
	}

	@Override
	protected XmpNode build(Map<String, XmpNode> fields) throws XmpException {
		// Unlike the other build methods, this one declares XmpException, so the definition
		// constructor may reject the parsed fields.
		return new XmpSchemaDefinition(fields);
	}

}
