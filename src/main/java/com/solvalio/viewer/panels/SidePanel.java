package com.solvalio.viewer.panels;

import com.solvalio.rb.panels.PanelBase;

/**
 * A side pane of the viewer (destinations pane): one of the content panels of the left pane card panel.
 */
public interface SidePanel extends PanelBase {
}
