/*
 * A grouped combo box whose getSize reports its preferred size instead of its real size once its
 * popup has been shown. popupMenuWillBecomeVisible sets the flag and getSize reads it; the flag is
 * the only state shared between them.
 */
package com.solvalio.editing;

import com.solvalio.pdf.ui.GroupedComboBox;

import java.awt.Dimension;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupSizedBox extends GroupedComboBox implements PopupMenuListener {
	boolean popupVisible = false;

	public PopupSizedBox() {
		addPopupMenuListener(this);
	}

	@Override
	public synchronized Dimension getSize() {
		if (popupVisible) {
			Dimension size = null;
			// The UI delegate's preferred size is used first, and the superclass preferred size is
			// used when there is no UI or it returns null.
			if (ui != null) {
				size = ui.getPreferredSize(this);
			}
			if (size == null)
				size = super.getPreferredSize();

			return size;
		} else
			return super.getSize();
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		popupVisible = true;
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	/**
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
