/*
 * Marker subtype of Node2, implemented by CellNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface ParagraphAware extends Node2 {
}
