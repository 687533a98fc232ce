package com.solvalio.pdf.ui;

import com.solvalio.viewer.PdfViewerPanel;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Base of the side-pane toolbars: a column of toggle buttons, one per pane, of which at most one
 * is selected.
 */
public abstract class BasePaneTool extends JPanel {

	/** The viewer whose panes the buttons switch; may be null. */
	protected PdfViewerPanel viewer;

	/** The toolbar holding the buttons, built by getToolBar. */
	protected JToolBar toolBar;

	/** The pane buttons, in the order they are searched when selecting. */
	protected Vector<JToggleButton> buttons;

	protected BasePaneTool(PdfViewerPanel viewer) {
		this.viewer = viewer;
	}

	/**
	 * Builds (once) and returns the toolbar holding the buttons.
	 */
	public abstract JToolBar getToolBar();

	/**
	 * Creates a toggle button for a pane, adds it to the toolbar and listens to it when this tool
	 * is an ActionListener.
	 *
	 * @param name     the name and tooltip of the button
	 * @param bar      the toolbar the button is added to
	 * @param selected whether the button starts selected
	 * @param icon     the button's icon
	 */
	protected JToggleButton createButton(String name, JToolBar bar, boolean selected, Icon icon) {
		// The button is not put into buttons; the caller must add it there for selectButton to
		// reach it.
		JToggleButton button = new JToggleButton(icon);
		button.setName(name);
		button.setToolTipText(name);
		// Not focusable, so clicking a pane button leaves keyboard focus where it was.
		button.setFocusable(false);
		button.setSelected(selected);
		if (this instanceof ActionListener)
			button.addActionListener((ActionListener) this);
		bar.add(button);
		return button;
	}

	/**
	 * Selects the given button and deselects all others.
	 */
	public void selectButton(JToggleButton selected) {
		// Before buttons exists this does nothing; null entries are skipped, and a null or unknown
		// selected deselects every button.
		if (buttons == null)
			return;
		for (JToggleButton b : buttons) {
			if (b != null)
				b.setSelected(b == selected);
		}
	}

	/**
	 * Shows or hides the button of a pane, as when the pane has content for the document or not.
	 */
	public void setButtonVisible(JToggleButton button, boolean visible) {
		if (button == null)
			return;
		button.setVisible(visible);
		// A hidden button is deselected, so no invisible pane stays marked as shown.
		if (!visible && button.isSelected())
			button.setSelected(false);
		// The toolbar may not be built yet; after a visibility change it must be laid out again.
		if (toolBar != null) {
			toolBar.revalidate();
			toolBar.repaint();
		}
	}

	/**
	 * Selects the button of the pane that is shown.
	 */
	public void selectPane(JToggleButton button) {
		selectButton(button);
	}

	/**
	 * Deselects every button, as when the panes are collapsed.
	 */
	public void clearSelection() {
		selectButton(null);
	}

	/**
	 * Selects the given button and deselects all others (same as selectButton).
	 */
	public void selectToggle(JToggleButton selected) {
		selectButton(selected);
	}
}
