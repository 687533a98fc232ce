/*
 * PDF/X-4p verification profile that extends Profile directly yet works as PdfXProfile does: the
 * constructor fills the three inherited check lists, and each verify call passes them to a fresh
 * DocumentConverter. Compared with PdfXProfile, its content list adds XMP metadata, output intent
 * colour and embedded file checks and leaves out the identifier, date, title and object stream
 * checks. Its structure list has no BlendModeCheck or JpxCompression. The name and description are
 * both derived from getStandardLabel, and isStrict reports false.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.OutputIntentCheck;
import com.solvalio.tb.pdfx.checks.ActionsCheck;
import com.solvalio.tb.operators.Pdf13OperatorCheck;
import com.solvalio.tb.k.pdfx.FontEmbeddingCheck;
import com.solvalio.tb.k.pdfx.OpiCheck;
import com.solvalio.tb.k.pdfx.AlternateImageCheck;
import com.solvalio.tb.k.pdfx.EmbeddedPostscriptCheck;
import com.solvalio.tb.k.pdfx.JpxCompression;
import com.solvalio.tb.k.pdfx.BlendModeCheck;
import com.solvalio.tb.k.pdfx.FormColorCheck;
import com.solvalio.tb.k.pdfx.ImageColorCheck;
import com.solvalio.tb.k.pdfx.TextColorCheck;
import com.solvalio.tb.k.pdfx.ShapeColorCheck;
import com.solvalio.db.PreflightListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfx.checks.AnnotationPageCheck;
import com.solvalio.tb.pdfx.checks.EmbeddedFilesCheck;
import com.solvalio.tb.pdfx.checks.EncryptionCheck;
import com.solvalio.tb.pdfx.checks.LzwFilterCheck;
import com.solvalio.tb.pdfx.checks.LzwFilterCheck2;
import com.solvalio.tb.pdfx.checks.OutputIntentColorCheck;
import com.solvalio.tb.pdfx.checks.PageBoxCheck;
import com.solvalio.tb.pdfx.checks.SeparationCheck;
import com.solvalio.tb.pdfx.checks.TrappedKeyCheck;
import com.solvalio.tb.pdfx.checks.TrimArtBoxCheck;
import com.solvalio.tb.pdfx.checks.XmpMetadataCheck;
import com.solvalio.tb.parser.DocumentConverter;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Vector;

public class Pdfx4pVerifier extends Profile implements ValidationMarker {

	public Pdfx4pVerifier() {
		// Content Checks
		contentChecks = new Vector<>();
		// getStandardLabel is public and overridable but is called from the constructor, so a
		// subclass override would run before that subclass's own fields are set. XmpMetadataCheck
		// and OutputIntentCheck get "PDF/X-4p", while OutputIntentColorCheck below gets the
		// literal "PDF/X-4".
		contentChecks.add(new XmpMetadataCheck(getStandardLabel()));
		contentChecks.add(new SeparationCheck());
		contentChecks.add(new OutputIntentCheck(getStandardLabel()));
		contentChecks.add(new LzwFilterCheck2());
		contentChecks.add(new LzwFilterCheck());
		contentChecks.add(new TrappedKeyCheck());
		contentChecks.add(new TrimArtBoxCheck());
		contentChecks.add(new PageBoxCheck());
		contentChecks.add(new EncryptionCheck());
		contentChecks.add(new AnnotationPageCheck());
		contentChecks.add(new ActionsCheck());
		contentChecks.add(new OutputIntentColorCheck("PDF/X-4"));
		contentChecks.add(new EmbeddedFilesCheck());

		// Structure Checks
		structureChecks = new Vector<>();
		// The shape, text and image colour checks take two true arguments and the form check takes
		// one, where PdfXProfile passes a single false to each.
		structureChecks.add(new ShapeColorCheck(true, true));
		structureChecks.add(new TextColorCheck(true, true));
		structureChecks.add(new ImageColorCheck(true, true));
		structureChecks.add(new FormColorCheck(true));

		structureChecks.add(new EmbeddedPostscriptCheck());
		structureChecks.add(new AlternateImageCheck());
		structureChecks.add(new OpiCheck());
		structureChecks.add(new FontEmbeddingCheck());

		// Post Checks
		postChecks = new Vector<>();
		postChecks.add(new Pdf13OperatorCheck());
	}

	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener pp)
			throws PDFException {
		// The lists are built once per instance and reused by every DocumentConverter made here.
		return (new DocumentConverter(contentChecks, structureChecks,
				postChecks)).convert(this, document, pp);
	}

	public String getStandardLabel() {
		return "PDF/X-4p";
	}

	@Override
	public String getName() {
		// Example: the label "PDF/X-4p" yields "PDF/X-4p Verification", and getDescription then
		// returns "PDF/X-4p Verification verification profile."
		return new StringBuilder().append(getStandardLabel())
				.append(" Verification").toString();
	}

	@Override
	public String getDescription() {
		return new StringBuilder().append(getName())
				.append(" verification profile.").toString();
	}

	@Override
	boolean isStrict() {
		// Reports false, whereas the PDF/A profiles in this package return true.
		return false;
	}
}
