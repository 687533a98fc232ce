package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.ComplianceCheck;
import com.solvalio.tb.operators.OperatorCheck;
import com.solvalio.tb.k.pdfx.PdfxCheck;
import com.solvalio.tb.operators.Pdf13OperatorCheck;
import com.solvalio.tb.k.pdfx.FontEmbeddingCheck;
import com.solvalio.tb.k.pdfx.OpiCheck;
import com.solvalio.tb.k.pdfx.AlternateImageCheck;
import com.solvalio.tb.k.pdfx.EmbeddedPostscriptCheck;
import com.solvalio.tb.k.pdfx.FormColorCheck;
import com.solvalio.tb.k.pdfx.ImageColorCheck;
import com.solvalio.tb.k.pdfx.TextColorCheck;
import com.solvalio.tb.k.pdfx.ShapeColorCheck;
import com.solvalio.db.PreflightListener;
import com.solvalio.tb.pdfx.checks.ActionsCheck;
import com.solvalio.tb.pdfx.checks.AnnotationPageCheck;
import com.solvalio.tb.pdfx.checks.EmbeddedFilesCheck;
import com.solvalio.tb.pdfx.checks.EncryptionCheck;
import com.solvalio.tb.pdfx.checks.LzwFilterCheck;
import com.solvalio.tb.pdfx.checks.LzwFilterCheck2;
import com.solvalio.tb.pdfx.checks.OutputIntentCheck2;
import com.solvalio.tb.pdfx.checks.OutputIntentColorCheck;
import com.solvalio.tb.pdfx.checks.PageBoxCheck;
import com.solvalio.tb.pdfx.checks.SeparationCheck;
import com.solvalio.tb.pdfx.checks.TrappedKeyCheck;
import com.solvalio.tb.pdfx.checks.TrimArtBoxCheck;
import com.solvalio.tb.pdfx.checks.XmpMetadataCheck;
import com.solvalio.tb.parser.DocumentConverter;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.pdf.PDFException;

import java.util.Vector;

/**
 * Verifies PDF/X-4 compliance by handing three lists to a DocumentConverter: document-level
 * content checks, structure checks over colour, images, forms, PostScript, OPI and fonts, and one
 * post check. The constructor builds the lists once, and every verify call reuses them with a
 * fresh converter. getProfileName feeds both the XMP metadata check and the user-facing name and
 * description, so a subclass overriding it changes all of them.
 */
public class PdfX4Profile extends Profile implements ValidationMarker {

	public PdfX4Profile() {
		// Replaces the inherited empty lists with Vectors.
		this.contentChecks = new Vector<ComplianceCheck>();
		// getProfileName is called from the constructor, so a subclass override runs before that
		// subclass's own fields are set and must not depend on them.
		this.contentChecks.add(new XmpMetadataCheck(getProfileName()));
		this.contentChecks.add(new SeparationCheck());
		this.contentChecks.add(new OutputIntentCheck2());
		this.contentChecks.add(new LzwFilterCheck2());
		this.contentChecks.add(new LzwFilterCheck());
		this.contentChecks.add(new TrappedKeyCheck());
		this.contentChecks.add(new TrimArtBoxCheck());
		this.contentChecks.add(new PageBoxCheck());
		this.contentChecks.add(new EncryptionCheck());
		this.contentChecks.add(new AnnotationPageCheck());
		this.contentChecks.add(new ActionsCheck());
		this.contentChecks.add(new OutputIntentColorCheck("PDF/X-4"));
		this.contentChecks.add(new EmbeddedFilesCheck());
		this.structureChecks = new Vector<PdfxCheck>();
		// The boolean arguments are passed as constructed here; their meaning is defined by each
		// check class.
		this.structureChecks.add(new ShapeColorCheck(true, true));
		this.structureChecks.add(new TextColorCheck(true, true));
		this.structureChecks.add(new ImageColorCheck(true, true));
		this.structureChecks.add(new FormColorCheck(true));
		this.structureChecks.add(new EmbeddedPostscriptCheck());
		this.structureChecks.add(new AlternateImageCheck());
		this.structureChecks.add(new OpiCheck());
		this.structureChecks.add(new FontEmbeddingCheck());
		// Pdf13OperatorCheck runs after the content and structure phases.
		this.postChecks = new Vector<OperatorCheck>();
		this.postChecks.add(new Pdf13OperatorCheck());
	}

	@Override
	public String getName() {
		// Gives "PDF/X-4 Verification" for this class.
		return getProfileName() + " Verification";
	}

	@Override
	public String getDescription() {
		// Gives "PDF/X-4 Verification verification profile." for this class.
		return getName() + " verification profile.";
	}

	public String getProfileName() {
		return "PDF/X-4";
	}

	@Override
	boolean isStrict() {
		return false;
	}

	@Override
	ErrorHandler verify(PdfaDocument doc, PreflightListener listener) throws PDFException {
		// The lists are passed to the converter together with this profile and the listener.
		DocumentConverter converter = new DocumentConverter(this.contentChecks, this.structureChecks, this.postChecks);
		return converter.convert(this, doc, listener);
	}

}
