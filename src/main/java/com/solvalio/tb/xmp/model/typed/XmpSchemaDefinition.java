/*
 * Typed view over a schema extension definition's field map that pulls out the namespace URI,
 * prefix, schema text and the property and value-type arrays once, at construction.
 */
package com.solvalio.tb.xmp.model.typed;

import com.solvalio.tb.h.rdf.XmpMetadata.XmpException;
import com.solvalio.tb.xmp.model.XmpArray;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.XmpTextValue;

import java.util.Map;

public class XmpSchemaDefinition extends XmpNode {

	private XmpTextValue namespaceUri;
	private XmpTextValue prefix;
	private XmpTextValue schemaUri;
	private XmpArray properties;
	private XmpArray valueTypes;

	/**
	 * Throws XmpException when namespaceURI or prefix is absent; namespaceURI is checked first, so
	 * a map lacking both reports only that one, and an entry of the wrong node type fails with
	 * ClassCastException instead.
	 */
	public XmpSchemaDefinition(final Map<String, XmpNode> fields) throws XmpException {
		namespaceUri = (XmpTextValue)fields.get("namespaceURI");
		if (namespaceUri == null) {
			throw new XmpException("namespaceURI not defined in schema extension definition");
		}
		prefix = (XmpTextValue)fields.get("prefix");
		if (prefix == null) {
			throw new XmpException("prefix not defined in schema extension definition");
		}
		// These three entries are optional, so their getters return null when the map lacks them.
		schemaUri = (XmpTextValue)fields.get("schema");
		properties = (XmpArray)fields.get("property");
		valueTypes = (XmpArray)fields.get("valueType");
	}
	
	public XmpTextValue getNamespaceUri() {
		return namespaceUri;
	}

	public XmpTextValue getPrefix() {
		return prefix;
	}

	public XmpArray getProperties() {
		return properties;
	}

	public XmpArray getValueTypes() {
		return valueTypes;
	}
	
	public XmpTextValue getSchemaUri() {
		return schemaUri;
	}
}
