package com.solvalio.drawing.dml;

import com.solvalio.presentation.render.model.Marker;

/**
 * The fill of an element that is explicitly not filled (noFill): callers test for this type and
 * draw nothing, where a missing fill (null) falls back to inherited settings.
 */
public class NullDrawingElement implements Marker {
}
