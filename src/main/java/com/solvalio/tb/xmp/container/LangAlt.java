package com.solvalio.tb.xmp.container;

import java.util.Map;

import org.w3c.dom.Node;

import com.solvalio.tb.h.rdf.RdfArrays;
import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.h.rdf.types.DataType;
import com.solvalio.tb.h.rdf.types.TypeManager;

/**
 * Language alternative container whose items are parsed as the "Text" type and walked like an Alt
 * container.
 */
public class LangAlt extends ContainerType {
	/**
	 * If the table has no "Text" entry the item type is null, and parsing any item would then
	 * fail.
	 */
	public LangAlt(Map<String, DataType> table) throws TypeManager.TypeException {
		// Assume that the types table is configured to have the items as text
		super (table.get("Text"), "Lang Alt");
	}
	
	@Override
	protected void parseItems(Node node, NodeHandler handler) throws TypeException, XmpMetadata.XmpException {
		RdfArrays.parseAlt(node, handler);
	}
}
