package com.solvalio.combo;

import com.solvalio.ui.combo.ComboPopup;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box UI for combo boxes shown inside another popup (the month list of the date editor).
 * Its popup is a {@link ComboPopup}, so listeners of the enclosing popup can tell it apart from
 * a default Swing combo popup and keep the enclosing popup open while it shows.
 */
public class PopupComboBoxUI extends BasicComboBoxUI {

	/**
	 * Replaces the default Swing popup, so the enclosing popup's listeners can recognise this one
	 * by its type.
	 */
	@Override
	protected javax.swing.plaf.basic.ComboPopup createPopup() {
		return new ComboPopup(comboBox);
	}
}
