package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.util.LicenseValidator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Logic for determining if a subset Type1 character set is valid.
 * We want to only re-hash simple subsets (type1, truetype) if
 * they truly are subsets.  If they are not, we just want to remove
 * the character set and treat them as full fonts.  This class caches
 * the result for each character set key.
 *
 */
public class Type1SubsetCheck implements SubsetRule {
	/**
	 * This is the result of an analysis that determines if a
	 * subset font needs to be rehashed.  
	 *
	 */
	private enum Type1Result {
		EQUIVALENT,
		MISSING,
		INEQUIVALENT
	}

	/**
	 * Due to the volume of subset fonts, we tend to see the
	 * same character sets and encodings over and over again.
	 * We use use the following map as a large cache - we use
	 * it to save the results we determine when comparing
	 * subsets.  
	 */
	private Map<GlyphKey, Type1Result> stateCache;

	/**
	 * Once we calculate a subset's state, let's save it 
	 */
	private void saveState(GlyphKey cs, Type1Result cst) {
		stateCache.put(cs, cst);
	}
	
	/**
	 * We calculate a subset's state once, and cache the result.
	 * Any further processes looking at a subset with this one's
	 * same character set and encoding can use this information
	 * instead of re-calculating it for themselves.
	 */
	private Type1Result getSubsetState(GlyphKey cs) {
		return stateCache.get(cs);
	}

	public Type1SubsetCheck() {
		stateCache = new HashMap<GlyphKey, Type1Result>();
	}

	@Override
	public void check(FormFieldAnnotation a) {
		try {
			PdfDictionary fontDict = a.getFontProgram();
			FontCharSetAccessor charSetAccess = new FontCharSetAccessor(fontDict);
			GlyphKey key = charSetAccess.getFontKey();
			FontBase2 f = a.getField().getFont();
			if (!(f instanceof EmbeddedFont)) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Wrong Font type: should be Type1: " + f));
				return;
			}
			EmbeddedFont font = (EmbeddedFont) f;
			Type1Result result = compareGlyphs(key, charSetAccess, font);
			if (result != Type1Result.INEQUIVALENT) {
				return;
			}

			// In dirty mode the CharSet is cleared and the key recached as MISSING, so the font is
			// then handled as a full font.
			if (a.isDirty()) {
				markMissing(key, charSetAccess);
			} else {
				a.addField("Font Subsets", "Type1 font subset: " + font.getFontName() + " CharSet incomplete.", true);
			}

		} catch (PDFException e) {
			// the font data could not be read; the subset is left unchecked
		}
	}

	private void markMissing(GlyphKey cs, FontCharSetAccessor charSetAccess) throws PDFException {
		charSetAccess.clearCharSet();
		saveState(cs, Type1Result.MISSING);
	}

	/**
	 * This compares the character set declared for the subset with the glyphs in the font program.
	 * The .notdef glyph is ignored on both sides.
	 * @param cs Key for this character set
	 * @param charSetAccess Access to PDF data for a font program
	 * @param font The font we are after
	 * @return MISSING if the subset has no character set, EQUIVALENT if it lists every glyph of the program, INEQUIVALENT otherwise.
	 */
	private Type1Result compareGlyphs(GlyphKey cs, FontCharSetAccessor charSetAccess, EmbeddedFont font) throws PDFException {
		// Results are cached per key, so later fonts with the same key reuse the first comparison.
		Type1Result ss = getSubsetState(cs);
		if (ss != null)
			return ss;

		Set<String> glyphSet = charSetAccess.getCharSet();
		Set<String> fontGlyphs = font.getCharSet();
		
		// Exceptions to this rule is the .notdef entry which must always be present in the subset, but
		// not necessarily in the font program (even though it usually is present as well).  We remove
		// it explicitly here.
		fontGlyphs.remove(".notdef");
		if (glyphSet != null)
			glyphSet.remove(".notdef");
		
		// A subset with no CharSet is MISSING. check then leaves it untouched, the same as an
		// EQUIVALENT one.
		if (glyphSet == null) {
			ss = Type1Result.MISSING;
		} else if (!glyphSet.containsAll(fontGlyphs)) {
			ss = Type1Result.INEQUIVALENT;
		} else {
			ss = Type1Result.EQUIVALENT;
		}
		
		saveState(cs, ss);
		return ss;
	}
}
