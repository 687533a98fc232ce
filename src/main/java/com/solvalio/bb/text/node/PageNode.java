/*
 * Container node with no members of its own; NodeVisitor reaches it through visitPage.
 */
package com.solvalio.bb.text.node;

public interface PageNode extends ContainerNode {
}
