/*
 * Checks a document against PDF/X-5gp. The constructor fills three inherited Vectors with content,
 * structure and post checks, and verify passes all three to a new DocumentConverter, whose convert
 * does the work and returns the results. getVariantName feeds the XMP and output-intent checks and
 * both display strings. Because the constructor calls it, an override in a subclass runs before
 * that subclass's field initialisers.
 */
package com.solvalio.db.compliance;

import com.solvalio.db.PreflightListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.operators.Pdf13OperatorCheck;
import com.solvalio.tb.parser.DocumentConverter;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Vector;

/**
 * <p>Class for verifying whether a PDF is PDF/X-5gp compliant.</p>
 */
public class PdfX5gpProfile extends Profile implements ValidationMarker {

	/**
	 * Constructs an instance of PdfX5gPProfile.
	 */
	public PdfX5gpProfile() {
		// Assignment replaces any list set up earlier, so only the checks added here are used.
		contentChecks = new Vector<>();
		contentChecks.add(new com.solvalio.tb.pdfx.checks.XmpMetadataCheck(getVariantName()));
		contentChecks.add(new com.solvalio.tb.pdfx.checks.SeparationCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.OutputIntentCheck(getVariantName()));
		contentChecks.add(new com.solvalio.tb.pdfx.checks.LzwFilterCheck2());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.LzwFilterCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.TrappedKeyCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.TrimArtBoxCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.PageBoxCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.EncryptionCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.AnnotationPageCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.ActionsCheck());
		// Takes the fixed string PDF/X-5g rather than getVariantName, so overriding the variant
		// name does not change it.
		contentChecks.add(new com.solvalio.tb.pdfx.checks.OutputIntentColorCheck("PDF/X-5g"));		
		contentChecks.add(new com.solvalio.tb.pdfx.checks.EmbeddedFilesCheck());
		
		structureChecks = new Vector<>();
		structureChecks.add(new com.solvalio.tb.k.pdfx.ShapeColorCheck(true, true));
		structureChecks.add(new com.solvalio.tb.k.pdfx.TextColorCheck(true, true));
		structureChecks.add(new com.solvalio.tb.k.pdfx.ImageColorCheck(true, true));
		structureChecks.add(new com.solvalio.tb.k.pdfx.FormColorCheck(true));
		structureChecks.add(new com.solvalio.tb.k.pdfx.EmbeddedPostscriptCheck());
		structureChecks.add(new com.solvalio.tb.k.pdfx.AlternateImageCheck());
		structureChecks.add(new com.solvalio.tb.k.pdfx.OpiCheck());
		structureChecks.add(new com.solvalio.tb.k.pdfx.FontEmbeddingCheck());
		
		// The post-check list holds a single Pdf13OperatorCheck.
		postChecks = new Vector<>();
		postChecks.add(new Pdf13OperatorCheck());
	}

	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener listener)
			throws PDFException {
		// A new converter is built on each call and receives references to the profile's lists.
		return new DocumentConverter(contentChecks, structureChecks, postChecks).convert(this, document, listener);
	}
	
	/** Returns the name of the variant. */
	public String getVariantName() {
		return "PDF/X-5gp";
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#getName()
	 */
	@Override
	public String getName() {
		return getVariantName() + " Verification";
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#getDescription()
	 */
	@Override
	public String getDescription() {
		// With the default variant this yields "PDF/X-5gp Verification verification profile.",
		// since getName already ends in Verification.
		return getName() + " verification profile.";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.db.compliance.Profile#isStrict()
	 */
	@Override
	boolean isStrict() {
		// Returns false, so this profile is reported as non-strict.
		return false;
	}
}
