/*
 * Builds a PDF/X-3:2003 conversion profile around a given ICC profile. The constructor fills the
 * three inherited check lists, and verify hands them to a new DocumentConverter after setting the
 * document id to the output condition given through setIdentifier. Several checks get the same
 * ComplianceOptions instance that getSignatureInfo returns, so Preflight's signature handling and
 * those checks read one shared object. The user-facing name and identifier both include the ICC
 * profile's description, read from its raw tag data, or a fixed fallback when there is none.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.pdfx.checks.ComplianceCheck;
import com.solvalio.tb.operators.OperatorCheck;
import com.solvalio.tb.k.pdfx.PdfxCheck;
import com.solvalio.tb.k.pdfx.OpiCheck;
import com.solvalio.tb.k.pdfx.AlternateImageCheck;
import com.solvalio.tb.operators.Pdf13OperatorCheck;
import com.solvalio.db.PreflightListener;
import com.solvalio.tb.pdfx.checks.ActionsCheck;
import com.solvalio.tb.pdfx.checks.AnnotationPageCheck;
import com.solvalio.tb.pdfx.checks.CmykOutputIntentFix;
import com.solvalio.tb.pdfx.checks.CreationDateCheck;
import com.solvalio.tb.pdfx.checks.DocumentIdCheck;
import com.solvalio.tb.pdfx.checks.DocumentTitleCheck;
import com.solvalio.tb.pdfx.checks.EmbeddedFilesCheck;
import com.solvalio.tb.pdfx.checks.EncryptionCheck;
import com.solvalio.tb.pdfx.checks.FontEmbedding;
import com.solvalio.tb.pdfx.checks.HalftoneCheck;
import com.solvalio.tb.pdfx.checks.LzwCompressionCheck;
import com.solvalio.tb.pdfx.checks.ModificationDateCheck;
import com.solvalio.tb.pdfx.checks.ObjectStreamCheck;
import com.solvalio.tb.pdfx.checks.OptionalContentCheck;
import com.solvalio.tb.pdfx.checks.OutputIntentColorCheck;
import com.solvalio.tb.pdfx.checks.PageBoxCheck;
import com.solvalio.tb.pdfx.checks.PdfxVersionCheck;
import com.solvalio.tb.pdfx.checks.SeparationCheck;
import com.solvalio.tb.pdfx.checks.TransferFunctionCheck;
import com.solvalio.tb.pdfx.checks.TransparencyRemover;
import com.solvalio.tb.pdfx.checks.TrappedKeyCheck;
import com.solvalio.tb.pdfx.checks.TrimArtBoxCheck;
import com.solvalio.tb.parser.DocumentConverter;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.pdf.PDFException;

import java.awt.color.ICC_Profile;
import java.util.Vector;

public class IccConversionProfile extends Profile implements OutputIntent {

	private ICC_Profile iccProfile;
	/**
	 * Shared by EmbeddedFilesCheck, AnnotationPageCheck, TransparencyRemover, CmykOutputIntentFix
	 * and FontEmbedding, and returned by getSignatureInfo, so options changed through that getter
	 * are seen by those checks.
	 */
	private ComplianceOptions profileInfo = new ComplianceOptions();
	/**
	 * Stays null until setIdentifier is called; verify passes it to setDocumentId either way.
	 */
	private String outputCondition = null;

	public IccConversionProfile(ICC_Profile iccProfile) {
		checkProfile(iccProfile);
		this.iccProfile = iccProfile;

		// Replaces the empty list from Profile; the order of the adds below is the order the
		// converter receives.
		this.contentChecks = new Vector<ComplianceCheck>();
		this.contentChecks.add(new EmbeddedFilesCheck(this.profileInfo));
		this.contentChecks.add(new AnnotationPageCheck(this.profileInfo));
		this.contentChecks.add(new Pdf13OperatorCheck());
		this.contentChecks.add(new EncryptionCheck());
		this.contentChecks.add(new DocumentIdCheck());
		this.contentChecks.add(new CreationDateCheck());
		this.contentChecks.add(new ModificationDateCheck());
		this.contentChecks.add(new DocumentTitleCheck());
		this.contentChecks.add(new ObjectStreamCheck());
		this.contentChecks.add(new TransparencyRemover(this.profileInfo));
		this.contentChecks.add(new OutputIntentColorCheck("PDF/X-3"));
		// getIccProfile reads the field assigned above, so this line must stay after that
		// assignment or the fix would receive null.
		this.contentChecks.add(new CmykOutputIntentFix(getIccProfile(), this.profileInfo));
		this.contentChecks.add(new FontEmbedding(this.profileInfo));
		this.contentChecks.add(new TrappedKeyCheck());
		this.contentChecks.add(new TrimArtBoxCheck());
		this.contentChecks.add(new PageBoxCheck());
		this.contentChecks.add(new OptionalContentCheck());
		this.contentChecks.add(new ActionsCheck());
		this.contentChecks.add(new SeparationCheck());
		this.contentChecks.add(new LzwCompressionCheck());
		this.contentChecks.add(new TransferFunctionCheck());
		this.contentChecks.add(new HalftoneCheck());
		this.contentChecks.add(new PdfxVersionCheck("PDF/X-3:2003", null, "PDF/X-3:2002", null));

		this.structureChecks = new Vector<PdfxCheck>();
		this.structureChecks.add(new AlternateImageCheck(true));
		this.structureChecks.add(new OpiCheck(true));
		
		// Left empty, so the converter gets no post-phase operator checks; Pdf13OperatorCheck is
		// in the content list instead.
		this.postChecks = new Vector<OperatorCheck>();
	}

	public String getProfileDescription() {
		// A null ICC profile or a missing description tag both produce the fallback text.
		String desc = this.iccProfile == null ? null : readProfileDescription(this.iccProfile);
		return desc != null ? desc : "Unknown ICC Profile";
	}

	/**
	 * Takes the raw tag bytes, skips the header, decodes the rest with the platform default
	 * charset and cuts at the first NUL. For 20 bytes of tag data, bytes 12 to 19 become up to 8
	 * characters; if the fifth of those is NUL, only the first 4 are returned. Data shorter than
	 * 12 bytes gives a negative length and the String constructor throws. Returns null when the
	 * tag is absent.
	 */
	public static String readProfileDescription(ICC_Profile pro) {
		// 1684370275 is the 'desc' tag signature
		byte[] data = pro.getData(1684370275);
		if (data != null) {
			// skip the 12-byte tag header
			String strRaw = new String(data, 12, data.length - 12);
			final int nullLoc = strRaw.indexOf(0x00);
			if (nullLoc != -1)
				strRaw = strRaw.substring(0, nullLoc);
			return strRaw;
		}
		return null;
	}

	private void checkProfile(ICC_Profile iccProfile) {
		// Performs no validation.
	}

	private ICC_Profile getIccProfile() {
		return this.iccProfile;
	}

	@Override
	public void setIdentifier(String identifier) {
		this.outputCondition = identifier;
	}

	@Override
	ErrorHandler verify(PdfaDocument doc, PreflightListener listener) throws PDFException {

		// Applied to the document before conversion, so the checks run against the chosen output
		// condition.
		doc.setDocumentId(this.outputCondition);

		// A new converter is built on every call from the lists filled in the constructor.
		DocumentConverter converter = new DocumentConverter(this.contentChecks, this.structureChecks, this.postChecks);

		return converter.convert(this, doc, listener);
	}

	@Override
	public ComplianceOptions2 getSignatureInfo() {
		return this.profileInfo;
	}

	@Override
	public String getIdentifier() {
		// Returns the display name, not the value stored by setIdentifier.
		return getName();
	}

	@Override
	public String getName() {
		// With no description this yields "PDF/X-3:2003 Conversion (Unknown ICC Profile)".
		return "PDF/X-3:2003 Conversion (" + getProfileDescription() + ")";
	}

	@Override
	public String getDescription() {
		return "Converts the PDF to be compliant with PDF/X-3:2003.";
	}

	@Override
	boolean isStrict() {
		return true;
	}

}
