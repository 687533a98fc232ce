/*
 * Lazily builds a popup menu holding a complete item, triggered by Enter, and a cancel item,
 * triggered by Escape. Each getter creates its component on the first call and returns that same
 * instance afterward. getPopupMenu therefore adds the same items callers get from the item
 * getters. The two labels come from two different translators.
 */
package com.solvalio.annotation.menu;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class CompletionPopupMenu {
	private JMenuItem completeItem;
	private JMenuItem cancelItem;
	private JPopupMenu popup;

	/**
	 * Creates the popup menu holding the complete and cancel items. This can be overridden.
	 */
	public JPopupMenu getPopupMenu() {
		// The menu is built only once, so it always holds the items cached by the getters.
		if (popup == null) {
			popup = new JPopupMenu();
			popup.add(getCompleteItem());
			popup.add(getCancelItem());
		}

		return popup;
	}

	public JMenuItem getCompleteItem() {
		if (completeItem == null) {
			completeItem = new JMenuItem(NoteLabels.translator.getString("Complete"));//$NON-NLS-1$
			// The accelerator has no modifiers, so a plain Enter key triggers the item.
			completeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		}
		return completeItem;
	}

	public JMenuItem getCancelItem() {
		if (cancelItem == null) {
			cancelItem = new JMenuItem(Messages.Localizer.getString("Cancel"));//$NON-NLS-1$
			cancelItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		}
		return cancelItem;
	}
}
