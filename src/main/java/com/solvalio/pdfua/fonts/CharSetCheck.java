package com.solvalio.pdfua.fonts;

import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.pdfa.font.FontCharSetAccessor;
import com.solvalio.tb.pdfa.font.GlyphKey;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.db.document.DocumentProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * PDF/UA Matterhorn Checkpoint 31-012
 * The CharSet of a Type 1 font shall list all glyph names present in the font program.
 *
 */
public class CharSetCheck extends FontCheck {
	
	/**
	 * Enum containing the result of comparing two Sets.
	 *
	 */
	private enum Equivalence {
		EQUIVALENT, MISSING, INEQUIVALENT
	};
	
	/**
	 * Create a new CharSetCheck
	 * @return a new instance
	 */
	public static CharSetCheck create() {
		return new CharSetCheck();
	}
	
	private Map<GlyphKey, Equivalence> cache;
	
	private CharSetCheck() {
		// One cached result per font key, so repeated fields with the same font skip re-reading
		// both charsets.
		cache = new HashMap<GlyphKey, Equivalence>();
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-012";
	}
	
	@Override
	public void check(FormFieldAnnotation field) throws ConformanceException, PDFException {
		FontBase2 font = field.getField().getFont();
		
		if (font.isEmbedded() && font instanceof EmbeddedFont) {
			PdfDictionary pdFont = field.getFontProgram();
			
			FontCharSetAccessor access = new FontCharSetAccessor(pdFont);
			
			GlyphKey fontKey = access.getFontKey();
			
			EmbeddedFont embeddedFont = (EmbeddedFont)font;

			// A missing CharSet gives MISSING and is not reported; only a listed set that
			// lacks a glyph of the font program fails.
			if (evaluate(fontKey, access, embeddedFont) == Equivalence.INEQUIVALENT) {
				report("Type1 font subset: " + embeddedFont.getFontName() + " CharSet incomplete.", field);
			}
		}
	}

	@Override
	public String getConformanceLevel() {
		return "The FontDescriptor dictionary of an embedded Type 1 font contains a CharSet string, but "
				+ "at least one of the glyphs present in the font program is not listed"
				+ " in the CharSet string.";
	}
	
	/**
	 * Performs the comparison of the Char Set in the font dictionary, against the glyphs present in the font program.
	 * Results are cached per font key.
	 * @param key
	 * @param access
	 * @param embeddedFont
	 * @return {@link Equivalence}
	 * @throws PDFException
	 */
	private Equivalence evaluate(GlyphKey key, FontCharSetAccessor access, EmbeddedFont embeddedFont) throws PDFException {
		
		Equivalence isEquivalent = cache.get(key);

		if (isEquivalent != null)
			return isEquivalent;

		// Both sets are modified below by removing .notdef, so the returned sets must not be
		// relied on elsewhere unchanged.
		Set documentCharSet = access.getCharSet();
		Set fontProgramCharSet = embeddedFont.getCharSet();
		
		//Remove the .notdef glyph.
		fontProgramCharSet.remove(".notdef");
		//Remove the .notdef glyph from the document set.
		if (documentCharSet != null) 
		    documentCharSet.remove(".notdef");
		
		// The null test comes after the removals above, which guard against null separately; the
		// font program set is assumed non-null.
		if (documentCharSet == null) {
			isEquivalent = Equivalence.MISSING;
		} else if (!documentCharSet.containsAll(fontProgramCharSet)) {
			isEquivalent = Equivalence.INEQUIVALENT;
		} else {
			isEquivalent = Equivalence.EQUIVALENT;
		}

		cache.put(key, isEquivalent);

		return isEquivalent; 

	}
	
	@Override
	public boolean check(DocumentProvider dp) {
		// Enabled only when the model is a CharSetCheck, since separately created instances would
		// never equal the model.
		if (!(dp.getModel() instanceof CharSetCheck)) {
			return false;
		}
		
		return true;
	}
}
