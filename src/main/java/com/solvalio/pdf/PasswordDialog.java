package com.solvalio.pdf;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A modal dialog that asks for the password of an encrypted document.
 */
public class PasswordDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JPasswordField passwordField = new JPasswordField(20);
	private boolean accepted;

	public PasswordDialog(Frame owner, String message) {
		// Modal, so setVisible(true) in showAndGetPassword blocks until OK or Cancel hides the
		// dialog.
		super(owner, "Password", true); //$NON-NLS-1$

		JPanel center = new JPanel(new GridLayout(0, 1, 4, 4));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		center.add(new JLabel(message != null ? message : "This document is protected. Enter the password:")); //$NON-NLS-1$
		center.add(passwordField);

		JButton okButton = new JButton("OK"); //$NON-NLS-1$
		JButton cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Read by showAndGetPassword once setVisible returns; closing the window leaves it
				// false, which counts as cancel.
				accepted = true;
				setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accepted = false;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in the field presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the dialog and waits for the user.
	 * @param message the text shown above the field; null for the default text
	 * @return the password entered, as the one password to try, or null when cancelled
	 */
	public static String[] showAndGetPassword(String message, Frame owner) {
		PasswordDialog dialog = new PasswordDialog(owner, message);
		dialog.setVisible(true);
		// An empty entry gives a one-element array holding an empty string, not null.
		String[] result = dialog.accepted ? new String[] { new String(dialog.passwordField.getPassword()) } : null;
		// Disposed only after the password has been read from the field.
		dialog.dispose();
		return result;
	}
}
