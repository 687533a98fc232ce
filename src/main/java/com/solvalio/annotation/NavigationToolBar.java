package com.solvalio.annotation;

import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.ToolbarButton;
import com.solvalio.rb.icons.ChevronIcon;
import com.solvalio.viewer.icons.PreviousPageIcon;

import javax.swing.JToolBar;

/**
 * The page navigation tool bar of the notes viewer: previous and next page, as tool bar buttons
 * with their captions under the icons. The viewer wires them to its page commands.
 */
public class NavigationToolBar extends JToolBar {
	private ToolbarButton previousButton;
	private ToolbarButton nextButton;

	public NavigationToolBar() {
		super();
		setFloatable(false);
		setRollover(true);
		setOpaque(false);
		add(getPreviousButton());
		add(getNextButton());
	}

	public ToolbarButton getPreviousButton() {
		if (previousButton == null) {
			previousButton = createButton(new PreviousPageIcon(24), "PreviousPage"); //$NON-NLS-1$
		}
		return previousButton;
	}

	public ToolbarButton getNextButton() {
		if (nextButton == null) {
			nextButton = createButton(new ChevronIcon(24), "NextPage"); //$NON-NLS-1$
		}
		return nextButton;
	}

	private static ToolbarButton createButton(javax.swing.Icon icon, String key) {
		ToolbarButton button = new ToolbarButton(null);
		button.setIcon(icon);
		button.setCaption(Messages.bundle.getString(key));
		button.setName(Messages.bundle.getString(key));
		button.setToolTipText(Messages.bundle.getString(key));
		return button;
	}
}
