/*
 * Supplies two tool menus by delegating to helper objects. Each helper is built with the viewer on
 * first request and then reused: getPanelDescriptor uses ToolModeListenerBase.getButtons, and
 * getPanelInfo uses ToolModeListener.getToolButtons.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.menus.PageContextMenu;
import com.solvalio.rb.menus.ToolSelectionMenu;
import com.solvalio.rb.p.toolbar.ToolModeListener;
import com.solvalio.rb.p.toolbar.ToolModeListenerBase;
import com.solvalio.rb.panels.PanelProvider;

public class ToolSelector implements PanelProvider {
	protected PdfViewerPanel app;
	
	protected ToolModeListenerBase panelCache;	
	protected ToolModeListener bookmarkCache;
	
	public ToolSelector(PdfViewerPanel app) {
		this.app = app;
	}

	@Override
	public ToolSelectionMenu getPanelDescriptor() {
		return getPanelProvider().getButtons();
	}

	@Override
	public PageContextMenu getPanelInfo() {
		return getBookmarkProvider().getToolButtons();
	}
	
	protected ToolModeListenerBase getPanelProvider() {
		if (panelCache == null) {
			panelCache = new ToolModeListenerBase(app);
		}
		
		return panelCache;
	}

	protected ToolModeListener getBookmarkProvider() {
		if (bookmarkCache == null) {
			bookmarkCache = new ToolModeListener(app);
		}
		
		return bookmarkCache;
	}
}
