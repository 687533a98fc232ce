/*
 * Declares the four operations a host supplies: document-info, properties and options dialogs
 * against a parent frame, plus an enabled check.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.form.field.SignatureWidget;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Frame;

public interface ThumbnailHost {
	void showDocumentInfo(Frame file, SignatureWidget sigField);
	void showProperties(Frame file, SignatureWidget sigField);
	void showOptions(Frame parent, PdfViewerPanel viewer, ButtonField field, boolean bMultiSelect, boolean bPickPage);
	boolean isEnabled();
}
