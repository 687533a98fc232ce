package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Arrays;

/***
 * Validation check for ensuring that a PDF document contains a PDF/X output
 * intent entry. The contents of the output intent dictionary are verified as
 * well.
 */
public class OutputIntentCheck implements ComplianceCheck {
	/***
	 * Label for the conformance check.
	 */
	private static final String outputIntentLabel = "Output Intent"; //$NON-NLS-1$

	/***
	 * Name of the standard used in the error messages.
	 */
	private String standardName;

	/***
	 * Constructor that takes in the name of the standard to enforce for the
	 * conformance check. This is used in the error messages of the conformance
	 * check.
	 * 
	 * @param standardName
	 *            Standard to enforce
	 */
	public OutputIntentCheck(String standardName) {
		this.standardName = standardName;
	}

	@Override
	public String getDescription() {
		return "PDF/X requires that a document defines an output intent."; //$NON-NLS-1$
	}

	/***
	 * Ensures that a document contains an output intent entry in its catalog.
	 * The entry must adhere strictly to the PDF/X standard requirements.
	 * 
	 * @param errorHandler
	 *            All the errors that are identified are sent to the supplied
	 *            error handler to be added to the error report
	 * @param document
	 *            PDF document to enforce conformance on.
	 * @throws PDFException
	 */
	@Override
	public void check(PdfaDocument document, ErrorHandler errorHandler) throws PDFException {
		// A null result and an explicit PdfNull are both treated as no entry, so either reports
		// the same missing error.
		PdfObject intents = document.catalog.getResolved("OutputIntents"); //$NON-NLS-1$
		if (intents == null || intents instanceof PdfNull) {
			errorHandler.addMessage(outputIntentLabel, "OutputIntent missing", -1); //$NON-NLS-1$
			return;
		}

		// Any non-array value ends the check here, with its Java class name in the message to show
		// what was found.
		if (!(intents instanceof PdfArray)) {
			errorHandler.addMessage(outputIntentLabel,
					"Incorrect OutputIntents entry: " + intents.getClass().getName(), -1); //$NON-NLS-1$
			return;
		}

		PdfArray intentsArr = (PdfArray) intents;

		PdfDictionary intentDict = null;
		for (int ii = 0; ii < intentsArr.size(); ii++) {
			// Each element is cast straight to PdfDictionary and S to PdfName, so an element or S
			// entry of another type throws ClassCastException instead of being reported.
			PdfDictionary dict = (PdfDictionary) intentsArr.get(ii);
			PdfName sub = (PdfName) dict.getResolved("S"); //$NON-NLS-1$

			// The subtype match ignores case, and only the first GTS_PDFX entry is examined; later
			// ones are never checked.
			if (sub == null || !sub.getName().equalsIgnoreCase("GTS_PDFX")) //$NON-NLS-1$
				continue;

			intentDict = dict;
			break;
		}

		if (intentDict == null) {
			errorHandler.addMessage(outputIntentLabel, "PDF/X output intent missing", -1); //$NON-NLS-1$
			return;
		}

		// An identifier that is present but has zero bytes counts as missing, and the check stops
		// without inspecting the profile entries.
		PdfString printCondition = (PdfString) intentDict.getResolved("OutputConditionIdentifier"); //$NON-NLS-1$
		if (printCondition == null || printCondition.getBytes().length == 0) {
			errorHandler.addMessage(outputIntentLabel, "Output Intent -> Output Condition ID missing", -1); //$NON-NLS-1$
			return;
		}

		PdfObject outputProfile = intentDict.getResolved("DestOutputProfile"); //$NON-NLS-1$
		// An embedded profile is reported but does not stop the check, so a document may get both
		// this error and later reference errors.
		if (outputProfile != null) {
			errorHandler.addMessage(outputIntentLabel,
					"DestOutputProfile not allowed in " + standardName + ".", -1); //$NON-NLS-1$ //$NON-NLS-2$
		}

		PdfObject outputProfileRef = intentDict.getResolved("DestOutputProfileRef"); //$NON-NLS-1$
		if (outputProfileRef == null) {
			errorHandler.addMessage(outputIntentLabel, "DestOutputProfileRef missing.", -1); //$NON-NLS-1$
		}
		// The profile entries are only validated when the reference is a dictionary; any other
		// type passes silently after the null check above.
		if (outputProfileRef instanceof PdfDictionary) {
			/*
			 * Need to verify that profile is valid.
			 */
			PdfDictionary profile = (PdfDictionary) outputProfileRef;
			// Each entry has its own try block so a wrong type in one entry is reported without
			// skipping validation of the others.
			try {
				/*
				 * The DestOutputProfileRef dictionary needs to contain a few
				 * string entries.
				 */
				PdfString profileName = profile.getAs("ProfileName", PdfString.class); //$NON-NLS-1$
				if (profileName == null) {
					errorHandler.addMessage(outputIntentLabel, "ProfileName entry is missing.", -1); //$NON-NLS-1$
				} else if (profileName.getValue().trim().isEmpty()) {
					errorHandler.addMessage(outputIntentLabel, "ProfileName entry is empty.", -1); //$NON-NLS-1$
				}
			} catch (InvalidPdfObjectException e1) {
				errorHandler.addMessage(outputIntentLabel, "ProfileName entry is an invalid type. Must be a PDF String.", //$NON-NLS-1$
						-1);
			}
			/*
			 * We need to check to see if the URLs field exists. It needs to be
			 * an array and it cannot be empty.
			 */
			try {
				PdfArray urls = profile.getAs("URLs", PdfArray.class); //$NON-NLS-1$
				if (urls == null) {
					errorHandler.addMessage(outputIntentLabel, "URLs array is missing.", -1); //$NON-NLS-1$
				} else if (urls.size() == 0) {
					errorHandler.addMessage(outputIntentLabel, "URLs array is empty", -1); //$NON-NLS-1$
				} else {
					for (PdfObject url : urls) {
						// Array elements that are not dictionaries are skipped without any report.
						if (url instanceof PdfDictionary) {
							PdfDictionary urlFS = (PdfDictionary) url;
							PdfObject forFS = urlFS.getResolved("FS"); //$NON-NLS-1$
							// The FS name must match "URL" exactly and case-sensitively; on
							// failure F is not examined, so each entry is reported at most once.
							if (!(forFS instanceof PdfName) || !forFS.getText().equals("URL")) { //$NON-NLS-1$
								errorHandler.addMessage(outputIntentLabel,
										"URLs entry is not a valid URL file specification.", -1); //$NON-NLS-1$
								continue;
							}
							PdfObject forF = urlFS.getResolved("F"); //$NON-NLS-1$
							if (!(forF instanceof PdfString) || ((PdfString) forF).getText().trim().isEmpty()) {
								errorHandler.addMessage(outputIntentLabel,
										"URLs entry is not a valid URL file specification.", -1); //$NON-NLS-1$
							}
						}
					}
				}

			} catch (InvalidPdfObjectException e1) {
				errorHandler.addMessage(outputIntentLabel, "URLs entry is not a PDF Array", -1); //$NON-NLS-1$
			}
			try {
				PdfString checkSum = profile.getAs("CheckSum", PdfString.class); //$NON-NLS-1$
				if (checkSum == null) {
					errorHandler.addMessage(outputIntentLabel, "CheckSum entry is missing.", -1); //$NON-NLS-1$
				} else if (checkSum.getBytes().length != 16) {
					errorHandler.addMessage(outputIntentLabel, "CheckSum entry is not valid.", -1); //$NON-NLS-1$
				}
			} catch (InvalidPdfObjectException e1) {
				errorHandler.addMessage(outputIntentLabel, "CheckSum entry is not valid.", -1); //$NON-NLS-1$
			}
			try {
				PdfString profileCS = profile.getAs("ProfileCS", PdfString.class); //$NON-NLS-1$
				if (profileCS == null) {
					errorHandler.addMessage(outputIntentLabel, "ProfileCS entry is missing.", -1); //$NON-NLS-1$
				} else {
					// The comparison is exact and untrimmed, so "RGB " needs its trailing space;
					// "RGB" or "cmyk" are rejected.
					if (!Arrays.asList("GRAY", "CMYK", "RGB ").contains(profileCS.getText())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						errorHandler.addMessage(outputIntentLabel,
								"ProfileCS entry must be either 'GRAY', 'CMYK', or 'RGB ' not: " + profileCS.getText(), //$NON-NLS-1$
								-1);
					}
				}
			} catch (InvalidPdfObjectException e1) {
				errorHandler.addMessage(outputIntentLabel, "ProfileCS entry is invalid.", -1); //$NON-NLS-1$
			}
			try {
				PdfString iccVersion = profile.getAs("ICCVersion", PdfString.class); //$NON-NLS-1$
				if (iccVersion == null) {
					errorHandler.addMessage(outputIntentLabel, "ICCVersion string is missing.", -1); //$NON-NLS-1$
				} else if (iccVersion.getText().trim().length() == 0) {
					errorHandler.addMessage(outputIntentLabel, "ICCVersion string is empty", -1); //$NON-NLS-1$
				}
			} catch (InvalidPdfObjectException e) {
				errorHandler.addMessage(outputIntentLabel, "ICCVersion entry is invalid.", -1); //$NON-NLS-1$
			}

			PdfObject colorTable = profile.getResolved("ColorantTable"); //$NON-NLS-1$
			if (colorTable != null) {
				errorHandler.addMessage(outputIntentLabel,
						"ColorantTable not allowed in " + standardName + ".", -1); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} // if DestOutputProfileRef is a dictionary
	}
}
