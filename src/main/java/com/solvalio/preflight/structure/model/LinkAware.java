/*
 * Marker subtype of Node2, implemented by RowNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface LinkAware extends Node2 {
}
