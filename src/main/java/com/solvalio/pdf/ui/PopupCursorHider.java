/*
 * Shows the default cursor while a popup menu is open and restores the previous cursor when it
 * closes. On opening it picks a target: the invoker itself if it is an OverlayPanel, otherwise the
 * content pane of a PaneRootPane or the glass pane of any other root pane, which it makes
 * non-opaque and visible. On closing it restores the saved cursor and hides a glass pane it
 * showed.
 */
package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupCursorHider implements PopupMenuListener {
	private Component target = null;
	private Cursor savedCursor = null;
	/**
	 * Set only when the glass pane was shown here, so closing hides only that pane.
	 */
	private boolean hideGlass = false;

	@Override
	public void popupMenuCanceled(PopupMenuEvent event) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
		if (target != null) {
			target.setCursor(savedCursor);
			
			if (hideGlass) {
				target.setVisible(false);
				hideGlass = false;
			}
			
			target = null;
			savedCursor = null;
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
		if (event.getSource() instanceof JPopupMenu) {
			Component invoker = ((JPopupMenu)event.getSource()).getInvoker();
			if (invoker instanceof OverlayPanel) {
				//Save the invoker's cursor and show the default cursor;
				// popupMenuWillBecomeInvisible restores it.
				target = invoker;
				savedCursor = target.getCursor();
				target.setCursor(Cursor.getDefaultCursor());
			} else {
				JRootPane topPane = SwingUtilities.getRootPane(invoker);
				if (topPane != null) {
					if (topPane instanceof PaneRootPane) {
						target = topPane.getContentPane();
					} else {
						target = topPane.getGlassPane();
						if (target instanceof JComponent) {
							((JComponent)target).setOpaque(false);
						}
						target.setVisible(true);
						
						hideGlass = true;
					}
					savedCursor = target.getCursor();
					target.setCursor(Cursor.getDefaultCursor());
				}
			}
		}
	}

}
