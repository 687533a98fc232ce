package com.solvalio.comments.menu;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.contextmenu.SignatureContextMenu;
import com.solvalio.annotation.menu.SignatureFieldPopupListener;
import com.solvalio.ui.toolhosts.SignatureToolbarHost;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.ui.IconButton;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.p.toolbar.DetailsActionListener;
import com.solvalio.rb.icons.PenIcon2;
import com.solvalio.rb.icons.SignIcon;
import com.solvalio.rb.icons.TrashIcon;
import com.solvalio.rb.g.attachments.PanelHeader;
import com.solvalio.rb.g.attachments.SignatureNode;
import com.solvalio.rb.g.attachments.SignaturesPanel;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Signatures panel with buttons to apply a signature, apply a certifying
 * signature, clear a signature and show the details.
 */
public class SignatureToolbar extends SignaturesPanel implements SignatureToolbarHost {
	/**
	 * Action commands of the tool bar buttons.
	 */
	private static final String APPLY_SIGNATURE_COMMAND = "ApplySignature";
	private static final String APPLY_CERT_SIGNATURE_COMMAND = "ApplyCertSignature";
	private static final String CLEAR_SIGNATURE_COMMAND = "ClearSignature";

	/**
	 * Listener that supplies the signature context menu.
	 */
	private SignatureFieldPopupListener signatureModel;

	/**
	 * Buttons
	 */
	private JButton applyButton;
	private JButton applyCertButton;
	private JButton clearButton;


	public SignatureToolbar(PdfViewerPanel viewer, LeftPaneToolBar lpb, JPanel commentsPanel) {
		super(viewer, lpb, commentsPanel);
	}

	/**
	 * Add new buttons to the header tool bar
	 */
	@Override
	protected void initDetailsButton() {
		header.getCenterToolBar().add(getApplyButton());
		header.getCenterToolBar().add(getApplyCertButton());
		header.getCenterToolBar().add(getClearButton());
		header.getCenterToolBar().add(getDetailsButton());

		getApplyButton().addActionListener(this);
		getApplyButton().setActionCommand(APPLY_SIGNATURE_COMMAND);
		getApplyCertButton().addActionListener(this);
		getApplyCertButton().setActionCommand(APPLY_CERT_SIGNATURE_COMMAND);
		getClearButton().addActionListener(this);
		getClearButton().setActionCommand(CLEAR_SIGNATURE_COMMAND);
		getDetailsButton().addActionListener(this);
		getDetailsButton().setActionCommand("Details");
	}

	/**
	 * Update the tool bar button states based on the selected node
	 */
	@Override
	protected void updateDetailsButton() {
		SignatureNode node = getSelectedNode();
		// Apply buttons work only on unsigned fields and Clear only on signed ones, so the two
		// sets are never both enabled.
		getApplyButton().setEnabled(node != null && !node.getSignature().isSigned());
		getApplyCertButton().setEnabled(node != null && !node.getSignature().isSigned());
		getClearButton().setEnabled(node != null && node.getSignature().isSigned());
		getDetailsButton().setEnabled(node != null);
	}

	/**
	 * @return the handler for the Signature Context Menu
	 */
	@Override
	public SignatureContextMenu getSignatureHandler() {
		return (SignatureContextMenu) getDetailsListener().getToolHandler();
	}

	/**
	 * @return the listener that supplies the signature context menu
	 */
	@Override
	public DetailsActionListener getDetailsListener() {
		// The listener is built on first use and then reused, so the context menu handler stays
		// the same.
		if (signatureModel == null)
			signatureModel = new SignatureFieldPopupListener((NotesViewer) app);
		return signatureModel;
	}

	@Override
	public void actionPerformed(ActionEvent actEvent) {
		// The command strings are compared by reference, which holds only while the buttons use
		// these same constants.
		if (actEvent.getActionCommand() == APPLY_SIGNATURE_COMMAND) {
			ButtonField signField = getSelectedSignature();

			if (signField != null && !signField.isSigned())
			{
				try {
					((NotesViewer) app).signField(signField);
				} catch (PDFException e) {
					MessageDialog2.showErrorWithException(app, NoteLabels.translator.translate("ApplySignature"), e.getMessage(), e);
				}
			}
		} else if (actEvent.getActionCommand() == APPLY_CERT_SIGNATURE_COMMAND) {
			ButtonField signField = getSelectedSignature();

			if (signField != null && !signField.isSigned())
			{
				try {
					((NotesViewer) app).signFieldWith(signField, true);
				} catch (PDFException e) {
					MessageDialog2.showErrorWithException(app, NoteLabels.translator.translate("ApplySignature"), e.getMessage(), e);
				}
			}
		} else if (actEvent.getActionCommand() == CLEAR_SIGNATURE_COMMAND) {
			ButtonField clrField = getSelectedSignature();
			if (clrField != null) {
				if (clrField.isSigned() && 
						MessageDialog2.showConfirmDialog(app, 
								NoteLabels.translator.translate("ConfirmSignClear"),
								3) == 0) {
					clrField.removeSignature();
				}
				// the tree shows the field's state, signed or cleared
				refreshWidget((SignatureWidget) clrField);
			}

		} else {
			super.actionPerformed(actEvent);
		}
	}

	/**
	 * Shows the current state of a signature field in the tree, e.g. after its signature was
	 * cleared; the field moves to another group then, so the nodes are read again from the
	 * document.
	 */
	public void refreshWidget(SignatureWidget widget) {
		loadSignatures(app.getDocument());
	}

	/**
	 * One press Button to Apply Signature
	 * @return apply signature button
	 */
	@Override
	public JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new IconButton (PanelHeader.SMALL_BUTTON_SIZE);
			applyButton.setToolTipText(NoteLabels.translator.translate("ApplySignature"));
			applyButton.setIcon(new SignIcon(IconSizes.loadIcon(16)));
		}

		return applyButton;
	}

	/**
	 * One Press Button For Apply Cert Signature. 
	 * @return apply cert signature button
	 */
	@Override
	public JButton getApplyCertButton() {
		if (applyCertButton == null) {
			applyCertButton = new IconButton (PanelHeader.SMALL_BUTTON_SIZE);
			applyCertButton.setToolTipText(NoteLabels.translator.translate("ApplyCertifyingSignature"));
			applyCertButton.setIcon(new PenIcon2(16));
		}

		return applyCertButton;
	}

	/**
	 * One Press Button For Clearing the Signature
	 * @return Signature Clear Button
	 */
	@Override
	public JButton getClearButton() {
		if (clearButton == null) {
			clearButton = new IconButton (PanelHeader.SMALL_BUTTON_SIZE);
			clearButton.setToolTipText(NoteLabels.translator.translate("Delete"));
			clearButton.setIcon(new TrashIcon(IconSizes.loadIcon(16)));
		}

		return clearButton;
	}

	
}
