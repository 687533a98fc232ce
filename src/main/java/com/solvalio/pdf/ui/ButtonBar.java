package com.solvalio.pdf.ui;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The row of buttons at the bottom of a dialog. Buttons are added with a MigLayout tag ("tag ok",
 * "tag cancel", "tag help", "tag other" ...), and MigLayout puts them in the order of the
 * platform (OK before Cancel on Windows, after it on macOS), right-aligned, all of one size.
 */
@SuppressWarnings("serial")
public class ButtonBar extends JPanel {

	/**
	 * Creates an empty button bar.
	 */
	public static ButtonBar create() {
		return new ButtonBar();
	}

	protected ButtonBar() {
		// nogrid lets the buttons flow in one row without cells; with no insets the bar lines up
		// with the dialog content.
		super(new MigLayout("insets 0, nogrid, fillx")); //$NON-NLS-1$
		setOpaque(false);
	}

	/**
	 * Adds a button.
	 *
	 * @param button      the button
	 * @param constraints MigLayout constraints, normally "tag " and the button's role
	 */
	public void addButton(AbstractButton button, String constraints) {
		// Every button joins size group "button", so all get one size: "tag ok" becomes "tag ok,
		// sg button".
		String c = constraints == null || constraints.trim().length() == 0 ? "sg button" : constraints + ", sg button"; //$NON-NLS-1$ //$NON-NLS-2$
		add(button, c);
	}
}
