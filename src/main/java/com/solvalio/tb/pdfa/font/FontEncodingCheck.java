/*
 * PDF/A encoding checkpoint for fonts that implement SymbolicFontSettings. A symbolic font must
 * have no Encoding entry and exactly one cmap encoding. A non-symbolic font must use
 * WinAnsiEncoding or MacRomanEncoding. When the annotation is dirty, a repair is tried before
 * reporting: only the multiple-cmap case has a real repair, and the other two always throw.
 * Repaired font dictionaries are remembered on the shared instance so each is repaired only once.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visit.OperatorVisitor;
import com.solvalio.util.LicenseValidator;

import java.util.HashSet;
import java.util.Set;

public class FontEncodingCheck extends Check implements OperatorVisitor {
	public static final FontEncodingCheck INSTANCE = new FontEncodingCheck();

	/**
	 * Lives on the singleton INSTANCE, so it persists across every visit and is never cleared
	 * here. It relies on the equality of the PdfDictionary objects used as members.
	 */
	private Set<PdfDictionary> fixedCmapTables = new HashSet<PdfDictionary>();

	@Override
	public String getTitle() {
		return "Font encodings";
	}

	@Override
	public String getCheckpointName() {
		return "PDFA_6_3_7";
	}

	@Override
	public void visit(FormFieldAnnotation annotation) throws ConformanceException, PDFException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Check:  " + getCheckpointName());
		}
		FontBase2 font = annotation.getField().getFont();
		if (font instanceof SymbolicFontSettings) {
			SymbolicFontSettings font3 = (SymbolicFontSettings) font;

			// A non-symbolic font must use WinAnsiEncoding or
			// MacRomanEncoding; a symbolic font must not specify an encoding.
			PdfDictionary fontDict = annotation.getFontProgram();
			// With no font dictionary, the encoding cannot be judged; after rethrowIfDev returns,
			// the font is skipped without a message.
			if (fontDict == null) {
				LicenseValidator.rethrowIfDev(new RuntimeException(
						"Font dictionary is null, can not determine if encoding is valid."));
				return;
			}
			PdfObject enc = fontDict.getResolved("encoding");
			boolean fontDictHasEnc = enc != null;
			boolean fontDictEncIsNull = enc instanceof PdfNull;
			// An explicit null value counts as no encoding, so a symbolic font whose entry is a
			// PdfNull passes the first test.
			boolean fontDictHasValidEnc = fontDictHasEnc && !fontDictEncIsNull;

			if (font3.isSymbolic()) {
				// Symbolic font, cannot specify an encoding.
				if (fontDictHasValidEnc) {
					if (annotation.isDirty()) {
						fixSymbolicEncodingPresent(font3);
					}
					annotation.addText(this, "Font is symbolic but specifies an Encoding entry.", false);
				} else {
					// The cmap table of a symbolic font must contain exactly one encoding.
					int numTables = font3.getCharCount();
					if (numTables != 1) {
						if (annotation.isDirty()) {
							// The font's cmap platform and encoding ids are handed to the repair
							// as the pair to act on.
							fixMultipleCmaps(annotation, font3.getCmapPlatformId(), font3.getCmapEncodingId());
						}
						annotation.addText(this, "Font " + font.getFontName() + "'s cmap table contains " + numTables + " encodings, but should only contain 1", true);
					}
				}
			} else {
				// Non-Symbolic font, must use either MacRomanEncoding or WinAnsiEncoding.
				CharEncoding charEnc = font3.getFontProgram();
				// A missing CharEncoding counts as invalid, and the names are compared
				// case-sensitively.
				boolean validEnc = charEnc != null && (charEnc.getName().equals("WinAnsiEncoding") || charEnc.getName().equals("MacRomanEncoding"));

				if (!validEnc) {
					// Encoding is not WinAnsiEncoding or MacRomanEncoding.
					if (annotation.isDirty()) {
						// fixNonSymbolicEncoding and fixSymbolicEncodingPresent always throw, so
						// in the dirty case their messages are never added.
						fixNonSymbolicEncoding(annotation);
					}
					annotation.addText(this, "Font " + font.getFontName() + " is not symbolic but Encoding is not WinAnsiEncoding or MacRomanEncoding", false);
				}
			}
		}

		return;
	}

	private void fixNonSymbolicEncoding(FormFieldAnnotation annotation) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix1:  " + getCheckpointName());
		}
		throw new ConformanceException("encoding should be WinAnsiEncoding or MacRomanEncoding");
	}

	private void fixMultipleCmaps(FormFieldAnnotation annotation, int enc0, int enc1) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix2:  " + getCheckpointName());
		}
		FontBase2 font = annotation.getField().getFont();
		try {
			FontEmbedder fontEmbedder = ImagePlacer.contentsOf((PdfPage) annotation.getPageInfo().getPage());

			PdfFontResource res = new PdfFontResource(font, annotation.getFontProgram());
			// Each dictionary is fixed only once, even when the font occurs
			// several times.
			PdfDictionary cmapDict = res.getFontDictionary();
			// A null dictionary is never recorded, so such a font is passed to fixCmapTables on
			// every visit.
			if (cmapDict != null) {
				if (this.fixedCmapTables.contains(cmapDict)) {
					return;
				}
				// The dictionary is recorded before fixCmapTables runs, so a failed repair is not
				// retried for the same dictionary.
				this.fixedCmapTables.add(cmapDict);
			}

			fontEmbedder.fixCmapTables(res, enc0, enc1);
		} catch (Exception e) {
			// Every failure, including the page cast, is wrapped with only the original message
			// kept.
			throw new ConformanceException(String.format("Could not fix multiple 'cmap' tables in font: %s",
					e.getMessage()));
		}
	}

	private void fixSymbolicEncodingPresent(SymbolicFontSettings font3) throws ConformanceException {
		if (PlatformUtils.isSystemPropertyTrue("solvalio.debug.pdfaTrace")) {
			System.out.println("Fix3:  " + getCheckpointName());
		}
		throw new ConformanceException("encoding shouldn't be present for symbolic true type font");
	}

	@Override
	public void check(Visitor visitor) {
		visitor.visit(this);
	}

}
