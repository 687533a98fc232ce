/*
 * Reports PDF/UA Matterhorn checkpoint 20 failures for optional content configuration
 * dictionaries. visit reads OCProperties from the document catalog and checks each dictionary in
 * its Configs array, and then the default configuration D, for a missing or blank Name and for the
 * presence of AS. Each finding goes through reportFailure, then reportIssue, then createIssue, and
 * is added to the context's options as a non-probable RectangleItem. A separate static method,
 * scanOptionalContentFiles, runs a similar walk over PDF files in a directory and prints to
 * standard output.
 */
package com.solvalio.tb.pdfua.optionalcontent;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;

import java.io.File;
import java.io.IOException;

/**
 * Exposed as a single shared instance through getInstance; it holds no per-document state of its
 * own.
 */
@SuppressWarnings("nls")
public class OptionalContentCheck extends Check implements PageHandler, ComplianceCheck {
	// Create a singleton instance
	private static final OptionalContentCheck instance = new OptionalContentCheck();

	public static OptionalContentCheck getInstance() {
		return instance;
	}

	/**
	 * Stand-alone scan: opens each PDF in a fixed directory and prints "OC!" once for each
	 * dictionary entry in the Configs array.
	 */
	public static void scanOptionalContentFiles(String args[]) throws PDFException, IOException {
		ProcessDocument.checkLicense("YOUR-LICENSE-KEY");

		File dir = new File("C:\\Users\\sample.user\\Desktop\\auto\\auto2");
		File files[] = dir.listFiles();
		for (File file : files) {
			// The suffix test is case-sensitive, so files ending in ".PDF" are skipped.
			if (!file.getName().endsWith(".pdf")) {
				continue;
			}
			// A PDFException from one file is caught and ignored, so the loop continues with the
			// next file.
			try {
				ProcessDocument pd = new ProcessDocument(file.getAbsolutePath(), null);
				// OCProperties is looked up in the dictionary returned by
				// DocumentUtils.getNamedDestinations for the opened document.
				PdfObject ocProperties = DocumentUtils.getNamedDestinations(pd).getResolved("OCProperties");
				if (ocProperties instanceof PdfDictionary) {
					boolean bConfigs = false;
					PdfDictionary optionalContentProperties = (PdfDictionary) ocProperties;

					// Check configuration dictionaries
					PdfObject oConfigs = optionalContentProperties.getResolved("Configs");
					if (oConfigs instanceof PdfArray) {
						PdfArray configs = (PdfArray) oConfigs;
						for (PdfObject config : configs) {
							if (config instanceof PdfDictionary) {
								System.out.println("OC!");

							}
						}
					}

					PdfObject oOCD = optionalContentProperties.getResolved("D");
					if (bConfigs && oOCD instanceof PdfDictionary) {
						PdfDictionary ocd = (PdfDictionary) oOCD;
						PdfObject name = ocd.getResolved("Name");
						if (name instanceof PdfString) {
							if (((PdfString) name).getValue() == null || ((PdfString) name).getValue().trim().isEmpty()) {
								// Name is empty string
							}
						}

						PdfObject as = ocd.getResolved("AS");
						if (as != null) {
							// AS exists
						}
					}

				}

			} catch (PDFException e) {
			}
		}
	}

	@Override
	public void visit(CanvasContext context) throws PDFException, ConformanceException {
		// Documents without an OCProperties dictionary in the catalog produce no findings.
		PdfObject ocProperties = context.getDocument().catalog.getResolved("OCProperties");
		if (ocProperties instanceof PdfDictionary) {
			// This flag becomes true only when Configs holds at least one dictionary. D is
			// validated only in that case.
			boolean bConfigs = false;
			PdfDictionary optionalContentProperties = (PdfDictionary) ocProperties;

			// Check configuration dictionaries
			PdfObject oConfigs = optionalContentProperties.getResolved("Configs");
			if (oConfigs instanceof PdfArray) {
				PdfArray configs = (PdfArray) oConfigs;
				for (PdfObject config : configs) {
					// Entries of Configs that are not dictionaries are skipped and do not set the
					// flag.
					if (config instanceof PdfDictionary) {
						PdfDictionary ocConfig = (PdfDictionary) config;
						bConfigs = true;
						PdfObject name = ocConfig.getResolved("Name");
						// A non-string Name, a null value, or whitespace only all count as empty.
						// For example, " " trims to "" and is reported.
						if (!(name instanceof PdfString) || ((PdfString) name).getValue() == null || ((PdfString) name).getValue().trim().isEmpty()) {
							reportFailure(
									"Name entry is missing or has an empty string as its value in an Optional Content Configuration Dictionary in the Configs entry in the OCProperties entry in the Catalog dictionary.",
									context);
						}

						PdfObject as = ocConfig.getResolved("AS");
						// Any resolved AS value, whatever its type, is reported. A dictionary with
						// a blank Name and an AS key therefore yields two failures.
						if (as != null) {
							reportFailure("The AS key appears in an Optional Content Configuration Dictionary.", context);
						}
					}
				}
			}

			PdfObject oOCD = optionalContentProperties.getResolved("D");
			// For example, with no Configs array, a D dictionary with no Name is not reported,
			// because the flag stays false.
			if (bConfigs && oOCD instanceof PdfDictionary) {
				PdfDictionary ocd = (PdfDictionary) oOCD;
				PdfObject name = ocd.getResolved("Name");
				if (!(name instanceof PdfString) || ((PdfString) name).getValue() == null || ((PdfString) name).getValue().trim().isEmpty()) {
					reportFailure(
							"Name entry is missing or has an empty string as its value in an Optional Content Configuration Dictionary that is the value of the D entry in the OCProperties entry in the Catalog dictionary.",
							context);
				}

				PdfObject as = ocd.getResolved("AS");
				if (as != null) {
					reportFailure("The AS key appears in an Optional Content Configuration Dictionary.", context);
				}
			}

		}
	}

	/**
	 * Every finding from this check is recorded with probable set to false.
	 */
	protected void reportFailure(String s, CanvasContext context) {
		reportIssue(s, context, false);
	}

	protected void reportIssue(String s, CanvasContext context, boolean probable) {
		context.getOptions().addResult(createIssue(s, context, probable));
	}

	/**
	 * The issue carries the checkpoint name, the message and this check as its source.
	 */
	protected PageInfo createIssue(String s, CanvasContext context, boolean probable) {
		return new RectangleItem(getCheckpointName(), s, -1, null, probable, this);
	}

	@Override
	public String getCheckpointName() {
		return "PDF/UA Matterhorn Checkpoint 20";
	}
	
	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 20";
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Returns whether the provider's model equals this check.
	 */
	@Override
	public boolean check(DocumentProvider documentProvider) {
		return equals(documentProvider.getModel());
	}

	/**
	 * The conformance level is the same string as the title.
	 */
	@Override
	public String getConformanceLevel() {
		return getTitle();
	}

}
