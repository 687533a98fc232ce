/*
 * Parses a simple XMP value from a property node. Plain non-blank text is returned directly;
 * otherwise an rdf:value child supplies the text and every other child becomes a qualifier.
 */
package com.solvalio.tb.h.rdf.types;

import com.solvalio.tb.h.rdf.RdfArrays;
import com.solvalio.tb.xmp.model.XmpNode;
import com.solvalio.tb.xmp.model.XmpTextValue;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleValueType extends DataType {

	public SimpleValueType(String name) {
		super(name);
	}

	@Override
	public XmpNode parse(Node nodeVal, TypeManager typeManager) {
		String textValue = null;
		Map<String, String> qualifiers = null;
		NodeList nl = nodeVal.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			Node node = nl.item(i);
			if (node.getNodeName().equals("#text")) {
				/*
				 * no wrapper
				 */
				String val = node.getNodeValue();
				// The first non-blank text child ends parsing at once, dropping qualifiers seen
				// before it; blank text is skipped. Example: a node holding just Hello gives text
				// Hello with null qualifiers.
				if (val != null && val.trim().length() > 0)
					return new XmpTextValue(val, null);
			} else if (node.getNodeName().equals("rdf:value")) {
				textValue = RdfArrays.getTextValue(node);
			} else {
				String qName = node.getNodeName();
				String qValue = RdfArrays.getTextValue(node);
				if (qualifiers == null)
					qualifiers = new HashMap<String, String>();
				// A later qualifier with the same name overwrites the earlier one.
				qualifiers.put(qName, qValue);
			}
		}
		// Without rdf:value or text, the value is null; qualifiers stay null unless one was found.
		return new XmpTextValue(textValue, qualifiers);
	}

}
