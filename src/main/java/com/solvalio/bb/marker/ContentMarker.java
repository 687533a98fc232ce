/*
 * Marker subtype for markers tied to document content; it declares nothing more.
 */
package com.solvalio.bb.marker;

public interface ContentMarker extends Marker {
}
