package com.solvalio.db.preflight;

import com.solvalio.db.Preflight;
import com.solvalio.db.PreflightListener;
import com.solvalio.db.compliance.ComplianceOptions2;
import com.solvalio.db.compliance.PdfAConversions;
import com.solvalio.db.compliance.Profile;
import com.solvalio.db.compliance.ProfileTag;
import com.solvalio.db.compliance.ValidationMarker;
import com.solvalio.db.document.Document2;
import com.solvalio.db.document.model.DocumentMetadataImpl;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;

import java.io.IOException;

/**
 * Static counterparts of Preflight.verify and verifySigned that take the ProcessDocument as an
 * argument instead of holding it. Both run PdfAConversions.convert and time it. They attach the
 * elapsed milliseconds, with the product name, as metadata on the returned ErrorHandler.
 * verifySigned first prepares the document: it clears usage rights under strict signature options
 * and checks change permission. It removes existing signatures only when the profile's options are
 * enabled, and otherwise throws.
 */
public class PreflightRunner {
	
	/**
	 * The target must be a Profile, or the cast below throws ClassCastException.
	 */
	public static Document2 verify(ProcessDocument document, ValidationMarker target, PreflightListener listener) throws PDFException, IOException {
		// The name carries the demo suffix unless Preflight's license state matches the session
		// token.
		DocumentMetadataImpl metadata = new DocumentMetadataImpl("Acme " + Preflight.getProductName());

		long start = System.currentTimeMillis();
		// Identical to the signed path except for the false flag given to PdfaDocument.
		ErrorHandler result = PdfAConversions.convert((Profile)target, new PdfaDocument(document, false), listener);
		metadata.setLength(System.currentTimeMillis() - start);
		
		result.setMetadata(metadata);
		return result;
	}

	public static Document2 verifySigned(ProcessDocument document, ProfileTag target, PreflightListener listener) throws PDFException, IOException {
		ComplianceOptions2 info = ((Profile)target).getSignatureInfo();
		// Null options skip clearing usage rights.
		if (info != null && info.getStrict()) {
			document.clearUsageRights();
		}

		// Check permission to modify the document.
		PermissionChecks.ensureChangeDocument(document);

		// With no signatures present, the options are not consulted, so profiles returning null
		// still pass.
		if(com.solvalio.graphics.DocumentUtils.hasSignatures(document)) {
			if (info == null || !info.getEnabled()) {
				throw new PDFException(Messages.instance.getString("PreflightSignatureException"));
			} else {
				// Clear any signatures that may be present.
				com.solvalio.graphics.DocumentUtils.removeSignatures(document);
			}
		}

		DocumentMetadataImpl metadata = new DocumentMetadataImpl("Acme " + Preflight.getProductName());
		long start = System.currentTimeMillis();
		ErrorHandler result = PdfAConversions.convert((Profile)target, new PdfaDocument(document, true), listener);
		// Only the conversion is timed; signature removal above is excluded.
		metadata.setLength(System.currentTimeMillis() - start);
		
		result.setMetadata(metadata);
		return result;
	}
}
