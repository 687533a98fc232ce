package com.solvalio.tb.h.rdf.types;

import com.solvalio.tb.xmp.schema.PdfaSchemaRegistry;
import com.solvalio.tb.xmp.schema.XmpSchema;
import com.solvalio.tb.xmp.schema.XmpSchemaRegistry;
import com.solvalio.tb.xmp.container.AltContainer;
import com.solvalio.tb.xmp.container.BagContainer;
import com.solvalio.tb.xmp.container.SeqContainer;
import com.solvalio.tb.xmp.rdf.types.structs.BaseStructure;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Caches schemas and XMP types
 */
public class TypeManager {
	
	public static class TypeException extends java.lang.Exception {
		public TypeException(String msg) {
			super(msg);
		}
	}
	
	/**
	 * Holds the types added per manager, including cached containers; the global registry is
	 * checked first.
	 */
	private Map<String, DataType> types;

	private Map<String, XmpSchema> schemaTypes;

	/*
	 * namespaces of registered structures
	 */
	private Set<String> knownNames;

	/*
	 *  a schema resolver
	 */
	private XmpSchemaRegistry resolver;
	
	public TypeManager(XmpSchemaRegistry resolver) {
		types = new HashMap<String, DataType>();
		schemaTypes = new HashMap<String, XmpSchema>();
		knownNames = new HashSet<String>();
		this.resolver = resolver;
	}

	private void addType(DataType type) {
		this.types.put(type.getName(), type);
	}

	/**
	 * Do not use this to retrieve composite types such as container types, use
	 * resolve type instead.
	 * 
	 * @param typeName
	 * @return
	 */
	private DataType lookupType(String typeName) {
		// Built-in types shadow local ones, so a local type can never override one.
		DataType dt = DataTypeRegistry.find(typeName);
		if (dt == null) {
			dt = types.get(typeName);
		}
		return dt;
	}

	/**
	 * Throws on a name clash with either the built-in or the local types.
	 */
	public void registerType(DataType type) throws TypeException {
		DataType dt = this.lookupType(type.getName());
		if (dt != null)
			throw new TypeException("tried to add a new data type '" + type.getName()
					+ "', but a type by that name already exists");
		this.addType(type);
	}

	public DataType resolveType(String typeName) {
		/* strip choice prefixes */
		if (typeName.toLowerCase().startsWith("closed choice of ")) {
			// 17 and 15 are the lengths of the two prefixes, so "Closed Choice of Text" resolves
			// as "Text". Matching ignores case.
			typeName = typeName.substring(17).trim();
		} else if (typeName.toLowerCase().startsWith("open choice of ")) {
			typeName = typeName.substring(15).trim();
		}
		DataType dt = this.lookupType(typeName);
		if (dt == null) {
			/*
			 * check for bag, seq, alt
			 */
			if (typeName.toLowerCase().startsWith("bag ")) {
				// The four-character offset drops "bag ", so "bag seq Text" nests one container
				// inside another. The result is cached for later lookups.
				DataType td = this.resolveType(typeName.substring(4).trim());
				if (td != null) {
					dt = new BagContainer(td);
					this.addType(dt);
				}
			} else if (typeName.toLowerCase().startsWith("seq ")) {
				DataType td = this.resolveType(typeName.substring(4).trim());
				if (td != null) {
					dt = new SeqContainer(td);
					this.addType(dt);
				}
			} else if (typeName.toLowerCase().startsWith("alt ")) {
				DataType td = this.resolveType(typeName.substring(4).trim());
				if (td != null) {
					dt = new AltContainer(td);
					this.addType(dt);
				}
			}
		}
		// Null when the name or an inner element type is unknown.
		return dt;
	}
	
	/**
	 * Find a schema by namespace URI. First asks the resolver,
	 * then the built-in PDF/A schemas.
	 * 
	 * @param namespace
	 * 
	 * @return the XmpSchema or {@code null} if not found.
	 */
	public XmpSchema findSchema(String namespace) {
		XmpSchema schema = resolver.findSchema(namespace);
		if (schema == null) {
			schema = PdfaSchemaRegistry.getSchema(namespace);
		}
		return schema;
	}

	/**
	 * Finds a schema, falling back to the locally cached schemas.
	 * 
	 * @param nsUri
	 * @return the XmpSchema or {@code null} if not found.
	 */
	public XmpSchema lookupSchema(String nsUri) {
		XmpSchema schema = findSchema(nsUri);
		if (schema == null) {
			// A schema from the resolver or the PDF/A set wins over the local cache.
			schema = this.schemaTypes.get(nsUri);
		}
		return schema;
	}

	public void addKnownName(BaseStructure struct) {
		this.knownNames.add(struct.getNamespace());
	}

	/**
	 * Compares against namespaces, so the argument must be a namespace URI.
	 */
	public boolean isKnownName(String fullName) {
		return this.knownNames.contains(fullName);
	}
}
