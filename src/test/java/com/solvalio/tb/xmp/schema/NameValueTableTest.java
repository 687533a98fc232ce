package com.solvalio.tb.xmp.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalio.tb.h.rdf.types.TypeManager;

import org.junit.jupiter.api.Test;

class NameValueTableTest {

	/**
	 * XmpMetadata checks that a reserved PDF/A prefix is used with its own namespace: the table maps
	 * each built-in schema's prefix to its namespace URI.
	 */
	@Test
	void reservedPrefixesMapToTheirNamespaces() {
		assertEquals(PdfaSchemaRegistry.pdfaSchemaNamespace, NameValueTable.getTable().get("pdfaSchema"));
		assertEquals(PdfaSchemaRegistry.pdfaPropertyNamespace, NameValueTable.getTable().get("pdfaProperty"));
		assertEquals(PdfaSchemaRegistry.pdfaTypeNamespace, NameValueTable.getTable().get("pdfaType"));
		// Compared with a literal URI, not a registry constant.
		assertEquals("http://www.aiim.org/pdfa/ns/extension/", NameValueTable.getTable().get("pdfaExtension"));
		// dc is not a reserved PDF/A prefix, so the table has no entry for it.
		assertNull(NameValueTable.getTable().get("dc"));
	}

	/**
	 * The built-in schemas are found by namespace URI (the fallback of TypeManager.findSchema and the
	 * lookups of the Field/ValueType/Property/Schema structure types).
	 */
	@Test
	void builtInSchemasAreFoundByNamespace() {
		assertEquals("pdfaField", PdfaSchemaRegistry.getSchema(PdfaSchemaRegistry.pdfaFieldNamespace).getPrefix());
		TypeManager manager = new TypeManager(XmpSchemaRegistry.instance);
		assertEquals("pdfaSchema", manager.findSchema(PdfaSchemaRegistry.pdfaSchemaNamespace).getPrefix());
		// getSchema is keyed by namespace URI, so a prefix finds nothing.
		assertNull(PdfaSchemaRegistry.getSchema("pdfaSchema"));
	}
}
