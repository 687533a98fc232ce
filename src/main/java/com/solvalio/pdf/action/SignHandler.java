package com.solvalio.pdf.action;

import com.solvalio.pdf.annotations.components.SignatureDetailsDialog;
import com.solvalio.pdf.form.field.SignatureWidget;

import javax.swing.JComponent;

/**
 * Default click handling of a signature field widget where the viewer does not sign: the
 * details of a signed field (its validation status) are shown at the clicked point. An unsigned
 * field has no status, and the click changes nothing.
 */
public class SignHandler {

	/**
	 * Handles a click at (x, y), in the coordinates of the widget, on the widget of sigField.
	 */
	public void handleClick(JComponent widget, int x, int y, SignatureWidget sigField) {
		// The dialog returns without showing anything for a null field, an unsigned one or one
		// without validity, so no check is needed here.
		new SignatureDetailsDialog().showDialog(widget, x, y, sigField);
	}
}
