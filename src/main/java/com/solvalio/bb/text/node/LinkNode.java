/*
 * LayoutNode subtype that adds no members of its own.
 */
package com.solvalio.bb.text.node;

public interface LinkNode extends LayoutNode  {
}
