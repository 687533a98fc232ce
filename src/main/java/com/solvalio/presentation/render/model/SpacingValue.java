package com.solvalio.presentation.render.model;

/**
 * A paragraph spacing value, given either in points or as a percentage.
 * 
 */
public interface SpacingValue {
}
