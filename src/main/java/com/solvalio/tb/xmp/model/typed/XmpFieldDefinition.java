/*
 * Wraps a field definition's raw map and reads its name and valueType entries on each call; a
 * missing entry makes the getter throw NullPointerException, and a non-text node throws
 * ClassCastException.
 */
package com.solvalio.tb.xmp.model.typed;

import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.XmpTextValue;

import java.util.Map;

public class XmpFieldDefinition extends XmpNode {

	private Map<String, XmpNode> fields;

	public XmpFieldDefinition(final Map<String, XmpNode> fields) {
		this.fields = fields;
	}
	
	public String getName() {
		return ((XmpTextValue)fields.get("name")).getValue();
	}

	public String getValueType() {
		return ((XmpTextValue)fields.get("valueType")).getValue();
	}
}
