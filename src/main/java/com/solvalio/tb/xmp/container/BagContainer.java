package com.solvalio.tb.xmp.container;

import org.w3c.dom.Node;

import com.solvalio.tb.h.rdf.RdfArrays;
import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.h.rdf.types.DataType;

/**
 * Implements a {@link ContainerType} for the Bag container.
 */
public class BagContainer extends ContainerType {
	/**
	 * Creates a container for the specified type.
	 * 
	 * @param itemType The type of the container's items.
	 */
	public BagContainer(DataType itemType) {
		// The type name is "bag " plus the item type name, so a Text item type gives "bag Text".
		super (itemType, "bag " + itemType.getName());
	}

	@Override
	protected void parseItems(Node node, NodeHandler handler) throws TypeException, XmpMetadata.XmpException {
		// Each bag item is handed to the shared handler, which parses it with the item type.
		RdfArrays.parseBag(node, handler);
	}
}
