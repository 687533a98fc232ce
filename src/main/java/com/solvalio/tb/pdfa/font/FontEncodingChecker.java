package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontEngine;
import com.solvalio.font3.FontInstance;
import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.desc.Type1Font;
import com.solvalio.font.embed.GlyphNames;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;

import java.util.Iterator;

/**
 * Test for valid encoding strategies for a font.  A font may use one of the standard
 * encodings, possibly with a differences table which maps character codes to glyph names
 * that must resolve to unicode codepoints.
 * 
 * Otherwise an embedded Type 1 font's builtin encoding is inspected to determine
 * if there is a workable mapping for each character that resolves to a codepoint.
 */
public class FontEncodingChecker {
	private FormFieldAnnotation fontContext;

	public FontEncodingChecker(FormFieldAnnotation fontContext) {
		this.fontContext = fontContext;
	}

	/**
	 * Test whether the font uses one of the standard encodings.
	 * 
	 * @return true if the font's Encoding is WinAnsiEncoding, MacRomanEncoding or MacExpertEncoding.
	 */
	public boolean hasStandardEncoding() {
		try {
			PdfObject enc = fontContext.getFontProgram().getResolved("Encoding");
			// Only a name Encoding can be standard; a dictionary Encoding, even with a standard
			// base, returns false here.
			if (!(enc instanceof PdfName)) {
				return false;
			}
			PdfName encName = (PdfName)enc;
			if (encName.isNameEqual("WinAnsiEncoding") ||
					encName.isNameEqual("MacRomanEncoding") ||
					encName.isNameEqual("MacExpertEncoding")) {
				return true;
			}
		} catch (PDFException pe) {
			return false;
		}

		return false;
	}

	/**
	 * Identify whether this font has workable encoding info to allow the characters of the
	 * current text to have a unicode value that can be mapped to the intended glyph.
	 * 
	 * @return true if the font contains valid encoding for the characters
	 */
	public boolean hasResolvableGlyphs() {
		try {
			PdfObject enc = fontContext.getFontProgram().getResolved("Encoding");
			// With a Differences array every listed glyph name must be known; a dictionary without
			// one is accepted as standard-based.
			if (enc instanceof PdfDictionary) {
				PdfObject diffs = ((PdfDictionary)enc).getResolved("Differences");
				if (diffs instanceof PdfArray) {
					Iterator<?> ranges = new CidRangeList((PdfArray)diffs).iterator();
					while (ranges.hasNext()) {
						if (!isKnownGlyphName(((CidRangeList.CidRange)ranges.next()).getName())) {
							return false;
						}
					}
					return true;
				}
				// this is a std + differences and std unicodes are good
				return true;
			}

			// We need to check the built-in encoding from the font program.
			FontBase2 fe = fontContext.getFontObject();

			// Without a dictionary Encoding only an embedded font can pass; Type 1 programs are
			// checked against their built-in encoding, other embedded programs are accepted.
			if (fe instanceof EmbeddedFont) {
				FontEngine wrappedFe = ((EmbeddedFont)fe).getEngine();
				if (wrappedFe instanceof FontInstance) {
					FontProgram fp = ((FontInstance)wrappedFe).getFontProgram();
					if (fp instanceof Type1Font) {
						String[] intEncoding = ((Type1Font)fp).getEncodingNames();
						if (intEncoding == null) {
							return false;
						}
						char[] charCodes = fontContext.getField().getCurrentOperation().getPath(fontContext.getField().getState().imageParams).getDecoded(true);
						if (charCodes == null) {
							return false;
						}
						for (int i = 0; i < charCodes.length; ++i) {
							// A character code beyond the built-in encoding table has no glyph
							// name, so it fails rather than indexing out of bounds.
							if (charCodes[i] >= intEncoding.length) {
								return false;
							}
							String glyphName = intEncoding[charCodes[i]];
							if (glyphName == null || GlyphNames.getCode(glyphName) == null) {
								return false;
							}
						}
						return true;
					}
				}
				// if not a type 1 font assume true.
				return true;
			}
			// not embedded font
			return false;
		} catch (PDFException pe) {
			return false;
		}
	}

	/**
	 * Determine if a glyph name is recognized in the glyph names table.
	 * 
	 * @param name glyph name to check for.
	 * @return true if the glyph name has a code
	 */
	private boolean isKnownGlyphName(String name) {
		return GlyphNames.getCode(name) != null;
	}
}
