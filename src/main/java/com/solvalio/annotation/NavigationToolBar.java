package com.solvalio.annotation;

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
		// Not floatable, so it cannot be dragged out of its row. Not opaque, so the background of
		// its container shows behind the buttons.
		setFloatable(false);
		setRollover(true);
		setOpaque(false);
		add(getPreviousButton());
		add(getNextButton());
	}

	public ToolbarButton getPreviousButton() {
		if (previousButton == null) {
			// The button is made once, so the viewer wires its listener to the same instance that
			// is shown.
			previousButton = TopToolBar.createButton(new PreviousPageIcon(24), "PreviousPage"); //$NON-NLS-1$
		}
		return previousButton;
	}

	public ToolbarButton getNextButton() {
		if (nextButton == null) {
			nextButton = TopToolBar.createButton(new ChevronIcon(24), "NextPage"); //$NON-NLS-1$
		}
		return nextButton;
	}
}
