/*
 * Marker subtype of Node2 with a NodeVisitor overload, implemented by LinkNode.
 */
package com.solvalio.preflight.structure.model;

public interface CaptionAware extends Node2 {
}
