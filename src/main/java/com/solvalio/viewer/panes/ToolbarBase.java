package com.solvalio.viewer.panes;

/**
 * Marks the side panes whose header toolbar offers editing buttons of its own (e.g. the
 * bookmark pane of the editor).
 */
public interface ToolbarBase {
}
