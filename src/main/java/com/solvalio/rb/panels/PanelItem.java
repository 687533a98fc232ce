/*
 * Marker contract for panel items, with no members beyond PanelBase.
 */
package com.solvalio.rb.panels;

public interface PanelItem extends PanelBase {}
