/*
 * Maps a font name, matched without regard to case, to a standard PDF font name, or to null when
 * no table knows it. Four static tables are filled once when the class loads and are searched in a
 * fixed order: plain and alias names first, then bold, then oblique, then bold-oblique. The first
 * table holding the key wins, so a key present in several tables always takes the value from the
 * earliest one.
 */
package com.solvalio.pdf.font3;

import java.util.Hashtable;

public class FontNameMap {

	private static Hashtable<String, String> names;
	private static Hashtable<String, String> boldNames;
	private static Hashtable<String, String> obliqueNames;
	private static Hashtable<String, String> boldObliqueNames;
	
	static {
		names = new Hashtable<String, String>();
		
		names.put("helvetica", "Helvetica");
		names.put("courier", "Courier");
		names.put("times-roman", "Times-Roman");
		names.put("symbol", "Symbol");
		names.put("zapfdingbats", "ZapfDingbats");
		// Generic family names and common system names fall back to the nearest standard face,
		// e.g. "Arial" lowercases to "arial" and resolves to Helvetica.
		names.put("dialog", "Helvetica");
		names.put("dialoginput", "Courier");
		names.put("serif", "Times-Roman");
		names.put("sansserif", "Helvetica");
		names.put("monospaced", "Courier");
		names.put("timesroman", "Times-Roman");
		names.put("times new roman", "Times-Roman");
		names.put("arial", "Helvetica");
		
		// Prefixed aliases of the base fonts, each mapping to the upright regular face.
		names.put("qhelvetica", "Helvetica");
		names.put("qcourier", "Courier");
		names.put("qtimesroman", "Times-Roman");
		names.put("qsymbol", "Symbol");
		names.put("qzapfdingbats", "ZapfDingbats");
		names.put("solvalio-hv", "Helvetica");
		names.put("solvalio-co", "Courier");
		names.put("solvalio-tr", "Times-Roman");
		names.put("solvalio-sy", "Symbol");
		names.put("solvalio-zd", "ZapfDingbats");
		
		//direct qualified oblique and bold names
		
		names.put("qhelvetica-boldoblique", "Helvetica-BoldOblique");
		names.put("qcourier-boldoblique", "Courier-BoldOblique");
		names.put("qtimes-bolditalic", "Times-BoldItalic");
		
		// The Helvetica key here ends in "italic" while Courier's ends in "oblique", so
		// "qhelvetica-oblique" matches no key in any table and resolves to null.
		names.put("qhelvetica-italic", "Helvetica-Oblique");
		names.put("qcourier-oblique", "Courier-Oblique");
		names.put("qtimes-italic", "Times-Italic");
		
		names.put("qhelvetica-bold", "Helvetica-Bold");
		names.put("qcourier-bold", "Courier-Bold");
		names.put("qtimes-bold", "Times-Bold");
		
		names.put("solvalio-hv-boldoblique", "Helvetica-BoldOblique");
		names.put("solvalio-co-boldoblique", "Courier-BoldOblique");
		names.put("solvalio-tr-bolditalic", "Times-BoldItalic");
		
		names.put("solvalio-hv-oblique", "Helvetica-Oblique");
		names.put("solvalio-co-oblique", "Courier-Oblique");
		names.put("solvalio-tr-italic", "Times-Italic");
		
		names.put("solvalio-hv-bold", "Helvetica-Bold");
		names.put("solvalio-co-bold", "Courier-Bold");
		names.put("solvalio-tr-bold", "Times-Bold");
		
		// Most keys below also appear in names, which resolve checks first. So "qcourier-bold" and
		// "solvalio-co-bold" resolve to Courier-Bold, never to their Courier-BoldOblique entries
		// further down.
		boldNames = new Hashtable<String, String>();
		
		boldNames.put("helvetica-bold", "Helvetica-Bold");
		boldNames.put("courier-bold", "Courier-Bold");
		boldNames.put("times-bold", "Times-Bold");
		
		boldNames.put("qhelvetica-bold", "Helvetica-Bold");
		boldNames.put("qcourier-bold", "Courier-Bold");
		boldNames.put("qtimes-bold", "Times-Bold");
		
		boldNames.put("solvalio-hv-bold", "Helvetica-Bold");
		boldNames.put("solvalio-co-bold", "Courier-Bold");
		boldNames.put("solvalio-tr-bold", "Times-Bold");
		
		// Every key in this table except the three unprefixed ones is also in names, so only
		// "helvetica-oblique", "courier-oblique" and "times-italic" are ever answered from here.
		obliqueNames = new Hashtable<String, String>();
		
		obliqueNames.put("helvetica-oblique", "Helvetica-Oblique");
		obliqueNames.put("courier-oblique", "Courier-Oblique");
		obliqueNames.put("times-italic", "Times-Italic");
		
		obliqueNames.put("qhelvetica-italic", "Helvetica-Oblique");
		obliqueNames.put("qcourier-oblique", "Courier-Oblique");
		obliqueNames.put("qtimes-italic", "Times-Italic");
				
		obliqueNames.put("solvalio-hv-oblique", "Helvetica-Oblique");
		obliqueNames.put("solvalio-co-oblique", "Courier-Oblique");
		obliqueNames.put("solvalio-tr-italic", "Times-Italic");
		
		boldObliqueNames = new Hashtable<String, String>();

		boldObliqueNames.put("helvetica-boldoblique", "Helvetica-BoldOblique");
		boldObliqueNames.put("courier-boldoblique", "Courier-BoldOblique");
		boldObliqueNames.put("times-bolditalic", "Times-BoldItalic");

		// "qhelv-bold-oblique" appears in no other table, so it and the three unprefixed names
		// above are the only keys this table ever answers.
		boldObliqueNames.put("qhelv-bold-oblique", "Helvetica-BoldOblique");
		boldObliqueNames.put("qcourier-boldoblique", "Courier-BoldOblique");
		boldObliqueNames.put("qcourier-bold", "Courier-BoldOblique");
		boldObliqueNames.put("qtimes-bolditalic", "Times-BoldItalic");

		boldObliqueNames.put("solvalio-hv-boldoblique", "Helvetica-BoldOblique");
		boldObliqueNames.put("solvalio-co-boldoblique", "Courier-BoldOblique");
		boldObliqueNames.put("solvalio-co-bold", "Courier-BoldOblique");
		boldObliqueNames.put("solvalio-tr-bolditalic", "Times-BoldItalic");
	}
	
	public static String resolve(String fname) {
		// Lowercasing makes the lookup case-insensitive, e.g. "Times-Roman" becomes "times-roman";
		// a null name throws a NullPointerException at this line.
		fname = fname.toLowerCase();

		if (names.containsKey(fname)) {
			return names.get(fname);
		} else if (boldNames.containsKey(fname)) {
			return boldNames.get(fname);
		} else if (obliqueNames.containsKey(fname)) {
			return obliqueNames.get(fname);
		} else if (boldObliqueNames.containsKey(fname)) {
			return boldObliqueNames.get(fname);
		}
		
		// No partial or fuzzy match is tried, so any name outside the four tables yields null.
		return null;
	}
}
