package com.solvalio.viewer.panels;

import com.solvalio.rb.panels.PanelBase;

/**
 * The layers pane of the viewer: a side pane listing the document's optional content layers.
 */
public interface LayersView extends PanelBase {
}
