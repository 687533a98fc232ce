/*
 * Builds the context menu for a signature on top of DetailsPopupMenu. The constructor passes the
 * viewer panel to the superclass, and getPopupMenu fills the inherited popupMenu field once with
 * apply, certify and clear entries, then move and delete, then the inherited details item. Showing
 * is gated by the inherited enabled flag, and each entry defined here is created once by its
 * getter and cached.
 */
package com.solvalio.contextmenu;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.DesktopUtil;
import com.solvalio.pdf.ui.MacPopupMenuListener;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.menus.DetailsPopupMenu;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class SignatureContextMenu extends DetailsPopupMenu {
	private JMenuItem clearSignatureItem, applySignatureItem, applyCertifyingItem, moveItem, deleteItem;

	private JSeparator topSeparator, bottomSeparator;

	/**
	 * The panel is only passed on to DetailsPopupMenu; this class keeps no reference to it.
	 */
	public SignatureContextMenu(PdfViewerPanel viewerPanel) {
		super(viewerPanel);
	}

	/**
	 * Create menu
	 */
	@Override
	public JPopupMenu getPopupMenu() {
		// The popupMenu field comes from DetailsPopupMenu, so a popup already assigned there is
		// returned unchanged and none of the entries below are added.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu() {
				@Override
				public void show(Component invoker, int x, int y) {
					// The enabled flag is also inherited. When it is false, show returns without
					// displaying the popup.
					if (enabled) {
						super.show(invoker, x, y);
					}
				}
			};

			if (DesktopUtil.isMac()) {
				popupMenu.addPopupMenuListener(new MacPopupMenuListener());
			}

			// The separators split the entries into signing actions, field actions and details, in
			// that display order.
			popupMenu.add(getApplySignatureItem());
			popupMenu.add(getApplyCertifyingItem());
			popupMenu.add(getClearSignatureItem());
			popupMenu.add(getTopSeparator());
			popupMenu.add(getMoveItem());
			popupMenu.add(getDeleteItem());
			popupMenu.add(getBottomSeparator());
			// getDetailsItem is inherited, so the last entry is whatever DetailsPopupMenu
			// supplies.
			popupMenu.add(getDetailsItem());
		}

		return popupMenu;
	}

	public JMenuItem getApplySignatureItem() {
		if (applySignatureItem == null) {
			applySignatureItem = new JMenuItem(NoteLabels.translator.translate("ApplySignature"));
		}
		return applySignatureItem;
	}

	public JMenuItem getApplyCertifyingItem() {
		if (applyCertifyingItem == null) {
			applyCertifyingItem = new JMenuItem(NoteLabels.translator.translate("ApplyCertifyingSignature"));
		}
		return applyCertifyingItem;
	}

	public JMenuItem getClearSignatureItem() {
		if (clearSignatureItem == null) {
			clearSignatureItem = new JMenuItem(NoteLabels.translator.translate("ClearSignature"));
		}
		return clearSignatureItem;
	}

	public JMenuItem getMoveItem() {
		if (moveItem == null) {
			moveItem = new JMenuItem(NoteLabels.translator.translate("Move"));
		}
		return moveItem;
	}

	public JSeparator getTopSeparator() {
		if (topSeparator == null) {
			topSeparator = new JPopupMenu.Separator();
		}
		return topSeparator;
	}

	public JSeparator getBottomSeparator() {
		if (bottomSeparator == null) {
			bottomSeparator = new JPopupMenu.Separator();
		}
		return bottomSeparator;
	}

	public JMenuItem getDeleteItem() {
		if (deleteItem == null) {
			deleteItem = new JMenuItem(NoteLabels.translator.translate("Delete"));
		}
		return deleteItem;
	}
}
