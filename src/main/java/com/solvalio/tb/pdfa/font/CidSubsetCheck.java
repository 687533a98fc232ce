package com.solvalio.tb.pdfa.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.font3.CidFontBase;
import com.solvalio.font3.CidSetFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.SimpleFont2;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.util.LicenseValidator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is the place where we decide if an embedded subset
 * font needs to be rehashed.  
 *
 */
public class CidSubsetCheck implements FontProgramHandler {
	/**
	 * This is the result of an analysis that determines if a
	 * subset font needs to be rehashed.  
	 *
	 */
	private enum SubsetResult {
		EQUIVALENT,
		MISSING,
		INEQUIVALENT
	}
	
	/**
	 * Due to the volume of subset fonts, we tend to see the
	 * same characters sets and encodings over and over again.
	 * We use use the following map as a large cache - we use
	 * it to save the results we determine when comparing
	 * subsets.  
	 */
	private Map<GlyphKey, SubsetResult> equivalenceCache;
	
	/**
	 *  Once we calculate a subset's state, let's save it 
	 */
	private void saveState(GlyphKey cs, SubsetResult cst) {
		equivalenceCache.put(cs, cst);
	}
	
	/**
	 * We calculate a subset's state once, and cache the result.
	 * Any further processes looking at a subset with this one's
	 * same character set and encoding can use this information
	 * instead of re-calculating it for themselves.
	 */
	private SubsetResult getSubsetState(GlyphKey cs) {
		return equivalenceCache.get(cs);
	}
	
	/**
	 * Constructor
	 */
	public CidSubsetCheck() {
		equivalenceCache = new HashMap<GlyphKey, SubsetResult>();
	}
	
	
	@Override
	public void repairFont(FormFieldAnnotation a) {
		try {
			PdfDictionary fontDict = a.getFontProgram();
			CidFontAccess cidFontAccess = new CidFontAccess(fontDict);
			GlyphKey cs = cidFontAccess.getFontKey();
			FontBase2 cidFont = a.getField().getFont();
			if (!(cidFont instanceof SimpleFont2)) {
				LicenseValidator.rethrowIfDev(new RuntimeException("Font is not a CID font"));
				return;
			}
			SimpleFont2 simpleFont = (SimpleFont2) cidFont;
			SubsetResult result = compare(cs, cidFontAccess, simpleFont);
			// EQUIVALENT and MISSING subsets need no action. Only INEQUIVALENT ones are stripped
			// or reported.
			if (result != SubsetResult.INEQUIVALENT)
				return;

			// In dirty mode the CIDSet is removed and the key is recached as MISSING. Later
			// annotations with the same key then skip the repair.
			if (a.isDirty()) {
				markMissing(cs, cidFontAccess);
			} else {
				a.addField("Font Subsets", "CID font subset: " + simpleFont.getFontName() + " CIDSet incomplete.", true);
			}
		} catch (PDFException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException(e));
		}
	}

	/**
	 * Only when dirty mode is turned on do we "fix" up the cidset and mark it
	 * as "missing" in our cache for future use.
	 * @param cs The character set.
	 * @param cidFontAccess The font access for this character set.
	 */
	private void markMissing(GlyphKey cs, CidFontAccess cidFontAccess) {
		// Removing the CIDSet makes the subset look like one with no CIDSet at all, which matches
		// the MISSING state saved next.
		cidFontAccess.removeCidSet();
		saveState(cs, SubsetResult.MISSING);
	}

	/**
	 * Determines if a subset needs to be reprocessed or not
	 * @param cs GlyphKey for a candidate subset
	 * @param cidFontAccess data
	 * @param simpleFont The font the PDF is using
	 * @return The state of the given subset; INEQUIVALENT if it should be reprocessed.
	 */
	private SubsetResult compare(GlyphKey cs, CidFontAccess cidFontAccess, SimpleFont2 simpleFont) {
		// A cached result wins over the current font, so two subsets sharing a GlyphKey always get
		// the same verdict.
		SubsetResult ss = getSubsetState(cs);
		if (ss != null)
			return ss;
		
		Set<Integer> cidSet = cidFontAccess.getCidSet();
		// A subset with no CIDSet is reported as MISSING, not INEQUIVALENT, so repairFont neither
		// strips nor reports it.
		if (cidSet == null) {
			ss = SubsetResult.MISSING;
			saveState(cs, ss);
			return ss;
		}
		
		// Glyph 0 is taken out of both sides before comparing, so a CIDSet that does or does not
		// list CID 0 gives the same result. This mutates the set returned by getCidSet.
		cidSet.remove(0);

		if (simpleFont instanceof CidSetFont) {
			Set<Integer> descendentCidSet = ((CidSetFont)simpleFont).getCidSet();
			descendentCidSet.remove(0);

			if (!cidSet.equals(descendentCidSet)) {
				ss = SubsetResult.INEQUIVALENT;
				saveState(cs, ss);
				return ss;
			}

			ss = SubsetResult.EQUIVALENT;
			saveState(cs, ss);
			return ss;
			
		} else if (simpleFont instanceof CidFontBase) {
			int fontGlyphCount = ((CidFontBase)simpleFont).getEngineUnitsPerEm();
			
			CidGlyphSet cidGlyphSet = cidFontAccess.getCidToGidMap();
			if (cidGlyphSet != null) {
				// Only CIDs whose mapped glyph index is within the font's glyph count are kept,
				// and glyph 0 is then dropped to match the CIDSet side.
				Set<Integer> fontGlyphSet = cidGlyphSet.glyphIndicesUpTo(fontGlyphCount);
				fontGlyphSet.remove(0);
				if (!cidSet.equals(fontGlyphSet)) {
					ss = SubsetResult.INEQUIVALENT;
					saveState(cs, ss);
					return ss;
				}

				ss = SubsetResult.EQUIVALENT;
				saveState(cs, ss);
				return ss;
			}
			
			// With no CIDToGIDMap, the expected set is taken to be every index from 1 to the glyph
			// count. For example, a count of 3 gives {1, 2, 3}.
			Set<Integer> glyphSet = new HashSet<Integer>();
			for (int i = 1; i <= fontGlyphCount; i++)
				glyphSet.add(i);

			if (!cidSet.equals(glyphSet)) {
				ss = SubsetResult.INEQUIVALENT;
				saveState(cs, ss);
				return ss;
			}

			ss = SubsetResult.EQUIVALENT;
			saveState(cs, ss);
			return ss;
		} else {
			// Any other font type cannot be compared, so it is treated as INEQUIVALENT.
			ss = SubsetResult.INEQUIVALENT;
			saveState(cs, ss);
			return ss;
		}
	}
}
