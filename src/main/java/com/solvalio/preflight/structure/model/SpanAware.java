/*
 * Marker subtype of Node2 with a NodeVisitor overload, implemented by SpanNode.
 */
package com.solvalio.preflight.structure.model;

public interface SpanAware extends Node2 {
}
