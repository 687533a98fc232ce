package com.solvalio.viewer.panels;

import com.solvalio.rb.panels.PanelBase;

/**
 * The document security pane of the viewer: a side pane showing the document's encryption and permissions.
 */
public interface SecurityView extends PanelBase {
}
