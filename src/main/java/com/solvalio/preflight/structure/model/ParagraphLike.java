/*
 * Marker subtype of Node2, implemented by ParagraphNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface ParagraphLike extends Node2 {
}
