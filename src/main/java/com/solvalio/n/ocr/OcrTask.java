/*
 * Runs OCR over a list of one-based page numbers on its own thread, showing a progress dialog
 * whose cancel stops the run. Each page's text is recognized off the event thread, then placed on
 * the page on the event thread while the worker waits. Pages holding invisible text are skipped
 * unless the settings allow them, and are listed in a message shown at the end. Errors stop the
 * loop and are shown through showError.
 */
package com.solvalio.n.ocr;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.graphics.OcrLanguages;
import com.solvalio.ocr.OcrEngine;
import com.solvalio.ocr.OcrSettings;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.ProgressDialog;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;

import javax.swing.SwingUtilities;

public class OcrTask extends Thread

{
	private ProcessDocument pdfDocument;
	private Window parent;
	private List<Integer> nPageList;
	private String name;
	private String lang;
	private OcrSettings ocrSettings = new OcrSettings();
	public Layer layer;
	private int dpi;
	private ProgressDialog dlg;

	public OcrTask(ProcessDocument pdfDocument, Window parent, List<Integer> pageList, String name, String language)

	{

		// Defaults to 300 dpi.
		this(pdfDocument, parent, pageList, name, language, 300);

	}

	public OcrTask(ProcessDocument pdfDocument, Window parent, List<Integer> pageList, String name, String language, int dpi)

	{
		this.name = name;
		this.pdfDocument = pdfDocument;
		this.parent = parent;
		this.nPageList = pageList;
		this.lang = language;
		this.dpi = dpi;
	}

	@Override
	public void run()

	{
		performOcr();
	}

	public void performOcr()

	{

		String title = OcrLanguages.getDisplayName(name);

		ProgressDialog dlg;

		// Reuses a dialog held in the field when present; otherwise creates a document-modal one
		// titled with the language's display name, or the raw name if that is null.
		if (this.dlg != null) {
			dlg = this.dlg;
		} else {
			dlg = ProgressDialog.create(parent, "OCR - " + (title == null ? name : title), true); //$NON-NLS-1$
			dlg.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			dlg.setVisible(true);
		}

		String invisibleTextMessage = ""; //$NON-NLS-1$

		try {

			int nTotal = nPageList.size();
			OcrEngine ocr = new OcrEngine();
			dlg.setProgressAndStatus(0, NoteLabels.translator.getString("StartingOCR")); //$NON-NLS-1$
			int index = 0;
			// The loop ends early once the progress dialog is no longer running.
			while (index < nTotal && dlg.isRunning()) {
				final int nPage = nPageList.get(index).intValue();
				// Progress counts the current page as done, e.g. with 3 pages it shows 33, 66 and
				// 100.
				dlg.setProgressAndStatus((100 * (index + 1)) / nTotal,
						Messages.translator.getString("Page") + " " + nPage + "  (" + (index + 1) + " " + Messages.translator.getString("of") + " " + nTotal + ")");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

				// Page numbers are one-based, document pages zero-based.
				final PdfPage page = pdfDocument.getPage(nPage - 1);
				if (!ocrSettings.isProcessInvisibleText() && page.containsInvisibleText()) {
					invisibleTextMessage += "Page " + nPage + " contains invisible text... not processed\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else {

					LicenseValidator.devPrint("perform OCR " + pdfDocument.getPDFSource().getName() + " page index=" + index); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					final String text = ocr.recognize(name, page, dpi, ocrSettings);

					// A cancel during recognition returns at once; the finally block still
					// disposes the dialog.
					if (!dlg.isRunning()) {
						return;
					}

					// Place the recognized text on the event dispatch thread
					try {
						// Waiting for the event thread keeps the next page from starting until
						// this text is placed; a PDFException is wrapped so it can leave run().
						SwingUtilities.invokeAndWait(new Runnable() {

							@Override
							public void run() {
								try {
									ImagePlacer.placeText(page, text, false, ocrSettings.getTextOptions());
								} catch (PDFException e) {
									throw new RuntimeException(e);
								}
							}
						});
					} catch (Throwable t) {
						// Failures of the placement leave as a PDFException, which the outer
						// handler reports.
						if (t.getCause() instanceof PDFException) {
							throw (PDFException) t.getCause();
						}

						throw new PDFException(t.getMessage(), t);
					}
				}
				index++;
			}

		} catch (final Throwable t) {
			t.printStackTrace();

			// Show the error. Make sure this is run on the event dispatch thread.
			showError(t);
		} finally {

			// Copied into a final local for the runnable; disposal and the message both happen on
			// the event thread.
			final String imt = invisibleTextMessage;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dlg.dispose();

					if (!StringUtil.isEmpty((Object) imt)) {
						MessageDialog2.showMessageWithDetails(parent, "Some pages not processed due to invisible text", imt); //$NON-NLS-1$
					}
				}
			});

		}

	}

	/**
	 * Displays the error to the user.
	 */
	public void showError(final Throwable t)

	{
		// PDFPermissionException gets the exception dialog and other errors an OCR error with
		// their message; off the event thread the same dialog is shown through invokeAndWait, and
		// failures of that call are ignored.
		if (SwingUtilities.isEventDispatchThread()) {
			if (t instanceof PDFPermissionException) {
				MessageDialog2.showExceptionDialog(parent, t);
			} else {
				MessageDialog2.showErrorWithException(parent, "OCR", t.getMessage(), t); //$NON-NLS-1$
			}

			return;
		}

		try {
			// Show the error. Make sure this is run on the event dispatch thread.
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run()

				{
					if (t instanceof PDFPermissionException) {
						MessageDialog2.showExceptionDialog(parent, t);
					} else {
						MessageDialog2.showErrorWithException(parent, "OCR", t.getMessage(), t); //$NON-NLS-1$
					}
				}
			});
		} catch (Throwable t1) {

		}

	}

	/**
	 * Must be set before the thread starts, since the loop reads the settings for every page.
	 */
	public void setOcrSettings(OcrSettings settings)

	{
		ocrSettings = settings;
	}

	public OcrSettings getOcrSettings()

	{
		return ocrSettings;
	}

}
