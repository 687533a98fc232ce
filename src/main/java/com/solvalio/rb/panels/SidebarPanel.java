/*
 * Marker contract for sidebar panels, with no members beyond PanelBase.
 */
package com.solvalio.rb.panels;

public interface SidebarPanel extends PanelBase {
}
