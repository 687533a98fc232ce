/*
 * Modal warning dialog with fixed-position warning text and Continue and Cancel buttons. Each
 * constructor runs initialize, which sets the 420 by 160 bounds and the content pane. The content
 * pane's getter creates the text and buttons on first use. The buttons are public so that a caller
 * can attach listeners. The dialog adds no action listeners itself, so only the caller's listener
 * closes it. create picks the owner from the type of the given window.
 */
package com.solvalio.sign.ui;

import com.solvalio.pdf.io.Messages;
import com.solvalio.notes.tools.NoteLabels;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class SignWarningDialog extends JDialog {
	private JPanel contentPanel = null;
	private JTextPane warningText = null;
	private JButton continueButton = null;
	private JButton cancelButton = null;

	private SignWarningDialog(Frame frame) {
		super(frame);
		initialize();
	}
	
	private SignWarningDialog(Dialog dialog) {
		super(dialog);
		initialize();
	}
	
	/**
	 * The owner is the window itself if it is a Frame or a Dialog; for any other window, or null,
	 * the dialog gets a null Frame owner.
	 */
	public static SignWarningDialog create(Window window) {
		if (window instanceof Frame){
			return new SignWarningDialog((Frame)window);
		} else if (window instanceof Dialog) {
			return new SignWarningDialog((Dialog) window);
		}
		return new SignWarningDialog((Frame)null);
	}
	
	private  void initialize() {
		setModal(true);
		setTitle(NoteLabels.translator.getString("SignDocument"));
		setBounds(new Rectangle(0,0,420,160));
		setContentPane(getContentPanel());		
	}
	
	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// With a null layout, a child is shown only at the bounds its getter sets; without
			// them it would have zero size.
			contentPanel.setLayout(null);
			contentPanel.add(getWarningText(), null);
			contentPanel.add(getContinueButton(), null);
			contentPanel.add(getCancelButton(), null);			
		}
		return contentPanel;
	}
	
	private JTextPane getWarningText() {
		if (warningText == null) {
			warningText = new JTextPane();
			warningText.setBounds(new Rectangle(15, 15, 375, 75));
			// Transparent and read-only, the pane reads like a label on the panel background.
			warningText.setOpaque(false);			
			warningText.setEditable(false);
			warningText.setText(NoteLabels.translator.getString("SignWarning"));
		}
		return warningText;
	}

	public JButton getContinueButton() {
		if (continueButton == null) {
			continueButton = new JButton(Messages.bundle.getString("Continue") + "...");
			continueButton.setBounds(new Rectangle(199, 94, 90, 25));
			continueButton.setMargin(new java.awt.Insets(2,2,2,2));
		}
		return continueButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.bundle.getString("Cancel"));
			cancelButton.setBounds(new Rectangle(302, 94, 90, 25));
		}
		return cancelButton;
	}	
}
