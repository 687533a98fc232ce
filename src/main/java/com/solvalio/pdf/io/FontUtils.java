package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.CmapRanges;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper functions to work with fonts
 */
public class FontUtils {

	/**
	 * This is filled by initMirrorMap and stays null until the first call to mirrorText.
	 */
	private static Map<Character, Character> mirrorMap;

	/** Helvetica font name */
	public static final String HELVETICA_FONT = "Helvetica";
	/** Courier font name */
	public static final String COURIER_FONT = "Courier";
	/** Times New Roman font name */
	public static final String TIMES_FONT = "Times New Roman";
	/** Symbol font name */
	public static final String SYMBOL_FONT = "Symbol";
	/** ZapfDingbats font name */
	public static final String ZAPF_DINGBATS_FONT = "ZapfDingbats";

	/** Alias for the Helvetica font name */
	public static final String HELVETICA_ALIAS = "Solvalio-HV"; //$NON-NLS-1$
	/** Alias for the Courier font name */
	public static final String COURIER_ALIAS = "Solvalio-CO"; //$NON-NLS-1$
	/** Alias for the Times New Roman font name */
	public static final String TIMES_ALIAS = "Solvalio-TR"; //$NON-NLS-1$
	/** Alias for the Symbol font name */
	public static final String SYMBOL_ALIAS = "Solvalio-SY"; //$NON-NLS-1$
	/** Alias for the ZapfDingbats font name */
	public static final String ZAPF_DINGBATS_ALIAS = "Solvalio-ZD"; //$NON-NLS-1$

	/**
	 * Translates a boolean list of style attributes into a standard collection of font style attributes (see
	 * {@link #getStandardFontName(String, int)}).
	 *
	 * @param boldFont
	 *            True to indicate a bold style attribute
	 * @param italicFont
	 *            True to indicate an italic style attribute
	 * @return A font style value to be used with {@link #getStandardFontName(String, int)}
	 */
	public static int styleFlags(boolean boldFont, boolean italicFont) {
		// Bit 0 is bold and bit 1 is italic, so bold plus italic gives 3, matching the masks
		// tested in getStandardFontName.
		int style = 0;
		if (boldFont)
			style++;
		if (italicFont)
			style += 2;
		return style;
	}

	/**
	 * The table is built once, on first use, and reused by every later call. Most entries come in
	 * two directions so that mirroring twice restores the text.
	 */
	private static void initMirrorMap() {
		if (mirrorMap != null)
			return;

		mirrorMap = new HashMap<Character, Character>();
		mirrorMap.put('(', ')');
		mirrorMap.put(')', '(');
		mirrorMap.put('<', '>');
		mirrorMap.put('>', '<');
		mirrorMap.put('[', ']');
		mirrorMap.put(']', '[');
		mirrorMap.put('{', '}');
		mirrorMap.put('}', '{');
		mirrorMap.put('\u00AB', '\u00BB');
		mirrorMap.put('\u00BB', '\u00AB');
		mirrorMap.put('\u0F3A', '\u0F3B');
		mirrorMap.put('\u0F3B', '\u0F3A');
		mirrorMap.put('\u0F3C', '\u0F3D');
		mirrorMap.put('\u0F3D', '\u0F3C');
		mirrorMap.put('\u169B', '\u169C');
		mirrorMap.put('\u169C', '\u169B');
		mirrorMap.put('\u2039', '\u203A');
		mirrorMap.put('\u203A', '\u2039');
		mirrorMap.put('\u2045', '\u2046');
		mirrorMap.put('\u2046', '\u2045');
		mirrorMap.put('\u207D', '\u207E');
		mirrorMap.put('\u207E', '\u207D');
		mirrorMap.put('\u208D', '\u208E');
		mirrorMap.put('\u208E', '\u208D');
		mirrorMap.put('\u2208', '\u220B');
		mirrorMap.put('\u2209', '\u220C');
		mirrorMap.put('\u220A', '\u220D');
		mirrorMap.put('\u220B', '\u2208');
		mirrorMap.put('\u220C', '\u2209');
		mirrorMap.put('\u220D', '\u220A');
		mirrorMap.put('\u2215', '\u29F5');
		mirrorMap.put('\u223C', '\u223D');
		mirrorMap.put('\u223D', '\u223C');
		mirrorMap.put('\u2243', '\u22CD');	
		mirrorMap.put('\u2252', '\u2253');
		mirrorMap.put('\u2253', '\u2252');
		mirrorMap.put('\u2254', '\u2255');
		mirrorMap.put('\u2255', '\u2254');
		mirrorMap.put('\u2264', '\u2265');
		mirrorMap.put('\u2265', '\u2264');
		mirrorMap.put('\u2266', '\u2267');
		mirrorMap.put('\u2267', '\u2266');
		mirrorMap.put('\u2268', '\u2269');
		mirrorMap.put('\u2269', '\u2268');
		mirrorMap.put('\u226A', '\u226B');
		mirrorMap.put('\u226B', '\u226A');
		mirrorMap.put('\u226E', '\u226F');
		mirrorMap.put('\u226F', '\u226E');
		mirrorMap.put('\u2270', '\u2271');
		mirrorMap.put('\u2271', '\u2270');
		mirrorMap.put('\u2272', '\u2273');
		mirrorMap.put('\u2273', '\u2272');
		mirrorMap.put('\u2274', '\u2275');
		mirrorMap.put('\u2275', '\u2274');
		mirrorMap.put('\u2276', '\u2277');
		mirrorMap.put('\u2277', '\u2276');
		mirrorMap.put('\u2278', '\u2279');
		mirrorMap.put('\u2279', '\u2278');
		mirrorMap.put('\u227A', '\u227B');
		mirrorMap.put('\u227B', '\u227A');
		mirrorMap.put('\u227C', '\u227D');
		mirrorMap.put('\u227D', '\u227C');
		mirrorMap.put('\u227E', '\u227F');
		mirrorMap.put('\u227F', '\u227E');
		mirrorMap.put('\u2280', '\u2281');
		mirrorMap.put('\u2281', '\u2280');
		mirrorMap.put('\u2282', '\u2283');
		mirrorMap.put('\u2283', '\u2282');
		mirrorMap.put('\u2284', '\u2285');
		mirrorMap.put('\u2285', '\u2284');
		mirrorMap.put('\u2286', '\u2287');
		mirrorMap.put('\u2287', '\u2286');
		mirrorMap.put('\u2288', '\u2289');
		mirrorMap.put('\u2289', '\u2288');
		mirrorMap.put('\u228A', '\u228B');
		mirrorMap.put('\u228B', '\u228A');
		mirrorMap.put('\u228F', '\u2290');
		mirrorMap.put('\u2290', '\u228F');
		mirrorMap.put('\u2291', '\u2292');
		mirrorMap.put('\u2292', '\u2291');
		mirrorMap.put('\u2298', '\u29B8');
		mirrorMap.put('\u22A2', '\u22A3');
		mirrorMap.put('\u22A3', '\u22A2');
		mirrorMap.put('\u22A6', '\u2ADE');
		mirrorMap.put('\u22A8', '\u2AE4');
		mirrorMap.put('\u22A9', '\u2AE3');
		mirrorMap.put('\u22AB', '\u2AE5');
		mirrorMap.put('\u22B0', '\u22B1');
		mirrorMap.put('\u22B1', '\u22B0');
		mirrorMap.put('\u22B2', '\u22B3');
		mirrorMap.put('\u22B3', '\u22B2');
		mirrorMap.put('\u22B4', '\u22B5');
		mirrorMap.put('\u22B5', '\u22B4');
		mirrorMap.put('\u22B6', '\u22B7');
		mirrorMap.put('\u22B7', '\u22B6');
		mirrorMap.put('\u22C9', '\u22CA');
		mirrorMap.put('\u22CA', '\u22C9');
		mirrorMap.put('\u22CB', '\u22CC');
		mirrorMap.put('\u22CC', '\u22CB');
		mirrorMap.put('\u22CD', '\u2243');
		mirrorMap.put('\u22D0', '\u22D1');
		mirrorMap.put('\u22D1', '\u22D0');
		mirrorMap.put('\u22D6', '\u22D7');
		mirrorMap.put('\u22D7', '\u22D6');
		mirrorMap.put('\u22D8', '\u22D9');
		mirrorMap.put('\u22D9', '\u22D8');
		mirrorMap.put('\u22DA', '\u22DB');
		mirrorMap.put('\u22DB', '\u22DA');
		mirrorMap.put('\u22DC', '\u22DD');
		mirrorMap.put('\u22DD', '\u22DC');
		mirrorMap.put('\u22DE', '\u22DF');
		mirrorMap.put('\u22DF', '\u22DE');
		mirrorMap.put('\u22E0', '\u22E1');
		mirrorMap.put('\u22E1', '\u22E0');
		mirrorMap.put('\u22E2', '\u22E3');
		mirrorMap.put('\u22E3', '\u22E2');
		mirrorMap.put('\u22E4', '\u22E5');
		mirrorMap.put('\u22E5', '\u22E4');
		mirrorMap.put('\u22E6', '\u22E7');
		mirrorMap.put('\u22E7', '\u22E6');
		mirrorMap.put('\u22E8', '\u22E9');
		mirrorMap.put('\u22E9', '\u22E8');
		mirrorMap.put('\u22EA', '\u22EB');
		mirrorMap.put('\u22EB', '\u22EA');
		mirrorMap.put('\u22EC', '\u22ED');
		mirrorMap.put('\u22ED', '\u22EC');
		mirrorMap.put('\u22F0', '\u22F1');
		mirrorMap.put('\u22F1', '\u22F0');
		mirrorMap.put('\u22F2', '\u22FA');
		mirrorMap.put('\u22F3', '\u22FB');
		mirrorMap.put('\u22F4', '\u22FC');
		mirrorMap.put('\u22F6', '\u22FD');
		mirrorMap.put('\u22F7', '\u22FE');
		mirrorMap.put('\u22FA', '\u22F2');
		mirrorMap.put('\u22FB', '\u22F3');
		mirrorMap.put('\u22FC', '\u22F4');
		mirrorMap.put('\u22FD', '\u22F6');
		mirrorMap.put('\u22FE', '\u22F7');
		mirrorMap.put('\u2308', '\u2309');
		mirrorMap.put('\u2309', '\u2308');
		mirrorMap.put('\u230A', '\u230B');
		mirrorMap.put('\u230B', '\u230A');
		mirrorMap.put('\u2329', '\u232A');
		mirrorMap.put('\u232A', '\u2329');
		mirrorMap.put('\u2768', '\u2769');
		mirrorMap.put('\u2769', '\u2768');
		mirrorMap.put('\u276A', '\u276B');
		mirrorMap.put('\u276B', '\u276A');
		mirrorMap.put('\u276C', '\u276D');
		mirrorMap.put('\u276D', '\u276C');
		mirrorMap.put('\u276E', '\u276F');
		mirrorMap.put('\u276F', '\u276E');
		mirrorMap.put('\u2770', '\u2771');
		mirrorMap.put('\u2771', '\u2770');
		mirrorMap.put('\u2772', '\u2773');
		mirrorMap.put('\u2773', '\u2772');
		mirrorMap.put('\u2774', '\u2775');
		mirrorMap.put('\u2775', '\u2774');
		mirrorMap.put('\u27C3', '\u27C4');
		mirrorMap.put('\u27C4', '\u27C3');
		mirrorMap.put('\u27C5', '\u27C6');
		mirrorMap.put('\u27C6', '\u27C5');
		mirrorMap.put('\u27C8', '\u27C9');
		mirrorMap.put('\u27C9', '\u27C8');
		mirrorMap.put('\u27CB', '\u27CD');
		mirrorMap.put('\u27CD', '\u27CB');
		mirrorMap.put('\u27D5', '\u27D6');
		mirrorMap.put('\u27D6', '\u27D5');
		mirrorMap.put('\u27DD', '\u27DE');
		mirrorMap.put('\u27DE', '\u27DD');
		mirrorMap.put('\u27E2', '\u27E3');
		mirrorMap.put('\u27E3', '\u27E2');
		mirrorMap.put('\u27E4', '\u27E5');
		mirrorMap.put('\u27E5', '\u27E4');
		mirrorMap.put('\u27E6', '\u27E7');
		mirrorMap.put('\u27E7', '\u27E6');
		mirrorMap.put('\u27E8', '\u27E9');
		mirrorMap.put('\u27E9', '\u27E8');
		mirrorMap.put('\u27EA', '\u27EB');
		mirrorMap.put('\u27EB', '\u27EA');
		mirrorMap.put('\u27EC', '\u27ED');
		mirrorMap.put('\u27ED', '\u27EC');
		mirrorMap.put('\u27EE', '\u27EF');
		mirrorMap.put('\u27EF', '\u27EE');
		mirrorMap.put('\u2983', '\u2984');
		mirrorMap.put('\u2984', '\u2983');
		mirrorMap.put('\u2985', '\u2986');
		mirrorMap.put('\u2986', '\u2985');
		mirrorMap.put('\u2987', '\u2988');
		mirrorMap.put('\u2988', '\u2987');
		mirrorMap.put('\u2989', '\u298A');
		mirrorMap.put('\u298A', '\u2989');
		mirrorMap.put('\u298B', '\u298C');
		mirrorMap.put('\u298C', '\u298B');
		mirrorMap.put('\u298D', '\u2990');
		mirrorMap.put('\u298E', '\u298F');
		mirrorMap.put('\u298F', '\u298E');
		mirrorMap.put('\u2990', '\u298D');
		mirrorMap.put('\u2991', '\u2992');
		mirrorMap.put('\u2992', '\u2991');
		mirrorMap.put('\u2993', '\u2994');
		mirrorMap.put('\u2994', '\u2993');
		mirrorMap.put('\u2995', '\u2996');
		mirrorMap.put('\u2996', '\u2995');
		mirrorMap.put('\u2997', '\u2998');
		mirrorMap.put('\u2998', '\u2997');
		mirrorMap.put('\u29B8', '\u2298');
		mirrorMap.put('\u29C0', '\u29C1');
		mirrorMap.put('\u29C1', '\u29C0');
		mirrorMap.put('\u29C4', '\u29C5');
		mirrorMap.put('\u29C5', '\u29C4');
		mirrorMap.put('\u29CF', '\u29D0');
		mirrorMap.put('\u29D0', '\u29CF');
		mirrorMap.put('\u29D1', '\u29D2');
		mirrorMap.put('\u29D2', '\u29D1');
		mirrorMap.put('\u29D4', '\u29D5');
		mirrorMap.put('\u29D5', '\u29D4');
		mirrorMap.put('\u29D8', '\u29D9');
		mirrorMap.put('\u29D9', '\u29D8');
		mirrorMap.put('\u29DA', '\u29DB');
		mirrorMap.put('\u29DB', '\u29DA');
		mirrorMap.put('\u29F5', '\u2215');
		mirrorMap.put('\u29F8', '\u29F9');
		mirrorMap.put('\u29F9', '\u29F8');
		mirrorMap.put('\u29FC', '\u29FD');
		mirrorMap.put('\u29FD', '\u29FC');
		mirrorMap.put('\u2A2B', '\u2A2C');
		mirrorMap.put('\u2A2C', '\u2A2B');
		mirrorMap.put('\u2A2D', '\u2A2E');
		mirrorMap.put('\u2A2E', '\u2A2D');
		mirrorMap.put('\u2A34', '\u2A35');
		mirrorMap.put('\u2A35', '\u2A34');
		mirrorMap.put('\u2A3C', '\u2A3D');
		mirrorMap.put('\u2A3D', '\u2A3C');
		mirrorMap.put('\u2A64', '\u2A65');
		mirrorMap.put('\u2A65', '\u2A64');
		mirrorMap.put('\u2A79', '\u2A7A');
		mirrorMap.put('\u2A7A', '\u2A79');
		mirrorMap.put('\u2A7D', '\u2A7E');
		mirrorMap.put('\u2A7E', '\u2A7D');
		mirrorMap.put('\u2A7F', '\u2A80');
		mirrorMap.put('\u2A80', '\u2A7F');
		mirrorMap.put('\u2A81', '\u2A82');
		mirrorMap.put('\u2A82', '\u2A81');
		mirrorMap.put('\u2A83', '\u2A84');
		mirrorMap.put('\u2A84', '\u2A83');
		mirrorMap.put('\u2A8B', '\u2A8C');
		mirrorMap.put('\u2A8C', '\u2A8B');
		mirrorMap.put('\u2A91', '\u2A92');
		mirrorMap.put('\u2A92', '\u2A91');
		mirrorMap.put('\u2A93', '\u2A94');
		mirrorMap.put('\u2A94', '\u2A93');
		mirrorMap.put('\u2A95', '\u2A96');
		mirrorMap.put('\u2A96', '\u2A95');
		mirrorMap.put('\u2A97', '\u2A98');
		mirrorMap.put('\u2A98', '\u2A97');
		mirrorMap.put('\u2A99', '\u2A9A');
		mirrorMap.put('\u2A9A', '\u2A99');
		mirrorMap.put('\u2A9B', '\u2A9C');
		mirrorMap.put('\u2A9C', '\u2A9B');
		mirrorMap.put('\u2AA1', '\u2AA2');
		mirrorMap.put('\u2AA2', '\u2AA1');
		mirrorMap.put('\u2AA6', '\u2AA7');
		mirrorMap.put('\u2AA7', '\u2AA6');
		mirrorMap.put('\u2AA8', '\u2AA9');
		mirrorMap.put('\u2AA9', '\u2AA8');
		mirrorMap.put('\u2AAA', '\u2AAB');
		mirrorMap.put('\u2AAB', '\u2AAA');
		mirrorMap.put('\u2AAC', '\u2AAD');
		mirrorMap.put('\u2AAD', '\u2AAC');
		mirrorMap.put('\u2AAF', '\u2AB0');
		mirrorMap.put('\u2AB0', '\u2AAF');
		mirrorMap.put('\u2AB3', '\u2AB4');
		mirrorMap.put('\u2AB4', '\u2AB3');
		mirrorMap.put('\u2ABB', '\u2ABC');
		mirrorMap.put('\u2ABC', '\u2ABB');
		mirrorMap.put('\u2ABD', '\u2ABE');
		mirrorMap.put('\u2ABE', '\u2ABD');
		mirrorMap.put('\u2ABF', '\u2AC0');
		mirrorMap.put('\u2AC0', '\u2ABF');
		mirrorMap.put('\u2AC1', '\u2AC2');
		mirrorMap.put('\u2AC2', '\u2AC1');
		mirrorMap.put('\u2AC3', '\u2AC4');
		mirrorMap.put('\u2AC4', '\u2AC3');
		mirrorMap.put('\u2AC5', '\u2AC6');
		mirrorMap.put('\u2AC6', '\u2AC5');
		mirrorMap.put('\u2ACD', '\u2ACE');
		mirrorMap.put('\u2ACE', '\u2ACD');
		mirrorMap.put('\u2ACF', '\u2AD0');
		mirrorMap.put('\u2AD0', '\u2ACF');
		mirrorMap.put('\u2AD1', '\u2AD2');
		mirrorMap.put('\u2AD2', '\u2AD1');
		mirrorMap.put('\u2AD3', '\u2AD4');
		mirrorMap.put('\u2AD4', '\u2AD3');
		mirrorMap.put('\u2AD5', '\u2AD6');
		mirrorMap.put('\u2AD6', '\u2AD5');
		mirrorMap.put('\u2ADE', '\u22A6');
		mirrorMap.put('\u2AE3', '\u22A9');
		mirrorMap.put('\u2AE4', '\u22A8');
		mirrorMap.put('\u2AE5', '\u22AB');
		mirrorMap.put('\u2AEC', '\u2AED');
		mirrorMap.put('\u2AED', '\u2AEC');
		mirrorMap.put('\u2AF7', '\u2AF8');
		mirrorMap.put('\u2AF8', '\u2AF7');
		mirrorMap.put('\u2AF9', '\u2AFA');
		mirrorMap.put('\u2AFA', '\u2AF9');
		mirrorMap.put('\u2E02', '\u2E03');
		mirrorMap.put('\u2E03', '\u2E02');
		mirrorMap.put('\u2E04', '\u2E05');
		mirrorMap.put('\u2E05', '\u2E04');
		mirrorMap.put('\u2E09', '\u2E0A');
		mirrorMap.put('\u2E0A', '\u2E09');
		mirrorMap.put('\u2E0C', '\u2E0D');
		mirrorMap.put('\u2E0D', '\u2E0C');
		mirrorMap.put('\u2E1C', '\u2E1D');
		mirrorMap.put('\u2E1D', '\u2E1C');
		mirrorMap.put('\u2E20', '\u2E21');
		mirrorMap.put('\u2E21', '\u2E20');
		mirrorMap.put('\u2E22', '\u2E23');
		mirrorMap.put('\u2E23', '\u2E22');
		mirrorMap.put('\u2E24', '\u2E25');
		mirrorMap.put('\u2E25', '\u2E24');
		mirrorMap.put('\u2E26', '\u2E27');
		mirrorMap.put('\u2E27', '\u2E26');
		mirrorMap.put('\u2E28', '\u2E29');
		mirrorMap.put('\u2E29', '\u2E28');
		mirrorMap.put('\u3008', '\u3009');
		mirrorMap.put('\u3009', '\u3008');
		mirrorMap.put('\u300A', '\u300B');
		mirrorMap.put('\u300B', '\u300A');
		mirrorMap.put('\u300C', '\u300D');
		mirrorMap.put('\u300D', '\u300C');
		mirrorMap.put('\u300E', '\u300F');
		mirrorMap.put('\u300F', '\u300E');
		mirrorMap.put('\u3010', '\u3011');
		mirrorMap.put('\u3011', '\u3010');
		mirrorMap.put('\u3014', '\u3015');
		mirrorMap.put('\u3015', '\u3014');
		mirrorMap.put('\u3016', '\u3017');
		mirrorMap.put('\u3017', '\u3016');
		mirrorMap.put('\u3018', '\u3019');
		mirrorMap.put('\u3019', '\u3018');
		mirrorMap.put('\u301A', '\u301B');
		mirrorMap.put('\u301B', '\u301A');
		mirrorMap.put('\uFE59', '\uFE5A');
		mirrorMap.put('\uFE5A', '\uFE59');
		mirrorMap.put('\uFE5B', '\uFE5C');
		mirrorMap.put('\uFE5C', '\uFE5B');
		mirrorMap.put('\uFE5D', '\uFE5E');
		mirrorMap.put('\uFE5E', '\uFE5D');
		mirrorMap.put('\uFE64', '\uFE65');
		mirrorMap.put('\uFE65', '\uFE64');
		mirrorMap.put('\uFF08', '\uFF09');
		mirrorMap.put('\uFF09', '\uFF08');
		mirrorMap.put('\uFF1C', '\uFF1E');
		mirrorMap.put('\uFF1E', '\uFF1C');
		mirrorMap.put('\uFF3B', '\uFF3D');
		mirrorMap.put('\uFF3D', '\uFF3B');
		mirrorMap.put('\uFF5B', '\uFF5D');
		mirrorMap.put('\uFF5D', '\uFF5B');
		mirrorMap.put('\uFF5F', '\uFF60');
		mirrorMap.put('\uFF60', '\uFF5F');
		mirrorMap.put('\uFF62', '\uFF63');
		mirrorMap.put('\uFF63', '\uFF62');
	}

	/**
	 * Perform mirroring of the specified text. So, for example, any > character becomes < etc.
	 * 
	 * @param text
	 *            Source text.
	 * @return Mirrored text.
	 */
	public static String mirrorText(String text) {
		// The table must exist before lookup, because it is created lazily rather than when the
		// class loads.
		initMirrorMap();

		String ret = ""; //$NON-NLS-1$

		// The text is walked one UTF-16 char at a time. Code points outside the Basic Multilingual
		// Plane are never in the table, so their surrogate halves are copied through unchanged. A
		// null text throws here.
		for (int i = 0; i < text.length(); ++i) {
			Character c = text.charAt(i);
			// Characters without a mirror entry are copied as they are, so the output always has
			// the same length as the input.
			if (mirrorMap.containsKey(c)) {
				ret += mirrorMap.get(c);
			} else {
				ret += c;
			}
		}

		return ret;
	}

	/**
	 * Get the encoding name of the specified font.
	 * 
	 * @param pfr
	 *            the font object from which the encoding will be extracted.
	 * @return Name of the encoding, or null if it cannot be determined.
	 */
	public static String getEncodingName(PdfFontResource pfr) {
		try {
			PdfDictionary fd = pfr.getDictionary();
			PdfObject encoding = fd.getResolved("Encoding"); //$NON-NLS-1$
			// The Type0 check comes before the null check, so a composite font with an embedded
			// CMap stream is reported as custom. A Type0 font with a named encoding falls through
			// to the name.
			if ("Type0".equals(readSubtype(fd)) && encoding instanceof PdfStream) { //$NON-NLS-1$
				return "Composite-custom"; //$NON-NLS-1$
			}
			// A font with no Encoding entry is reported as PDFDocEncoding rather than null.
			if (encoding == null)
				return "PDFDocEncoding"; //$NON-NLS-1$
			// A dictionary encoding (a base encoding with differences) is reported as custom for
			// any subtype.
			if (encoding instanceof PdfDictionary) {
				return "Simple-custom"; //$NON-NLS-1$
			}
			// Any other object type whose text is null yields null, the same as when the encoding
			// cannot be determined.
			if (encoding.getText() == null)
				return null;
			return encoding.getText();
		} catch (Exception xc) {
			return null;
		}
	}

	/**
	 * For the specified font dictionary, it will find the subtype of the font. For Type0 fonts, this will resolve the
	 * subtype.
	 * 
	 * @param pdfFontDict
	 *            The font dictionary object.
	 * @return The subtype name for this font.
	 * @throws PDFException
	 */
	public static String resolveSubtype(PdfDictionary pdfFontDict) throws PDFException {
		String subtype = readSubtype(pdfFontDict); // get the subtype for this font dict

		// Type0 fonts carry their real subtype on the first descendant font, so the lookup
		// recurses into DescendantFonts[0]. The entry must resolve to an array whose first element
		// is a dictionary, or the casts throw.
		if ("Type0".equals(subtype)) { // composite font //$NON-NLS-1$
			// resolve the subtype of the descendant font.
			return resolveSubtype((PdfDictionary) ((PdfArray) pdfFontDict.getResolved("DescendantFonts")).get(0)); //$NON-NLS-1$
		}

		return subtype;
	}

	/**
	 * Reads the font subtype for the specified font dictionary.
	 * 
	 * @param pdfFontDict
	 * @return
	 * @throws PDFException
	 */
	private static String readSubtype(PdfDictionary pdfFontDict) throws PDFException {
		// The subtype is read through the resolved value so that an indirect reference is
		// followed. A missing entry gives null, not an exception.
		PdfObject subtypeObj = pdfFontDict.getResolved("Subtype"); //$NON-NLS-1$
		if (subtypeObj != null)
			return subtypeObj.getText();

		return null;
	}

	/**
	 * Standard PDF fonts are <ul> <li><i>Times New Roman</i> <li><i>Courier</i> <li><i>Helvetica</i> <li><i>Symbol</i>
	 * <li><i>Zapf-Dingbats</i> </ul> This method accepts one of the above list and a set of flags. The flags can be
	 * combined for combined styles such as Courier-BoldOblique. Flags can be one of the following <ul> <li>
	 * 1, A font with bold style <li>2, A font with italic style <li>3, A font with bold-italic style
	 * </ul> See {@link #styleFlags(boolean, boolean)}. For fonts that don't have bold or italic styles, flag is ignored.
	 * For example, Symbol does not have bold/italic style, so the flag is ignored.
	 * 
	 * @param fontName
	 *            Name of the font family requested
	 * @param flags
	 *            flags determining any additional style properties such as bold/italic etc.
	 * @return The standard font name that is closest to what's requested. Return values can be one of the following
	 *         strings <ul> <li><i>Times-Roman</i> <li><i>Times-Bold</i> <li><i>Times-Italic</i> <li>
	 *         <i>Times-BoldItalic</i> <li><i>Courier</i> <li><i>Courier-Bold</i> <li><i>Courier-Oblique</i> <li>
	 *         <i>Courier-BoldOblique</i> <li><i>Helvetica</i> <li><i>Helvetica-Bold</i> <li><i>Helvetica-Oblique</i> <li>
	 *         <i>Helvetica-BoldOblique</i> <li><i>Symbol</i> <li><i>ZapfDingbats</i> </ul>
	 *         Otherwise if the specified font family has no equivalent, null is returned.
	 */
	public static String getStandardFontName(String fontName, int flags) {
		// An unrecognised family, including a null name, leaves this null, which is the documented
		// result when no standard equivalent exists.
		String standardFont = null;

		if (StringUtil.isEqual(fontName, COURIER_FONT) || StringUtil.isEqual(fontName, COURIER_ALIAS)) {
			// The two-bit mask is checked first, because bold-italic also passes each single-bit
			// test. Bits above the lowest two are ignored, so a flag value of 7 still maps to the
			// bold-italic variant.
			if ((flags & 3) == 3)
				standardFont = "Courier-BoldOblique"; //$NON-NLS-1$
			else if ((flags & 1) == 1)
				standardFont = "Courier-Bold"; //$NON-NLS-1$
			else if ((flags & 2) == 2)
				standardFont = "Courier-Oblique"; //$NON-NLS-1$
			else
				standardFont = "Courier"; //$NON-NLS-1$
		} else if (StringUtil.isEqual(fontName, TIMES_FONT) || StringUtil.isEqual(fontName, "Times") || //$NON-NLS-1$
				StringUtil.isEqual(fontName, "Times-Roman") || StringUtil.isEqual(fontName, TIMES_ALIAS)) { //$NON-NLS-1$
			// Times accepts four spellings: the long family name, "Times", the standard base name
			// and the alias. Each is mapped to the same four standard variants.
			if ((flags & 3) == 3)
				standardFont = "Times-BoldItalic";//$NON-NLS-1$
			else if ((flags & 1) == 1)
				standardFont = "Times-Bold";//$NON-NLS-1$
			else if ((flags & 2) == 2)
				standardFont = "Times-Italic"; //$NON-NLS-1$
			else
				standardFont = "Times-Roman"; //$NON-NLS-1$
		} else if (StringUtil.isEqual(fontName, HELVETICA_FONT) || StringUtil.isEqual(fontName, HELVETICA_ALIAS)) {
			if ((flags & 3) == 3)
				standardFont = "Helvetica-BoldOblique";//$NON-NLS-1$
			else if ((flags & 1) == 1)
				standardFont = "Helvetica-Bold";//$NON-NLS-1$
			else if ((flags & 2) == 2)
				standardFont = "Helvetica-Oblique"; //$NON-NLS-1$
			else
				standardFont = "Helvetica"; //$NON-NLS-1$
		} else if (StringUtil.isEqual(fontName, SYMBOL_FONT) || StringUtil.isEqual(fontName, SYMBOL_ALIAS)) {
			// Symbol and ZapfDingbats have no styled variants, so the flags are ignored for them.
			standardFont = SYMBOL_FONT;
		} else if (StringUtil.isEqual(fontName, ZAPF_DINGBATS_FONT) || StringUtil.isEqual(fontName, ZAPF_DINGBATS_ALIAS)) {
			standardFont = ZAPF_DINGBATS_FONT;
		}

		return standardFont;
	}

	/**
	 * Prints (to console) the size of the Unicode character map.
	 * @param unicode
	 * @param withU
	 */
	public static void printUnicodeSize(CmapRanges unicode, boolean withU) {
		// Only the character count is printed. The ranges themselves are not listed.
		System.out.printf("   UC chars:  size = %d\n", unicode.getCharCount()); //$NON-NLS-1$
	}
	
	/**
	 * Prints (to console) the Unicode character map.
	 * @param unicode
	 * @param withU
	 */
	public static void printUnicodeSet(Set<Integer> unicode, boolean withU) {
		// An empty set returns early. Without this, the final flush below would print a bogus
		// "0000" from the zeroed sfirst/slast.
		if (unicode.size() == 0) {
			System.out.println("   UC chars:  *None*"); //$NON-NLS-1$
			return;
		}

		// When withU is set, each code is prefixed with "U+", for example "U+0041-U+005A".
		String u = ""; //$NON-NLS-1$
		if (withU)
			u = "U+"; //$NON-NLS-1$
		
		StringBuilder sb = new StringBuilder("   UC chars: "); //$NON-NLS-1$

		// State 0 means no range is open yet. State 1 means the range sfirst..slast is open and
		// waiting for either the next consecutive code or a gap.
		int state = 0;
		int sfirst = 0;
		int slast = 0;

		// Get sorted codes in a list.
		
		List<Integer> sortedCodes = new ArrayList<Integer>(unicode);
		// Ranges are found only between neighbours in ascending order, so the copy must be sorted
		// first. The original set is left unchanged.
		Collections.sort(sortedCodes);

		// This is the line width in characters after which a continuation line, indented to align
		// under the first code, is started.
		int wrap = 120;
		for (Iterator<Integer> it = sortedCodes.iterator(); it.hasNext();) {
			// The length is taken before this code is appended, so the check below can tell
			// whether the append crossed a multiple of the wrap width. A line break is then added,
			// so lines stay near 120 characters rather than exactly at it.
			int nsb = sb.length();
			int c = it.next();
			// state machine to transform the sorted codes into ranges
			switch (state) {
			case 0:
				sfirst = slast = c;
				state = 1;
				break;
			case 1:
				// A code one past slast extends the open range. For sorted codes 0x41, 0x42, 0x43,
				// 0x45 the range grows to 0x41-0x43 and is emitted when 0x45 arrives.
				if (c == slast + 1) {
					slast = c;
				} else {
					// A range of one code is written as a single value ("0045, ") rather than as
					// "0045-0045, ".
					if (sfirst == slast)
						sb.append(String.format(u + "%04X, ", slast)); //$NON-NLS-1$
					else
						sb.append(String.format(u + "%04X-" + u + "%04X, ", sfirst, slast)); //$NON-NLS-1$ //$NON-NLS-2$
					// The code that broke the run starts the next range, so no code is lost when a
					// range is flushed.
					sfirst = slast = c;
				}
				break;
			}
			// for nice wrap...
			if (sb.length() / wrap != nsb / wrap)
				sb.append("\n             "); //$NON-NLS-1$
		}
		// The last open range is never flushed inside the loop, so it is written here without a
		// trailing separator. This is reached only with at least one code, because an empty set
		// returned earlier.
		if (sfirst == slast) {
			sb.append(String.format(u + "%04X", slast)); //$NON-NLS-1$
		} else {
			sb.append(String.format(u + "%04X-" + u + "%04X", sfirst, slast)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		System.out.println(sb.toString());
	}
	
	/**
	 * Prints (to console) the elapsed time (with the specified text prefix label), if it reaches 10 ms.
	 * @param start The start time in milliseconds.
	 * @param label The label preceding the elapsed time.
	 * @see #printElapsedIfOver(long, String, long)
	 */
	public static void printElapsed(long start, String label) {
		// The default threshold is 10 ms, so short operations produce no output.
		printElapsedIfOver(start, label, 10);
	}

	/**
	 * Prints (to console) the elapsed time (with the specified text prefix label), if it reaches the specified time limit in ms.
	 * @param start The start time in milliseconds.
	 * @param label The label preceding the elapsed time.
	 * @param limitMs The limit or threshold from which elapsed time is printed; zero or less always prints.
	 */
	public static void printElapsedIfOver(long start, String label, long limitMs) {
		// The start value must come from System.currentTimeMillis for the difference to be
		// meaningful.
		long elapsedms = System.currentTimeMillis() - start;
		// A limit of zero or less always prints. Otherwise the time is printed once it reaches the
		// limit, inclusive, unlike printDuration, which needs the limit to be exceeded.
		if (limitMs <= 0 || elapsedms >= limitMs)
			System.out.printf("%s:  %,d ms\r\n", label, elapsedms); //$NON-NLS-1$
	}
	
	
	/**
	 * 
	 * Prints (to console) the given duration (with the specified text prefix label), if it exceeds the specified time
	 * limit in ms.
	 * 
	 * @param duration
	 *            The duration in milliseconds.
	 * @param label
	 *            The label preceding the duration.
	 * @param limitMs
	 *            The limit or threshold over which the duration is printed; zero or less always prints.
	 */
	public static void printDuration(long duration, String label, long limitMs) {
		// The comparison is strict: a duration equal to the limit is not printed unless the limit
		// is zero or less.
		if (limitMs <= 0 || duration > limitMs)
			System.out.printf("%s:  %,d ms\r\n", label, duration); //$NON-NLS-1$
	}
}
