package com.solvalio.tb.pdfa.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;

/**
 * Checks the catalog OCProperties for PDF/A-2 and later; in fix mode the whole entry is removed
 * when any failure is found.
 */
public class OptionalContentCheck extends Check implements PageHandler {

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}


	/**
	 * Check the optional content dictionary for conformance. It will verify that if contains the Name key and does not contain the AS key
	 * 
	 * @param ocd
	 *            The optional content config dictionary.
	 * @param context
	 *            The current context.
	 * @return True if failure detected, false otherwise.
	 * @throws PDFException
	 */
	private boolean checkConfigDict(PdfDictionary ocd, CanvasContext context) throws PDFException {
		// Both rules are checked independently, so one dictionary can add two errors.
		boolean bFailure = false;

		/**
		 *  If the optional content properties contains a config dictionary, check for conformance.
		 *  It verifies that if contains the Name key and does not contain the AS key.
		 */
		if (ocd.getResolved("AS") != null) { //$NON-NLS-1$
			context.getOptions().addResult(new PageEntry("Optional Content", "AS entry not allowed in optional content configuration dictionary", -1, true)); //$NON-NLS-1$ //$NON-NLS-2$
			bFailure = true;
		}

		// A missing Name and a Name that is not a string are both reported the same way.
		if (!(ocd.getResolved("Name") instanceof PdfString)) { //$NON-NLS-1$
			context.getOptions().addResult(new PageEntry("Optional Content", "optional content configuration dictionary missing required Name entry", -1, true)); //$NON-NLS-1$ //$NON-NLS-2$
			bFailure = true;
		}

		return bFailure;
	}
	
	@Override
	public void visit(CanvasContext context) throws PDFException, ConformanceException {
		PdfaDocument doc = context.getDocument();

		// check to see if we have Optional Content dictionary in the document
		PdfObject ocprops = doc.catalog.getResolved("ocproperties"); //$NON-NLS-1$

		if (ocprops != null) {
			boolean bFailure = false;
			// get ocproperties dictionary to check
			if (ocprops instanceof PdfDictionary) {
				PdfDictionary ocpropsDict = (PdfDictionary) ocprops;

				// check the D dictionary, if it exists
				PdfObject D = ocpropsDict.getResolved("D"); //$NON-NLS-1$
				if (D != null) {
					// Check the optional content configuration dictionary
					if (D instanceof PdfDictionary) {
						if (checkConfigDict((PdfDictionary) D, context)) {
							bFailure = true;
						}
					} else {
						context.getOptions().addResult(new PageEntry("Optional Content", "invalid OCProperties entry", -1, true)); //$NON-NLS-1$ //$NON-NLS-2$
						bFailure = true;
					}

				}

				// check the Configs array, if it exists
				PdfObject ocgs = ocpropsDict.getResolved("Configs"); //$NON-NLS-1$
				// A Configs value that is not an array is silently skipped rather than reported.
				if (ocgs != null && ocgs instanceof PdfArray) {
					PdfArray ocgsArray = (PdfArray) ocgs;

					// Check each entry of the array
					for (int i = 0; i < ocgsArray.size(); i++) {
						PdfObject p = ocgsArray.get(i);

						if (p instanceof PdfDictionary) {
							// Each Configs entry is held to the same rules as the D configuration
							// dictionary.
							if (checkConfigDict((PdfDictionary) p, context)) {
								bFailure = true;
							}
						} else {
							context.getOptions().addResult(new PageEntry("Optional Content", "invalid OCProperties entry", -1, true)); //$NON-NLS-1$ //$NON-NLS-2$
							bFailure = true;
						}
					}
				}

				// if we found failures and are in dirty mode, remove the optional content properties
				if (bFailure && context.isDirty()) {
					doc.catalog.removeIgnoreCase("ocproperties"); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	public String getTitle() {
		return "Optional Content"; //$NON-NLS-1$
	}

	@Override
	public String getCheckpointName() {
		return "Optional Content requirements for PDF/A-2+"; //$NON-NLS-1$
	}
}
