/*
 * Marker subtype of Node2, implemented by BlockNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface BlockAware extends Node2 {
}
