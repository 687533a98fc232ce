package com.solvalio.viewer.sidebar;

/**
 * Marks a side panel or tool bar of the viewer that hosts the signature tools (the signatures panel); the host interfaces of
 * com.solvalio.ui.toolhosts extend it with the components they offer.
 */
public interface SignatureHost {
}
