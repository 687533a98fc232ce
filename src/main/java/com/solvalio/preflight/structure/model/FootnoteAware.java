/*
 * Marker subtype of Node2, implemented by FootnoteNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface FootnoteAware extends Node2 {
}
