/*
 * A document tool host that also exposes a content popup menu.
 */
package com.solvalio.editor.panel;

import com.solvalio.ui.toolhosts.DocumentToolHost;
import com.solvalio.menu.ContentPopupMenu;

public interface EditorContext extends DocumentToolHost {
	ContentPopupMenu getToolbar();
}
