/*
 * LayoutNode subtype with no members of its own.
 */
package com.solvalio.bb.text.node;

public interface TableNode extends LayoutNode  {
}
