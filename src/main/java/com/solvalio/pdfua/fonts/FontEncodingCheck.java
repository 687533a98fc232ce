/*
 * Checks the encoding rules for fonts that implement SymbolicFontSettings, with separate branches
 * for symbolic and nonsymbolic fonts. Symbolic fonts must have no Encoding entry and a suitable
 * number of cmaps. Nonsymbolic fonts must use WinAnsiEncoding or MacRomanEncoding. The "-Delta"
 * variants of these two names lead to two more tests: the glyph names must resolve, and the font
 * must have a usable embedded cmap.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.pdfa.font.EmbeddedCMapInfo;
import com.solvalio.tb.pdfa.font.FontEncodingChecker;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.util.LicenseValidator;

public class FontEncodingCheck extends FontCheck {
	private static final FontEncodingCheck INSTANCE = new FontEncodingCheck();
	
	public static FontEncodingCheck getInstance() {
		return INSTANCE;
	}
	
	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31: Font Encodings";
	}
	
	@Override
	public void check(FormFieldAnnotation f) throws ConformanceException, PDFException {
		FontBase2 b = f.getField().getFont();
		if (b instanceof SymbolicFontSettings) {
			SymbolicFontSettings nsb = (SymbolicFontSettings)b;
			// Without a font dictionary the encoding cannot be judged, so the error goes to
			// LicenseValidator.rethrowIfDev, and if that returns the check is skipped with no
			// report.
			PdfDictionary font = f.getFontProgram();
			if (font == null){
				LicenseValidator.rethrowIfDev(new RuntimeException("Font dictionary is null, can not determine if encoding is valid."));
				return;
			}
			PdfObject encoding = font.getResolved("encoding");
			// An explicit null object is treated the same as a missing key.
			if (encoding instanceof PdfNull)
				encoding = null;

			if (nsb.isSymbolic()) {
				if (encoding != null) {
					report("Font is symbolic but specifies an Encoding entry.", f);
				} else {
					int count = nsb.getCharCount();
					// The char count picks the case. With 0 the font has no cmap, and with 2 or
					// more on a font that is not vertical it lacks the required subtable. A count
					// of exactly 1, or any count on a vertical font, passes.
					if (count == 0) {
						report("The embedded font program for symbolic TrueType font " + b.getFontName() + " contains no cmap.", f);
					} else if (count > 1 && !nsb.isVertical()){
						report("The embedded font program for symbolic TrueType font " + 
									b.getFontName() + " contains more than one cmap, but none of the cmap entries is a (3,0) Microsoft Symbol cmap.", f);
					}
				}
			} else {
				// For a nonsymbolic font the encoding comes from the font's own CharEncoding, not
				// from the dictionary entry read above.
				CharEncoding ce = nsb.getFontProgram();
				if (ce == null) {
					report("Nonsymbolic TryueType Font " + b.getFontName() + " does not contain an Encoding entry.", f);
				} else if (!ce.getName().equals("WinAnsiEncoding") && !ce.getName().equals("MacRomanEncoding")) {
					if (!ce.getName().equals("WinAnsiEncoding-Delta") && !ce.getName().equals("MacRomanEncoding-Delta")) {
						report("Nonsymbolic TryueType Font " + b.getFontName() + " is not symbolic but Encoding is not WinAnsiEncoding or MacRomanEncoding", f);
					} else {
						FontEncodingChecker fec = new FontEncodingChecker(f);
						if (!fec.hasResolvableGlyphs()) {
							report("Font " + b.getFontName() + " has encoding differences with Glyph Names outside the Adobe Glyph List", f);
						} else {
							// The cmap test runs only after the glyph names resolve, so a font
							// reports at most one of these two failures.
							EmbeddedCMapInfo cmi = new EmbeddedCMapInfo(nsb);
							if (!cmi.hasUsableCMap())
								report("Font " + b.getFontName() + " has encoding differences but font's camp table does not have a Windows Unicode submap", f);
						}
					}
				}
			}
		}
	}

	@Override
	public String getConformanceLevel() {
		return getTitle() + " This rule checks Matterhorn failure conditions 31-019 thry 31-026";
	}
}
