/*
 * Builds the modal, non-resizable dialog that asks for an OCR language and a page range, with OK
 * and Cancel buttons. create picks the constructor matching the parent window type, and both
 * constructors run setupDialog, which lays out the content and centres the dialog on its owner.
 * The dialog attaches no listeners of its own: callers reach the components through lazy getters
 * that return the same instance on every call, and wire up the buttons before showing it.
 */
package com.solvalio.n.ocr;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.jb.graphics.OcrLanguages;
import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OcrDialog extends BaseDialog {
	private JPanel contentPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JComboBox languageCombo;
	private JTextField fromField;
	private JTextField toField;

	/**
	 * A parent that is neither a Dialog nor a Frame, including null, yields a dialog with no
	 * owner.
	 */
	public static OcrDialog create(Window parent) {
		if (parent instanceof Dialog) {
			return new OcrDialog((Dialog) parent);
		}

		if (parent instanceof Frame) {
			return new OcrDialog((Frame) parent);
		}

		return new OcrDialog((Frame) null);
	}

	private OcrDialog(Frame parent) {
		super(parent);
		setupDialog();
	}

	private OcrDialog(Dialog parent) {
		super(parent);
		setupDialog();
	}

	private void setupDialog() {

		setContentPane(buildContentPane());

		setTitle("OCR"); //$NON-NLS-1$
		// Being modal, setVisible(true) blocks the caller until the dialog is disposed.
		setModal(true);
		setResizable(false);

		// pack runs before positioning so the size used for centring is known.
		pack();

		setLocationRelativeTo(getOwner());
	}

	private JPanel buildContentPane() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$

			contentPanel.add(new JLabel(NoteLabels.translator.getString("Language") + ":"), "gaptop 10"); //$NON-NLS-1$ //$NON-NLS-2$
			// The language combo spans the rest of the first row and wrap ends it.
			contentPanel.add(getLanguageCombo(), "span, wrap"); //$NON-NLS-1$

			contentPanel.add(new JLabel(Messages.translator.getString("Pages") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(new JLabel(NoteLabels.translator.getString("From") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getFromField());
			contentPanel.add(new JLabel(NoteLabels.translator.getString("To") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// The page row holds the Pages label, the From label and field and the To label and
			// field; wrap 10 ends it with a 10 pixel gap before the buttons.
			contentPanel.add(getToField(), "wrap 10"); //$NON-NLS-1$

			ButtonBar buttonPanel = ButtonBar.create();

			// The ok and cancel tags let the layout order the two buttons for the platform.
			buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
			buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
			contentPanel.add(buttonPanel, "span, growx"); //$NON-NLS-1$

		}
		return contentPanel;
	}

	public JComboBox getLanguageCombo() {
		if (languageCombo == null) {
			languageCombo = new JComboBox();
			OcrLanguages.populateComboBox(languageCombo);
		}
		return languageCombo;
	}

	public JTextField getFromField() {
		if (fromField == null) {
			fromField = new JTextField(5);
		}
		return fromField;
	}

	public JTextField getToField() {
		if (toField == null) {
			toField = new JTextField(5);
		}
		return toField;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.translator.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.translator.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
}
