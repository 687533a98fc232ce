/*
 * Lets callers reach a dialog's horizontal and vertical alignment combo boxes without knowing its
 * class.
 */
package com.solvalio.annotation.ui;

import javax.swing.JComboBox;

public interface ComboBoxProvider {
	JComboBox getHorizontalAlignCombo();
	
	JComboBox getVerticalAlignCombo();
}
