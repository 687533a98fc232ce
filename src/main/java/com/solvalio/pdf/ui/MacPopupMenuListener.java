package com.solvalio.pdf.ui;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup menu listener added to context menus on macOS: the menu is shown in a heavyweight window,
 * so it stays above the page area, and the invoker is repainted when the menu closes, which
 * clears what the closed menu leaves on the screen there.
 */
public class MacPopupMenuListener implements PopupMenuListener {

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// This is set before the menu appears, so the showing that fires this event already uses a
		// heavyweight window.
		if (e.getSource() instanceof JPopupMenu) {
			((JPopupMenu) e.getSource()).setLightWeightPopupEnabled(false);
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		repaintInvoker(e);
	}

	/**
	 * Cancelling is also handled, so the invoker is repainted however the menu closes; a second
	 * repaint does no harm.
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		repaintInvoker(e);
	}

	private void repaintInvoker(PopupMenuEvent e) {
		if (e.getSource() instanceof JPopupMenu) {
			Component invoker = ((JPopupMenu) e.getSource()).getInvoker();
			if (invoker != null) {
				invoker.repaint();
			}
		}
	}
}
