/*
 * Holds a static table of built-in XMP data types keyed by name, filled once in a static
 * initializer and read through find. Simple value types, the language-alternative type, structure
 * types and schema-definition types are registered in a fixed order. A TypeManager.TypeException
 * from any of these constructors becomes a RuntimeException.
 */
package com.solvalio.tb.h.rdf.types;

import com.solvalio.tb.xmp.container.LangAlt;
import com.solvalio.tb.xmp.rdf.types.properties.types.FieldType;
import com.solvalio.tb.xmp.rdf.types.properties.types.PropertyType;
import com.solvalio.tb.xmp.rdf.types.properties.types.SchemaType;
import com.solvalio.tb.xmp.rdf.types.properties.types.ValueType;
import com.solvalio.tb.xmp.rdf.types.structs.BaseStructure;
import com.solvalio.tb.xmp.rdf.types.structs.DimensionsStructure;
import com.solvalio.tb.xmp.rdf.types.structs.FlashStructure;
import com.solvalio.tb.xmp.rdf.types.structs.JobStructure;
import com.solvalio.tb.xmp.rdf.types.structs.OecfStructure;
import com.solvalio.tb.xmp.rdf.types.structs.ResourceEventStructure;
import com.solvalio.tb.xmp.rdf.types.structs.ResourceRefStructure;
import com.solvalio.tb.xmp.rdf.types.structs.ThumbnailStructure;
import com.solvalio.tb.xmp.rdf.types.structs.VersionStructure;

import java.util.HashMap;
import java.util.Map;

public class DataTypeRegistry {

	/**
	 * Static and shared by all users; register is private, so in this class it is written only
	 * during class initialisation.
	 */
	private static Map<String, DataType> types = new HashMap<String, DataType>();

	static {
		try {
			DataTypeRegistry.register(new SimpleValueType("Boolean"));
			DataTypeRegistry.register(new SimpleValueType("ProperName"));
			DataTypeRegistry.register(new SimpleValueType("Text"));
			DataTypeRegistry.register(new SimpleValueType("Date"));
			// LangAlt is given this map while it is still being filled; at this moment it holds
			// only the four types registered above.
			DataTypeRegistry.register(new LangAlt(types));
			DataTypeRegistry.register(new SimpleValueType("MIMEType"));
			DataTypeRegistry.register(new SimpleValueType("Locale"));
			DataTypeRegistry.register(new SimpleValueType("Choice"));
			DataTypeRegistry.register(new SimpleValueType("XPath"));
			DataTypeRegistry.register(new SimpleValueType("URL"));
			DataTypeRegistry.register(new SimpleValueType("URI"));
			DataTypeRegistry.register(new SimpleValueType("AgentName"));

			DataTypeRegistry.register(new ThumbnailStructure());
			DataTypeRegistry.register(new SimpleValueType("ResourceRef"));
			DataTypeRegistry.register(new SimpleValueType("Integer"));
			DataTypeRegistry.register(new ResourceEventStructure());
			DataTypeRegistry.register(new ResourceRefStructure());
			DataTypeRegistry.register(new SimpleValueType("RenditionClass"));

			DataTypeRegistry.register(new SimpleValueType("Real"));
			DataTypeRegistry.register(new SimpleValueType("Rational"));
			DataTypeRegistry.register(new DimensionsStructure());
			DataTypeRegistry.register(new JobStructure());
			DataTypeRegistry.register(new VersionStructure());
			DataTypeRegistry.register(new OecfStructure());
			DataTypeRegistry.register(new FlashStructure());
			// The string array lists field names, each followed by its type name; for example,
			// Columns is followed by Integer.
			DataTypeRegistry.register(new BaseStructure("http://ns.adobe.com/exif/1.0/", "CFAPattern", new String[] {
					"Columns", "Integer", "Rows", "Integer", "Values", "seq Integer", }));
			DataTypeRegistry.register(new BaseStructure("http://ns.adobe.com/exif/1.0/", "DeviceSettings", new String[] {
					"Columns", "Integer", "Rows", "Integer", "Settings", "seq Text", }));

			/* schema type definitions. order matters */
			DataTypeRegistry.register(new FieldType());
			DataTypeRegistry.register(new ValueType());
			DataTypeRegistry.register(new PropertyType());
			DataTypeRegistry.register(new SchemaType());
		} catch (TypeManager.TypeException e) {
			// A RuntimeException escaping the static block makes class initialisation fail, and
			// later uses of DataTypeRegistry then fail as well.
			throw new RuntimeException("programmer error: check order of data type creation", e);
		}
	}

	private static void register(DataType type) {
		// A type whose name is already present replaces the earlier one without error, unlike
		// TypeManager.registerType, which throws on a name clash.
		types.put(type.getName(), type);
	}

	public static DataType find(String typeName) {
		// Returns null for unknown names. The lookup is case-sensitive and strips no prefix such
		// as 'bag ', which TypeManager.resolveType handles.
		return types.get(typeName);
	}

}
