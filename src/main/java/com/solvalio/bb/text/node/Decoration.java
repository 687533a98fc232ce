/*
 * A LayoutNode subtype with no members of its own, measured like any LayoutNode.
 */
package com.solvalio.bb.text.node;

public interface Decoration extends LayoutNode {
}
