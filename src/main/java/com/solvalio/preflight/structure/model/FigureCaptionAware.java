/*
 * Marker subtype of Node2, implemented by CaptionNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface FigureCaptionAware extends Node2 {
}
