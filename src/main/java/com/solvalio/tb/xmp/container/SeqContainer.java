package com.solvalio.tb.xmp.container;

import org.w3c.dom.Node;

import com.solvalio.tb.h.rdf.RdfArrays;
import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.h.rdf.types.DataType;

/**
 * Implements a {@link ContainerType} for the Sequence container.
 */
public class SeqContainer extends ContainerType {
	/**
	 * Creates a container for the specified type.
	 * 
	 * @param itemType The type of the container's items.
	 */
	public SeqContainer(DataType itemType) {
		// The type name is "seq " plus the item type name, so a Text item type gives "seq Text".
		super (itemType, "seq " + itemType.getName());
	}

	@Override
	protected void parseItems(Node node, NodeHandler handler) throws TypeException, XmpMetadata.XmpException {
		// Items are visited in sequence order and appended to the array in that order.
		RdfArrays.parseSeq(node, handler);
	}
}
