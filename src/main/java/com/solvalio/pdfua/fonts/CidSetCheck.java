/*
 * Checks each embedded SimpleFont2 used by a form field by comparing the CID set read from its
 * font dictionary with a set derived from the font program, and reports a failure only when the
 * result is INEQUIVALENT. The evaluate method stores one Equivalence per GlyphKey in the
 * instance's map and never clears it, so a font shared by many fields is compared once and its
 * result stays fixed for the life of the instance that create() returned.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.font3.CidFontBase;
import com.solvalio.font3.CidSetFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.pdfa.font.CidFontAccess;
import com.solvalio.tb.pdfa.font.CidGlyphSet;
import com.solvalio.tb.pdfa.font.GlyphKey;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.db.document.DocumentProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 
 * PDF/UA Matterhorn Checkpoint 31-014 and 31-015
 * The CIDSet of an embedded CID font shall be consistent with the CIDs present in the font program.
 *
 */
public class CidSetCheck extends FontCheck {
	
	/**
	 * Enum containing the result of comparing two Sets.
	 *
	 */
	private enum Equivalence {
		EQUIVALENT, MISSING, INEQUIVALENT
	};
	
	/**
	 * Create a new CidSetCheck
	 * @return a new instance
	 */
	public static CidSetCheck create() {
		return new CidSetCheck();
	}
	
	/**
	 * Keyed by the font key from CidFontAccess; a stored value is returned unchanged for every
	 * later field that uses the same key.
	 */
	private Map<GlyphKey, Equivalence> cache;
	
	private CidSetCheck() {
		cache = new HashMap<GlyphKey, Equivalence>();
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-014 and 31-015";
	}
	
	@Override
	public void check(FormFieldAnnotation field) throws ConformanceException, PDFException {
		FontBase2 font = field.getField().getFont();
		
		// Fonts that are not embedded, or are not SimpleFont2, are skipped with no report.
		if (font.isEmbedded() && font instanceof SimpleFont2) {
			PdfDictionary pdFont = field.getFontProgram();
			
			CidFontAccess access = new CidFontAccess(pdFont);
			
			GlyphKey fontKey = access.getFontKey();
			
			SimpleFont2 simpleFont = (SimpleFont2)font;
			
			// MISSING (no CIDSet in the dictionary) and EQUIVALENT both produce no report.
			if (evaluate(fontKey, access, simpleFont) == Equivalence.INEQUIVALENT) {
				report("CID font subset: " + simpleFont.getFontName() + " CIDSet incomplete.", field);
			}
		}
	}

	@Override
	public String getConformanceLevel() {
		return "The FontDescriptor dictionary of an embedded CID font contains a CIDSet string, but the CIDs"
		+ " listed is not consistent with those in the font program.";
	}

	/**
	 * Perform the comparison of the CID Set in the font dictionary, against the glyphs present
	 * in the font program. Results are cached per font key.
	 * @param key
	 * @param access
	 * @param font
	 * @return {@link Equivalence}
	 */
	private Equivalence evaluate(GlyphKey key, CidFontAccess access, SimpleFont2 font) {
		
		// A cache hit returns before any set is read, so the removals below run at most once per
		// key.
		Equivalence isEquivalent = cache.get(key);
		
		if (isEquivalent != null)
			return isEquivalent;

		Set cidSet = access.getCidSet();
		
		if (cidSet == null) {
			isEquivalent = Equivalence.MISSING;
			cache.put(key, isEquivalent);
			return isEquivalent;
		}
		
		// CID 0 is removed from both sides before comparing, so it never causes a mismatch; for
		// example, {0,1,2} against {1,2} compares equal.
		cidSet.remove(Integer.valueOf(0));
		
		if ((font instanceof CidSetFont)) {
			CidSetFont cidSetFont = (CidSetFont)font;
			
			Set fontCidSet = cidSetFont.getCidSet();
			fontCidSet.remove(Integer.valueOf(0));
			
			// Set.equals needs an exact match, so a dictionary set with extra CIDs fails just as
			// one with too few does.
			if (!cidSet.equals(fontCidSet)) {
				isEquivalent = Equivalence.INEQUIVALENT;
				cache.put(key, isEquivalent);
				return isEquivalent;
			}
			
			isEquivalent = Equivalence.EQUIVALENT;
			cache.put(key, isEquivalent);
			
			return isEquivalent;
		} else if (font instanceof CidFontBase) {
			CidFontBase cidFont = (CidFontBase)font;
			int glyphCount;
			
			// This value is the upper bound for the expected CIDs in both branches below.
			glyphCount = cidFont.getUnitsPerEm();
			
			CidGlyphSet cidToGid = access.getCidToGidMap();

			Set fontCidSet;

			if (cidToGid != null) {
				fontCidSet = cidToGid.glyphIndicesUpTo(glyphCount);
				
				// The set from the map may include 0, so it is removed to match the dictionary set
				// after its own removal.
				fontCidSet.remove(new Integer(0));
				
				if (!cidSet.equals(fontCidSet)) {
					isEquivalent = Equivalence.INEQUIVALENT;
					cache.put(key, isEquivalent);
					return isEquivalent;
				}

				isEquivalent = Equivalence.EQUIVALENT;
				cache.put(key, isEquivalent);
				return isEquivalent;

			} else {
				fontCidSet = new HashSet();
				
				// With no CIDToGIDMap, every CID from 1 to glyphCount is expected; for example,
				// glyphCount 3 gives {1,2,3}, and the dictionary must list exactly those. Starting
				// at 1 leaves out CID 0, as the removal above does.
				for (int i = 1; i <= glyphCount; i++) {
					fontCidSet.add(new Integer(i));
				}
				
				if (!cidSet.equals(fontCidSet)) {
					isEquivalent = Equivalence.INEQUIVALENT;
					cache.put(key, isEquivalent);
					return isEquivalent;
				}

				isEquivalent = Equivalence.EQUIVALENT;
				cache.put(key, isEquivalent);
				return isEquivalent;
			}
		}
		
		// A SimpleFont2 that is neither a CidSetFont nor a CidFontBase, but whose dictionary has a
		// CIDSet, ends up here and is reported.
		isEquivalent = Equivalence.INEQUIVALENT;
		cache.put(key, isEquivalent);
		
		return isEquivalent;
	}

	@Override
	public boolean check(DocumentProvider dp) {
		// Accepts any CidSetCheck instance as the provider's model, not only this one, whereas
		// FontCheck tests equality with this object.
		if (!(dp.getModel() instanceof CidSetCheck)) {
			return false;
		}
		
		return true;
	}
}
