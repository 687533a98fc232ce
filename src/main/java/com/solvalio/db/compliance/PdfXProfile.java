/*
 * Abstract base for PDF/X verification profiles. Its constructor fills the three inherited check
 * lists (content, structure and post checks), and verify hands all three to a DocumentConverter
 * together with this profile. Content checks look at identifiers, dates, title, separations,
 * output intent, boxes, encryption, annotations, actions, LZW filters and object streams.
 * Structure checks look at colour, blend mode, JPX, PostScript, alternate images, OPI and font
 * embedding. Every instance builds its own fresh check objects, so instances share none of them.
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
import com.solvalio.tb.pdfx.checks.CreationDateCheck;
import com.solvalio.tb.pdfx.checks.DocumentIdCheck;
import com.solvalio.tb.pdfx.checks.DocumentTitleCheck;
import com.solvalio.tb.pdfx.checks.EncryptionCheck;
import com.solvalio.tb.pdfx.checks.LzwFilterCheck;
import com.solvalio.tb.pdfx.checks.LzwFilterCheck2;
import com.solvalio.tb.pdfx.checks.ModificationDateCheck;
import com.solvalio.tb.pdfx.checks.ObjectStreamCheck;
import com.solvalio.tb.pdfx.checks.OptionalContentCheck;
import com.solvalio.tb.pdfx.checks.OutputIntentCheck3;
import com.solvalio.tb.pdfx.checks.PageBoxCheck;
import com.solvalio.tb.pdfx.checks.SeparationCheck;
import com.solvalio.tb.pdfx.checks.TrappedKeyCheck;
import com.solvalio.tb.pdfx.checks.TrimArtBoxCheck;
import com.solvalio.tb.parser.DocumentConverter;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Vector;

public abstract class PdfXProfile extends Profile implements ValidationMarker {

	/**
	 * Runs before any subclass constructor body, so subclasses see all three lists already filled.
	 */
	public PdfXProfile() {
		// Content Checks
		contentChecks = new Vector<>();
		contentChecks.add(new DocumentIdCheck());
		contentChecks.add(new CreationDateCheck());
		contentChecks.add(new ModificationDateCheck());
		contentChecks.add(new DocumentTitleCheck());
		contentChecks.add(new SeparationCheck());
		contentChecks.add(new OutputIntentCheck3());
		contentChecks.add(new OptionalContentCheck());
		contentChecks.add(new TrappedKeyCheck());
		contentChecks.add(new TrimArtBoxCheck());
		contentChecks.add(new PageBoxCheck());
		contentChecks.add(new EncryptionCheck());
		contentChecks.add(new AnnotationPageCheck());
		contentChecks.add(new ActionsCheck());
		// Both LZW filter checks are registered, and both come after the actions check in the
		// content list.
		contentChecks.add(new LzwFilterCheck2());
		contentChecks.add(new LzwFilterCheck());
		contentChecks.add(new ObjectStreamCheck());

		// Structure Checks
		structureChecks = new Vector<>();
		// The four colour checks here take false; Pdfx4pVerifier and Pdfx5gVerifier construct the
		// same classes with true arguments.
		structureChecks.add(new ShapeColorCheck(false));
		structureChecks.add(new TextColorCheck(false));
		structureChecks.add(new ImageColorCheck(false));
		structureChecks.add(new FormColorCheck(false));
		structureChecks.add(new BlendModeCheck());
		structureChecks.add(new JpxCompression());
		structureChecks.add(new EmbeddedPostscriptCheck());
		structureChecks.add(new AlternateImageCheck());
		structureChecks.add(new OpiCheck());
		structureChecks.add(new FontEmbeddingCheck());

		// Post Checks
		postChecks = new Vector<>();
		// Pdf13OperatorCheck is kept apart from the structure list as the only post check.
		postChecks.add(new Pdf13OperatorCheck());
	}

	@Override
	ErrorHandler verify(PdfaDocument document, PreflightListener pp)
			throws PDFException {
		// A new DocumentConverter is built on every call, but it always receives this instance's
		// same three lists, so the check objects are reused across documents verified with one
		// profile.
		return (new DocumentConverter(contentChecks, structureChecks,
				postChecks)).convert(this, document, pp);
	}
}
