/*
 * Abstract base for PDF/X-3 checking. Its constructor fills the three inherited Vectors with
 * content, structure and post checks, and verify passes them to a new DocumentConverter on each
 * call, returning what convert produces. Subclasses inherit the lists and the verify path; this
 * class defines no name, description or strictness.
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
 * <p>Base class for checking PDF/X-3 compliance.</p>
 */
public abstract class Pdfx3Profile extends Profile implements ValidationMarker {

	/**
	 * Constructs an instance of Pdfx3Profile.
	 */
	public Pdfx3Profile() {
		// Replaced rather than appended to, so checks added before this constructor runs are
		// discarded; subclass constructors run afterwards and can add to these lists.
		contentChecks = new Vector<>();
		contentChecks.add(new com.solvalio.tb.pdfx.checks.DocumentIdCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.CreationDateCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.ModificationDateCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.DocumentTitleCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.SeparationCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.OutputIntentCheck3());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.LzwFilterCheck2());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.LzwFilterCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.TrappedKeyCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.TrimArtBoxCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.PageBoxCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.EncryptionCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.AnnotationPageCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.ActionsCheck());
		// The output-intent colour check is given the literal PDF/X-3.
		contentChecks.add(new com.solvalio.tb.pdfx.checks.OutputIntentColorCheck("PDF/X-3"));
		contentChecks.add(new com.solvalio.tb.pdfx.checks.EmbeddedFilesCheck());
		contentChecks.add(new com.solvalio.tb.pdfx.checks.OptionalContentCheck());
		
		
		structureChecks = new Vector<>();
		// The colour checks here use one-argument constructors, where PdfX5gpProfile passes a
		// second flag to the shape, text and image checks.
		structureChecks.add(new com.solvalio.tb.k.pdfx.ShapeColorCheck(true));
		structureChecks.add(new com.solvalio.tb.k.pdfx.TextColorCheck(true));
		structureChecks.add(new com.solvalio.tb.k.pdfx.ImageColorCheck(true));
		structureChecks.add(new com.solvalio.tb.k.pdfx.FormColorCheck(true));
		// Blend mode, JPX and JBIG2 checks appear in this structure list but not in
		// PdfX5gpProfile's.
		structureChecks.add(new com.solvalio.tb.k.pdfx.BlendModeCheck());
		structureChecks.add(new com.solvalio.tb.k.pdfx.JpxCompression());
		structureChecks.add(new com.solvalio.tb.k.pdfx.JBIG2Compression());
		structureChecks.add(new com.solvalio.tb.k.pdfx.EmbeddedPostscriptCheck());
		structureChecks.add(new com.solvalio.tb.k.pdfx.AlternateImageCheck());
		structureChecks.add(new com.solvalio.tb.k.pdfx.OpiCheck());
		structureChecks.add(new com.solvalio.tb.k.pdfx.FontEmbeddingCheck());

		postChecks = new Vector<>();
		postChecks.add(new Pdf13OperatorCheck());
	}

	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener listener)
			throws PDFException {
		// A new DocumentConverter is created on each call with references to the three lists.
		return new DocumentConverter(contentChecks, structureChecks, postChecks).convert(this, document, listener);
	}
}
