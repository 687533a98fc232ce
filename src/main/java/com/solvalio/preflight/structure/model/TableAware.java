/*
 * Marker ContainerNode with a NodeVisitor overload, implemented by TableNode.
 */
package com.solvalio.preflight.structure.model;

public interface TableAware extends ContainerNode {

}
