/*
 * Marker subtype of Node2, implemented by ListItemNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface ListItemAware extends Node2 {
}
