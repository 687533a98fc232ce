/*
 * Registry that extends the inherited schema map with one more namespace, under the pdfxid prefix,
 * declaring a single text property, GTS_PDFXVersion.
 */
package com.solvalio.tb.xmp.schema;

import com.solvalio.tb.xmp.rdf.types.properties.PropertyDefinition;

import java.util.Map;

public class PdfxSchema extends XmpSchemaRegistry {
	public static XmpSchemaRegistry instance = new PdfxSchema();

	public static final String pdfxIdNamespace = "http://www.npes.org/pdfx/ns/id/";

	@Override
	protected Map<String, PdfxIdNamespace> createSchemaMap() {
		// Starts from the superclass map, so the added namespace sits next to the inherited
		// entries; register decides its key.
		Map<String, PdfxIdNamespace> map = super.createSchemaMap();
		register(map, buildPdfxIdSchema());
		
		return map;
	}

	private PdfxIdNamespace buildPdfxIdSchema() {
		PdfxIdNamespace namespace = new PdfxIdNamespace(pdfxIdNamespace, "pdfxid");
		namespace.addProperty(new PropertyDefinition("GTS_PDFXVersion", "Text"));
		return namespace;
	}

}
