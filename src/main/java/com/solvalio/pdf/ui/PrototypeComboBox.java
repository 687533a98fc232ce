package com.solvalio.pdf.ui;

import javax.swing.JComboBox;

/**
 * Combo box whose width comes from a prototype text, the widest value it must show, instead of
 * from its items. It starts not editable; callers turn editing on after sizing it.
 */
@SuppressWarnings("serial")
public class PrototypeComboBox extends JComboBox<Object> {

	/**
	 * @param prototype the widest text the field must show, which sets its width
	 */
	public PrototypeComboBox(String prototype) {
		super();
		// The prototype sets the width even while the list is empty, so adding items does not
		// resize the box.
		setPrototypeDisplayValue(prototype);
	}
}
