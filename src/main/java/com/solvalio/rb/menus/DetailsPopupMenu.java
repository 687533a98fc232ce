/*
 * Provides a one-item popup menu with a localized "Details..." entry, built and cached on first
 * request. The enabled flag is checked each time the menu is asked to show, rather than when it is
 * built. Callers can therefore toggle it with setEnabled at any time without rebuilding the menu.
 */
package com.solvalio.rb.menus;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.ui.MacPopupMenuListener;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DetailsPopupMenu {

	protected JPopupMenu popupMenu;
	/**
	 * Read inside the overridden show, so a change takes effect the next time the menu is shown.
	 */
	protected boolean enabled = true;
	protected PdfViewerPanel owner;
	
	private JMenuItem detailsItem;
	
	
	public DetailsPopupMenu(PdfViewerPanel inOwner) {
		owner = inOwner;
	}
	
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu() {
				@Override
				public void show(Component inInvoker, int inX, int inY) {
					// When disabled, show returns without displaying anything and raises no error,
					// so callers need not check the flag first.
					if (enabled)
						super.show(inInvoker, inX, inY);
				}
			};

			// The Mac-specific listener is attached only when PlatformUtils reports a Mac, and
			// only once, when the menu is first built.
			if (PlatformUtils.isMac())
				popupMenu.addPopupMenuListener(new MacPopupMenuListener());

			popupMenu.add(getDetailsItem());
		}

		return popupMenu;
	}
	
	public JMenuItem getDetailsItem() {
		if (detailsItem == null) {
			detailsItem = new JMenuItem(Messages.resources.getString("Details") + "...");
			
		}
		return detailsItem;
	}
	
	public void setEnabled(boolean inEnabled) {
		enabled = inEnabled;
	}


	public boolean isEnabled() {
		return enabled;
	}

}
