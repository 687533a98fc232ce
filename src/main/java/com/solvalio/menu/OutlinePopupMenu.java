/*
 * Assembles a Swing popup menu with clipboard, Add submenu, rename, print, destination and
 * properties entries, each built lazily by its getter and cached so the menu and any caller share
 * one instance. getPopupMenu builds the whole menu on its first call and returns the same object
 * afterwards. An enabled flag, read by the overridden show, decides whether the popup appears. No
 * actions are attached here, so callers add listeners to the items they get from the getters.
 */
package com.solvalio.menu;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.rb.icons.PinIcon;
import com.solvalio.rb.icons.ClipboardIcon;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class OutlinePopupMenu {
	private JPopupMenu popupMenu;

	private boolean enabled = true;
	private JMenuItem deleteItem;
	private JMenuItem renameItem;
	private JMenuItem cutItem;
	private JMenuItem pasteChildItem;
	private JMenuItem pasteItem;
	private JMenuItem propertiesItem;
	private JMenuItem setDestinationItem;
	private JMenu addMenu;
	private JMenuItem beforeItem;
	private JMenuItem afterItem;
	private JMenuItem childItem;

	private JSeparator editSeparator;
	private JSeparator printSeparator;
	private JSeparator propertiesSeparator;

	private JMenuItem printItem;
	private JMenuItem printSectionsItem;

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			// Overridden so that a false enabled flag silently suppresses every show request.
			popupMenu = new JPopupMenu() {

				@Override
				public void show(Component invoker, int x, int y) {
					if (enabled)
						super.show(invoker, x, y);
				}
			};

			// Add order is display order; Paste comes before Paste Child even though Paste Child
			// holds the plain shortcut.
			popupMenu.add(getCutItem());
			popupMenu.add(getPasteItem());
			popupMenu.add(getPasteChildItem());
			popupMenu.add(getDeleteItem());

			popupMenu.add(getEditSeparator());
			popupMenu.add(getAddMenu());
			popupMenu.add(getRenameItem());
			
			// The print entries sit directly under Rename with no separator between; the print
			// separator comes after them.
			popupMenu.add(getPrintItem());
			popupMenu.add(getPrintSectionsItem());
			
			popupMenu.add(getPrintSeparator());
			popupMenu.add(getSetDestinationItem());

			popupMenu.add(getPropertiesSeparator());
			popupMenu.add(getPropertiesItem());
		}
		return popupMenu;
	}

	public JMenuItem getCutItem() {
		if (cutItem == null) {
			cutItem = new JMenuItem(Messages.bundle.getMessage("Cut"), new PinIcon(IconLoader.loadIcon(16)));
			cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return cutItem;
	}

	public JMenuItem getPasteChildItem() {
		if (pasteChildItem == null) {
			pasteChildItem = new JMenuItem(NoteLabels.bundle.getMessage("PasteChild"), new ClipboardIcon(IconLoader.loadIcon(16)));
			// The plain menu shortcut plus V goes to pasting as a child here, while ordinary Paste
			// below needs Shift as well, e.g. Ctrl+V versus Ctrl+Shift+V on Windows.
			pasteChildItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return pasteChildItem;
	}

	public JMenuItem getPasteItem() {
		if (pasteItem == null) {
			pasteItem = new JMenuItem(Messages.bundle.getMessage("Paste"));
			// The two masks are OR-ed, so the stroke needs Shift and the platform menu key
			// together with V.
			pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return pasteItem;
	}

	public JMenuItem getDeleteItem() {
		if (deleteItem == null) {
			deleteItem = new JMenuItem(NoteLabels.bundle.getMessage("Delete"));
			// A modifier mask of 0 binds the bare Delete key, unlike the clipboard items, which
			// need the menu shortcut key.
			deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		}
		return deleteItem;
	}

	public JMenuItem getRenameItem() {
		if (renameItem == null) {
			renameItem = new JMenuItem(NoteLabels.bundle.getMessage("Rename"));
		}
		return renameItem;
	}

	public JMenuItem getPropertiesItem() {
		if (propertiesItem == null)
			propertiesItem = new JMenuItem(NoteLabels.bundle.getMessage("Properties"));
		return propertiesItem;
	}
	
	public JMenuItem getSetDestinationItem() {
		if (setDestinationItem == null) {
			setDestinationItem = new JMenuItem(NoteLabels.bundle.getMessage("SetDestination"));
			// The tooltip comes from a different message key than the label, so the two texts can
			// differ.
			setDestinationItem.setToolTipText(NoteLabels.bundle.getMessage("SetLocationDestination"));
		}
		return setDestinationItem;
	}

	public JMenu getAddMenu() {
		if (addMenu == null) {
			// Groups the three insertion choices, Before, After and Child, in that order.
			addMenu = new JMenu(NoteLabels.bundle.getMessage("Add"));
			addMenu.add(getBeforeItem());
			addMenu.add(getAfterItem());
			addMenu.add(getChildItem());
		}
		return addMenu;
	}

	public JMenuItem getBeforeItem() {
		if (beforeItem == null)
			beforeItem = new JMenuItem(NoteLabels.bundle.getMessage("Before"));
		return beforeItem;
	}

	public JMenuItem getAfterItem() {
		if (afterItem == null)
			afterItem = new JMenuItem(NoteLabels.bundle.getMessage("After"));
		return afterItem;
	}

	public JMenuItem getChildItem() {
		if (childItem == null)
			childItem = new JMenuItem(NoteLabels.bundle.getMessage("Child"));
		return childItem;
	}

	public JSeparator getEditSeparator() {
		if (editSeparator == null)
			editSeparator = new JPopupMenu.Separator();
		return editSeparator;
	}

	public JSeparator getPrintSeparator() {
		if (printSeparator == null)
			printSeparator = new JPopupMenu.Separator();
		return printSeparator;
	}

	public JSeparator getPropertiesSeparator() {
		if (propertiesSeparator == null)
			propertiesSeparator = new JPopupMenu.Separator();
		return propertiesSeparator;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		// Affects only later show calls; a popup already open is not hidden.
		this.enabled = enabled;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public JMenuItem getPrintItem() {
		if (printItem == null) 		
			printItem = new JMenuItem(Messages.bundle.getMessage("Print"));
		return printItem;
	}

	public JMenuItem getPrintSectionsItem() {
		if (printSectionsItem == null) 		
			printSectionsItem = new JMenuItem(NoteLabels.bundle.getMessage("PrintSections"));
		return printSectionsItem;
	}
	

}
