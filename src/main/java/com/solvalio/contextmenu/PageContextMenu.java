/*
 * Builds the page-level right-click menu for a viewer panel: insert, delete, cut, copy and paste
 * page entries, a rotate submenu, and, after a separator, two entries for page comments. Each
 * entry comes from a getter that creates and caches it, getPopupMenu assembles them once in
 * display order, and the enabled flag is checked every time the popup is asked to show.
 */
package com.solvalio.contextmenu;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.ui.MacPopupMenuListener;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class PageContextMenu {
	/**
	 * Package-private, so other classes in this package can read the panel passed to the
	 * constructor.
	 */
	PdfViewerPanel owner;
	/**
	 * Protected, so a subclass can assign its own popup here. Because getPopupMenu only builds
	 * when this is null, a popup set by a subclass is returned as it is.
	 */
	protected JPopupMenu popupMenu;

	/**
	 * Private, so subclasses change it through setEnabled. It is read on every show call.
	 */
	private boolean enabled = true;

	private JMenuItem insertPageItem, deletePageItem, cutPageItem, copyPageItem, pastePageItem, rotateCwItem, rotate180Item, rotateCcwItem, flattenCommentsItem,
			deleteCommentsItem;

	private JMenu rotatePageMenu;
	private JSeparator separator;

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            object owning this context menu
	 */
	public PageContextMenu(PdfViewerPanel owner) {
		super();
		this.owner = owner;
	}

	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					// When the flag is false, the right-click is ignored and nothing is displayed.
					if (enabled) {
						super.show(invoker, x, y);
					}
				}
			};

			if (DesktopUtil.isMac()) {
				popupMenu.addPopupMenuListener(new MacPopupMenuListener());
			}

			// The add order is the display order; the rotate submenu follows the clipboard
			// entries, and the separator comes before the comment entries.
			popupMenu.add(getInsertPageItem());
			popupMenu.add(getDeletePageItem());
			popupMenu.add(getCutPageItem());
			popupMenu.add(getCopyPageItem());
			popupMenu.add(getPastePageItem());

			popupMenu.add(getRotatePageMenu());

			popupMenu.add(getSeparator());

			popupMenu.add(getFlattenCommentsItem());
			popupMenu.add(getDeleteCommentsItem());
		}

		return popupMenu;
	}

	public JMenuItem getInsertPageItem() {
		if (insertPageItem == null) {
			insertPageItem = new JMenuItem(NoteLabels.translator.translate("InsertPage"));
		}

		return insertPageItem;
	}

	public JMenuItem getDeletePageItem() {
		if (deletePageItem == null) {
			deletePageItem = new JMenuItem(NoteLabels.translator.translate("DeletePage"));
		}

		return deletePageItem;
	}

	public JMenuItem getCutPageItem() {
		if (cutPageItem == null) {
			cutPageItem = new JMenuItem(NoteLabels.translator.translate("CutPage"));
			// Cut, copy and paste page use X, C and V with the platform's menu modifier: Cmd on
			// macOS and Ctrl elsewhere.
			cutPageItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return cutPageItem;
	}

	public JMenuItem getCopyPageItem() {
		if (copyPageItem == null) {
			copyPageItem = new JMenuItem(NoteLabels.translator.translate("CopyPage"));
			copyPageItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return copyPageItem;
	}

	public JMenuItem getPastePageItem() {
		if (pastePageItem == null) {
			pastePageItem = new JMenuItem(NoteLabels.translator.translate("PastePage"));
			pastePageItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return pastePageItem;
	}

	public JMenu getRotatePageMenu() {
		if (rotatePageMenu == null) {
			rotatePageMenu = new JMenu(NoteLabels.translator.translate("RotatePage"));
			// The submenu lists the CW90, 180degrees and CCW90 items in that order. Each comes
			// from its cached getter, so the fields point at the submenu's own items.
			rotatePageMenu.add(getRotateCwItem());
			rotatePageMenu.add(getRotate180Item());
			rotatePageMenu.add(getRotateCcwItem());
		}
		return rotatePageMenu;
	}

	public JMenuItem getRotateCwItem() {
		if (rotateCwItem == null) {
			rotateCwItem = new JMenuItem(NoteLabels.translator.translate("CW90"));
		}

		return rotateCwItem;
	}

	public JMenuItem getRotate180Item() {
		if (rotate180Item == null) {
			rotate180Item = new JMenuItem(NoteLabels.translator.translate("180degrees"));
		}

		return rotate180Item;
	}

	public JMenuItem getRotateCcwItem() {
		if (rotateCcwItem == null) {
			rotateCcwItem = new JMenuItem(NoteLabels.translator.translate("CCW90"));
		}

		return rotateCcwItem;
	}

	public JMenuItem getFlattenCommentsItem() {
		if (flattenCommentsItem == null) {
			flattenCommentsItem = new JMenuItem(NoteLabels.translator.translate("FlattenPComments"));
		}
		return flattenCommentsItem;
	}

	public JMenuItem getDeleteCommentsItem() {
		if (deleteCommentsItem == null) {
			deleteCommentsItem = new JMenuItem(NoteLabels.translator.translate("DeletePComments"));
		}
		return deleteCommentsItem;
	}

	public JSeparator getSeparator() {
		if (separator == null) {
			separator = new JPopupMenu.Separator();
		}
		return separator;
	}

	/**
	 * This only stores the flag, so it takes effect at the next show call; no rebuild is needed.
	 */
	public void setEnabled(boolean b) {
		enabled = b;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
