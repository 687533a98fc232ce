/*
 * Side panel that reports a PDF document's protection: which passwords it needs, whether it has an
 * editable form, and which operations its permissions restrict. All labels are built once and
 * stacked in a MigLayout column, and updatePermissions only toggles their visibility. setDocument
 * registers the panel as a document listener, documentChanged reruns updatePermissions for one
 * event type, and clearDocument detaches the panel and shows the no-security state. Each update
 * ends with a security property change that carries the current permissions.
 */
package com.solvalio.rb.g.attachments;

import net.miginfocom.swing.MigLayout;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.viewer.panels.SecurityView;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class SecurityPanel extends BasePanel implements SecurityView, IDocumentListener {
	private PanelHeader header;
	protected JPanel contentPanel;
	/**
	 * Each label's text is fixed from the message bundle when it is created; only its visibility
	 * changes afterwards.
	 */
	private JLabel noSecurityLabel, docSecuredLabel, permissionsPasswordLabel, openPasswordLabel, signatureLabel;
	private JLabel notAllowedLabel, printingLabel, textExtractionLabel, accessibilityLabel, changeDocumentLabel;
	private JLabel documentAssemblyLabel, annotationsLabel, formFillingLabel;
	private JLabel printingHighResLabel;
	/**
	 * Null when no document is shown; updatePermissions treats null as unsecured.
	 */
	private PDFDocumentBase document;

	public SecurityPanel(PdfViewerPanel pdfViewer, LeftPaneToolBar leftPaneToolBar, JPanel panel) {
		super(pdfViewer, leftPaneToolBar, panel);
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		
		header = new PanelHeader(getToggleButton().getToolTipText());
		add(header, BorderLayout.PAGE_START);
		
		// With hidemode 3, invisible components take no cell or gap, so hidden rows collapse
		// instead of leaving blank space.
		contentPanel = new JPanel(new MigLayout("hidemode 3"));
		
		JScrollPane scrollPane = new JScrollPane(contentPanel);
		add(scrollPane, BorderLayout.CENTER);
		
		contentPanel.add(getNoSecurityLabel(), "wrap");
		contentPanel.add(getDocSecuredLabel(), "wrap");
		contentPanel.add(getOpenPasswordLabel(), "wrap");
		contentPanel.add(getPermissionsPasswordLabel(), "wrap");
		contentPanel.add(getSignatureLabel(), "wrap");
		// The restriction heading gets a scaled top gap, and each restriction under it a scaled
		// left gap of 5, so the list reads as indented beneath the heading.
		contentPanel.add(getNotAllowedLabel(), "gaptop " + ThemeSettings.scaleVertical(10) + ", wrap");
		contentPanel.add(getPrintingLabel(), "gap left " + ThemeSettings.scaleHorizontal(5) + ", wrap");
		contentPanel.add(getPrintingHighResLabel(), "gap left " + ThemeSettings.scaleHorizontal(5) + ", wrap");
		contentPanel.add(getTextExtractionLabel(), "gap left " + ThemeSettings.scaleHorizontal(5) + ", wrap");
		contentPanel.add(getAccessibilityLabel(), "gap left " + ThemeSettings.scaleHorizontal(5) + ", wrap");
		contentPanel.add(getChangeDocumentLabel(), "gap left " + ThemeSettings.scaleHorizontal(5) + ", wrap");
		contentPanel.add(getDocumentAssemblyLabel(), "gap left " + ThemeSettings.scaleHorizontal(5) + ", wrap");
		contentPanel.add(getAnnotationsLabel(), "gap left " + ThemeSettings.scaleHorizontal(5) + ", wrap");
		contentPanel.add(getFormFillingLabel(), "gap left " + ThemeSettings.scaleHorizontal(5) + ", wrap " + ThemeSettings.scaleHorizontal(10));
	}
	
	@Override
	public ToolbarHost getContainer() {
		return header;
	}

	@Override
	public JToggleButton getToggleButton() {
		return ((LeftPaneToolBar) docPanel).getSecurityButton();
	}
	
	@Override
	protected String getCardName() {
		return "Security";
	}
	
	public void updatePermissions() {
		// With no document, perms stays null and every restriction label below is hidden.
		AllPDFPermissions perms = document == null ? null : document.getPDFPermissions();
		
		boolean openSecured = false, ownerSecured = false;
		// Any exception while reading the security handler, such as a null handler, leaves both
		// flags false so the password labels stay hidden.
		try {
			openSecured = document != null && DocumentUtils.getInternalDocument(document).getSecurityHandler().requiresUserPassword();
			ownerSecured = document != null && DocumentUtils.getInternalDocument(document).getSecurityHandler().requiresOwnerPassword();
		} catch (Exception ex) {
		}

		getOpenPasswordLabel().setVisible(openSecured);
		getPermissionsPasswordLabel().setVisible(ownerSecured);
		// The signature label depends only on PermissionChecks.hasEditableAcroForm, not on the
		// security handler.
		getSignatureLabel().setVisible(document != null && PermissionChecks.hasEditableAcroForm(document));
		// Order matters here: this line reads the signature label's visibility, so that label must
		// be set first.
		getDocSecuredLabel().setVisible(openSecured || ownerSecured || getSignatureLabel().isVisible());
		// Each restriction label shows only when its permission reports isRestricted. For example,
		// a document that restricts only printing shows just the printing row plus, through the
		// heading line below, the not-allowed heading.
		getPrintingLabel().setVisible(perms != null && perms.getPrintRestrictions(false).isRestricted());
		getPrintingHighResLabel().setVisible(perms != null && perms.getPrintHighResRestrictions(false).isRestricted());
		getTextExtractionLabel().setVisible(perms != null && perms.getExtractTextGraphicsRestrictions(false).isRestricted());
		getAccessibilityLabel().setVisible(perms != null && perms.getExtractTextGraphicsForAccessibilityRestrictions(false).isRestricted());
		getChangeDocumentLabel().setVisible(perms != null && perms.getChangeDocumentRestrictions(false).isRestricted());
		getDocumentAssemblyLabel().setVisible(perms != null && perms.getAssembleDocumentRestrictions(false).isRestricted());
		getAnnotationsLabel().setVisible(perms != null && perms.getModifyAnnotsRestrictions(false).isRestricted());
		getFormFillingLabel().setVisible(perms != null && perms.getFillFormFieldsRestrictions(false).isRestricted());
		// Computed after all eight restriction labels so that the heading appears exactly when at
		// least one restriction is visible.
		getNotAllowedLabel().setVisible(getPrintingLabel().isVisible() || getPrintingHighResLabel().isVisible() || getTextExtractionLabel().isVisible() || getAccessibilityLabel().isVisible() || getChangeDocumentLabel().isVisible() || getDocumentAssemblyLabel().isVisible() || getAnnotationsLabel().isVisible() || getFormFillingLabel().isVisible());
		// Runs last because it depends on both headings. The no-security label shows when there is
		// no document, or when the document has no security handler and neither heading is
		// visible. For example, a handler that requires no password and restricts nothing hides
		// every label.
		getNoSecurityLabel().setVisible(document == null || (DocumentUtils.getInternalDocument(document).getSecurityHandler() == null && !getNotAllowedLabel().isVisible() && !getDocSecuredLabel().isVisible()));
		
		// The old value passed is always null, so under JComponent's rules an event fires on every
		// call, carrying the permissions or null.
		firePropertyChange("security", null, perms);
	}

	public boolean isNoSecurityShown() {
		// Reflects the result of the last updatePermissions call.
		return getNoSecurityLabel().isVisible();
	}

	public void clearDocument() {
		// The listener is removed before the field is nulled, because afterwards there is no
		// reference left to remove it from.
		if (document != null)
			document.removeDocumentListener(this);
		
		document = null;
		updatePermissions();
	}
	
	public void setDocument(PDFDocumentBase document) {
		// document must be non-null; registering as a listener lets documentChanged refresh the
		// labels later.
		this.document = document;
		this.document.addDocumentListener(this);

		updatePermissions();
	}

	/**
	 * @see com.solvalio.pdf.IDocumentListener#documentChanged(com.solvalio.pdf.DocumentEvent)
	 */
	@Override
	public void documentChanged(DocumentEvent event) {
		// Only events of type 7 rerun updatePermissions; every other event type is ignored.
		if (event.getEventType() == 7) {
			updatePermissions();
		}
	}

	/**
	 * @return the noSecurityLabel
	 */
	private JLabel getNoSecurityLabel() {
		// Labels are created on first request, and the constructor requests all of them, so each
		// exists before updatePermissions runs.
		if (noSecurityLabel == null) {
			noSecurityLabel = new JLabel(Messages.bundle.getString("NoSecurity"));
		}
		return noSecurityLabel;
	}

	/**
	 * @return the docSecuredLabel
	 */
	private JLabel getDocSecuredLabel() {
		if (docSecuredLabel == null) {
			docSecuredLabel = new JLabel(Messages.bundle.getString("DocSecuredWith") + ":");
		}
		return docSecuredLabel;
	}

	/**
	 * @return the openPasswordLabel
	 */
	private JLabel getOpenPasswordLabel() {
		if (openPasswordLabel == null) {
			openPasswordLabel = new JLabel(Messages.bundle.getString("OpenPassword"));
		}
		return openPasswordLabel;
	}

	/**
	 * @return the permissionsPasswordLabel
	 */
	private JLabel getPermissionsPasswordLabel() {
		if (permissionsPasswordLabel == null) {
			permissionsPasswordLabel = new JLabel(Messages.bundle.getString("PermissionsPassword"));
		}
		return permissionsPasswordLabel;
	}

	/**
	 * @return the signatureLabel
	 */
	private JLabel getSignatureLabel() {
		if (signatureLabel == null) {
			signatureLabel = new JLabel(Messages.bundle.getString("Signature"));
		}
		return signatureLabel;
	}

	/**
	 * @return the notAllowedLabel
	 */
	private JLabel getNotAllowedLabel() {
		if (notAllowedLabel == null) {
			notAllowedLabel = new JLabel(Messages.bundle.getString("PermsNotAllowed") + ":");
		}
		return notAllowedLabel;
	}

	/**
	 * @return the printingLabel
	 */
	private JLabel getPrintingLabel() {
		if (printingLabel == null) {
			// Restriction rows carry a bullet prefix ahead of the bundle text; the heading and
			// password rows do not.
			printingLabel = new JLabel("\u2022 " + Messages.bundle.getString("Printing"));
		}
		return printingLabel;
	}

	/**
	 * @return the printingHighResLabel
	 */
	private JLabel getPrintingHighResLabel() {
		if (printingHighResLabel == null) {
			printingHighResLabel = new JLabel("\u2022 " + Messages.bundle.getString("PrintingHighRes"));
		}
		return printingHighResLabel;
	}

	/**
	 * @return the textExtractionLabel
	 */
	private JLabel getTextExtractionLabel() {
		if (textExtractionLabel == null) {
			textExtractionLabel = new JLabel("\u2022 " + Messages.bundle.getString("TextExtraction"));
		}
		return textExtractionLabel;
	}

	/**
	 * @return the accessibilityLabel
	 */
	private JLabel getAccessibilityLabel() {
		if (accessibilityLabel == null) {
			accessibilityLabel = new JLabel("\u2022 " + Messages.bundle.getString("ExtractionforAccessibility"));
		}
		return accessibilityLabel;
	}

	/**
	 * @return the changeDocumentLabel
	 */
	private JLabel getChangeDocumentLabel() {
		if (changeDocumentLabel == null) {
			changeDocumentLabel = new JLabel("\u2022 " + Messages.bundle.getString("ChangeDocument"));
		}
		return changeDocumentLabel;
	}

	/**
	 * @return the documentAssemblyLabel
	 */
	private JLabel getDocumentAssemblyLabel() {
		if (documentAssemblyLabel == null) {
			documentAssemblyLabel = new JLabel("\u2022 " + Messages.bundle.getString("DocumentAssembly"));
		}
		return documentAssemblyLabel;
	}

	/**
	 * @return the annotationsLabel
	 */
	private JLabel getAnnotationsLabel() {
		if (annotationsLabel == null) {
			annotationsLabel = new JLabel("\u2022 " + Messages.bundle.getString("Annotations&Comments"));
		}
		return annotationsLabel;
	}

	/**
	 * @return the formFillingLabel
	 */
	private JLabel getFormFillingLabel() {
		if (formFillingLabel == null) {
			formFillingLabel = new JLabel("\u2022 " + Messages.bundle.getString("FormFilling"));
		}
		return formFillingLabel;
	}
}
