package com.solvalio.ooxml.drawing;

/**
 * Marker type for the elements of a DrawingML drawing (shapes, pictures and groups); it declares
 * no members of its own.
 */
public interface ShapeElement {
}
