package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFSecurityException;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.Restrictions;

import java.awt.Component;
import java.text.MessageFormat;

/**
 *  This class has utility methods checking the restrictions from PDFPermissions
 *  to specify if a feature is available.
 *
 */
public class PermissionChecks {
	// When set, assembly is also refused if restricted by usage rights, password or DocMDP permissions
	static public boolean strictChecks = false;

	/**
	 * Check if the document can be changed by the current user.
	 * Performs all allowed PDFPermissions checks, as applicable for the supplied document.
	 * @param doc The document to check.
	 * @return true if the change operation is permitted.
	 */
	public static boolean canChangeDocument(IPDFDocument doc) {
		// A null parent means a denial is reported only through the return value, with no dialog.
		return reportChangeDocument(doc,null, null);
	}

	/**
	 * Check if the document can be changed by the current user.
	 * Performs all allowed PDFPermissions checks, as applicable for the supplied document.
	 * @param doc The document to check.
	 * @param parent Parent component for error display. Can be null.
	 * @return true if the change operation is permitted.
	 */
	public static boolean checkChangeDocument(IPDFDocument doc, Component parent) {
		return reportChangeDocument(doc,parent, null);
	}

	/**
	 * Check if the document can be changed by the current user.
	 * Performs all allowed PDFPermissions checks, as applicable for the supplied document.
	 * @param doc The document to check.
	 * @param parent Parent component for error display. Can be null.
	 * @param operationDesc Message shown instead of the default one. Can be null.
	 * @return true if the change operation is permitted.
	 */
	public static boolean reportChangeDocument(IPDFDocument doc, Component parent, String operationDesc) {
		// A null document is treated as not changeable and shows no dialog.
		if (doc == null)
			return false;
		
		// check if 'Change Document' is allowed
		if (!doc.getPDFPermissions().isChangeDocumentAllowed(true)) {
			if (parent != null) {
				// An empty or null operationDesc falls back to the generic
				// insufficient-permissions text for changing the document.
				String pwdStr = StringUtil.isEmpty((Object) operationDesc) ? formatInsufficientPermissions(Messages.bundle.getMessage("ChangeDocument")) : operationDesc;
				MessageDialog2.showExceptionDialog(parent, new PDFPermissionException(pwdStr));
			}
			return false;
		}

		return true;
	}

	/**
	 * Check if the document has no changes restricted by the current user.
	 * Performs 'allowed' PDFPermissions checks, as applicable for the supplied document, but only for specific operations.
	 * @param doc The document to check.
	 * @return true if the change operation is permitted.
	 */
	public static boolean hasNoRestrictedChanges(IPDFDocument doc) {
		// The document must not be null; there is no guard here.
		AllPDFPermissions permissions = doc.getPDFPermissions();
		
		Restrictions changeRestrictions = permissions.getChangeDocumentRestrictions(true);
		Restrictions annotsRestrictions = permissions.getModifyAnnotsRestrictions(true);
		Restrictions fillFormRestrictions = permissions.getFillFormFieldsRestrictions(true);

		boolean b = true;
		
		// The first matching restriction decides. Usage-rights restrictions are considered only
		// for form filling, not for change or annotation rights.
		if (changeRestrictions.isRestrictedByDocMDPPermissions() || changeRestrictions.isRestrictedByPasswordPermissions()) {
			b = false;
		} else if (annotsRestrictions.isRestrictedByDocMDPPermissions() || annotsRestrictions.isRestrictedByPasswordPermissions()) {
			b = false;
		} else if (fillFormRestrictions.isRestrictedByUsageRightsPermissions()) {
			b = false;
		}
			
		return b;
	}
	
	/**
	 * Check if the document can be assembled by the current user.
	 * Performs all allowed PDFPermissions checks, as applicable for the supplied document.
	 * @param doc The document to check.
	 * @return true if the assemble operation is permitted.
	 */
	public static boolean canAssembleDocument(IPDFDocument doc) {
		return reportAssembleDocument(doc, null, null);
	}
	
	/**
	 * Check if the document can be assembled by the current user.
	 * Performs all allowed PDFPermissions checks, as applicable for the supplied document.
	 * @param doc The document to check.
	 * @param parent Parent component for error display. Can be null.
	 * @return true if the assemble operation is permitted.
	 */
	public static boolean checkAssembleDocument(IPDFDocument doc, Component parent) {
		return reportAssembleDocument(doc, parent, null);
	}
	
	/**
	 * Check if the document can be assembled by the current user.
	 * Performs all allowed PDFPermissions checks, as applicable for the supplied document.
	 * @param doc The document to check.
	 * @param parent Parent component for error display. Can be null.
	 * @param operationDesc Message shown instead of the default one. Can be null.
	 * @return true if the assemble operation is permitted.
	 */
	public static boolean reportAssembleDocument(IPDFDocument doc, Component parent, String operationDesc) {
		if (doc == null)
			return false;
		
		// check if 'Assemble Document' is allowed
		if (!doc.getPDFPermissions().isAssembleDocumentAllowed(true)) {
			if (parent != null) {
				// A caller-supplied operationDesc replaces the whole message, not just the
				// operation name.
				String pwdStr = StringUtil.isEmpty((Object) operationDesc) ? formatInsufficientPermissions(Messages.bundle.getMessage("DocumentAssembly")) : operationDesc;
				MessageDialog2.showExceptionDialog(parent, new PDFPermissionException(pwdStr));
			}
			return false;
		}

		return true;
	}
	
	/**
	 * Check if annotations can be modified per per the current pdf file access rights.
	 * @param doc The PDF document to check.
	 * @return True if the document rights allow annotations editing.
	 */
	public static boolean canModifyAnnots(IPDFDocument doc) {
		return checkModifyAnnots(doc, null);
	}
	
	/**
	 * Check if annotations can be modified per per the current pdf file access rights.
	 * @param doc The PDF document to check.
	 * @param parent The UI component associated with messages regarding denied permissions. Can be null (no message dialogs will show).
	 * @return True if the document rights allow annotations editing.
	 */
	public static boolean checkModifyAnnots(IPDFDocument doc, Component parent) {
		if (doc == null)
			return false;
		
		if (!doc.getPDFPermissions().isModifyAnnotsAllowed(true)) {
			if (parent != null)
				MessageDialog2.showExceptionDialog(parent, new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("Annotations&Comments"))));
			return false;
		}

		return true;
	}

	/**
	 * Check if the text can be extracted per the current pdf file access rights.
	 * @param doc The PDF document to check.
	 * @return True if the document rights allow text selection.
	 */
	public static boolean canExtractText(IPDFDocument doc) {
		return checkExtractText(doc, null);
	}

	/**
	 * Check if the document can be changed AND have text extracted, based on the current user.
	 * If either action is not allowed, a warning listing the denied actions is displayed.
	 *
	 * @param doc The document to check.
	 * @param parent Parent component for the warning. Can be null.
	 * @return true if the operation is allowed.
	 */
	public static boolean checkChangeDocumentAndText(IPDFDocument doc, Component parent) {
		if (doc == null)
			return false;

		// Collects the names of denied operations so that one warning can list both.
		String sForbidden = ""; //$NON-NLS-1$

		if (!doc.getPDFPermissions().isChangeDocumentAllowed(true))
			sForbidden = Messages.bundle.getMessage("ChangeDocument"); //$NON-NLS-1$
		
		if (!doc.getPDFPermissions().isExtractTextGraphicsAllowed(true)) {
			// Separates the two names with a newline only when both are denied.
			if (!StringUtil.isEmpty((Object) sForbidden))
				sForbidden += "\n"; //$NON-NLS-1$

			sForbidden += Messages.bundle.getMessage("TextExtraction"); //$NON-NLS-1$
		}

		// Nothing is shown and true is returned only when both checks pass.
		if (!StringUtil.isEmpty((Object) sForbidden)) {
			if (parent != null)
				MessageDialog2.showWarning(parent, Messages.bundle.getMessage("ViewButDontChangeContentEdit") + ":\n" + formatInsufficientPermissions(sForbidden)); //$NON-NLS-1$

			return false;
		}

		return true;
	}

	/**
	 * Throws when the document's access rights do not allow text extraction (used by the document
	 * classes before returning text).
	 */
	public static void checkExtractText(IPDFDocument doc) throws PDFPermissionException {
		if (!doc.getPDFPermissions().isExtractTextGraphicsAllowed(true)) {
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("TextExtraction"))); //$NON-NLS-1$
		}
	}

	public static boolean checkExtractText(IPDFDocument doc, Component parent) {
		if (doc == null)
			return false;

		if (!doc.getPDFPermissions().isExtractTextGraphicsAllowed(true)) {
			if (parent != null)
				MessageDialog2.showExceptionDialog(parent, new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("TextExtraction")))); //$NON-NLS-1$
			return false;
		}

		return true;
	}
	
	/**
	 * Check if form fields can be modified per the current pdf file access rights.
	 * @param doc The PDF document to check.
	 * @return True if the document rights allow modifying form fields.
	 */
	public static boolean canEditFormFields(IPDFDocument doc) {
		return checkEditFormFields(doc, null);
	}
	
	/**
	 * Check if form fields can be modified per the current pdf file access rights.
	 * @param doc The PDF document to check.
	 * @param parent The UI component associated with messages regarding denied permissions. Can be null(no dialogs will appear).
	 * @return True if the document rights allow modifying form fields.
	 */
	public static boolean checkEditFormFields(IPDFDocument doc, Component parent) {
		if (doc == null)
			return false;
		
		if (!doc.getPDFPermissions().isCreateModifyFieldsAllowed(true)) {
			if (parent != null)
				MessageDialog2.showExceptionDialog(parent, new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("FormEditing"))));
			return false;
		}

		return true;
	}

	/**
	 * Checks that the annotation is not hidden and may be edited in the given document.
	 */
	public static boolean canEditAnnotation(PdfAnnotation selected, IPDFDocument pdfDoc){
		// The annotation must not be null; it is dereferenced before any permission check.
		return (!selected.isHidden() && isAnnotationEditable(selected, pdfDoc));		
	} 

	
	/**
	 * Check if the annotation itself may be changed (moved, resized, its properties set): as
	 * canEditAnnotation, and the annotation must not be locked. The lock itself is governed by
	 * canEditAnnotation.
	 */
	public static boolean canChangeAnnotation(PdfAnnotation selected, IPDFDocument pdfDoc){
		return !selected.isLocked() && canEditAnnotation(selected, pdfDoc);
	}

	public static boolean isAnnotationEditable(PdfAnnotation selected, IPDFDocument pdfDoc){
		boolean isEditable = true;

		// Form fields depend on field read-only state, XFA and form-editing rights. Markup
		// annotations are blocked when the form is signed. Other annotations are blocked
		// when locked. All but form fields are also blocked without annotation-modify rights.
		if (selected instanceof FieldWidget) {
			if (selected instanceof FieldWidget) {
				// Assumes a widget's field is a ButtonField; any other field type causes a
				// ClassCastException.
				ButtonField fld = (ButtonField) ((FieldWidget)selected).getField();
				if(fld.isReadOnly())
					isEditable = false;
			}
			// The && binds before ||, so XFA forms, and documents without form-editing rights, are
			// never editable.
			if (pdfDoc.getAcroForm() != null && pdfDoc.getAcroForm().isXfa() || !PermissionChecks.canEditFormFields(pdfDoc))
				isEditable = false;
		} else if (selected instanceof AbstractAnnotation && PermissionChecks.hasEditableAcroForm(pdfDoc) ) {
			isEditable = false;
		} else if ((!(selected instanceof AbstractAnnotation) && selected.isLocked() ) || !PermissionChecks.canModifyAnnots(pdfDoc)) {
			isEditable = false;	
		}
		
		return isEditable;
	}

	/**
	 * Check if form fields can be filled per the current pdf file access rights.
 	 * @param doc The PDF document to check.
	 * @return True if the document rights allow form filling.
	 */
	public static boolean canFillFormFields(IPDFDocument doc) {
		// Unlike the check methods, this does not guard against a null document.
		return doc.getPDFPermissions().isFillFormFieldsAllowed(true);
	}

	public static void ensureFormEditing(IPDFDocument doc) throws PDFPermissionException {
		// Relies on the restriction breakdown, not the overall form-editing permission used by
		// ensureFormEditingAllowed.
		if (!hasNoRestrictedChanges(doc))
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("FormEditing")));
	}

	public static void ensureAssembleDocument(IPDFDocument doc) throws PDFPermissionException {
		if (!doc.getPDFPermissions().isAssembleDocumentAllowed(true)) {
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("DocumentAssembly")));
		}
	}

	public static void ensureAssembleDocumentRestricted(IPDFDocument doc) throws PDFPermissionException {
		// In strict mode, any usage-rights, password or DocMDP restriction refuses assembly.
		// Otherwise only the overall assemble permission is consulted.
		if (strictChecks) {
			// Strict
			Restrictions assembleRestrictions = doc.getPDFPermissions().getAssembleDocumentRestrictions(true);
			if (assembleRestrictions.isRestrictedByUsageRightsPermissions() || assembleRestrictions.isRestrictedByPasswordPermissions()
					|| assembleRestrictions.isRestrictedByDocMDPPermissions())
				throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("DocumentAssembly")));
		} else {
			ensureAssembleDocument(doc);
		}
	}
	
	public static void ensureChangeDocument(IPDFDocument doc) throws PDFPermissionException {
		// check if 'Change Document' is allowed
		if (!doc.getPDFPermissions().isChangeDocumentAllowed(true)) {
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("ChangeDocument")));
		}
	}

	public static void ensureFormEditingAllowed(IPDFDocument doc) throws PDFPermissionException {
		if (!doc.getPDFPermissions().isCreateModifyFieldsAllowed(true)) {
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("FormEditing")));
		}
	}

	public static void ensureExtractText(IPDFDocument doc) throws PDFPermissionException {
		if (!doc.getPDFPermissions().isExtractTextGraphicsAllowed(true)) {
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("TextExtraction"))); //$NON-NLS-1$
		}
	}

	public static void ensureFillFormFields(IPDFDocument doc) throws PDFPermissionException {
		if (!doc.getPDFPermissions().isFillFormFieldsAllowed(true)) {
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("FormFilling")));
		}
	}

	public static void ensureModifyAnnots(IPDFDocument doc) throws PDFPermissionException {
		if (!doc.getPDFPermissions().isModifyAnnotsAllowed(true)) {
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("Annotations&Comments")));
		}
	}

	public static void ensureOptimize(IPDFDocument doc) throws PDFSecurityException {
		// Gated on change-document permission and throws PDFSecurityException, unlike the other
		// ensure methods.
		if (!doc.getPDFPermissions().isChangeDocumentAllowed(true)) {
			throw new PDFSecurityException(formatInsufficientPermissions(Messages.bundle.getMessage("Optimize")));
		}
	}

	public static void ensurePrint(IPDFDocument doc) throws PDFPermissionException {
		if (!doc.getPDFPermissions().isPrintAllowed(true)) {
			throw new PDFPermissionException(formatInsufficientPermissions(Messages.bundle.getMessage("Printing")));
		}
	}

	public static boolean hasEditableAcroForm(IPDFDocument doc){
		// The cast assumes the document's AcroForm is the AcroForm implementation.
		if (doc.getAcroForm() != null && ((AcroForm)doc.getAcroForm()).hasSignedSignature()){
			return true;
		}
		return false;
	}

	public static boolean hasSignedFormField(IPDFDocument doc) {
		if (doc.getAcroForm() == null || doc.getAcroForm().getSignatureFields() == null)
			return false;
		
		// Each signature field is cast to SignatureWidget, so all entries must be of that type.
		for (ButtonField fld : doc.getAcroForm().getSignatureFields()){
			SignatureWidget sw = (SignatureWidget)fld;
			// Matches only signed fields that lock all fields and set DocMDP permission level 1,
			// which permits no changes to the document.
			if (sw.getSignatureInfo() != null && "All".equals(((SignatureWidget)fld).getLockAction()) && Integer.valueOf(1).equals(((SignatureWidget)fld).getLockPermissions())){
				return true;
			}
		}
		
		return false;
	}

	public static String formatInsufficientPermissions(String operation) {
		// The localized pattern receives the operation name as argument {0}.
		return MessageFormat.format(Messages.bundle.getMessage("InsufficientPermissions"), operation); //$NON-NLS-1$
	}
	/** Throws when the document may not be changed (for example to flatten an annotation into a page). */
	public static void checkModify(IPDFDocument doc) throws PDFPermissionException {
		ensureChangeDocument(doc);
	}

	/** Throws when the document may not be printed. */
	public static void checkPrint(IPDFDocument doc) throws PDFPermissionException {
		ensurePrint(doc);
	}

	/** Other names of canChangeDocument, checkChangeDocument and canEditFormFields. */
	public static boolean canModifyDocument(IPDFDocument doc) {
		return canChangeDocument(doc);
	}

	public static boolean canModify(IPDFDocument doc, Component parent) {
		return checkChangeDocument(doc, parent);
	}

	public static boolean checkEditContent(IPDFDocument doc, Component parent) {
		return checkChangeDocument(doc, parent);
	}

	public static boolean canModifyFields(IPDFDocument doc) {
		return canEditFormFields(doc);
	}

	/** True when a signature field of the document holds a signature. */
	public static boolean isSigned(IPDFDocument doc) {
		if (doc == null || doc.getAcroForm() == null || doc.getAcroForm().getSignatureFields() == null)
			return false;
		for (ButtonField fld : doc.getAcroForm().getSignatureFields()) {
			if (fld instanceof SignatureWidget && ((SignatureWidget) fld).getSignatureInfo() != null)
				return true;
		}
		return false;
	}

	/** True when a signature of the document was applied in certification (DocMDP) mode. */
	public static boolean isCertified(IPDFDocument doc) {
		if (doc == null || doc.getAcroForm() == null || doc.getAcroForm().getSignatureFields() == null)
			return false;
		for (ButtonField fld : doc.getAcroForm().getSignatureFields()) {
			if (fld instanceof SignatureWidget && ((SignatureWidget) fld).isCertified())
				return true;
		}
		return false;
	}
}
