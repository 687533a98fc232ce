/*
 * Marker subtype of Node2, implemented by NoteNode; it adds no methods.
 */
package com.solvalio.preflight.structure.model;

public interface NoteAware extends Node2 {
}
