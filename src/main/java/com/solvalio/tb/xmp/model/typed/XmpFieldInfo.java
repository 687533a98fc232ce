/*
 * Holds four text nodes that describe one field, taken in the constructor's parameter order and
 * returned by matching getters. References are stored unchanged without null checks, and there are
 * no setters, so the set stays fixed after construction while the nodes stay shared with the
 * caller.
 */
package com.solvalio.tb.xmp.model.typed;

import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.XmpTextValue;

public class XmpFieldInfo extends XmpNode {

	private XmpTextValue namespaceUri;
	private XmpTextValue typeName;
	private XmpTextValue fieldDefinition;
	private XmpTextValue valueTypeName;

	public XmpFieldInfo(final XmpTextValue namespaceUri, final XmpTextValue typeName, final XmpTextValue fieldDefinition, final XmpTextValue valueTypeName) {
		this.namespaceUri = namespaceUri;
		this.typeName = typeName;
		this.fieldDefinition = fieldDefinition;
		this.valueTypeName = valueTypeName;
	}
	
	public XmpTextValue getNamespaceUri() {
		return namespaceUri;
	}

	public XmpTextValue getTypeName() {
		return typeName;
	}

	public XmpTextValue getFieldDefinition() {
		return fieldDefinition;
	}

	public XmpTextValue getValueTypeName() {
		return valueTypeName;
	}
}
