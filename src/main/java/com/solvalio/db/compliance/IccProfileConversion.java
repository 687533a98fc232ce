/*
 * Sets up a profile that checks and converts a document against an ICC output profile. The
 * constructor stores the profile and fills three check lists: content checks, structure checks and
 * an empty post-check list. Several of the content checks receive the shared ComplianceOptions
 * instance. verify stamps the document with the identifier given to setIdentifier, hands the three
 * lists to a DocumentConverter and returns its ErrorHandler. getSignatureInfo exposes the same
 * options object the checks were given, and readProfileDescription pulls a readable name out of
 * the profile's description tag.
 */
package com.solvalio.db.compliance;

import com.solvalio.tb.k.pdfx.OpiCheck;
import com.solvalio.tb.k.pdfx.AlternateImageCheck;
import com.solvalio.tb.k.pdfx.FormColorCheck;
import com.solvalio.tb.pdfx.checks.ActionsCheck;
import com.solvalio.tb.operators.Pdf13OperatorCheck;
import com.solvalio.db.PreflightListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.parser.DocumentConverter;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.tb.pdfx.checks.AnnotationPageCheck;
import com.solvalio.tb.pdfx.checks.CmykConversion;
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
import com.solvalio.tb.pdfx.checks.PageBoxCheck;
import com.solvalio.tb.pdfx.checks.SeparationCheck;
import com.solvalio.tb.pdfx.checks.TransferFunctionCheck;
import com.solvalio.tb.pdfx.checks.TransparencyRemover;
import com.solvalio.tb.pdfx.checks.TrappedKeyCheck;
import com.solvalio.tb.pdfx.checks.TrimArtBoxCheck;

import java.awt.color.ICC_Profile;
import java.util.Vector;

/**
 * Base class for conversions that work with an ICC profile.
 */
public abstract class IccProfileConversion extends Profile implements OutputIntent {
    private ICC_Profile profile;
    /**
     * Created once per instance before the constructor body runs, so every check below that takes
     * options receives this very object, and getSignatureInfo returns it as well.
     */
    private ComplianceOptions options = new ComplianceOptions();
    /**
     * Stays null until setIdentifier is called; verify passes it to the document as it stands.
     */
    private String identifier = null;

    public IccProfileConversion(ICC_Profile profile) {
        applyProfile(profile);
        // Must be assigned before the CmykConversion line, because that check gets its profile
        // through getProfile, which reads this field; assigned later, the check would be built
        // with null.
        this.profile = profile;
        contentChecks = new Vector<>();
        contentChecks.add(new EmbeddedFilesCheck(options));
        contentChecks.add(new AnnotationPageCheck(options));
        contentChecks.add(new Pdf13OperatorCheck());
        contentChecks.add(new EncryptionCheck());
        contentChecks.add(new DocumentIdCheck());
        contentChecks.add(new CreationDateCheck());
        contentChecks.add(new ModificationDateCheck());
        contentChecks.add(new DocumentTitleCheck());
        contentChecks.add(new ObjectStreamCheck());
        contentChecks.add(new OptionalContentCheck());
        contentChecks.add(new TransparencyRemover(options));
        contentChecks.add(new CmykConversion(getProfile(), options));
        contentChecks.add(new FontEmbedding(options));
        contentChecks.add(new TrappedKeyCheck());
        contentChecks.add(new TrimArtBoxCheck());
        contentChecks.add(new PageBoxCheck());
        contentChecks.add(new ActionsCheck());
        contentChecks.add(new SeparationCheck());
        contentChecks.add(new LzwCompressionCheck());
        contentChecks.add(new TransferFunctionCheck());
        contentChecks.add(new HalftoneCheck());

        structureChecks = new Vector<>();
        structureChecks.add(new FormColorCheck(false));
        structureChecks.add(new AlternateImageCheck(true));
        structureChecks.add(new OpiCheck(true));

        // Post-checks start empty, so the DocumentConverter gets an empty third list unless
        // something adds to it before verify.
        postChecks = new Vector<>();
    }

    public String getProfileDescription() {
        // Falls back to "Unknown ICC Profile" both when no profile was given and when the profile
        // has no description tag.
        String desc = (profile == null ? null : readProfileDescription(profile));
        return desc == null ? "Unknown ICC Profile" : desc;
    }

    /**
     * Reads the description tag's raw bytes, skips the first 12 and turns the rest into a String
     * with the platform default charset, cut at the first NUL character. For a 40-byte tag the
     * text comes from bytes 12 to 39; a NUL at character 10 leaves 10 characters. Returns null
     * when the profile has no such tag.
     */
    public static String readProfileDescription(ICC_Profile profile) {
        byte[] data = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
        if (data != null) {
            String desc = new String(data, 12, data.length - 12);
            int pos = desc.indexOf(0);
            if (pos != -1) {
                desc = desc.substring(0, pos);
            }
            return desc;
        }
        return null;
    }

    private void applyProfile(ICC_Profile profile) {

    }

    private ICC_Profile getProfile() {
        return profile;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    ErrorHandler verify(PdfaDocument doc, PreflightListener listener) throws PDFException {
        // Set before the converter is built, so the document already carries the identifier when
        // conversion starts; it is null if setIdentifier was never called.
        doc.setDocumentId(identifier);
        DocumentConverter converter = new DocumentConverter(contentChecks, structureChecks, postChecks);
        return converter.convert(this, doc, listener);
    }

    @Override
    public ComplianceOptions2 getSignatureInfo() {
        return options;
    }
}
