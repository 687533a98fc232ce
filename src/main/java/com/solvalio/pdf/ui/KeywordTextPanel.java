package com.solvalio.pdf.ui;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A text field for text that may hold keywords (such as $page or $date, replaced when the text
 * is shown), followed by a help label that lists the keywords.
 */
@SuppressWarnings("serial")
public class KeywordTextPanel extends JPanel {
	private final ContextTextField textField = new ContextTextField();

	/**
	 * @param helpText the keyword list shown by the help label
	 */
	public KeywordTextPanel(String helpText) {
		super(new MigLayout("ins 0, fillx")); //$NON-NLS-1$
		// growx gives the field the spare width, and wmin 150 keeps it at least 150 pixels wide
		// when the panel is narrow.
		add(textField, "growx, wmin 150"); //$NON-NLS-1$
		add(new InfoLabel(helpText));
	}
}
