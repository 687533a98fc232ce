package com.solvalio.presentation.render.model;

/**
 * Marker type without members.
 *
 */
public interface Marker {
}
