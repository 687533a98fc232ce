package com.solvalio.viewer.panes.attachments;

/**
 * The context a side pane of the viewer is created in, handed to the pane by its viewer.
 */
public interface PanelContext {
}
