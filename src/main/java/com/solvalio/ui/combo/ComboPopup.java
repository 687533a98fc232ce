package com.solvalio.ui.combo;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Adds nothing to the base popup, so it behaves the same for the given combo box.
 */
public class ComboPopup extends BasicComboPopup {

	/**
	 * Constructs a popup for the specified combo-box.
	 * 
	 * @param comboBox
	 *            A combo-box to create a popup list for.
	 */
	public ComboPopup(JComboBox comboBox) {
		super(comboBox);
	}
	
}
