/*
 * Defines a contract for parts of a viewer dialog: each builds a labeled button, sets itself up on
 * a JDialog, reports enablement and sort order, and can reset or apply changes.
 */
package com.solvalio.pdf.io;

import com.solvalio.viewer.PdfViewerPanel;

import javax.swing.JButton;
import javax.swing.JDialog;

public interface ActionDialog {

	public static class LabeledButton extends JButton {
		public LabeledButton(String label) {
			super(label);
		}
	}

	public static class ButtonHolder {
		public JButton button;
	}

	void initDialog(PdfViewerPanel viewer, JDialog dialog);

	boolean isEnabled(PdfViewerPanel viewer);

	LabeledButton createButton(PdfViewerPanel viewer, JDialog dialog);

	void reset();

	void apply();

	int getOrder(PdfViewerPanel viewer);
	
	void updateState(PdfViewerPanel viewer);
}
