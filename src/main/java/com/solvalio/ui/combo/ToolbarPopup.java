package com.solvalio.ui.combo;

import com.toedter.calendar.JDayChooser;

import javax.swing.JButton;

/**
 * 
 * subclass to gain access to inner buttons.
 * 
 * 
 */
public class ToolbarPopup extends JDayChooser {

	public ToolbarPopup(boolean b) {
		super(b);
	}

	/**
	 * @return Returns the buttons.
	 */
	public JButton[] getButtons() {
		// Hands out the panel's own array, so changes through it reach the panel.
		return days;
	}

}
