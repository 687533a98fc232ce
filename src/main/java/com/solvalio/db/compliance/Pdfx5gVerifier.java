package com.solvalio.db.compliance;

import com.solvalio.db.PreflightListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.checks.pdfx.StructureCheck;
import com.solvalio.tb.pdfx.checks.AnnotationPageCheck;
import com.solvalio.tb.pdfx.checks.EmbeddedFilesCheck;
import com.solvalio.tb.pdfx.checks.EncryptionCheck;
import com.solvalio.tb.pdfx.checks.LzwFilterCheck;
import com.solvalio.tb.pdfx.checks.LzwFilterCheck2;
import com.solvalio.tb.pdfx.checks.OutputIntentCheck2;
import com.solvalio.tb.pdfx.checks.OutputIntentColorCheck;
import com.solvalio.tb.pdfx.checks.PageBoxCheck;
import com.solvalio.preflight.checks.pdfx.content.PdfxActionsCheck;
import com.solvalio.tb.pdfx.checks.SeparationCheck;
import com.solvalio.tb.pdfx.checks.TrappedKeyCheck;
import com.solvalio.tb.pdfx.checks.TrimArtBoxCheck;
import com.solvalio.tb.pdfx.checks.XmpMetadataCheck;
import com.solvalio.preflight.checks.pdfx.structure.CatalogCheck;
import com.solvalio.preflight.checks.pdfx.structure.FileSizeCheck;
import com.solvalio.preflight.checks.pdfx.structure.HeaderVersionCheck;
import com.solvalio.preflight.checks.pdfx.structure.LinearizationCheck;
import com.solvalio.preflight.checks.pdfx.structure.ObjectCountCheck;
import com.solvalio.preflight.checks.pdfx.structure.StreamLengthCheck;
import com.solvalio.preflight.checks.pdfx.structure.TrailerCheck;
import com.solvalio.preflight.checks.pdfx.structure.XrefCheck;
import com.solvalio.tb.parser.DocumentConverter;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Vector;

/**
 * PDF/X-5g verification profile built from content, structure and post checks run by a document
 * converter.
 */
public class Pdfx5gVerifier extends Profile implements Validatable {

	/**
	 * The check lists are filled in this order and handed to the converter as is; each call builds
	 * a fresh set of check objects.
	 */
	public Pdfx5gVerifier() {
		// Content Checks
		contentChecks = new Vector<>();
		// getStandardVersion is called from the constructor, so a subclass override would run
		// before the subclass's fields are set.
		contentChecks.add(new XmpMetadataCheck(getStandardVersion()));
		contentChecks.add(new SeparationCheck());
		contentChecks.add(new OutputIntentCheck2());
		contentChecks.add(new LzwFilterCheck2());
		contentChecks.add(new LzwFilterCheck());
		contentChecks.add(new TrappedKeyCheck());
		contentChecks.add(new TrimArtBoxCheck());
		contentChecks.add(new PageBoxCheck());
		contentChecks.add(new EncryptionCheck());
		contentChecks.add(new AnnotationPageCheck());
		contentChecks.add(new PdfxActionsCheck());
		// The label passed here is the literal "PDF/X-5g", independent of getStandardVersion.
		contentChecks.add(new OutputIntentColorCheck("PDF/X-5g"));
		contentChecks.add(new EmbeddedFilesCheck());

		// Structure Checks
		structureChecks = new Vector<>();
		// The two-argument forms differ from the one-argument false forms used by PdfXProfile.
		structureChecks.add(new TrailerCheck(true, true));
		structureChecks.add(new CatalogCheck(true, true));
		structureChecks.add(new XrefCheck(true, true));
		structureChecks.add(new HeaderVersionCheck(true));

		structureChecks.add(new LinearizationCheck());
		structureChecks.add(new StreamLengthCheck());
		structureChecks.add(new ObjectCountCheck());
		structureChecks.add(new FileSizeCheck());

		// Post Checks
		postChecks = new Vector<>();
		postChecks.add(new StructureCheck());
	}

	@Override
	ErrorHandler process(PdfaDocument document, PreflightListener pp)
			throws PDFException {
		// A new converter is made on every call, sharing the profile's check lists.
		return (new DocumentConverter(contentChecks, structureChecks,
				postChecks)).convert(this, document, pp);
	}

	public String getStandardVersion() {
		return "PDF/X-5g";
	}

	@Override
	public String getName() {
		// Built from getStandardVersion, e.g. "PDF/X-5g Verification".
		return new StringBuilder().append(getStandardVersion())
				.append(" Verification").toString();
	}

	@Override
	public String getDescription() {
		// Built from getName, e.g. "PDF/X-5g Verification verification profile."
		return new StringBuilder().append(getName())
				.append(" verification profile.").toString();
	}

	@Override
	boolean isStrict() {
		return false;
	}
}
