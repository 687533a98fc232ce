/*
 * A LayoutNode kind that declares nothing beyond LayoutNode.
 */
package com.solvalio.bb.text.node;

public interface RowNode extends LayoutNode  {
}
