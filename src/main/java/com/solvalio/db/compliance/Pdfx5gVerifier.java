/*
 * PDF/X-5g verification profile built like Pdfx4pVerifier: the constructor fills the three
 * inherited check lists, and verify hands them to a new DocumentConverter on each call. The lists
 * match Pdfx4pVerifier's except that the output intent check is OutputIntentCheck2, constructed
 * with no label argument, and the label strings read "PDF/X-5g". The name and description derive
 * from getStandardVersion, and isStrict reports false.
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

import java.util.Vector;

public class Pdfx5gVerifier extends Profile implements ValidationMarker {

	public Pdfx5gVerifier() {
		// Content Checks
		contentChecks = new Vector<>();
		// getStandardVersion is public and overridable yet called here in the constructor, so a
		// subclass override would run before the subclass's fields are set. Its value "PDF/X-5g"
		// is also written literally for OutputIntentColorCheck below, so changing one leaves the
		// other as it was.
		contentChecks.add(new XmpMetadataCheck(getStandardVersion()));
		contentChecks.add(new SeparationCheck());
		// Unlike the PDF/X-4p list, this output intent check receives no standard label.
		contentChecks.add(new OutputIntentCheck2());
		contentChecks.add(new LzwFilterCheck2());
		contentChecks.add(new LzwFilterCheck());
		contentChecks.add(new TrappedKeyCheck());
		contentChecks.add(new TrimArtBoxCheck());
		contentChecks.add(new PageBoxCheck());
		contentChecks.add(new EncryptionCheck());
		contentChecks.add(new AnnotationPageCheck());
		contentChecks.add(new ActionsCheck());
		contentChecks.add(new OutputIntentColorCheck("PDF/X-5g"));
		contentChecks.add(new EmbeddedFilesCheck());

		// Structure Checks
		structureChecks = new Vector<>();
		// Same colour check arguments as Pdfx4pVerifier, two true values for shape, text and image
		// and one for forms, opposite to PdfXProfile's single false.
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
		// Each call builds a new DocumentConverter over the same three lists, so the check objects
		// persist across verifications by one instance.
		return (new DocumentConverter(contentChecks, structureChecks,
				postChecks)).convert(this, document, pp);
	}

	public String getStandardVersion() {
		return "PDF/X-5g";
	}

	@Override
	public String getName() {
		// Example: "PDF/X-5g" plus " Verification" gives "PDF/X-5g Verification", and
		// getDescription appends " verification profile." to that.
		return new StringBuilder().append(getStandardVersion())
				.append(" Verification").toString();
	}

	@Override
	public String getDescription() {
		return new StringBuilder().append(getName())
				.append(" verification profile.").toString();
	}

	@Override
	boolean isStrict() {
		return false;
	}
}
