/*
 * Builds a fixed registry of the PDF/A extension schemas, keyed by namespace URI, once when the
 * class is initialized. Private factory methods build four TypedSchema objects for the schema,
 * property, field and value-type vocabularies, and these are registered together with the shared
 * PdfaExtensionSchema instance. After initialization the map is only read: getSchema looks up a
 * URI, and getSchemas hands out a copied list.
 */
package com.solvalio.tb.xmp.schema;

import com.solvalio.tb.xmp.rdf.types.properties.PropertyDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PdfaSchemaRegistry {
	public static final String pdfaSchemaNamespace = "http://www.aiim.org/pdfa/ns/schema#";
	public static final String pdfaTypeNamespace = "http://www.aiim.org/pdfa/ns/type#";
	public static final String pdfaFieldNamespace = "http://www.aiim.org/pdfa/ns/field#";
	public static final String pdfaPropertyNamespace = "http://www.aiim.org/pdfa/ns/property#";

	/**
	 * Filled once at class load and not changed afterwards; all access goes through the two static
	 * getters.
	 */
	private static final Map<String, XmpSchema> schemaRegistry = buildRegistry();
	
	private static Map<String, XmpSchema> buildRegistry() {
		Map<String, XmpSchema> map = new HashMap<String, XmpSchema>();
		
		registerSchema(map, buildPdfaSchemaSchema());
		registerSchema(map, buildPdfaPropertySchema());
		registerSchema(map, buildPdfaFieldSchema());
		registerSchema(map, buildPdfaTypeSchema());

		// Registered last, so if its URI matched one of the four above it would replace that
		// entry.
		registerSchema(map, PdfaExtensionSchema.INSTANCE);
		
		return map;
	}

	private static TypedSchema buildPdfaTypeSchema() {
		TypedSchema typeSchema = new TypedSchema(pdfaTypeNamespace, "pdfaType");
		typeSchema.addProperty(new PropertyDefinition("description", "Text", true));
		typeSchema.addProperty(new PropertyDefinition("field", "seq Field"));
		typeSchema.addProperty(new PropertyDefinition("namespaceURI", "URI", true));
		typeSchema.addProperty(new PropertyDefinition("prefix", "Text"));
		typeSchema.addProperty(new PropertyDefinition("type", "Text", true));
		return typeSchema;
	}

	private static TypedSchema buildPdfaFieldSchema() {
		TypedSchema fieldSchema = new TypedSchema(pdfaFieldNamespace, "pdfaField");
		fieldSchema.addProperty(new PropertyDefinition("description", "Text", false));
		fieldSchema.addProperty(new PropertyDefinition("name", "Text", true));
		fieldSchema.addProperty(new PropertyDefinition("valueType", "Text", true));
		return fieldSchema;
	}

	private static TypedSchema buildPdfaPropertySchema() {
		TypedSchema propertySchema = new TypedSchema(pdfaPropertyNamespace, "pdfaProperty");
		propertySchema.addProperty(new PropertyDefinition("category", "Text", true));
		propertySchema.addProperty(new PropertyDefinition("description", "Text", true));
		propertySchema.addProperty(new PropertyDefinition("name", "Text", true));
		propertySchema.addProperty(new PropertyDefinition("valueType", "Text", true));
		return propertySchema;
	}

	private static TypedSchema buildPdfaSchemaSchema() {
		TypedSchema schemaSchema = new TypedSchema(pdfaSchemaNamespace, "pdfaSchema");
		schemaSchema.addProperty(new PropertyDefinition("namespaceURI", "URI", true));
		schemaSchema.addProperty(new PropertyDefinition("prefix", "Text", false));
		schemaSchema.addProperty(new PropertyDefinition("property", "seq Property", false));
		schemaSchema.addProperty(new PropertyDefinition("schema", "Text", false));
		schemaSchema.addProperty(new PropertyDefinition("valueType", "seq ValueType", false));
		return schemaSchema;
	}
	
	/**
	 * Keys by getUri, so a later schema with the same URI overwrites an earlier one.
	 */
	private static void registerSchema(Map<String, XmpSchema> map, TypedSchema schema) {
		map.put(schema.getUri(), schema);
	}
	
	/**
	 * The argument is matched against namespace URIs, and an unknown one gives null; the cast
	 * holds because registerSchema stores only TypedSchema values.
	 */
	public static TypedSchema getSchema(String name) {
		return (TypedSchema)schemaRegistry.get(name);
	}
	
	public static Collection<XmpSchema> getSchemas() {
		// Returns a fresh copy, so callers can change the list without touching the registry.
		return new ArrayList<XmpSchema>(schemaRegistry.values());
	}
}
