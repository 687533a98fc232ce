/*
 * Adds nothing to Marker, so it serves only as a type tag for cells.
 */
package com.solvalio.bb.text.node;

public interface CellNode extends Marker  {
}
