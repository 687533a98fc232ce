package com.solvalio.bb.marker;

/**
 * This interface marks other elements as markers.
 */
public interface Marker {
}
