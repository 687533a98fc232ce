/*
 * Marker subtype of Node2, implemented by HeaderNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface HeaderAware extends Node2 {
}
