/*
 * A LayoutNode kind with no extra members.
 */
package com.solvalio.bb.text.node;

public interface ShapeNode extends LayoutNode  {
}
