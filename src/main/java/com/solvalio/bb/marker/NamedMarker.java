/*
 * Marker that is also a cell node and carries a label.
 */
package com.solvalio.bb.marker;

import com.solvalio.bb.text.node.CellNode;

public interface NamedMarker extends Marker, CellNode {

	String getLabel ();
	
}
