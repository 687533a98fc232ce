/*
 * Validates the catalog's OutputIntents entry. It must be an array holding a dictionary whose S
 * name equals GTS_PDFX, ignoring case. The first such intent needs a non-empty
 * OutputConditionIdentifier, a RegistryName or DestOutputProfile, and an Info entry. A stream
 * DestOutputProfile must also parse as an ICC profile of output class. A missing or malformed
 * array, a missing PDF/X intent or an empty identifier ends the check after one message, while the
 * later tests each report on their own. Every message uses page -1.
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

/**
 * Ensures that an output intent is defined in the source document.
 * PDF/X requires an output intent.
 */
public class OutputIntentCheck3 implements ComplianceCheck {
	/**
	 * Message for when an output intent is missing.
	 */
	private final static String outputIntentMessage = "Output intent missing";

	/**
	 * Create a new output intent checker.
	 */
	public OutputIntentCheck3() {
	}

	@Override
	public String getDescription() {
		return "PDF/X requires that a document defines an output intent.";
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler report) throws PDFException {
		PdfObject obj = doc.catalog.getResolved("OutputIntents");
		// An explicit null object is treated the same as an absent entry.
		if (obj == null || obj instanceof PdfNull) {
			report.addMessage(outputIntentMessage, "OutputIntent missing", -1);
			return;
		}
		if (!(obj instanceof PdfArray)) {
			report.addMessage(outputIntentMessage, "Incorrect OutputIntents entry: " + obj.getClass().getName(), -1);
			return;
		}
		PdfArray array = (PdfArray)obj;
		
		PdfDictionary intent = null;
		// Only the first matching intent is examined; any later GTS_PDFX intents are ignored.
		for (int i = 0; i < array.size(); ++i) {
			PdfDictionary dic = array.getDictionary(i);
			PdfName subType = (PdfName)dic.getResolved("S");
			if (subType != null && subType.getName().equalsIgnoreCase("GTS_PDFX")) {
				intent = dic;
				break;
			}
		}
		if (intent == null) {
			report.addMessage(outputIntentMessage, "PDF/X output intent missing", -1);
			return;
		}
		
		PdfString str = (PdfString)intent.getResolved("OutputConditionIdentifier");
		// A present but zero-length identifier counts as missing, just like an absent one.
		if (str == null || str.getBytes().length == 0) {
			report.addMessage(outputIntentMessage, "Output Intent -> Output Condition ID missing", -1);
			return;
		}
		PdfObject registryName = intent.getResolved("RegistryName");
		PdfObject destProfile = intent.getResolved("DestOutputProfile");
		
		// Either entry on its own is enough; a message is added only when both are absent.
		if (registryName == null && destProfile == null) {
			report.addMessage(outputIntentMessage, "Output Intent -> Missing registry name or destination output profile", -1);
		}

		// This test does not return, so a single intent can produce several messages, one from
		// each of the remaining tests.
		if (intent.getResolved("Info") == null) {
			report.addMessage(outputIntentMessage, "Output Intent -> Info entry is missing", -1);
		}
		
		// A DestOutputProfile that is not a stream is not inspected further.
		if (destProfile != null && destProfile instanceof PdfStream) {
			PdfStream stream = (PdfStream)destProfile;
			try {
				ICC_Profile profile = ICC_Profile.getInstance(stream.getDecodedData());
				if (profile.getProfileClass() != ICC_Profile.CLASS_OUTPUT) {
					report.addMessage(outputIntentMessage, "Output Intent -> Destination Output Profile is not an output ICC profile", -1);
				}
			} catch (Throwable e) {
				report.addMessage(outputIntentMessage, "Output Intent -> Invalid ICC Destination Output Profile", -1);
			}			
		}
		
	}
}
