/*
 * Marker contract for the tags panel, with no members beyond PanelBase.
 */
package com.solvalio.rb.panels;

public interface TagsPanelMarker extends PanelBase {
}
