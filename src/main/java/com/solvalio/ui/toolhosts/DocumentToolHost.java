package com.solvalio.ui.toolhosts;

import com.solvalio.contextmenu.ContentPopupMenu;
import com.solvalio.contextmenu.DrawingContextMenu;
import com.solvalio.viewer.sidebar.ToolHost;

/**
 * Interface to access the context menu models of the document tools
 */
public interface DocumentToolHost extends ToolHost {

	/**
	 * Menu model of the document listener
	 */
	DrawingContextMenu getDocumentModel();
	/**
	 * Menu model of the tool listener
	 */
	ContentPopupMenu getToolModel();
}
