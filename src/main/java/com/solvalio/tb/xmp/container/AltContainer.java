package com.solvalio.tb.xmp.container;

import org.w3c.dom.Node;

import com.solvalio.tb.h.rdf.RdfArrays;
import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.h.rdf.types.DataType;

/**
 * Implements a {@link ContainerType} for the Alternative container.
 */
public class AltContainer extends ContainerType{
	/**
	 * Creates a container for the specified type.
	 * 
	 * @param itemType The type of the container's items.
	 */
	public AltContainer(DataType itemType) {
		// The type name is "alt " plus the item type name, so a Text item type gives "alt Text".
		super (itemType, "alt " + itemType.getName());
	}

	@Override
	protected void parseItems(Node node, NodeHandler handler) throws TypeException, XmpMetadata.XmpException {
		// Each alternative is handed to the handler, which parses it with the item type.
		RdfArrays.parseAlt(node, handler);
	}

}
