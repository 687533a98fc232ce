/*
 * Runs the signing flow. showWarning shows a warning dialog. signWithFile asks for a PKCS#12 key
 * store file and its password, loads it, and shows the signature information dialog filled with
 * its IDs. signField chains these steps and writes the signed document. The controller listens to
 * both dialogs' buttons. actionPerformed records the outcome in result and disposes the dialog,
 * and completeSigning builds signingInfo from the dialog's fields. Because each modal setVisible
 * blocks until a listener disposes its dialog, the fields here carry state between steps: key
 * store, signers, signing information, result and target file.
 */
package com.solvalio.sign.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.io.AppPaths;
import com.solvalio.pdf.io.FileDialogs;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.security.keys.KeyStoreUtil;
import com.solvalio.security.keys.SignerInfo;
import com.solvalio.notes.tools.NoteLabels;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.DefaultTableModel;

public class SigningController implements ActionListener {
	private KeyStore keyStore;
	private Vector certificates;
	private SigningInformation signingInfo;
	
	/**
	 * Holds one of the constants below and is written by actionPerformed and completeSigning; its
	 * initial value 0 equals CONTINUE.
	 */
	private int result;
	
	public final static int CANCELLED = -1;
	public final static int CONTINUE = 0;
	public final static int SIGN_AND_SAVE = 1;
	public final static int SIGN_AND_SAVE_AS = 2;
	
	/**
	 * Starts as the target given to signWithFile and is replaced by the file chosen through Save
	 * As.
	 */
	private File signedFile;
	
	private SignWarningDialog warningDialog;
	private SignatureInfoDialog signatureDialog;
	
	public boolean showWarning(Window parent) {
		warningDialog = SignWarningDialog.create(parent);
		warningDialog.setLocationRelativeTo(parent);
		warningDialog.getCancelButton().addActionListener(this);
		warningDialog.getContinueButton().addActionListener(this);
		
		// Blocks here until actionPerformed disposes the dialog after either button.
		warningDialog.setVisible(true);
		
		if (result == CANCELLED) {
			return false;
		} else {
			// Dropping the reference after Continue stops actionPerformed from matching warning
			// buttons later.
			warningDialog = null;
			return true;
		}
	}
	
	public SigningInformation signWithFile(Window parent, File target, boolean certifying) {
		signedFile = target;
		
		// The chooser is limited to .p12 and .pfx files; a null result means the user backed out.
		File fKeystore = FileDialogs.showFileDialogByExtensions(parent, null, true, FileDialogs.MODE_OPEN, new String[]{"p12", "pfx"}, null);
		if (fKeystore == null) return null;
			
		// ask for the password again until the key store opens or the user cancels
		while (true) {
			String pass;
			try {
				pass = MessageDialog2.showPasswordDialogWithTitle(parent, NoteLabels.translator.getString("FilePassword") + ":", "", -1, true, Messages.bundle.getString("Password"));
				// An empty or null password ends the flow with null rather than trying to open the
				// store.
				if (StringUtil.isEmpty((Object) pass)) {
					return null;
				}

				keyStore = KeyStoreUtil.loadKeyStore(fKeystore, pass);
				certificates = KeyStoreUtil.getSigners(keyStore);
			} catch (Exception e) {
				// On any load failure the error is shown and the loop asks for the password again.
				MessageDialog2.showErrorWithException(signatureDialog, 
						NoteLabels.translator.getString("SignatureInformation"), 
						NoteLabels.translator.getString("Erroropeningfile") + " PKCS#12", e);
				continue;
			}

			// A fresh dialog is built only after the store loads, and it must be assigned before
			// the helpers below run.
			signatureDialog = SignatureInfoDialog.create(parent);
			setSigningMode(certifying);
			populatePermissions();
			
			// setSelected on a radio fires no action event, so the combo's enabled state is set
			// directly here. Later clicks on the radios toggle it in actionPerformed.
			signatureDialog.getPermissionsCombo().setEnabled(certifying);
			
			// The file password is passed on to prefill the ID password field.
			populateSigners(signatureDialog, certificates, pass);
			
			signatureDialog.getCancelButton().addActionListener(this);
			signatureDialog.getSignAndSaveButton().addActionListener(this);
			signatureDialog.getSignAndSaveAsButton().addActionListener(this);
			signatureDialog.getSignatureOnlyRadio().addActionListener(this);
			signatureDialog.getCertifyingRadio().addActionListener(this);
			
			signatureDialog.pack();
			signatureDialog.setLocationRelativeTo(parent);
			// After the dialog closes, signingInfo is whatever completeSigning left. Cancel does
			// not touch it, so a fresh controller returns null.
			signatureDialog.setVisible(true);
			return signingInfo;
		}
	}

	/**
	 * The whole flow for one unsigned field: the warning, the key store and signature dialogs,
	 * then the document is signed (ProcessDocument.signField) and written to the file the dialog
	 * chose (the target for Sign and Save, another one for Sign and Save As). The bytes are
	 * built in memory first, since the target may be the file the document is read from.
	 * Returns the written file, or null when the user cancelled.
	 */
	public File signField(Window parent, com.solvalio.graphics.ProcessDocument doc,
			com.solvalio.pdf.form.field.SignatureWidget field, File target, boolean certifying) throws PDFException {
		if (!showWarning(parent)) {
			return null;
		}
		SigningInformation info = signWithFile(parent, target, certifying);
		// Checking result covers the Cancel button, which disposes the dialog without clearing
		// signingInfo.
		if (info == null || result == CANCELLED || signedFile == null) {
			return null;
		}
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			doc.signField(field, info, out);
			// Try-with-resources closes the file even if writeTo fails; the stream replaces any
			// existing content of the file.
			try (java.io.OutputStream fileOut = new java.io.FileOutputStream(signedFile)) {
				out.writeTo(fileOut);
			}
		} catch (java.io.IOException e) {
			// An IOException is rethrown as a PDFException that keeps its message and cause.
			throw new PDFException(e.getMessage(), e);
		}
		return signedFile;
	}

	private void populatePermissions() {
		Vector<String> permLevel = new Vector<String>();
		permLevel.add(NoteLabels.translator.getString("PermNone"));
		permLevel.add(NoteLabels.translator.getString("PermFormFillSign"));
		permLevel.add(NoteLabels.translator.getString("PermFormFillSignComment"));
		
		signatureDialog.getPermissionsCombo().setModel(new DefaultComboBoxModel<String>(permLevel));
		// Index 1 selects the middle level. completeSigning stores the index plus one, so this
		// default gives permissions 2.
		signatureDialog.getPermissionsCombo().setSelectedIndex(1);
	}

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}
	
	/**
	 * @return the signed file
	 */
	public File getSignedFile() {
		return signedFile;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Events are matched by source object. The null checks let a branch be skipped when its
		// dialog does not exist yet or has been dropped.
		if (warningDialog != null && evt.getSource() == warningDialog.getCancelButton()) {
			result = CANCELLED;
			warningDialog.dispose();
		} else if (warningDialog != null && evt.getSource() == warningDialog.getContinueButton()) {
			result = CONTINUE;
			warningDialog.dispose();
		} else if (signatureDialog != null && evt.getSource() == signatureDialog.getCancelButton()) {
			result = CANCELLED;
			signatureDialog.dispose();
		} else if (signatureDialog != null && evt.getSource() == signatureDialog.getSignAndSaveButton()) {
			// result is set before completeSigning, which may overwrite it with CANCELLED on an
			// error or a cancelled save dialog.
			result = SIGN_AND_SAVE;
			completeSigning(false);
		} else if (signatureDialog != null && evt.getSource() == signatureDialog.getSignAndSaveAsButton()) {
			result = SIGN_AND_SAVE_AS;
			completeSigning(true);
		} else if (signatureDialog != null && evt.getSource() == signatureDialog.getSignatureOnlyRadio()) {
			// Clicking a radio enables the permissions combo only for a certifying signature.
			signatureDialog.getPermissionsCombo().setEnabled(false);
		} else if (signatureDialog != null && evt.getSource() == signatureDialog.getCertifyingRadio()) {
			signatureDialog.getPermissionsCombo().setEnabled(true);
		}
	}	

	private void completeSigning(boolean doSaveAs) {
		// No selection (-1) shows a warning and leaves the dialog open.
		int selRow = signatureDialog.getSignerTable().getSelectedRow();
		if (selRow == -1){
			MessageDialog2.showWarning(signatureDialog, NoteLabels.translator.getString("PleasechooseaDigitalIDfromthelist"));
			return;
		}
		
		try {
			// populateSigners added the rows in the order of certificates, so the row index
			// selects the matching signer.
			SignerInfo signer = (SignerInfo) certificates.get(selRow);
			signingInfo = new SigningInformation(keyStore, signer.alias, new String(signatureDialog.getPasswordField().getPassword()));
			// the ID password is checked here, so a wrong one is reported and the dialog stays open
			signingInfo.getPrivateKey();
			
			// The reason may be typed text. Blanks and the none entry (compared ignoring case)
			// leave the reason unset.
			String reason = (String) signatureDialog.getReasonCombo().getSelectedItem();
			if (reason != null && reason.trim().length() > 0 && !reason.equalsIgnoreCase(NoteLabels.translator.getString("SignReasonNone")))  {
				signingInfo.setReason(reason);
			}
			
			String location = signatureDialog.getLocationField().getText();
			if (location != null && location.trim().length() > 0) {
				signingInfo.setLocation(location);
			}
			
			String contact = signatureDialog.getContactField().getText();
			if (contact != null && contact.trim().length() > 0) {
				signingInfo.setContactInformation(contact);
			}
			
			if (signatureDialog.getCertifyingRadio().isSelected()) {
				signingInfo.setCertifyingSignature(true);
				// Combo indexes 0, 1 and 2 map to permission levels 1, 2 and 3.
				signingInfo.setPermissions(signatureDialog.getPermissionsCombo().getSelectedIndex() + 1);
			} else {
				signingInfo.setCertifyingSignature(false);
			}
			
						
			if (doSaveAs) {
				// The current target, if any, prefills the save dialog.
				String current = null;
				if (signedFile != null) {
					current = signedFile.getAbsolutePath();
				}
						
				File chosen = FileDialogs.showFileDialog(signatureDialog, current, 
						true, FileDialogs.MODE_SAVE, AppPaths.getPdfFilters(), 
						AppPaths.getPdfFilters()[0], "pdf");

				// Cancelling the save dialog keeps the dialog open and the target, so Sign And
				// Save still writes the document's file.
				if (chosen == null) {
					signingInfo = null;
					result = CANCELLED;
					return;
				}
				signedFile = chosen;
			}
			
			// Disposing ends the modal wait in signWithFile, which then returns signingInfo.
			signatureDialog.dispose();
		} catch (GeneralSecurityException gse) {
			// A key or password error clears signingInfo and keeps the dialog open for another
			// try.
			signingInfo = null;
			result = CANCELLED;
			MessageDialog2.showErrorWithException(signatureDialog, doSaveAs ?
					NoteLabels.translator.getString("SignAndSaveAs") : NoteLabels.translator.getString("SignAndSave"),
					NoteLabels.translator.getString("ErroropeningdigitalID"), gse);
		}
	}
	
	/**
	 * Fills the dialog's table with one read-only row per signer and resets the reason choices.
	 */
	private void populateSigners(final SignatureInfoDialog dlg, Vector signers, String password) {
		@SuppressWarnings("serial")
		DefaultTableModel dtm = new DefaultTableModel(){
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		
		dtm.addColumn(NoteLabels.translator.getString("SignAlias"));
		dtm.addColumn(NoteLabels.translator.getString("SignName"));
		dtm.addColumn(NoteLabels.translator.getString("SignIssuer"));
		dtm.addColumn(NoteLabels.translator.getString("SignExpires"));
		for (int i = 0; i < signers.size(); i++) {
			SignerInfo signer = (SignerInfo) signers.get(i);
			dtm.addRow(new String[]{signer.alias, signer.name, signer.issuer, signer.expires.toString()});
		}
		dlg.getSignerTable().setModel(dtm);		
		// Only when at least one ID exists is the first row preselected and the password
		// prefilled. With zero rows the table stays empty, so completeSigning warns.
		if (dtm.getRowCount() > 0) {
			dlg.getSignerTable().setRowSelectionInterval(0, 0);
			dlg.getPasswordField().setText(password);
		}
		
		//this text is used to build the reason string in the resulting signature
		Vector<String> reasons = new Vector<String>();
		reasons.addElement(NoteLabels.translator.getString("SignReasonNone"));
		reasons.addElement(NoteLabels.translator.getString("SignReasonApprove"));
		reasons.addElement(NoteLabels.translator.getString("SignReasonAuthor"));
		reasons.addElement(NoteLabels.translator.getString("SignReasonReview"));
		reasons.addElement(NoteLabels.translator.getString("SignReasonAccuracy"));
		reasons.addElement(NoteLabels.translator.getString("SignReasonAgree"));
		dlg.getReasonCombo().setModel(new DefaultComboBoxModel<String>(reasons));	
	}

	/**
	 * Requires signatureDialog to be set. Because this fires no action event, the permissions
	 * combo is not updated here.
	 */
	public void setSigningMode(boolean bCertifying) {
		if (bCertifying) {
			signatureDialog.getCertifyingRadio().setSelected(true);
		} else {
			signatureDialog.getSignatureOnlyRadio().setSelected(true);
		}
	}
}
