/*
 * Marker subtype of Node2 that adds no methods of its own.
 */
package com.solvalio.preflight.structure.model;

public interface RowAware extends Node2 {
}
