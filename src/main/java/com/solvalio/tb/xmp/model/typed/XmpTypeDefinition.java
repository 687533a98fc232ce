/*
 * Typed view over a value-type definition map that, when a field entry exists, builds a
 * BaseStructure data type from it once in the constructor.
 */
package com.solvalio.tb.xmp.model.typed;

import com.solvalio.tb.h.rdf.types.DataType;
import com.solvalio.tb.xmp.rdf.types.structs.BaseStructure;
import com.solvalio.tb.xmp.model.XmpArray;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.XmpTextValue;

import java.util.Map;

public class XmpTypeDefinition extends XmpNode {

	private Map<String, XmpNode> definitions;
	private DataType compiledField;

	public XmpTypeDefinition(final Map<String, XmpNode> definitions) {
		this.definitions = definitions;
		// Without a field key compiledField stays null, so getCompiledField returns null; with it,
		// namespaceURI and type must also be text nodes or the constructor throws.
		if (this.definitions.containsKey("field")) {
			XmpArray fieldDefs = (XmpArray) this.definitions.get("field");
			compiledField = new BaseStructure(((XmpTextValue) this.definitions.get("namespaceURI")).getValue(),
					((XmpTextValue) this.definitions.get("type")).getValue(), fieldDefs);
		}
	}
	
	/**
	 * Looks type up on every call instead of caching it.
	 */
	public String getType() {
		return ((XmpTextValue)definitions.get("type")).getValue();
	}

	public DataType getCompiledField() {
		return compiledField;
	}
}
