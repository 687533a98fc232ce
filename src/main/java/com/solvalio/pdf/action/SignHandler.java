package com.solvalio.pdf.action;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.form.field.SignatureWidget;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Default click handling of a signature field widget where the viewer does not sign: a signed
 * field shows the validation status of its signature in a SignatureStatusDialog. An unsigned
 * field has no status to show, and the click changes nothing.
 */
public class SignHandler {

	/**
	 * Handles a click at (x, y), in the coordinates of the widget, on the widget of sigField.
	 */
	public void handleClick(JComponent widget, int x, int y, SignatureWidget sigField) {
		if (sigField == null || !sigField.isSigned()) {
			return;
		}
		SignatureValidity validity = sigField.getValidity();
		if (validity == null) {
			return;
		}

		Window window = widget == null ? null : SwingUtilities.getWindowAncestor(widget);
		final SignatureStatusDialog dialog = new SignatureStatusDialog(window instanceof Frame ? (Frame) window : null);

		// The icon and the overall result head the dialog; the failed checks are the details.
		dialog.getMessageLabel().setIcon(validity.getSmallIcon());
		String text = validity.getValidityText();
		int lineEnd = text.indexOf('\n');
		dialog.getMessageLabel().setText(lineEnd < 0 ? text : text.substring(0, lineEnd));

		List<String> messages = validity.getValidationMessages();
		StringBuilder html = new StringBuilder("<html><body>"); //$NON-NLS-1$
		for (String message : messages) {
			html.append(escape(message)).append("<br>"); //$NON-NLS-1$
		}
		html.append("</body></html>"); //$NON-NLS-1$
		dialog.getDetailsText().setText(html.toString());

		// The details start hidden and the details button shows or hides them.
		dialog.getDetailsScroll().setVisible(false);
		dialog.getDetailsButton().setEnabled(!messages.isEmpty());
		dialog.getDetailsButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.getDetailsScroll().setVisible(!dialog.getDetailsScroll().isVisible());
				dialog.pack();
			}
		});
		dialog.getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		dialog.pack();
		// The dialog opens at the clicked point, or centred over the window without a widget.
		if (widget != null && widget.isShowing()) {
			Point p = new Point(x, y);
			SwingUtilities.convertPointToScreen(p, widget);
			dialog.setLocation(p);
		} else {
			dialog.setLocationRelativeTo(window);
		}
		dialog.setVisible(true);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
