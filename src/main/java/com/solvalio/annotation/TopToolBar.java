package com.solvalio.annotation;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.ToolbarButton;
import com.solvalio.rb.icons.FolderDocIcon;
import com.solvalio.rb.icons.FolderIcon3;
import com.solvalio.widgets.icons.SelectToolIcon;

import javax.swing.JToolBar;

/**
 * The top tool bar of the notes viewer: open, explore (file browser) and the select tool, each a
 * tool bar button with its caption under the icon. The viewer wires the buttons to its commands.
 */
public class TopToolBar extends JToolBar {
	private ToolbarButton openButton;
	private ToolbarButton explorerButton;
	private ToolbarButton selectToolButton;

	public TopToolBar() {
		super();
		// Fixed in place: the bar cannot be dragged out of the viewer.
		setFloatable(false);
		setRollover(true);
		setOpaque(false);
		// Adding through the getters creates each button once; the viewer later gets these same
		// instances to wire.
		add(getOpenButton());
		add(getExplorerButton());
		add(getSelectToolButton());
	}

	public ToolbarButton getOpenButton() {
		// Created on the first call; every later call returns the same button.
		if (openButton == null) {
			openButton = createButton(new FolderDocIcon(24), "Open"); //$NON-NLS-1$
		}
		return openButton;
	}

	public ToolbarButton getExplorerButton() {
		if (explorerButton == null) {
			explorerButton = createButton(new FolderIcon3(24), "Explorer"); //$NON-NLS-1$
		}
		return explorerButton;
	}

	public ToolbarButton getSelectToolButton() {
		if (selectToolButton == null) {
			selectToolButton = createButton(new SelectToolIcon(24), "SelectTool"); //$NON-NLS-1$
		}
		return selectToolButton;
	}

	/**
	 * The same translated text of the key serves as caption, component name and tool tip.
	 */
	static ToolbarButton createButton(javax.swing.Icon icon, String key) {
		// no fixed size: the button takes the size of its icon and caption
		ToolbarButton button = new ToolbarButton(null);
		button.setIcon(icon);
		button.setCaption(Messages.bundle.getString(key));
		button.setName(Messages.bundle.getString(key));
		button.setToolTipText(Messages.bundle.getString(key));
		return button;
	}
}
