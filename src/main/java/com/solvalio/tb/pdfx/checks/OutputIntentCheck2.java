/*
 * Validates the catalog's OutputIntents for PDF/X. The entry must be an array holding an intent
 * whose S name equals GTS_PDFX (ignoring case), and that intent needs a non-empty
 * OutputConditionIdentifier. A failure up to that point ends the check with one message. After
 * that, the destination profile, DestOutputProfileRef, Info and the ICC profile class are each
 * checked, and each can add its own message. Problems go through addMessage, and the document is
 * not modified.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.awt.color.ICC_Profile;

public class OutputIntentCheck2 implements ComplianceCheck {
	private static final String OUTPUT_INTENT_NAME = "Output Intent"; //$NON-NLS-1$

	public OutputIntentCheck2() {
	}

	@Override
	public String getDescription() {
		return "PDF/X requires that a document defines an output intent."; //$NON-NLS-1$
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler reporter) throws PDFException {
		// verify document contains an output intent
		PdfObject outInt = doc.catalog.getResolved("OutputIntents"); //$NON-NLS-1$
		// A PdfNull value counts as absent.
		if (outInt == null || outInt instanceof PdfNull) {
			// document is missing the output intent entry
			reporter.addMessage(OUTPUT_INTENT_NAME, "OutputIntent missing", -1); //$NON-NLS-1$
			return;
		}
		if (!(outInt instanceof PdfArray)) {
			// invalid entry in document catalog
			reporter.addMessage(OUTPUT_INTENT_NAME, "Incorrect OutputIntents entry: " + outInt.getClass().getName(), -1); //$NON-NLS-1$
			return;
		}
		// find the GTS_PDFX output intent
		PdfArray outIntArray = (PdfArray) outInt;
		PdfDictionary outIntDict = null;
		// Only the first intent whose S is GTS_PDFX is examined; any later ones are ignored.
		for (int i = 0; i < outIntArray.size(); i++) {
			PdfDictionary outIntItem = (PdfDictionary) outIntArray.get(i);
			PdfName intType = (PdfName) outIntItem.getResolved("S"); //$NON-NLS-1$
			if (intType != null) {
				if (intType.getName().equalsIgnoreCase("GTS_PDFX")) { //$NON-NLS-1$
					outIntDict = outIntItem;
					break;
				}
			}
		}
		if (outIntDict == null) {
			// no PDF/X output intent found
			reporter.addMessage(OUTPUT_INTENT_NAME, "PDF/X output intent missing", -1); //$NON-NLS-1$
			return;
		}
		PdfString outIntCondID = (PdfString) outIntDict.getResolved("OutputConditionIdentifier"); //$NON-NLS-1$
		// An identifier string with zero bytes is treated the same as a missing one.
		if (outIntCondID == null || outIntCondID.getBytes().length == 0) {
			reporter.addMessage(OUTPUT_INTENT_NAME, "Output Intent -> Output Condition ID missing", -1); //$NON-NLS-1$
			return;
		}

		PdfObject outInf = outIntDict.getResolved("DestOutputProfile"); //$NON-NLS-1$
		// There is no return here: a missing profile also reaches the final else below, so two
		// messages are added.
		if (outInf == null) {
			reporter.addMessage(OUTPUT_INTENT_NAME, "Missing destination output profile", -1); //$NON-NLS-1$
		}
		
		PdfObject destProfileRef = outIntDict.getResolved("DestOutputProfileRef"); //$NON-NLS-1$
		if(destProfileRef != null){
			reporter.addMessage(OUTPUT_INTENT_NAME, "DestOuputProfileRef not allowed in PDF/X-4.", -1); //$NON-NLS-1$
		}
		
		// check Info field
		PdfObject outInfo = outIntDict.getResolved("Info"); //$NON-NLS-1$
		if (outInfo == null) {
			// Info message may be used to display the condition identifier
			reporter.addMessage(OUTPUT_INTENT_NAME, "Info entry is missing", -1); //$NON-NLS-1$
		}

		// The decoded stream bytes are parsed as an ICC profile; any Throwable from parsing or
		// reading the class is reported as an invalid profile instead of being propagated.
		if (outInf instanceof PdfStream) {
			PdfStream profileICC = (PdfStream) outInf;
			ICC_Profile iccProfile;
			try {
				iccProfile = ICC_Profile.getInstance(profileICC.getDecodedData());
				// output profiles must have 'prtr' class
				if (iccProfile.getProfileClass() != ICC_Profile.CLASS_OUTPUT) {
					reporter.addMessage(OUTPUT_INTENT_NAME, "Destination Output Profile is not an output ICC profile", -1); //$NON-NLS-1$
				}
			} catch (Throwable t) {
				reporter.addMessage(OUTPUT_INTENT_NAME, "Invalid ICC Destination Output Profile", -1); //$NON-NLS-1$
			}
		} else {
			reporter.addMessage(OUTPUT_INTENT_NAME, "Invalid ICC Destination Output Profile", -1); //$NON-NLS-1$
		}
	}

}
