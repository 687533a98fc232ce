/*
 * Marker subtype of Node2 that LeafNode implements so that it receives visit(LeafVisitable).
 */
package com.solvalio.preflight.structure.model;

public interface LeafVisitable extends Node2 {
}
