/*
 * Container node with no members of its own; NodeVisitor handles it through visitGroup.
 */
package com.solvalio.bb.text.node;

public interface GroupNode extends ContainerNode {
}
