/*
 * Checks GTS_PDFXVersion, and optionally GTS_PDFXConformance, in the trailer's Info dictionary
 * against a required value or a required value plus an accepted alternative. The body runs inside
 * a do/while(false) block so that a failure can break out with its entry; at most one entry is
 * reported per document. When an entry is reported and the document is tagged, the info is set to
 * the required version and conformance, never to the alternatives.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

public class PdfxVersionCheck implements ComplianceCheck {
	/**
	 * The alternatives stay null with the two-argument constructor, which turns off the
	 * alternative comparison.
	 */
	private String version;
	private String altVersion;
	private String conformance;
	private String altConformance;
	private String versionMessage;
	private String conformanceMessage;

	/**
	 * A null conformance skips the conformance check entirely.
	 */
	public PdfxVersionCheck(String version, String conformance) {
		this.version = version;
		this.conformance = conformance;
		
		// The prebuilt messages serve as the title of any reported entry.
		versionMessage = "PDF/X version must be " + this.version; //$NON-NLS-1$
		conformanceMessage = "PDF/X Conformance version must be " + conformance; //$NON-NLS-1$
	}

	public PdfxVersionCheck(String requiredVersion, String altVersion, String requiredConformance, String altConformance) {
		this.version = requiredVersion;
		this.altVersion = altVersion;
		this.conformance = requiredConformance;
		this.altConformance = altConformance;
		
		versionMessage = "PDF/X version must be " + this.version + " or " + this.altVersion; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		conformanceMessage = "PDF/X Conformance version must be " + requiredConformance + " or " + this.altConformance; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String getDescription() {
		return "PDF/X requires that the PDF document declare its PDF/X version"; //$NON-NLS-1$
	}
	
	@Override
	public void check(PdfaDocument doc, ErrorHandler reporter) throws PDFException {
		// check document info for GTS_PDFXVersion
		PdfDictionary docInf = (PdfDictionary) doc.trailer.getResolved("Info"); //$NON-NLS-1$
		PageEntry pe = null;
		do {
			if (docInf == null) {
				// GTS_PDFXVersion is part of the document info dictionary
				pe = new PageEntry(versionMessage, "Missing GTS_PDFXVersion key: Document info is missing", -1, true); //$NON-NLS-1$
				break;
			}

			// check for required GTS_PDFXVersion
			PdfObject gtsPdfXVer = docInf.getResolved("GTS_PDFXVersion"); //$NON-NLS-1$
			if (gtsPdfXVer == null) {
				pe = new PageEntry(versionMessage, "Missing GTS_PDFXVersion key.", -1, true); //$NON-NLS-1$
				break;
			}
			String pdfxVersion = null;
			
			// The version may be stored as a name or a string; any other type is reported as
			// invalid.
			if (gtsPdfXVer instanceof PdfName) {
				pdfxVersion = ((PdfName) gtsPdfXVer).getName();
			} else if (gtsPdfXVer instanceof PdfString) {
				pdfxVersion = ((PdfString) gtsPdfXVer).getString();
			} else {
				pe = new PageEntry(versionMessage, "Invalid GTS_PDFXVersion entry.", -1, true); //$NON-NLS-1$
				break;
			}
			if (pdfxVersion != null) {
				// Comparison ignores case: with version "PDF/X-4" and no alternative, "pdf/x-4"
				// passes and "PDF/X-3" fails.
				if (!pdfxVersion.equalsIgnoreCase(version) && (altVersion == null || !pdfxVersion.equalsIgnoreCase(altVersion)))  {
					String message = "Invalid GTS_PDFXVersion: " + pdfxVersion + " (expecting " + version + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					// There is no break here, so the conformance check still runs, and a
					// conformance failure replaces this entry.
					pe = new PageEntry(versionMessage, message, -1, true);
				}
				if(conformance != null){
					PdfObject gtsConformance = docInf.getResolved("GTS_PDFXConformance"); //$NON-NLS-1$
					// An absent GTS_PDFXConformance is accepted; only a present value of the wrong
					// type or wrong content is reported.
					if(gtsConformance != null){
						String pdfxConformance = null;
						if(gtsConformance instanceof PdfName)
							pdfxConformance = ((PdfName)gtsConformance).getName();
						else if(gtsConformance instanceof PdfString)
							pdfxConformance = ((PdfString)gtsConformance).getString();
						else{
							pe = new PageEntry(conformanceMessage, "Invalid GTS_PDFXConformance entry.", -1, true); //$NON-NLS-1$
							break;
						}
						if(pdfxConformance != null){
							if(!pdfxConformance.equalsIgnoreCase(conformance) && (altConformance == null || !pdfxConformance.equalsIgnoreCase(altConformance))){
								String message = "Invalid GTS_PDFXConformance: " + pdfxConformance + " not equal to " + conformance; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								pe = new PageEntry(conformanceMessage, message, -1, true);
								break;
							}
						}
					}
				}
			}
		} while (false);

		// Only the last recorded problem reaches the reporter.
		if(pe != null){
			reporter.addResult(pe);
			if(doc.isTagged()){
				// Corrected values are written through the source document's info object, not into
				// docInf.
				PdfDocumentInfo docInfo = (PdfDocumentInfo) doc.sourceDocument.getDocumentInfo();
				docInfo.setPdfxVersion(version);
				if(conformance != null)
					docInfo.setPdfxConformance(conformance);
			}
		}
	}
}
