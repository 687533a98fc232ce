package com.solvalio.tb.xmp.container;

import org.w3c.dom.Node;

import com.solvalio.tb.h.rdf.XmpMetadata;
import com.solvalio.tb.h.rdf.types.DataType;

/**
 * Interface used to perform an operation on a node.
 */
public interface NodeHandler {
	/**
	 * Performs an operation on the specified node. 
	 * 
	 * @param node The node operated on.
	 */
	public void visit(Node node) throws DataType.TypeException, XmpMetadata.XmpException;
}
