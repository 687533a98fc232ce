package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.action.SignatureStatusDialog;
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
 * Shows the validation status of a signed signature field in a SignatureStatusDialog: the
 * overall result with its icon, and the failed checks as details. A field without a signature
 * has no status, and nothing is shown for it.
 */
public class SignatureDetailsDialog {

	/**
	 * Shows the details of sig at (x, y) in the coordinates of invoker.
	 */
	public void showDialog(JComponent invoker, int x, int y, SignatureWidget sig) {
		if (sig == null || !sig.isSigned()) {
			return;
		}
		SignatureValidity validity = sig.getValidity();
		// A signed field may still have no validity; then nothing is shown.
		if (validity == null) {
			return;
		}

		Window window = invoker == null ? null : SwingUtilities.getWindowAncestor(invoker);
		// Only a Frame can own the dialog. Inside any other window, or with no invoker, the dialog
		// has no owner.
		final SignatureStatusDialog dialog = new SignatureStatusDialog(window instanceof Frame ? (Frame) window : null);

		// The icon and the overall result head the dialog; the failed checks are the details.
		dialog.getMessageLabel().setIcon(validity.getSmallIcon());
		String text = validity.getValidityText();
		// Only the first line of the result heads the dialog; e.g. "Valid\nmore" shows just
		// "Valid".
		int lineEnd = text.indexOf('\n');
		dialog.getMessageLabel().setText(lineEnd < 0 ? text : text.substring(0, lineEnd));

		List<String> messages = validity.getValidationMessages();
		StringBuilder html = new StringBuilder("<html><body>"); //$NON-NLS-1$
		for (String message : messages) {
			// Messages are escaped so that markup in them shows as text. '&' is replaced first, so
			// the entities added afterwards are not escaped again.
			html.append(escape(message)).append("<br>"); //$NON-NLS-1$
		}
		html.append("</body></html>"); //$NON-NLS-1$
		dialog.getDetailsText().setText(html.toString());

		// The details start hidden and the details button shows or hides them.
		dialog.getDetailsScroll().setVisible(false);
		// With no failed checks the button is disabled, and the details never show.
		dialog.getDetailsButton().setEnabled(!messages.isEmpty());
		dialog.getDetailsButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.getDetailsScroll().setVisible(!dialog.getDetailsScroll().isVisible());
				// Pack again so the dialog grows or shrinks with the details.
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
		// The dialog opens at the given point of the invoker, or centred without one on screen.
		if (invoker != null && invoker.isShowing()) {
			Point p = new Point(x, y);
			SwingUtilities.convertPointToScreen(p, invoker);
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
