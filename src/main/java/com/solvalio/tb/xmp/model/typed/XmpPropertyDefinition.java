/*
 * Wraps a property definition's raw map, reading name and valueType on every call, and toProperty
 * turns the two into a PropertyDefinition; a missing entry fails only when read, not at
 * construction.
 */
package com.solvalio.tb.xmp.model.typed;

import com.solvalio.tb.xmp.rdf.types.properties.PropertyDefinition;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.XmpTextValue;

import java.util.Map;

public class XmpPropertyDefinition extends XmpNode {

	private Map<String, XmpNode> fields;

	public XmpPropertyDefinition(final Map<String, XmpNode> fields) {
		this.fields = fields;
	}
	
	public String getName() {
		return ((XmpTextValue)fields.get("name")).getValue();
	}

	public String getValueType() {
		return ((XmpTextValue)fields.get("valueType")).getValue();
	}
	
	public PropertyDefinition toProperty() {
		return new PropertyDefinition(getName(), getValueType());
	}
}
