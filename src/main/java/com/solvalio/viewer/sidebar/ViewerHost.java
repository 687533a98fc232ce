package com.solvalio.viewer.sidebar;

/**
 * Marks a side panel or tool bar of the viewer that hosts the comment tools (the comments panel); the host interfaces of
 * com.solvalio.ui.toolhosts extend it with the components they offer.
 */
public interface ViewerHost {
}
