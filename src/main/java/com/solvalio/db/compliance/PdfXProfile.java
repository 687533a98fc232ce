package com.solvalio.db.compliance;

import com.solvalio.db.PreflightListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.checks.pdfx.StructureCheck;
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
import com.solvalio.preflight.checks.pdfx.content.PdfxActionsCheck;
import com.solvalio.tb.pdfx.checks.SeparationCheck;
import com.solvalio.tb.pdfx.checks.TrappedKeyCheck;
import com.solvalio.tb.pdfx.checks.TrimArtBoxCheck;
import com.solvalio.preflight.checks.pdfx.structure.CatalogCheck;
import com.solvalio.preflight.checks.pdfx.structure.CrossReferenceCheck;
import com.solvalio.preflight.checks.pdfx.structure.FileSizeCheck;
import com.solvalio.preflight.checks.pdfx.structure.HeaderVersionCheck;
import com.solvalio.preflight.checks.pdfx.structure.LinearizationCheck;
import com.solvalio.preflight.checks.pdfx.structure.ObjectCountCheck;
import com.solvalio.preflight.checks.pdfx.structure.PageTreeCheck;
import com.solvalio.preflight.checks.pdfx.structure.StreamLengthCheck;
import com.solvalio.preflight.checks.pdfx.structure.TrailerCheck;
import com.solvalio.preflight.checks.pdfx.structure.XrefCheck;
import com.solvalio.tb.parser.DocumentConverter;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Vector;

/**
 * Base PDF/X verification profile; subclasses share this fixed set of content, structure and post
 * checks.
 */
public abstract class PdfXProfile extends Profile implements Validatable {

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
		contentChecks.add(new PdfxActionsCheck());
		contentChecks.add(new LzwFilterCheck2());
		contentChecks.add(new LzwFilterCheck());
		contentChecks.add(new ObjectStreamCheck());

		// Structure Checks
		structureChecks = new Vector<>();
		// The false argument selects the non-strict variant of these structure checks.
		structureChecks.add(new TrailerCheck(false));
		structureChecks.add(new CatalogCheck(false));
		structureChecks.add(new XrefCheck(false));
		structureChecks.add(new HeaderVersionCheck(false));
		structureChecks.add(new PageTreeCheck());
		structureChecks.add(new CrossReferenceCheck());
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
}
