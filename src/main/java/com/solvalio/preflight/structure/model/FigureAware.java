/*
 * Marker subtype of Node2, implemented by FigureNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface FigureAware extends Node2 {
}
