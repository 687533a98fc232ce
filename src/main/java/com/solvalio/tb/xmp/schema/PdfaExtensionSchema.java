/*
 * Defines one PDF/A extension schema whose only declared property, "schemas", has type "bag
 * Schema", and turns a "schemas" DOM node into its parsed items. parseSchemas checks the node
 * name, looks up that property, parses the node through the type manager and rethrows type errors
 * as XmpException.
 */
package com.solvalio.tb.xmp.schema;

import java.util.List;

import org.w3c.dom.Node;

import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.xmp.model.XmpArray;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.h.rdf.types.DataType;
import com.solvalio.tb.h.rdf.types.TypeManager;
import com.solvalio.tb.xmp.rdf.types.properties.PropertyDefinition;

public class PdfaExtensionSchema extends TypedSchema {
	public static final PdfaExtensionSchema INSTANCE = new PdfaExtensionSchema();
	
	private PdfaExtensionSchema() {
		super ("http://www.aiim.org/pdfa/ns/extension/", "pdfaExtension");
		
		// Registering "schemas" here lets parseSchemas find it later.
		properties.addProperty(new PropertyDefinition("schemas", "bag Schema", false));
	}
	
	public List<XmpNode> parseSchemas(Node schemasNode, TypeManager manager) throws XmpMetadata.XmpException {
		// Takes the part after the first colon, so "pdfaExtension:schemas" yields "schemas"; a
		// name without a colon throws ArrayIndexOutOfBoundsException.
		String schemasNamespace = schemasNode.getNodeName().split(":")[1];
		if (!schemasNamespace.equals("schemas"))
			throw new RuntimeException("must be called with 'schemas' node only");
	
		PropertyDefinition schemas = properties.getProperties().get("schemas");
		if (schemas == null)
			throw new RuntimeException("Programmer error");
		
		XmpNode metadata;
		try {
			metadata = schemas.parseValue(schemasNode, manager);
		} catch (TypeManager.TypeException e) {
			throw new XmpMetadata.XmpException("property 'schemas' in schema '" + getUri() + "' has a type error: " +
					e.getMessage());
		} catch (DataType.TypeException e1) {
			throw new XmpMetadata.XmpException("type error parsing 'schemas' extension schema defs container: " +
					e1.getMessage());
		}
		
		// The cast succeeds only if the parsed value is an XmpArray, otherwise ClassCastException.
		XmpArray schemaDefs = (XmpArray)metadata;
		return schemaDefs.getItems();
	}
}
