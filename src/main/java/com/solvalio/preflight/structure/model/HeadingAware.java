/*
 * Marker subtype of Node2, implemented by HeadingNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface HeadingAware extends Node2 {
}
