package com.solvalio.pdf.ui;

import com.solvalio.pdf.io.Messages;

import javax.swing.JComboBox;

/**
 * Chooses which sheet sides of a booklet are printed: both sides, the front sides only or the back
 * sides only (for printers that cannot print both sides, the stack is fed twice).
 */
@SuppressWarnings("serial")
public class BookletSubsetChooser extends JComboBox<String> {
	public static final int BOTH_SIDES = 0;
	public static final int FRONT_SIDES = 1;
	public static final int BACK_SIDES = 2;

	public BookletSubsetChooser() {
		// Items must stay in the order BOTH_SIDES, FRONT_SIDES, BACK_SIDES, because those
		// constants are their indices.
		addItem(Messages.bundle.getString("BothSides")); //$NON-NLS-1$
		addItem(Messages.bundle.getString("FrontSidesOnly")); //$NON-NLS-1$
		addItem(Messages.bundle.getString("BackSidesOnly")); //$NON-NLS-1$
		setSelectedIndex(BOTH_SIDES);
	}

	/**
	 * @return BOTH_SIDES, FRONT_SIDES or BACK_SIDES
	 */
	public int getSubset() {
		return getSelectedIndex();
	}

	public void setSubset(int subset) {
		// Values outside -1 to 2 make setSelectedIndex throw; -1 clears the selection, and
		// getSubset then returns -1.
		setSelectedIndex(subset);
	}
}
