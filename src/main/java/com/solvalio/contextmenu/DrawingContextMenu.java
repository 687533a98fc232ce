/*
 * Extends the tool-selection menu with paste, sticky-note and pencil entries. getPopupMenu defers
 * to the superclass, and populateMenu adds this class's entries before handing over to the
 * superclass. The items are plain JMenuItems, each created on first use and cached in a field.
 */
package com.solvalio.contextmenu;

import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.Messages;
import com.solvalio.rb.icons.ClipboardIcon;
import com.solvalio.rb.icons.PenPlusIcon;
import com.solvalio.rb.icons.PaletteIcon;
import com.solvalio.rb.menus.ToolSelectionMenu;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class DrawingContextMenu extends ToolSelectionMenu {
	private JMenuItem pasteItem, extraItem;
	private JSeparator topSeparator;
	private JMenuItem stickyNoteItem, pencilItem;
	private JSeparator bottomSeparator;

	/**
	 * Create menu
	 */
	@Override
	public JPopupMenu getPopupMenu() {
		return super.getPopupMenu();
	}

	@Override
	protected void populateMenu(JPopupMenu menu) {
		// The entries go into the inherited popupMenu field, not the menu argument, so popupMenu
		// must already be set when this runs or the call throws a NullPointerException. The
		// superclass call comes last, so its entries follow these five whenever both refer to the
		// same popup.
		popupMenu.add(getPasteItem());
		popupMenu.add(getTopSeparator());
		popupMenu.add(getStickyNoteItem());
		popupMenu.add(getPencilItem());
		popupMenu.add(getBottomSeparator());

		super.populateMenu(menu);
	}

	public JMenuItem getStickyNoteItem() {
		if (stickyNoteItem == null) {
			stickyNoteItem = new JMenuItem(Messages.translator.translate("StickyNote"), new PaletteIcon(IconSizes.icon(16)));
		}
		return stickyNoteItem;
	}

	public JMenuItem getPencilItem() {
		if (pencilItem == null) {
			pencilItem = new JMenuItem(Messages.translator.translate("Pencil"), new PenPlusIcon(IconSizes.icon(16)));
		}
		return pencilItem;
	}

	public JMenuItem getPasteItem() {
		if (pasteItem == null) {
			pasteItem = new JMenuItem(Messages.translator.translate("Paste"), new ClipboardIcon(IconSizes.icon(16)));
			// The shortcut uses the platform's menu modifier, so it is Cmd+V on macOS and Ctrl+V
			// elsewhere.
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return pasteItem;
	}

	public JSeparator getBottomSeparator() {
		if (bottomSeparator == null) {
			bottomSeparator = new JPopupMenu.Separator();
		}
		return bottomSeparator;
	}

	public JSeparator getTopSeparator() {
		if (topSeparator == null) {
			topSeparator = new JPopupMenu.Separator();
		}
		return topSeparator;
	}
}
