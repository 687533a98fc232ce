package com.solvalio.annotation.ui;

import java.awt.Window;
import java.util.Vector;

/**
 * An annotation view that shows its own properties dialog for a selection of several
 * annotations, instead of the shared multi-selection properties dialog.
 */
public interface PropertiesDialogHost {
	/**
	 * Shows the properties dialog for the given selection.
	 * 
	 * @param owner the window that owns the dialog
	 * @param modal true for a modal dialog
	 * @param selection the selected annotation views, this view first
	 */
	public void openDialog(Window owner, boolean modal, Vector selection);
}
