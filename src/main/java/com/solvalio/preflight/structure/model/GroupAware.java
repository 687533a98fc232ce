/*
 * Marker ContainerNode with a NodeVisitor overload, implemented by GroupNode.
 */
package com.solvalio.preflight.structure.model;

public interface GroupAware extends ContainerNode {
}
