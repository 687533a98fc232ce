package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.LocalFonts;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.util.LicenseValidator;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObjectReference;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.render.fonts.Base14Fonts;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.ZapfDingbatsEncoding;
import com.solvalio.font.desc.FontProgram;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import com.solvalio.rb.font.FontCacheEntry;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfNumber;
import java.lang.reflect.Method;
import java.util.Random;
import com.solvalio.pdf.objects.PdfInteger;
import java.util.Collections;
import com.solvalio.pdf.font2.CmapRanges;
import com.solvalio.pdf.font2.OpenTypeFont2;
import com.solvalio.font.embed.ByteDecoder;
import com.solvalio.pdf.font.FontRewriter;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.font3.FontMappings;
import java.io.ByteArrayOutputStream;
import java.util.SortedMap;
import com.solvalio.font3.FontBase2;
import com.solvalio.font.embed.TextEncoding;
import java.io.OutputStreamWriter;
import java.util.SortedSet;

/**
 * Only the font-list methods and clearCache are synchronized; the font builders write the avgWidth
 * and defaultWidth fields without locking, so two builders running at once on one instance would
 * overwrite each other's values.
 */
public class FontEmbedder {
	/**
	 * Source of the page resource sets that loadFonts scans, of the reader that getConfig wraps,
	 * and of the document that receives every object added by the builders.
	 */
	private PageResourceManager fontSource;

	/**
	 * Per-instance cache keyed "<type>-<encoding>", e.g. "4-WinAnsiEncoding", or "4-null" when no
	 * encoding is given; clearCache does not empty it.
	 */
	private Map<String, PdfFontResource> standardFontCache;
	/**
	 * fontObjects stays null until loadFonts first runs; embeddedFonts stays null until
	 * buildUniqueFonts runs; clearCache nulls both and addFont appends to whichever exist.
	 */
	private List<PdfFontResource> fontObjects, embeddedFonts;
	/**
	 * Set on the first getHelveticaFont call and returned unchanged afterwards, whatever parser
	 * later calls pass.
	 */
	private com.solvalio.pdf.objects.PdfReference cachedRef = null;
	/**
	 * Static and shared by all instances; loadQSfntly fills it once, and every reflective call
	 * passes this Class object as the receiver of Method.invoke.
	 */
	private static Class<?> cmapClass = null;
	/**
	 * Serves only as the monitor that loadQSfntly synchronizes on.
	 */
	private static String defaultText = "";
	
	/**
	 * IDs 0 to 13 match the cases of standardFontName and the return values of standardFontIndex;
	 * createStd14Font's bold list (1, 3, 5, 7, 9, 11) depends on this numbering.
	 */
	public static final int TIMES_ROMAN_ID = 0;
	public static final int TIMES_BOLD_ID = 1;
	public static final int TIMES_ITALIC_ID = 2;
	public static final int TIMES_BOLD_ITALIC_ID = 3;
	public static final int HELVETICA_ID = 4;
	public static final int HELVETICA_BOLD_ID = 5;
	public static final int HELVETICA_OBLIQUE_ID = 6;
	public static final int HELVETICA_BOLD_OBLIQUE_ID = 7;
	public static final int COURIER_ID = 8;
	public static final int COURIER_BOLD_ID = 9;
	public  static final int COURIER_OBLIQUE_ID = 10;
	public  static final int COURIER_BOLD_OBLIQUE_ID = 11;
	public static final int SYMBOL_ID = 12;
	public static final int ZAPF_DINGBATS_ID = 13;
	/**
	 * Created lazily by getConfig from the reader of fontSource.
	 */
	private FontRegistry fontRegistry;
	/**
	 * Maps a CMap name to its registry, ordering and supplement. Its key set also decides the
	 * composite path: a label found here makes the embedding methods build a Type0 font, and
	 * buildFontDict treats the encoding as CID-keyed. Lookups are exact and case-sensitive.
	 */
	private static Map<String, CidSystemInfo> cidSystemInfos = new TreeMap<String, CidSystemInfo>();
	/**
	 * Names of simple encodings that getStandardFont, buildFontDict and createStd14Font accept;
	 * anything else is rejected with a PDFException by those methods.
	 */
	private static Set<String> cmapNames;
	
	/**
	 * Holds the values copied into CIDSystemInfo dictionaries: registry and ordering become PDF
	 * strings, supplement an integer.
	 */
	public static class CidSystemInfo {
		String registry, ordering;
		int supplement;
		
		CidSystemInfo(String registry, String ordering, int supplement) {
			this.registry = registry;
			this.ordering = ordering;
			this.supplement = supplement;
		}
	}
	
	static {
		// Both Identity entries carry registry Adobe, ordering Identity, supplement 0;
		// buildFontDict refuses them because it embeds no font program, while the embedding
		// methods accept them. Every "-V" name here leads to branches that throw for vertical
		// text.
		cidSystemInfos.put("Identity-H", new CidSystemInfo("Adobe", "Identity", 0));
		cidSystemInfos.put("Identity-V", new CidSystemInfo("Adobe", "Identity", 0));
		cidSystemInfos.put("GB-EUC-H", new CidSystemInfo("Adobe", "GB1", 0));
		cidSystemInfos.put("GB-EUC-V", new CidSystemInfo("Adobe", "GB1", 0));
		cidSystemInfos.put("GBpc-EUC-H", new CidSystemInfo("Adobe", "GB1", 0));
		cidSystemInfos.put("GBpc-EUC-V", new CidSystemInfo("Adobe", "GB1", 0));
		cidSystemInfos.put("GBK-EUC-H", new CidSystemInfo("Adobe", "GB1", 2));
		cidSystemInfos.put("GBK-EUC-V", new CidSystemInfo("Adobe", "GB1", 2));
		cidSystemInfos.put("GBKp-EUC-H", new CidSystemInfo("Adobe", "GB1", 2));
		cidSystemInfos.put("GBKp-EUC-V", new CidSystemInfo("Adobe", "GB1", 2));
		cidSystemInfos.put("GBK2K-H", new CidSystemInfo("Adobe", "GB1", 2));
		cidSystemInfos.put("GBK2K-V", new CidSystemInfo("Adobe", "GB1", 4));
		cidSystemInfos.put("UniGB-UCS2-H", new CidSystemInfo("Adobe", "GB1", 4));
		cidSystemInfos.put("UniGB-UCS2-V", new CidSystemInfo("Adobe", "GB1", 4));
		cidSystemInfos.put("UniGB-UTF16-H", new CidSystemInfo("Adobe", "GB1", 4));
		cidSystemInfos.put("UniGB-UTF16-V", new CidSystemInfo("Adobe", "GB1", 4));
		cidSystemInfos.put("B5pc-H", new CidSystemInfo("Adobe", "CNS1", 0));
		cidSystemInfos.put("B5pc-V", new CidSystemInfo("Adobe", "CNS1", 0));
		cidSystemInfos.put("HKscs-B5-H", new CidSystemInfo("Adobe", "CNS1", 3));
		cidSystemInfos.put("HKscs-B5-V", new CidSystemInfo("Adobe", "CNS1", 3));
		cidSystemInfos.put("ETen-B5-H", new CidSystemInfo("Adobe", "CNS1", 0));
		cidSystemInfos.put("ETen-B5-V", new CidSystemInfo("Adobe", "CNS1", 0));
		cidSystemInfos.put("ETenms-B5-H", new CidSystemInfo("Adobe", "CNS1", 0));
		cidSystemInfos.put("ETenms-B5-V", new CidSystemInfo("Adobe", "CNS1", 0));
		cidSystemInfos.put("CNS-EUC-H", new CidSystemInfo("Adobe", "CNS1", 0));
		cidSystemInfos.put("CNS-EUC-V", new CidSystemInfo("Adobe", "CNS1", 0));
		cidSystemInfos.put("UniCNS-UCS2-H", new CidSystemInfo("Adobe", "CNS1", 3));
		cidSystemInfos.put("UniCNS-UCS2-V", new CidSystemInfo("Adobe", "CNS1", 3));
		cidSystemInfos.put("UniCNS-UTF16-H", new CidSystemInfo("Adobe", "CNS1", 4));
		cidSystemInfos.put("UniCNS-UTF16-V", new CidSystemInfo("Adobe", "CNS1", 4));
		cidSystemInfos.put("83pv-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidSystemInfos.put("90ms-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 2));
		cidSystemInfos.put("90ms-RKSJ-V", new CidSystemInfo("Adobe", "Japan1", 2)); 
		cidSystemInfos.put("90msp-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 2)); 
		cidSystemInfos.put("90msp-RKSJ-V", new CidSystemInfo("Adobe", "Japan1", 2)); 
		cidSystemInfos.put("90pv-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidSystemInfos.put("Add-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidSystemInfos.put("Add-RKSJ-V", new CidSystemInfo("Adobe", "Japan1", 1)); 
		cidSystemInfos.put("EUC-H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidSystemInfos.put("EUC-V", new CidSystemInfo("Adobe", "Japan1", 1));
		cidSystemInfos.put("Ext-RKSJ-H", new CidSystemInfo("Adobe", "Japan1", 2));
		cidSystemInfos.put("Ext-RKSJ-V", new CidSystemInfo("Adobe", "Japan1", 2));
		cidSystemInfos.put("H", new CidSystemInfo("Adobe", "Japan1", 1));
		cidSystemInfos.put("V", new CidSystemInfo("Adobe", "Japan1", 1));
		cidSystemInfos.put("UniJIS-UCS2-H", new CidSystemInfo("Adobe", "Japan1", 4));
		cidSystemInfos.put("UniJIS-UCS2-V", new CidSystemInfo("Adobe", "Japan1", 4));
		cidSystemInfos.put("UniJIS-UCS2-HW-H", new CidSystemInfo("Adobe", "Japan1", 4));
		cidSystemInfos.put("UniJIS-UCS2-HW-V", new CidSystemInfo("Adobe", "Japan1", 4));
		cidSystemInfos.put("UniJIS-UTF16-H", new CidSystemInfo("Adobe", "Japan1", 5));
		cidSystemInfos.put("UniJIS-UTF16-V", new CidSystemInfo("Adobe", "Japan1", 5));
		cidSystemInfos.put("KSC-EUC-H", new CidSystemInfo("Adobe", "Korea1", 0));
		cidSystemInfos.put("KSC-EUC-V", new CidSystemInfo("Adobe", "Korea1", 0));
		cidSystemInfos.put("KSCms-UHC-H", new CidSystemInfo("Adobe", "Korea1", 1));
		cidSystemInfos.put("KSCms-UHC-V", new CidSystemInfo("Adobe", "Korea1", 1));
		cidSystemInfos.put("KSCms-UHC-HW-H", new CidSystemInfo("Adobe", "Korea1", 1));
		cidSystemInfos.put("KSCms-UHC-HW-V", new CidSystemInfo("Adobe", "Korea1", 1));
		cidSystemInfos.put("KSCpc-EUC-H", new CidSystemInfo("Adobe", "Korea1", 0));
		cidSystemInfos.put("UniKS-UCS2-H", new CidSystemInfo("Adobe", "Korea1", 1));
		cidSystemInfos.put("UniKS-UCS2-V", new CidSystemInfo("Adobe", "Korea1", 1));
		cidSystemInfos.put("UniKS-UTF16-H", new CidSystemInfo("Adobe", "Korea1", 2));
		cidSystemInfos.put("UniKS-UTF16-V", new CidSystemInfo("Adobe", "Korea1", 2));

		// A TreeSet, so contains() is an exact, case-sensitive match on these nine names.
		cmapNames = new TreeSet<String>();
		cmapNames.add("StandardEncoding");
		cmapNames.add("MacRomanEncoding");
		cmapNames.add("WinAnsiEncoding");
		cmapNames.add("PDFDocEncoding");
		cmapNames.add("MacExpertEncoding");
		cmapNames.add("ZapfDingbats");
		cmapNames.add("Symbol");
		cmapNames.add("WindowsSymbol");
		cmapNames.add("Wingdings");
	}

	/**
	 * used to hold 14 standard fonts
	 */
	private static Hashtable<String, com.solvalio.rb.font.FontCacheEntry> fontCache = new Hashtable<String, com.solvalio.rb.font.FontCacheEntry>();
	/**
	 * Lowercased standard-font name to the value written as MissingWidth by createStd14Font and
	 * embedType1Font. Only these 14 keys exist; a missing key gives null, and unboxing it with
	 * intValue throws a NullPointerException.
	 */
	private static Hashtable<String, Integer> nameIndex = new Hashtable<String, Integer>();
	/**
	 * FontDescriptor Flags per standard font. Using the bit meanings in getFontResource's comments
	 * (1 fixed width, 2 serif, 4 symbolic, 32 nonsymbolic, 64 italic): Courier is 32+1,
	 * Courier-Oblique 32+64+1, Times 32+2, Times-Italic 32+64+2, Helvetica 32 or 96, Symbol and
	 * ZapfDingbats 4. Bold variants carry the same value as their regular form.
	 */
	private static Hashtable<String, Integer> fontFlags = new Hashtable<String, Integer>();

	static {

		// Keys are lowercase, and getFontMetrics, createStd14Font and embedType1Font lowercase
		// their name before lookup, e.g. "Times-Bold" finds "times-bold"; any other name yields
		// null and the following scaled() call throws.
		fontCache.put("courier", com.solvalio.base.font.CourierFonts.REGULAR);
		fontCache.put("courier-bold", com.solvalio.base.font.CourierFonts.BOLD);
		fontCache.put("courier-oblique", com.solvalio.base.font.CourierFonts.OBLIQUE);
		fontCache.put("courier-boldoblique", com.solvalio.base.font.CourierFonts.BOLD_OBLIQUE);

		fontCache.put("helvetica", com.solvalio.base.font.HelveticaFonts.REGULAR);
		fontCache.put("helvetica-bold", com.solvalio.base.font.HelveticaFonts.BOLD);
		fontCache.put("helvetica-oblique", com.solvalio.base.font.HelveticaFonts.OBLIQUE);
		fontCache.put("helvetica-boldoblique", com.solvalio.base.font.HelveticaFonts.BOLD_OBLIQUE);

		fontCache.put("times-roman", com.solvalio.base.font.TimesFonts.ROMAN);
		fontCache.put("times-bold", com.solvalio.base.font.TimesFonts.BOLD);
		fontCache.put("times-italic", com.solvalio.base.font.TimesFonts.ITALIC);
		fontCache.put("times-bolditalic", com.solvalio.base.font.TimesFonts.BOLD_ITALIC);

		fontCache.put("symbol", com.solvalio.base.font.SymbolFonts.REGULAR);

		fontCache.put("zapfdingbats", com.solvalio.base.font.ZapfDingbatsFonts.REGULAR);

		nameIndex.put("courier", 600);
		nameIndex.put("courier-bold", 600);
		nameIndex.put("courier-oblique", 600);
		nameIndex.put("courier-boldoblique", 600);

		nameIndex.put("helvetica", 278);
		nameIndex.put("helvetica-bold", 278);
		nameIndex.put("helvetica-oblique", 278);
		nameIndex.put("helvetica-boldoblique", 278);

		nameIndex.put("times-roman", 250);
		nameIndex.put("times-bold", 250);
		nameIndex.put("times-italic", 250);
		nameIndex.put("times-bolditalic", 250);

		nameIndex.put("symbol", 250);

		nameIndex.put("zapfdingbats", 278);

		fontFlags.put("courier", 33);
		fontFlags.put("courier-bold", 33);
		fontFlags.put("courier-oblique", 97);
		fontFlags.put("courier-boldoblique", 97);

		fontFlags.put("helvetica", 32);
		fontFlags.put("helvetica-bold", 32);
		fontFlags.put("helvetica-oblique", 96);
		fontFlags.put("helvetica-boldoblique", 96);

		fontFlags.put("times-roman", 34);
		fontFlags.put("times-bold", 34);
		fontFlags.put("times-italic", 98);
		fontFlags.put("times-bolditalic", 98);

		fontFlags.put("symbol", 4);

		fontFlags.put("zapfdingbats", 4);
	}

	/**
	 * Scratch values shared between builders. buildCodeRanges resets avgWidth to -1 and sets
	 * defaultWidth to the most frequent width or -1; the simple-font loops assign avgWidth only
	 * when they counted at least one width, so otherwise it keeps the value an earlier call left
	 * (0 for a new instance).
	 */
	private int avgWidth, defaultWidth;

	/**
	 * Nothing is read from the resources here; clearCache only nulls the lists, so the first
	 * getFonts or builder call does the scan.
	 */
	FontEmbedder(PageResourceManager resources) {
		standardFontCache = new HashMap<String, PdfFontResource>();

		fontSource = resources;

		clearCache();
	}

	public PageResourceManager getResources() {
		return fontSource;
	}
	
	/**
	 * Looks the helper class up once under a shared lock; later calls return at once. A missing
	 * class becomes a PDFException asking for the jar, any other failure a PDFException with its
	 * message. Every method that calls cmapClass runs this first, either itself or through its
	 * caller.
	 */
	private static void loadQSfntly() throws PDFException {

		synchronized (defaultText) {
			if (cmapClass == null) {

				try {
					cmapClass = Class.forName("com.solvalio.sfntly.QSfntly");
				} catch (ClassNotFoundException e) {
					throw new PDFException("ERROR - Requires qsfntly.jar file in class path or build with qsfntly classes.");
				} catch (Exception e) {
					throw new PDFException("ERROR - Finding QSFNTLY classes: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The next getFonts or getUniqueFonts call rescans the page resources; standardFontCache and
	 * cachedRef are kept.
	 */
	public synchronized void clearCache() {
		fontObjects = null;
		embeddedFonts = null;
	}

	/**
	 * Returns the cached list itself rather than a copy, so callers see fonts that addFont appends
	 * later.
	 */
	public List<PdfFontResource> getFonts() {
		return loadFonts();
	}

	/**
	 * Deduplicated by FontKey equality; repeated calls return the same list until clearCache.
	 */
	public List<PdfFontResource> getUniqueFonts() {
		return buildUniqueFonts();
	}

	/**
	 * The output order follows HashSet iteration, not document order, and is fixed once
	 * embeddedFonts is built.
	 */
	private synchronized List<PdfFontResource> buildUniqueFonts() {
		if (embeddedFonts == null) {
			HashSet<FontKey> encodedFontSet = new HashSet<FontKey>();

			List<PdfFontResource> fonts = loadFonts();
			for (PdfFontResource font : fonts) {
				encodedFontSet.add(new FontKey(font));
			}

			// Sized to the number of distinct keys; each key gives back its font through
			// getStream().
			embeddedFonts = new ArrayList<PdfFontResource>(encodedFontSet.size());
			for (FontKey fe : encodedFontSet) {
				embeddedFonts.add(fe.getStream());
			}
		}

		return embeddedFonts;
	}

	/**
	 * Scans every resource set once and caches the result; a font dictionary that several pages
	 * share is added once per occurrence, since no deduplication happens here.
	 */
	private synchronized List<PdfFontResource> loadFonts() {
		if (fontObjects == null) {
			fontObjects = new LinkedList<PdfFontResource>();
			Iterator resourceSets = fontSource.getResourceSets().iterator();
			while (resourceSets.hasNext()) {
				PageResources pr = (PageResources) resourceSets.next();
				// A reference is kept only when it resolves to a dictionary; a direct dictionary
				// is wrapped as is; any other object is only logged.
				for (com.solvalio.pdf.objects.PdfObject font : pr.getFontEntries()) {
					if (font instanceof com.solvalio.pdf.objects.PdfReference) {
						try {
							if (((com.solvalio.pdf.objects.PdfReference) font).resolve() instanceof com.solvalio.pdf.objects.PdfDictionary) {
								fontObjects.add(new PdfFontResource(fontSource, (com.solvalio.pdf.objects.PdfReference) font));
							}
						} catch (PDFException e) {
							// A reference that fails to resolve is wrapped and handed to
							// LicenseValidator.rethrowIfDev; the scan moves on to the next entry
							// when that call returns.
							LicenseValidator.rethrowIfDev(new RuntimeException("Error resolving reference in a resource's font table", e));
						}
					} else if (font instanceof com.solvalio.pdf.objects.PdfDictionary) {
						fontObjects.add(new PdfFontResource(fontSource, (com.solvalio.pdf.objects.PdfDictionary) font));
					} else {
						LicenseValidator.debugPrint("ERROR: Unexpected internal object for font dictionary.");
					}
				}
			}
		}
		return fontObjects;
	}

	/**
	 * Needs fontObjects to be non-null; its only caller, cacheFont, runs after findCachedFont has
	 * called loadFonts.
	 */
	private synchronized void addFont(PdfFontResource f) {
		fontObjects.add(f);
		// The unique list is extended directly rather than rebuilt, so a font added here skips the
		// FontKey deduplication.
		if (embeddedFonts != null)
			embeddedFonts.add(f);
	}

	/**
	 * get Base font name for the specified integer ID
	 */
	private final static String standardFontName(int id) {
		String name;
		// Inverse of standardFontIndex for exact names; an ID outside 0 to 13 gives null, which
		// getStandardFont and createStd14Font pass on to PdfName as the BaseFont.
		switch (id) {
		case 0:
			name = "Times-Roman";
			break;
		case 1:
			name = "Times-Bold";
			break;
		case 2:
			name = "Times-Italic";
			break;
		case 3:
			name = "Times-BoldItalic";
			break;
		case 4:
			name = "Helvetica";
			break;
		case 5:
			name = "Helvetica-Bold";
			break;
		case 6:
			name = "Helvetica-Oblique";
			break;
		case 7:
			name = "Helvetica-BoldOblique";
			break;
		case 8:
			name = "Courier";
			break;
		case 9:
			name = "Courier-Bold";
			break;
		case 10:
			name = "Courier-Oblique";
			break;
		case 11:
			name = "Courier-BoldOblique";
			break;
		case 12:
			name = "Symbol";
			break;
		case 13:
			name = "ZapfDingbats";
			break;
		default:
			name = null;
		}
		return name;
	}

	/**
	 * Returns a standard Type1 font for the given font ID, with an optional
	 * encoding name (null or empty for none).
	 */
	public PdfFontResource getStandardFont(int type, String encoding) throws PDFException {

		// The key uses the encoding's string form: a null encoding gives "4-null" and an empty one
		// "4-", so the two are cached apart even though neither adds an Encoding entry.
		String key = Integer.toString(type) + "-" + encoding;
		if (standardFontCache.containsKey(key)) {

			PdfFontResource fo = standardFontCache.get(key);
			// A cached entry whose getDictionary() is null is dropped, and the font is built again
			// below.
			if (fo.getDictionary() != null) {
				return fo;
			} else {
				// a cached font without a dictionary is stale, drop it
				standardFontCache.remove(key);
			}
		}

		// Looked up before validation, but only valid requests reach the cache put, so no entry
		// ever holds a rejected encoding.
		String base = standardFontName(type);

		// Only the simple encoding names in cmapNames pass, so CMap names such as Identity-H are
		// rejected here.
		if (encoding != null && encoding.length() > 0 && !cmapNames.contains(encoding)) {
			throw new PDFException("Invalid encoding value: " + encoding);
		}

		com.solvalio.pdf.objects.PdfDictionary subdict = new com.solvalio.pdf.objects.PdfDictionary();
		subdict.putEntry("Type", new com.solvalio.pdf.objects.PdfName("Font"));
		subdict.putEntry("Subtype", new com.solvalio.pdf.objects.PdfName("Type1"));
		subdict.putEntry("BaseFont", new com.solvalio.pdf.objects.PdfName(base));
		
		// Symbol and ZapfDingbats never get an Encoding entry, even when one is given; their cache
		// key still includes the encoding, so each encoding gets its own entry, and findCachedFont
		// maps them to the same document font.
		if (type != SYMBOL_ID && type != ZAPF_DINGBATS_ID) {
			if (encoding != null && encoding.length() > 0) {
				subdict.putEntry("Encoding", new com.solvalio.pdf.objects.PdfName(encoding));
			}
		}

		// findCachedFont compares BaseFont, Subtype, FontDescriptor, Encoding and Widths with the
		// document's fonts; a match is reused, otherwise cacheFont stores the new dictionary.
		PdfFontResource font = cacheFont(findCachedFont(subdict), subdict);
		standardFontCache.put(key, font);

		return font;
	}
	
	/**
	 * The standard font with the encoding; the same as getStandardFont.
	 */
	public PdfFontResource getFont(int type, String encoding) throws PDFException {
		return getStandardFont(type, encoding);
	}

	/**
	 * The encoding name for the characters; the same as chooseEncoding.
	 */
	public static String charSetString(Set<Character> chars) {
		return chooseEncoding(chars);
	}

	/**
	 * Unknown names fall back to Helvetica: a non-null name that FontNameMap.resolve returns and
	 * that matches none of the 14 gives 4, and only a null from resolve gives -1.
	 */
	public static int standardFontIndex(String baseName) {
		baseName = FontNameMap.resolve(baseName);
		
		// The only case that yields -1.
		if (baseName == null) {
			return -1;
		} 
		
		if (baseName.equals("Times-Roman")) {
			return 0;
		} else if (baseName.equals("Times-Bold")) {
			return 1;
		} else if (baseName.equals("Times-Italic")) {
			return 2;
		} else if (baseName.equals("Times-BoldItalic")) {
			return 3;
		} else if (baseName.equals("Helvetica")) {
			return 4;
		} else if (baseName.equals("Helvetica-Bold")) {
			return 5;
		} else if (baseName.equals("Helvetica-Oblique")) {
			return 6;
		} else if (baseName.equals("Helvetica-BoldOblique")) {
			return 7;
		} else if (baseName.equals("Courier")) {
			return 8;
		} else if (baseName.equals("Courier-Bold")) {
			return 9;
		} else if (baseName.equals("Courier-Oblique")) {
			return 10;
		} else if (baseName.equals("Courier-BoldOblique")) {
			return 11;
		} else if (baseName.equals("Symbol")) {
			return 12;
		} else if (baseName.equals("ZapfDingbats")) {
			return 13;
		} else {
			// Fallback for any resolved name outside the standard 14.
			return 4;
		}
	}
	
	/**
	 * Lazy and unsynchronized: two threads calling it at once on one instance can each build a
	 * registry.
	 */
	public FontRegistry getConfig() {
		if (fontRegistry == null) {
			com.solvalio.rb.document.PDFDocumentBase reader = fontSource.getReader();
			fontRegistry = new FontRegistry(reader);
		}
			
		return fontRegistry;
	}


	/**
	 * Looks the face up with bold and italic false, opens its file through AWT and builds a font
	 * dictionary from AWT metrics; no font program is embedded.
	 */
	public PdfFontResource loadSystemFont(String fontName, String encoding) throws PDFException {
		// If no local font matches, the getFilePath call inside the try below fails and surfaces
		// as the same PDFException as an unreadable file.
		OpenTypeFont openTypeFont = LocalFonts.getFont(fontName, false, false);
		Font font;
		try {
			font = Font.createFont(Font.TRUETYPE_FONT, new File(openTypeFont.getFilePath()));
		} catch (Exception e) {
			throw new PDFException("ERROR: Couldn't find system font: " + fontName, e);
		}
		// The OpenTypeFont supplies ascent and descent for the descriptor; the AWT Font supplies
		// names, style and widths.
		return buildFontDict(font, encoding, openTypeFont);
	}
	private FontRegistry charRanges;
	
	/*
	 * Builds a Type0 font with a CIDFontType2 descendant for CMap encodings that have
	 * CID system info, and a simple TrueType font otherwise.
	 */
	private PdfFontResource buildFontDict(Font font, String encoding, OpenTypeFont orgFont) throws PDFException {
		boolean cidFont = false;
		// An empty or null encoding builds a simple TrueType font with no Encoding entry. A CID
		// name builds a Type0 font; another name from cmapNames builds a simple font with that
		// Encoding; anything else throws.
		boolean showCpmap = (encoding != null && encoding.length() > 0);
		CidSystemInfo csi = null;
		boolean isVerticalFont = false;
		
		if (showCpmap)
		{
			if (cidSystemInfos.containsKey(encoding))
			{
				csi = cidSystemInfos.get(encoding);
				// Identity CMaps need glyph IDs of an embedded program, which this path never
				// writes, so they are refused.
				if (encoding.equals("Identity-V") || encoding.equals("Identity-H")) {
					throw new PDFException("Identity-H/V encodings require embedded font");
				}
				cidFont = true;
				// Recorded here, but the composite branch below throws for vertical CMaps.
				isVerticalFont = encoding.endsWith("-V");
			}
			else if (cmapNames.contains(encoding))
			{
				
			}
			else {
				throw new PDFException("Unrecognized encoding.");
			}
			
		}
		
		// The base name is cut at the first hyphen after position 0, e.g. "Arial-BoldMT" gives
		// "Arial"; a name with no hyphen, or one starting with '-', is kept whole.
		String fontName = font.getName();
		int hyphen = fontName.indexOf('-');
		
		// Requires hyphen > 0 so a leading hyphen never yields an empty name.
		if (hyphen > 0) {
			fontName = fontName.substring(0, hyphen);
		}
		
		PdfDictionary fontDict = new PdfDictionary();
		fontDict.put("Type", new PdfName("Font"));
		
		// Deriving the font at size 1000 with regular width makes FontMetrics.charWidth return
		// values in the 1/1000 text-space units that PDF width arrays use; the identity transform
		// keeps those metrics unscaled.
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.WIDTH, TextAttribute.WIDTH_REGULAR);
		attributes.put(TextAttribute.SIZE, 1000f);
		Font fontSecond = font.deriveFont(attributes);
		FontMetrics fm = FontMetricsUtil.getFontMetrics(fontSecond.deriveFont(new AffineTransform()));
		// Width of the glyph AWT draws for characters the font lacks; it becomes MissingWidth and
		// the DW fallback.
		int missingWidthCallout = fm.charWidth((char) fontSecond.getMissingGlyphCode());
		int maxFontWidth = -1;
		
		// Composite branch: Type0 with BaseFont "<name>-<encoding>", e.g. "Arial-UniGB-UCS2-H",
		// and the named CMap as Encoding.
		if (cidFont) {
			fontDict.put("Subtype", new PdfName("Type0"));
			fontDict.put("BaseFont", new PdfName(fontName + "-" + encoding));
			fontDict.put("Encoding", new PdfName(encoding));
			
			PdfArray descendants = new PdfArray();
			// Each nested object (descendant array, W array, CIDSystemInfo, descriptor) is wrapped
			// in PdfObjectReference, so it is written as an indirect object.
			fontDict.put("DescendantFonts", new PdfObjectReference(descendants));
			
			PdfDictionary cidDict = new PdfDictionary();
			descendants.insert(0, cidDict);
			
			cidDict.put("Type", new PdfName("Font"));
			cidDict.put("Subtype", new PdfName("CIDFontType2"));
			cidDict.put("BaseFont", new PdfName(fontName));

			if (isVerticalFont) {
				throw new PDFException("Vertical text not supported yet.");
			} else {
				List<Span> spans = new LinkedList<Span>();
				// Scans every BMP code from 0 to 0xFFFF and records one single-code span per
				// displayable character, so the W array is keyed by Unicode values; maxFontWidth
				// is the largest width seen, or -1 if none is displayable.
				for (int i = 0; i <= 0xffff; i++)
				{
					char c = (char)i;
					if (fontSecond.canDisplay(c)) {
						int width = fm.charWidth(c);
						Span span = new Span();
						span.start = i;
						span.end = i;
						span.depth = width;
						spans.add(span);
						maxFontWidth = Math.max(maxFontWidth, width);
					}
				}
				
				//	Pick the most frequently used width as DW
				int mostFrequentWidth = -1;
				int mostFrequentWidthCount = -1;
				// Counts each width; because the test is strictly greater, a tie keeps the width
				// that reached the count first, e.g. widths 500, 500, 600, 600 pick 500.
				Map<Integer, Integer> widthFrequency = new HashMap<Integer, Integer>();
				for (Span span: spans)
				{
					Integer sWidth = span.depth;
					int curFreq = widthFrequency.containsKey(sWidth) ? 1 + widthFrequency.get(sWidth) : 1;
					widthFrequency.put(sWidth, curFreq);
					// Updated while counting, so the result is the first width to reach the top
					// count.
					if (curFreq > mostFrequentWidthCount) {
						mostFrequentWidth = sWidth;
						mostFrequentWidthCount = curFreq;
					}
				}
				
			 	int dw;
				// The threshold is more than three: a width that appears only three times leaves
				// DW as missingWidthCallout, and every span then stays in W.
				if (mostFrequentWidthCount > 3)	// If this width occurs more than three times, we save space by making it the default value.
					dw = mostFrequentWidth;
				else
					dw = missingWidthCallout; // Just use what the system uses as default;
				
				cidDict.put("DW", new PdfNumber2(dw));
				
				// Drops every span whose width equals DW, then merges neighbours that are one code
				// apart with the same width, e.g. 65, 66 and 67 at 600 become one span 65 to 67.
				List<Span> consolidatedSpans = new LinkedList<Span>();
				Span thisPrior = null;
				for (Span thisSpan : spans) {
					if (thisSpan.depth == dw)
						continue;
					
					if (thisPrior == null) {
						thisPrior = thisSpan;
					} else {
						// Extends the open run: end moves to the current code; a gap or a width
						// change closes the run.
						if (thisSpan.start == thisPrior.end + 1 && thisSpan.depth == thisPrior.depth) {
							thisPrior.end = thisSpan.start;
						} else {
							consolidatedSpans.add(thisPrior);
							thisPrior = thisSpan;
						}
					}
				}
				// Flushes the last open run, which the loop never adds itself.
				if (thisPrior != null) {
					consolidatedSpans.add(thisPrior);
					thisPrior = null;
				}
				
				// Writes W in two forms: a multi-code span as "start end width", and consecutive
				// single-code spans as "start [w1 w2 ...]". Spans 65-67@600, 70@400, 71@450 and
				// 80@300 give [65 67 600 70 [400 450] 80 [300]].
				PdfArray W = new PdfArray();
				PdfArray li = null;
				int lastStart = 0;
				for (Span span: consolidatedSpans) {
					if (li != null) {
						// A single code directly after the open list (start equal to lastStart
						// plus the list size) joins it; anything else closes the list first.
						if (span.start != span.end || span.start != lastStart + li.size()) {
							W.add(new PdfNumber2(lastStart));
							W.add(li);
							li = null;
						} else {
							// Continue using last span.
							li.add(new PdfNumber2(span.depth));
							continue;
						}
					}
					
					
					if (span.start != span.end) {
						W.add(new PdfNumber2(span.start));
						W.add(new PdfNumber2(span.end));
						W.add(new PdfNumber2(span.depth));
					} else { // span.start == span.end
						lastStart = span.start;
						li = new PdfArray();
						li.add(new PdfNumber2(span.depth));
					}
				}
				// Emits the list still open after the last span.
				if (li != null) {
					W.add(new PdfNumber2(lastStart));
					W.add(li);
				}
				
				cidDict.put("W", new PdfObjectReference(W));
			}			

			// csi is non-null here because cidFont is set only when cidSystemInfos holds the
			// encoding.
			PdfDictionary cidSystemInfo = new PdfDictionary();
			cidDict.put("CIDSystemInfo", new PdfObjectReference(cidSystemInfo));
			cidSystemInfo.put("Ordering", new PdfString(csi.ordering));
			cidSystemInfo.put("Registry", new PdfString(csi.registry));
			cidSystemInfo.put("Supplement", new PdfNumber2(csi.supplement));
			
			PdfDictionary fontDescriptor = new PdfDictionary();
			cidDict.put("FontDescriptor", new PdfObjectReference(fontDescriptor));
			fontDescriptor.put("Type", new PdfName("FontDescriptor"));
			
			// The composite descriptor uses the PostScript name, while BaseFont uses the
			// hyphen-truncated name.
			fontDescriptor.put("FontName", new PdfName(font.getPSName()));
			String family = font.getFamily();
			if (family != null && family.length() > 0) {
				fontDescriptor.put("FontFamily", new PdfString(family));
			}
			// Flags is always 0x20 here, whatever the font's style.
			fontDescriptor.put("Flags", new PdfNumber2(0x20));
			// The box runs from x=0 to the widest measured character and from the font's descent
			// to its ascent.
			fontDescriptor.put("FontBBox", PdfConversions.rectToPdfArray(0,
					orgFont.getDescent(), maxFontWidth, orgFont.getAscent()));
			fontDescriptor.put("Ascent", new PdfNumber2((int) orgFont.getAscent()));
			fontDescriptor.put("Descent", new PdfNumber2((int) orgFont.getDescent()));
			// CapHeight reuses the ascent; no separate cap height is measured.
			fontDescriptor.put("CapHeight", new PdfNumber2((int) orgFont.getAscent()));
			if (font.isItalic())
				fontDescriptor.put("ItalicAngle", new PdfNumber2(-13));
			else
				fontDescriptor.put("ItalicAngle", new PdfNumber2(0));
			// Stem width and weight come only from AWT's bold flag: 150 and 700 when bold, 90 and
			// 400 otherwise.
			if (font.isBold()) {
				fontDescriptor.put("StemV", new PdfNumber2(150));
				fontDescriptor.put("FontWeight", new PdfNumber2(700));
			} else {
				fontDescriptor.put("StemV", new PdfNumber2(90));
				fontDescriptor.put("FontWeight", new PdfNumber2(400));
			}
			fontDescriptor.put("MaxWidth", new PdfNumber2(maxFontWidth));
			fontDescriptor.put("MissingWidth", new PdfNumber2(missingWidthCallout));
		} else {
			// Simple branch: one width for each of the 256 codes, FirstChar 0 and LastChar 255.
			fontDict.put("Subtype", new PdfName("TrueType"));
			fontDict.put("BaseFont", new PdfName(fontName));
			
			//	Widths array
			CharEncoding ce;
			// With an encoding, widths follow that encoding's characters; without one, they follow
			// the ZapfDingbatsEncoding table and no Encoding entry is written.
			if (showCpmap)
				ce = CharEncoding.forName(encoding);
			else
				ce = ZapfDingbatsEncoding.getInstance();

			//	Widths
			char[] aAcChars = ce.getChars();
			
			PdfArray widths = new PdfArray();
			
			// Indexes the table from 0 to 255, so the char array from getChars must hold at least
			// 256 entries.
			for (int i = 0; i <= 0xff; i++) { 
				int width = fm.charWidth((int) aAcChars[i]);
				widths.add(new PdfNumber2(width));
				maxFontWidth = Math.max(maxFontWidth, width);
			}
			
			fontDict.put("FirstChar", new PdfNumber2(0));
			fontDict.put("LastChar", new PdfNumber2(0xff));
			fontDict.put("Widths", new PdfObjectReference(widths));


			// The Encoding name is written only when one was given.
			if (showCpmap)
				fontDict.put("Encoding", new PdfName(encoding));
			PdfDictionary fontDescriptor = new PdfDictionary();
			fontDict.put("FontDescriptor", new PdfObjectReference(fontDescriptor));
			fontDescriptor.put("Type", new PdfName("FontDescriptor"));
			
			// Unlike the composite branch, FontName here is the truncated name, not the PostScript
			// name.
			fontDescriptor.put("FontName", new PdfName(fontName));
			String family = font.getFamily();
			if (family != null && family.length() > 0) {
				fontDescriptor.put("FontFamily", new PdfString(family));
			}
			fontDescriptor.put("Flags", new PdfNumber2(0x20));
			fontDescriptor.put("FontBBox", PdfConversions.rectToPdfArray(0, orgFont.getDescent(), maxFontWidth, orgFont.getAscent()));
			fontDescriptor.put("Ascent", new PdfNumber2((int) orgFont.getAscent()));
			fontDescriptor.put("Descent", new PdfNumber2((int) orgFont.getDescent()));
			fontDescriptor.put("CapHeight", new PdfNumber2((int) orgFont.getAscent()));
			if (font.isItalic())
				fontDescriptor.put("ItalicAngle", new PdfNumber2(-13));
			else
				fontDescriptor.put("ItalicAngle", new PdfNumber2(0));
			
			if (font.isBold()) {
				fontDescriptor.put("StemV", new PdfNumber2(150));
				fontDescriptor.put("FontWeight", new PdfNumber2(700));
			} else {
				fontDescriptor.put("StemV", new PdfNumber2(90));
				fontDescriptor.put("FontWeight", new PdfNumber2(400));
			}

			fontDescriptor.put("MaxWidth", new PdfNumber2(maxFontWidth));
			fontDescriptor.put("MissingWidth", new PdfNumber2(missingWidthCallout));
		}
		
		// Both branches end in the same registration step, which reuses an equal existing font.
		PdfFontResource cachedFont = findCachedFont(fontDict);
		return cacheFont(cachedFont, fontDict);
	}	
	
	/**
	 * Embeds a raw font program read from a stream as a simple TrueType or Type1 font. Objects are
	 * added straight to the document, and the font reference is stored only in the caller's table
	 * under the font name; findCachedFont, cacheFont and the font lists are bypassed. The AWT Font
	 * built from the same bytes is returned.
	 */
	public Font embedFont(InputStream fontStream, int itsType, Hashtable<String, PdfReference> fontCache) throws IOException, FontFormatException, PDFException, Exception {
		// The whole stream is read once, and the bytes feed AWT, the FontFile stream and
		// FontProgram alike.
		byte[] mData = StreamUtils.readBytes(fontStream);
		
		Font newFont = Font.createFont(itsType, new ByteArrayInputStream(mData));
		
		PdfStream contentStream = new PdfStream();

		contentStream.put("Filter", new PdfName("FlateDecode"));
		contentStream.setData(mData);					
		contentStream.put("Length1", new PdfNumber2(mData.length));
		
		// Widths come from FontProgram glyphs for the 256 ZapfDingbatsEncoding table characters,
		// not from AWT metrics.
		FontProgram tyeFont = FontProgram.open(ByteBuffer.wrap(mData), null);
		int faMaxWidth = 0;

		PdfArray widths = new PdfArray();

			char[] aAcChars = ZapfDingbatsEncoding.getInstance().getChars();
			
			for (int i = 0; i < 0x100; i++) {
				float dWidth = tyeFont.getGlyph(aAcChars[i], false, false).getWidth();
				// Scales each glyph width to 1/1000 em by dividing by tyeFont.getFlags(), e.g.
				// width 1229 with getFlags() 2048 gives round(600.1) = 600.
				int enumUnits = Math.round (dWidth * 1000.0f / tyeFont.getFlags());
				widths.add(new PdfNumber2(enumUnits));
				faMaxWidth = Math.max(faMaxWidth, enumUnits);
			}

		PdfReference widthRef = fontSource.getDocument().addObject(widths);
	
		int nXHeight = 0;
		int nCapHeightRank = faMaxWidth;
		// Ascent comes from getScaleX and descent from getScaleY, scaled like the widths;
		// nDescender holds the negated value, so Descent and the bbox's lower y both get
		// round(1000*getScaleY()/getFlags()).
		int nAscender = (int) Math.round(1000.0 * tyeFont.getScaleX() / tyeFont.getFlags());
		int nDescender = -(int) Math.round (1000.0 * tyeFont.getScaleY() / tyeFont.getFlags());
		Rectangle fontBBox = tyeFont.getFontBBox();
	
		// Only the x extents come from the font's bbox; the y extents reuse the descender and
		// ascender computed above.
		int llx = (int) Math.round(1000.0 * fontBBox.getMinX() / tyeFont.getFlags());
		int urx = (int) Math.round(1000.0 * fontBBox.getMaxX() / tyeFont.getFlags());
		PdfArray bBox = new PdfArray();
		bBox.add(new PdfNumber2(llx));
		bBox.add(new PdfNumber2(-nDescender));
		bBox.add(new PdfNumber2(urx));
		bBox.add(new PdfNumber2(nAscender));
		
		// AWT reports logical fonts with names starting with "dialog"; Font.getName() is used for
		// them instead.
		String fontName = newFont.getFontName();
		if (fontName.toLowerCase().startsWith("dialog"))
			fontName = newFont.getName();
		
		
		PdfDictionary fontDescriptor = new PdfDictionary();
		
		fontDescriptor.put("Type", new PdfName("FontDescriptor"));
		fontDescriptor.put("Ascent", new PdfNumber2(nAscender));
		fontDescriptor.put("CapHeight", new PdfNumber2(nAscender));
		fontDescriptor.put("Descent", new PdfNumber2(-nDescender));
		fontDescriptor.put("Flags", new PdfNumber2(0x20)); // Non-symbolic
		fontDescriptor.put("FontBBox", bBox);
		fontDescriptor.put("FontName", new PdfName(fontName));
		
		if (newFont.isItalic()) 
			fontDescriptor.put("ItalicAngle", new PdfNumber2(-13));
		else
			fontDescriptor.put("ItalicAngle", new PdfNumber2(0));
		
		if (newFont.isBold()) {
			fontDescriptor.put("StemV", new PdfNumber2(150));
			fontDescriptor.put("FontWeight", new PdfNumber2(700));
		} else {
			fontDescriptor.put("StemV", new PdfNumber2(90));
			fontDescriptor.put("FontWeight", new PdfNumber2(400));
		}
		
		PdfReference fileRef = fontSource.getDocument().addObject(contentStream);

		// TrueType programs go into FontFile2 with Subtype TrueType; any other type goes into
		// FontFile with Subtype Type1.
		if (itsType == Font.TRUETYPE_FONT) {
			fontDescriptor.put("FontFile2", fileRef);
		} else {
			fontDescriptor.put("FontFile", fileRef);
		}
	
		PdfReference descriptorRef = fontSource.getDocument().addObject(fontDescriptor);
		
		PdfDictionary font = new PdfDictionary();
	
		font.put("Type", new PdfName("Font"));
	
		if (itsType == Font.TRUETYPE_FONT) {
			font.put("Subtype", new PdfName("TrueType"));
		} else {
			font.put("Subtype", new PdfName("Type1"));
		}
		
		font.put("Name", new PdfName(fontName));
		font.put("BaseFont", new PdfName(fontName));
		font.put("FirstChar", new PdfNumber2(0));
		font.put("LastChar", new PdfNumber2(0xff));
		
		font.put("Widths", widthRef);
		font.put("FontDescriptor", descriptorRef);
		// Encoding is always WinAnsiEncoding here, whatever the type.
		font.put("Encoding", new PdfName("WinAnsiEncoding"));
		
		// The parameter fontCache shadows the static metrics table of the same name, so this
		// writes to the caller's table, keyed by the descriptor's font name.
		fontCache.put(fontName, fontSource.getDocument().addObject(font));
		
		return newFont;
	}
	
	
	/**
	 * Returns a font reference for an AWT Font from the caller's table, keyed by a style-adjusted
	 * name. A standard-14 match gets a Type1 dictionary with no file; otherwise the method returns
	 * null unless the flag is set, in which case it writes a TrueType dictionary with AWT-measured
	 * WinAnsi widths and a descriptor but no font program.
	 */
	public PdfReference getFontResource(Font force, boolean useEmbeddedFontsWithReservedNames, Hashtable<String, PdfReference> fontCache) {
		boolean isBold = force.isBold();
		boolean isItalic = force.isItalic();
		String name = force.getFontName();
		
		
		
		// AWT logical fonts take their style from a suffix, e.g. bold and italic "Dialog" becomes
		// "Dialog,BoldItalic".
		if (name.toLowerCase().startsWith("dialog") )
		{
			name = force.getName(); 
			if (isBold && isItalic) name += ",BoldItalic";
			else
			{
				if (isBold) name += ",Bold";
				else if (isItalic) name += ",Italic";
			}
		}
		else if (force.getStyle() != Font.PLAIN)
		{
			int styleFix = 0;	// Bit0-is bold, bit1-is italic
			if (name.indexOf(',') != -1) // Strip Truetype style off of font name.
				name = name.substring(0, name.indexOf(','));
			
			// A name containing "bold" or "heavy" already counts as bold, and one containing
			// "italic" or "oblique" as italic, case-insensitively.
			if (isBold && !name.toLowerCase().contains("bold") && !name.toLowerCase().contains("heavy"))
				styleFix |= 1;
			
			if (isItalic && !name.toLowerCase().contains("italic") && !name.toLowerCase().contains("oblique"))
				styleFix |= 2;
			
			switch (styleFix)
			{						
			case 0: // The name already carries the style
				// No change needed			
				break;
			case 1:
				name += ",Bold";
				break;
			case 2:
				name += ",Italic";
				break;
			case 3:
				name += ",BoldItalic";
				break;
			}
		}
		
		
		// The adjusted name is tried first, so a font stored once under that name is returned at
		// once, without any Base14 lookup.
		PdfReference fontReference = fontCache.get(name);
		
		if (fontReference != null)
			return fontReference;
		
		// A non-null result means a standard-14 face can stand in, and no widths or descriptor are
		// written for it.
		String abbrev = Base14Fonts.getBaseFontName(force);
		
		if (abbrev != null)
		{
			// The table is checked under the standard name, but a new entry is stored under the
			// adjusted name below, so a later call with a different adjusted name builds another
			// dictionary.
			fontReference = fontCache.get(abbrev);
			
			if (fontReference != null)
				return fontReference;
			else
			{
				PdfDictionary font = new PdfDictionary();
				font.put("Type", new PdfName("Font"));
				font.put("Subtype", new PdfName("Type1"));
				font.put("BaseFont", new PdfName(abbrev));
				// Add the encoding only if the font is not ZapfDingbats or Symbol.
				if (!"ZapfDingbats".equalsIgnoreCase(force.getName()) && !"Symbol".equalsIgnoreCase(force.getName()))
					font.put("Encoding", new PdfName("WinAnsiEncoding"));
				
				fontReference = fontSource.getDocument().addObject(font);
				
				// Stored under the adjusted name, so the next call with the same Font returns at
				// the first lookup.
				fontCache.put(name, fontReference);
				
				return fontReference;
			}
		}
		
		// See if we should automatically embed the font
		if (!useEmbeddedFontsWithReservedNames)
			return null;
	
		// Reached only when no standard face matched and embedding with reserved names is allowed;
		// widths are measured through AWT at size 1000, as in buildFontDict.
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.WIDTH, TextAttribute.WIDTH_REGULAR);
		attributes.put(TextAttribute.SIZE, 1000f);
		
		PdfArray widths = new PdfArray();

		// Deriving at size 1000 with regular width makes charWidth return 1/1000-em units
		// directly.
		Font fontSecond = force.deriveFont(attributes);

		FontMetrics fm = FontMetricsUtil.getFontMetrics(fontSecond.deriveFont(new AffineTransform()));

		int maxWidth = 0;
		
		ZapfDingbatsEncoding lchRemap = ZapfDingbatsEncoding.getInstance();
		
		// Measures the character that ZapfDingbatsEncoding.toChar gives for each byte 0 to 255,
		// and tracks the widest for the bbox.
		for (int i = 0; i < 0x100; i++) {
			char c = lchRemap.toChar((byte) i);
			int width = fm.charWidth(c);
			widths.add(new PdfNumber2(width));
			maxWidth = Math.max(maxWidth, fm.charWidth(c));
		}
		
		PdfReference widthRef = fontSource.getDocument().addObject(widths);
			
		// Starts from nonsymbolic (0x20) and adds 64 for italic; the StyledFont flags then change
		// bits as the inline comments say, e.g. italic with syntheticBold gives 32 + 64 - 32 + 4 =
		// 68.
		int nFlags = 0x20;
		
		if (isItalic) nFlags += 64; // Italic

		// Only StyledFont instances carry the synthetic style flags; other fonts keep the flags
		// computed so far.
		if (force instanceof StyledFont) {
			StyledFont emboldener = (StyledFont) force;
			if (emboldener.syntheticBold) {
				nFlags -= 32; 			// not non-symbolic
				nFlags += 4;			// symbolic
			}
			if (emboldener.syntheticItalic) nFlags += 1; // fixed width
			if (emboldener.syntheticUnderline) nFlags += 2; // serif
			if (emboldener.syntheticStrikethrough) nFlags += 8; // script
		}
		
		PdfDictionary fontDescriptor = new PdfDictionary();
		
		fontDescriptor.put("Type", new PdfName("FontDescriptor"));
		// AWT metrics at size 1000 are used as is: Ascent and CapHeight share the ascent, and
		// Descent is the negated AWT descent.
		fontDescriptor.put("Ascent", new PdfNumber2(fm.getAscent()));
		fontDescriptor.put("CapHeight", new PdfNumber2(fm.getAscent()));
		fontDescriptor.put("Descent", new PdfNumber2(-fm.getDescent()));
		fontDescriptor.put("Flags", new PdfNumber2(nFlags));
		fontDescriptor.put("FontBBox", PdfConversions.rectToPdfArray(0, -fm.getDescent(), maxWidth, fm.getAscent()));
		fontDescriptor.put("FontName", new PdfName(name));
		
		if (isItalic) 
			fontDescriptor.put("ItalicAngle", new PdfNumber2(-13));
		else
			fontDescriptor.put("ItalicAngle", new PdfNumber2(0));
		
		if (isBold) {
			fontDescriptor.put("StemV", new PdfNumber2(150));
			fontDescriptor.put("FontWeight", new PdfNumber2(700));
		} else {
			fontDescriptor.put("StemV", new PdfNumber2(90));
			fontDescriptor.put("FontWeight", new PdfNumber2(400));
		}
		
		PdfReference descriptorRef = fontSource.getDocument().addObject(fontDescriptor);
		
		PdfDictionary font = new PdfDictionary();
	
		font.put("Type", new PdfName("Font"));
		font.put("Subtype", new PdfName("TrueType"));
		
		font.put("BaseFont", new PdfName(name));
		font.put("Encoding", new PdfName("WinAnsiEncoding"));
		font.put("Widths", widthRef);
		font.put("FontDescriptor", descriptorRef);		
		font.put("FirstChar", new PdfNumber2(0));
		font.put("LastChar", new PdfNumber2(0xff));
		
		
		// Only the widths, the descriptor and the font dictionary are added; no font program
		// stream is written for this TrueType font.
		fontReference = fontSource.getDocument().addObject(font);
		
		fontCache.put(name, fontReference);

		
		return fontReference;
	}


	/**
	 * Returns the Helvetica font reference, adding the font object once.
	 */
	public PdfReference getHelveticaFont(DocumentParser parser) {
		// Built on the first call with that call's parser; later calls reuse the reference even
		// when given another parser.
		if (cachedRef == null) {
			PdfDictionary dict = new PdfDictionary();
			
			dict.putEntry("Type", new PdfName("Font"));
			dict.putEntry("Subtype", new PdfName("Type1"));
			dict.putEntry("BaseFont", new PdfName("Helvetica"));
			dict.putEntry("Encoding", new PdfName("WinAnsiEncoding"));
			cachedRef = parser.addObject(dict);
		}
		return cachedRef;
	}

	/**
	 * Embeds the bundled QOCR font as a Type0 font resource.
	 */
	public PdfFontResource createOcrFont() throws PDFException {
		InputStream is = null;
		
		// The bundled CFF program is a class resource; any failure while reading it or building
		// the dictionaries surfaces as the PDFException in the catch below.
		try {
			is = FontEmbedder.class.getResourceAsStream("/fonts/qocr.cff");
			
			PdfDictionary fontdict = new PdfDictionary();
			
			fontdict.putEntry("Type", new PdfName("Font"));
			fontdict.putEntry("BaseFont", new PdfName("QOCR"));
			fontdict.putEntry("Encoding", new PdfName("Identity-H"));
			fontdict.putEntry("Subtype", new PdfName("Type0"));
			// The ToUnicode CMap from createIdentityCMap maps each 2-byte code to the same Unicode
			// value, so text extraction reads codes as UTF-16 units.
			fontdict.putEntry("ToUnicode", new PdfObjectReference(createIdentityCMap()));

			PdfArray arr = new PdfArray();
			fontdict.putEntry("DescendantFonts", arr);

			PdfDictionary descendant = new PdfDictionary();

			arr.setElement(0, new PdfObjectReference(descendant));
			descendant.putEntry("Type", new PdfName("Font"));
			descendant.putEntry("BaseFont", new PdfName("QOCR"));
			// DW matches the descriptor's MissingWidth of 500, so every CID is 500 units wide,
			// since no W array is written.
			descendant.putEntry("DW", new PdfNumber2(500));
			descendant.putEntry("Subtype", new PdfName("CIDFontType0"));

			PdfDictionary psbSys = new PdfDictionary();
			descendant.putEntry("CIDSystemInfo", new PdfObjectReference(psbSys));
			psbSys.putEntry("Ordering", new PdfString("Identity"));
			psbSys.putEntry("Registry", new PdfString("Adobe"));
			psbSys.putEntry("Supplement", new PdfNumber2(0));

			PdfArray bboxArr = new PdfArray();
			bboxArr.add(new PdfNumber2(0));
			bboxArr.add(new PdfNumber2(-250));
			bboxArr.add(new PdfNumber2(500));
			bboxArr.add(new PdfNumber2(500));

			// The bytes go into a FontFile3 stream tagged CIDFontType0C, the subtype for a bare
			// CFF program.
			byte[] data = StreamUtils.readBytes(is);
			PdfStream ff = new PdfStream();
			ff.putEntry("Filter", new PdfName("FlateDecode"));
			ff.setCompressedData(data);
			// The descriptor uses fixed metrics: Flags 4, ascent 1000, descent -250 and a box of
			// 0, -250, 500, 500.
			ff.putEntry("Subtype", new PdfName("CIDFontType0C"));

			PdfDictionary fd = new PdfDictionary();
			descendant.putEntry("FontDescriptor", new PdfObjectReference(fd));

			fd.putEntry("Type", new PdfName("FontDescriptor"));
			fd.putEntry("FontName", new PdfName("QOCR"));
			fd.putEntry("Flags", new PdfNumber2(4));
			fd.putEntry("ItalicAngle", new PdfNumber2(0));
			fd.putEntry("Ascent", new PdfNumber2(1000));
			fd.putEntry("Descent", new PdfNumber2(-250));
			fd.putEntry("CapHeight", new PdfNumber2(1000));
			fd.putEntry("StemV", new PdfNumber2(1000));
			fd.putEntry("StemH", new PdfNumber2(100));
			fd.putEntry("XHeight", new PdfNumber2(1000));
			fd.putEntry("MissingWidth", new PdfNumber2(500));
			fd.putEntry("FontBBox", bboxArr);
			fd.putEntry("FontFile3", new PdfObjectReference(ff));

			// Reuses an equal font already in the document; otherwise the new dictionary is
			// stored.
			return cacheFont(findCachedFont(fontdict), fontdict);
		} catch (Exception ex) {
			// Logged before being wrapped, so the cause reaches the log as well as the thrown
			// exception.
			LicenseValidator.logThrowable(ex);
			throw new PDFException("Embedding OCR font from file", ex);
		}
	}

	/**
	 * Returns the subset of the given characters that the font's Unicode cmap maps to a glyph. The
	 * font is loaded fresh on each call; an empty input gives an empty set.
	 */
	public Set<Character> filterSupportedChars(String fontFilePath, int fontIndex, Set<Character> ofCharacters) throws PDFException {
		loadQSfntly();

		Object opentypeMgr = null;

		try {
			Method loadFont = cmapClass.getMethod("loadFont", new Class[] { String.class, Integer.class, Boolean.class });

			// The last argument is passed as true, as in the embedding methods; its meaning lies
			// in the helper class.
			Object openTypeFont = loadFont.invoke(cmapClass, fontFilePath, fontIndex, true);

			Method getUnicodeCMapTable = cmapClass.getMethod("getUnicodeCMapTable", new Class[] { Object.class });

			@SuppressWarnings("unchecked")
			Map<Character, Integer> cmap = (Map<Character, Integer>) getUnicodeCMapTable.invoke(cmapClass, openTypeFont);

			Set<Character> supportedChars = new HashSet<Character>();
			Integer gid;

			for (Character character : ofCharacters) {
				gid = cmap.get(character);

				// Characters with no entry or with glyph value 65023 (written 0xfdff in
				// countMappedChars) are left out; glyph 0 is kept.
				if (gid == null || gid == 65023) {
					continue;
				}

				supportedChars.add(character);
			}

			return supportedChars;
		} catch (Exception ex) {
			// Only the message is kept; the original exception is not attached as the cause.
			throw new PDFException(ex.getMessage());
		}
	}

	/**
	 * Same test as filterSupportedChars over every character of every value in the map; the map's
	 * keys are ignored.
	 */
	public Set<Character> findSupportedChars(String fontFilePath, int fontIndex, Map<Integer, String> documentPages) throws PDFException {
		loadQSfntly();

		Object opentypeMgr = null;

		try {
			Method loadFont = cmapClass.getMethod("loadFont", new Class[] { String.class, Integer.class, Boolean.class });

			Object openTypeFont = loadFont.invoke(cmapClass, fontFilePath, fontIndex, true);

			Method getUnicodeCMapTable = cmapClass.getMethod("getUnicodeCMapTable", new Class[] { Object.class });

			@SuppressWarnings("unchecked")
			Map<Character, Integer> cmap = (Map<Character, Integer>) getUnicodeCMapTable.invoke(cmapClass, openTypeFont);

			Set<Character> supportedChars = new HashSet<Character>();
			Integer gid;

			// Characters repeated across pages collapse in the result set.
			for (String pageText : documentPages.values()) {
				for (char character : pageText.toCharArray()) {
					gid = cmap.get(character);

					if (gid == null || gid == 65023) {
						continue;
					}

					supportedChars.add(character);
				}
			}

			return supportedChars;
		} catch (Exception ex) {
			throw new PDFException(ex.getMessage());
		}
	}

	/**
	 * Returns the keys (glyph codes) of the given glyph-to-text map whose text the font fully
	 * supports, using the characters found by findSupportedChars.
	 */
	public Set<Integer> getSupportedChars(String fontFilePath, int fontIndex, Map<Integer, String> glyphTexts) throws PDFException {
		// The glyph-text map is passed as the page map, so the returned set holds every supported
		// character found in any value.
		Set<Character> chars = findSupportedChars(fontFilePath, fontIndex, glyphTexts);
		Set<Integer> supported = new HashSet<Integer>();
		// Keeps a key only when all its text is supported, e.g. {5:"fi", 9:"€"} with no glyph for
		// € returns {5}; an empty value counts as fully supported.
		for (Map.Entry<Integer, String> entry : glyphTexts.entrySet()) {
			boolean all = true;
			for (char c : entry.getValue().toCharArray()) {
				if (!chars.contains(c)) {
					all = false;
					break;
				}
			}
			if (all) {
				supported.add(entry.getKey());
			}
		}
		return supported;
	}

	/**
	 * Embeds a TrueType or OpenType font file as a font resource, subsetted to
	 * the given characters when a subset is required.
	 */
	public PdfFontResource embedFont(String fontFilePath, int fontIndex, AppearanceState appearanceState, Set<Character> charSet) throws PDFException, IOException {
		// Rejects a missing path before any file is opened.
		if (fontFilePath == null || fontFilePath.isEmpty()) {
			throw new PDFException("fontFilePath is null or empty.");
		}

		AppearanceState state = appearanceState;

		// Defaults used when no state is given: medium level, WinAnsiEncoding label, active.
		if (state == null) {
			state = new AppearanceState();
			state.setLevel(AppearanceState.LEVEL_MEDIUM);
			state.setLabel("WinAnsiEncoding");
			state.setActive(true);
		}

		// This reader supplies the permission checks, names, advances, bounds and ascent/descent
		// used below; the reflective object loaded later is what gets subset and serialized.
		OpenTypeFont otf = new OpenTypeFont(fontFilePath, fontIndex);
		otf.readFontTables();

		// The permission and bitmap checks run before any reflective loading, so a refused font
		// never reaches the helper class.
		if (!otf.canEmbed()) {
			throw new PDFException("Embedding not allowed for this font.");
		} else if (otf.isBitmapOnly()) {
			throw new PDFException("Bitmap-only embedding not supported.");
		}

		RenderSettings renderSettings = new RenderSettings();

		// The label becomes the encoding; a label found in cidSystemInfos marks the font composite
		// through setReadOnly, and a composite "-V" label sets printable, which leads to the
		// vertical-font exception below.
		renderSettings.setEncoding(state.getLabel());

		if (state.getLabel() == null) {
			renderSettings.setReadOnly(false);
		} else {
			// A simple encoding such as WinAnsiEncoding is not a key in cidSystemInfos, so it
			// stays on the simple TrueType path.
			renderSettings.setReadOnly(cidSystemInfos.containsKey(state.getLabel()));
		}

		// The null check of setReadOnly guards getLabel() here: a null label leaves read-only
		// false, so endsWith is never reached with null.
		if (renderSettings.isReadOnly() && state.getLabel().endsWith("-V")) {
			renderSettings.setPrintable(true);
		} else {
			renderSettings.setPrintable(false);
		}

		// A locked state sets hidden, and a hidden font is never subset.
		renderSettings.setHidden(state.isLocked());

		// We need a charSet always when we want a subset...
		renderSettings.setRequired(charSet != null && otf.canSubset() && !renderSettings.isHidden());

		// first we have to load the font into a var for further modification
		loadQSfntly();

		Object opentypeMgr = null;
		Object openTypeFont;

		// Reflective failures are reduced to their message in the PDFException.
		try {
			Method loadFont = cmapClass.getMethod("loadFont", new Class[] { String.class, Integer.class, Boolean.class });
			openTypeFont = loadFont.invoke(cmapClass, fontFilePath, fontIndex, true);
		} catch (Exception ex) {
			throw new PDFException(ex.getMessage());
		}

		PdfDictionary ofdf;
		try {
			String fontName;
			PdfObjectReference ref;

			boolean italic = false;
			boolean bold = false;

			// A known single-byte encoding defines the characters to embed
			if (!renderSettings.isRequired() && state.isActive() && renderSettings.getEncoding() != null) {
				// When not subsetting, with an active state and a known single-byte encoding,
				// every character the encoding maps (anything but U+FFFD) replaces the caller's
				// set, and subsetting is switched on for those characters.
				CharEncoding ce = CharEncoding.forName(renderSettings.getEncoding());
				char ch;

				if (ce != null) {
					charSet = new HashSet<Character>();

					// (byte) i turns codes above 127 into negative bytes; mapByte receives each of
					// the 256 byte values once.
					for (int i = 0; i <= 0xff; i++) {
						if ((ch = ce.mapByte((byte) i)) != '\ufffd') {
							charSet.add(ch);
						}
					}

					// From here the font is treated as subset even though no character set was
					// passed in.
					renderSettings.setRequired(true);
				}
			}

			// Nonzero marks the font as symbolic
			int flags = 0;

			// The untagged full name; a six-letter tag is prefixed below when the font is subset.
			fontName = otf.getFullName();

			// charSet is non-null whenever this holds, because required is set only for a given
			// set or for the encoding-derived set above.
			if (renderSettings.isRequired()) {
				if (state.isEnabled()) {
					// When enabled, none mapped always fails; a partial match fails for LEVEL_LOW
					// or an active state, e.g. 8 of 10 mapped at medium level with an inactive
					// state proceeds.
					int charsMapped = countMappedChars(openTypeFont, charSet);
					if (charsMapped == 0) {
						throw new PDFException("Font doesn't have any of needed characters.");
					} else if (charsMapped < charSet.size()) {
						// The low level is checked first, so it gives the archive message even
						// when the state is also active.
						if (state.getLevel() == AppearanceState.LEVEL_LOW) {
							throw new PDFException("Font missing characters for archive.");
						} else if (state.isActive()) {
							throw new PDFException("Font missing subset characters.");
						}
					}
				}

				// Always include the replacement character, space and newline
				if (!charSet.contains('\ufffd')) {
					// These three characters are added in place, which changes the caller's set
					// when it was passed in and not replaced above.
					charSet.add('\ufffd');
				}

				if (!charSet.contains(' ')) {
					charSet.add(' ');
				}

				if (!charSet.contains('\n')) {
					charSet.add('\n');
				}

				// Always true here, since required implies a non-null set (see above).
				if (charSet != null) {
					Method subsetFont = cmapClass.getMethod("subsetFont", new Class[] { Object.class, Boolean.class, Set.class });

					// The subset replaces the loaded object, so every later reflective call
					// (widths, weight, angle, bytes) sees only the kept glyphs.
					openTypeFont = subsetFont.invoke(cmapClass, openTypeFont, state.isVisible(), charSet);

					// Random six-letter subset tag not used by any loaded font
					String allowedchars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
					String tag = "";
					boolean uniqueTag = false;
					// Every font in the document is checked, not only ones created here.
					List<PdfFontResource> fonts = loadFonts();

					// Draws six uppercase letters until no loaded font's BaseFont starts with
					// them, e.g. "KQZBTA"; each attempt builds a fresh Random.
					while (!uniqueTag) {
						tag = "";
						Random rand = new Random();

						for (int i = 1; i <= 6; i++) {
							int charpos = rand.nextInt(26);
							tag += allowedchars.substring(charpos, charpos + 1);
						}

						uniqueTag = true;

						// Needs each loaded font to return a dictionary; a tag that prefixes any
						// BaseFont is redrawn.
						for (PdfFontResource res : fonts) {
							String fname = StringUtil.stringValue(res.getDictionary().getResolved("BaseFont"));

							if (fname != null && fname.startsWith(tag)) {
								uniqueTag = false;
								break;
							}
						}
					}

					// Produces names such as "KQZBTA+Arial Bold"; the descriptor's FontName uses
					// the same tagged name.
					fontName = tag + "+" + fontName;
				}
			}

			ofdf = new PdfDictionary();

			ofdf.putEntry("Type", new PdfName("Font"));

			PdfArray widthArray;
			int maxCharacterWidth = -1;
			PdfDictionary fontDesc;
			// Simple path: a TrueType font with the label as Encoding, when one is set.
			if (!renderSettings.isReadOnly()) { // simple TrueType font
				ofdf.putEntry("BaseFont", new PdfName(fontName));
				ofdf.putEntry("Subtype", new PdfName("TrueType"));

				if (renderSettings.getEncoding() != null) {
					ofdf.putEntry("Encoding", new PdfName(renderSettings.getEncoding()));
				}

				// 256 and -1 are sentinels; if no code maps to a wanted character they stay,
				// giving FirstChar 256, LastChar -1 and an empty Widths array.
				int beginChar = 256;
				int endChar = -1;
				int width, code;
				char ch;
				Set<Character> cache = null;
				if (charSet != null)
					cache = new HashSet<Character>(charSet);

				CharEncoding ce;
				// Without an encoding, widths follow the StandardEncoding table but no Encoding
				// entry is written.
				if (renderSettings.getEncoding() == null)
					ce = CharEncoding.forName("StandardEncoding");
				else
					ce = CharEncoding.forName(renderSettings.getEncoding());

				// The table maps each code 0 to 255 to a character, with U+FFFD where the encoding
				// has none.
				char[] charMap = ce.getCharTable();

				// find the first and last codes that map to a wanted character
				for (code = 0; code <= 0xff; code++) {
					// Finds the lowest and highest codes whose character is wanted, e.g. a set of
					// space, 'A' and 'z' on a table that keeps them at 32, 65 and 122 gives 32 to
					// 122.
					ch = charMap[code];

					if (ch != '\ufffd') {
						if (cache == null || cache.contains(ch)) {
							if (code < beginChar)
								beginChar = code;
							if (code > endChar)
								endChar = code;
						}
					}
				}

				// Written before the widths so the array length equals LastChar - FirstChar + 1.
				ofdf.putEntry("FirstChar", new PdfNumber2(beginChar));
				ofdf.putEntry("LastChar", new PdfNumber2(endChar));

				long totalAvgWidth = 0;
				long widthCount = 0;

				Set<Character> unicodeRefSet;
				if (charSet == null)
					unicodeRefSet = null;
				else
					unicodeRefSet = new HashSet<Character>(charSet);

				// Codes inside the range whose character is not wanted get the font's first
				// advance as their width.
				int missingWidth = otf.getFirstAdvance();

				widthArray = new PdfArray();
				// Wanted codes are measured and counted toward the average and the maximum;
				// unwanted ones only get the filler width.
				for (code = beginChar; code <= endChar; code++) {
					ch = charMap[code];

					if (unicodeRefSet == null || unicodeRefSet.contains(ch)) {
						width = otf.getCharWidth(ch);

						if (width > maxCharacterWidth) {
							maxCharacterWidth = width;
						}

						totalAvgWidth += width;
						widthCount++;

						widthArray.add(new PdfNumber2(width));
					} else {
						widthArray.add(new PdfNumber2(missingWidth));
					}
				}

				ofdf.putEntry("Widths", new PdfObjectReference(widthArray));

				// The average is an integer quotient, e.g. widths 500, 556 and 611 give 555.
				if (widthCount > 0) {
					this.avgWidth = (int) (totalAvgWidth / widthCount);
				}

				// For a simple font the descriptor hangs off the top dictionary.
				fontDesc = ofdf;
			} else {
				// Type0 font with a CIDFontType2 descendant
				ofdf.putEntry("Subtype", new PdfName("Type0"));
				// Composite path: Type0 with the CMap as Encoding and a single CIDFontType2
				// descendant.
				ofdf.putEntry("BaseFont", new PdfName(fontName));
				ofdf.putEntry("Encoding", new PdfName(renderSettings.getEncoding()));

				// The ToUnicode CMap is built from the subset font's Unicode cmap, limited to
				// charSet.
				ofdf.putEntry("ToUnicode", new PdfObjectReference(buildGidToUnicodeCMap(openTypeFont, charSet, null)));

				PdfArray descendants = new PdfArray();

				ofdf.putEntry("DescendantFonts", new PdfObjectReference(descendants));

				PdfDictionary cidFont = new PdfDictionary();
				// The descendant sits directly in the array; the array itself is written as an
				// indirect object.
				descendants.setElement(0, cidFont);

				cidFont.putEntry("Type", new PdfName("Font"));
				cidFont.putEntry("Subtype", new PdfName("CIDFontType2"));

				cidFont.putEntry("BaseFont", new PdfName(fontName));

				// Vertical CMaps stop here with an exception.
				if (renderSettings.isPrintable()) {
					throw new PDFException("Vertical font not supported - yet...");
				} else {
					// Widths come per glyph ID from the helper class, and buildCodeRanges
					// compresses them into a W array while resetting avgWidth and defaultWidth.
					Method getUnitsPerEm = cmapClass.getMethod("getUnitsPerEm", new Class[] { Object.class });

					int unitsPerEm = (Integer) getUnitsPerEm.invoke(cmapClass, openTypeFont);

					Method getNumGlyphs = cmapClass.getMethod("getNumGlyphs", new Class[] { Object.class });

					int numGlyphs = (Integer) getNumGlyphs.invoke(cmapClass, openTypeFont);

					Method getHWidths = cmapClass.getMethod("getHWidths", new Class[] { Object.class, Integer.class, Integer.class });

					List<Integer> widths = (List<Integer>) getHWidths.invoke(cmapClass, openTypeFont, unitsPerEm, numGlyphs);

					// CIDToGIDMap is Identity below, so the W array is indexed by glyph ID.
					widthArray = buildCodeRanges(numGlyphs, widths, unitsPerEm);

					// buildCodeRanges leaves -1 when no width repeats more than three times; the
					// font's first advance is then used as DW.
					if (defaultWidth == -1) {
						this.defaultWidth = otf.getFirstAdvance();
					}

					cidFont.putEntry("DW", new PdfNumber2(this.defaultWidth));

					cidFont.putEntry("W", new PdfObjectReference(widthArray));
				}

				ref = null;
				// Non-null, because read-only is set only when cidSystemInfos holds the label.
				CidSystemInfo info = cidSystemInfos.get(renderSettings.getEncoding());

				PdfDictionary cidSysInfo = new PdfDictionary();

				cidFont.putEntry("CIDSystemInfo", new PdfObjectReference(cidSysInfo));
				cidSysInfo.putEntry("Ordering", new PdfString(info.ordering));
				cidSysInfo.putEntry("Registry", new PdfString(info.registry));
				cidSysInfo.putEntry("Supplement", new PdfNumber2(info.supplement));

				// Identity means each CID equals the glyph ID, matching the glyph-indexed W array.
				cidFont.putEntry("CIDToGIDMap", new PdfName("Identity"));

				fontDesc = cidFont;
			}

			// font descriptor
			PdfDictionary fd = new PdfDictionary();
			// The descriptor goes on the top dictionary for simple fonts and on the descendant for
			// composite ones.
			fontDesc.putEntry("FontDescriptor", new PdfObjectReference(fd));

			fd.putEntry("Type", new PdfName("FontDescriptor"));

			fd.putEntry("FontName", new PdfName(fontName));

			fd.putEntry("FontFamily", new PdfString(otf.getFamilyName()));

			// A weight above 500 marks the resource bold; a weight of 0 omits FontWeight.
			Method getFontWeight = cmapClass.getMethod("getFontWeight", new Class[] { Object.class });
			int fontWeight = (Integer) getFontWeight.invoke(cmapClass, openTypeFont);
			if (fontWeight > 500)
				bold = true;
			if (fontWeight != 0) {
				fd.putEntry("FontWeight", new PdfNumber2(fontWeight));
			}

			// Bounds are truncated to integers and written in the order xMin, yMin, xMax, yMax.
			Rectangle fontBounds = otf.getBounds();

			PdfArray arr = new PdfArray();
			arr.add(new PdfNumber2((int) fontBounds.getMinX()));
			arr.add(new PdfNumber2((int) fontBounds.getMinY()));
			arr.add(new PdfNumber2((int) fontBounds.getMaxX()));
			arr.add(new PdfNumber2((int) fontBounds.getMaxY()));
			fd.putEntry("FontBBox", new PdfObjectReference(arr));

			Method getItalicAngle = cmapClass.getMethod("getItalicAngle", new Class[] { Object.class });

			// Any nonzero angle marks the font italic and sets the italic flag below.
			Double angle = (Double) getItalicAngle.invoke(cmapClass, openTypeFont);

			fd.putEntry("ItalicAngle", new PdfNumber(angle));

			if (angle != 0)
				italic = true;

			// symbolic (4) or nonsymbolic (32) descriptor flag
			int fontFlags = 0;
			// flags is never changed from 0 in this method, so Flags is 32, or 96 with a nonzero
			// italic angle.
			if (flags != 0) {
				fontFlags |= 4;
			} else {
				fontFlags |= 32;
			}

			if (italic) {
				fontFlags |= 0x40;
			}

			fd.putEntry("Flags", new PdfNumber2(fontFlags));

			fd.putEntry("Ascent", new PdfNumber2(Math.round(otf.getAscent())));

			// CapHeight scales getFallbackAscent from font units to 1/1000 em using the font's
			// units per em.
			fd.putEntry("CapHeight", new PdfNumber2(Math.round(1000 * otf.getFallbackAscent() / otf.getUnitsPerEm())));

			fd.putEntry("Descent", new PdfNumber2(Math.round(otf.getDescent())));
			fd.putEntry("StemV", new PdfNumber2(0));

			// -1 from getFallbackDescent means no value, and XHeight is then left out.
			if (otf.getFallbackDescent() != -1) {
				fd.putEntry("XHeight", new PdfNumber2(otf.getFallbackDescent()));
			}

			// For composite fonts this average was just set by buildCodeRanges; for simple fonts
			// it comes from the loop above or from an earlier call.
			if (this.avgWidth >= 0) {
				fd.putEntry("AvgWidth", new PdfNumber2(this.avgWidth));
			}

			if (maxCharacterWidth >= 0) {
				fd.putEntry("MaxWidth", new PdfNumber2(maxCharacterWidth));
			}

			// MissingWidth is written only for a positive first advance.
			if (otf.getFirstAdvance() > 0) {
				fd.putEntry("MissingWidth", new PdfNumber2(otf.getFirstAdvance()));
			}

			Method saveFontToStream = cmapClass.getMethod("saveFontToStream", new Class[] { Object.class });

			// Serializes the possibly subset program; Length1 is the uncompressed byte count.
			byte[] fontStream = (byte[]) saveFontToStream.invoke(cmapClass, openTypeFont);

			PdfStream ff = new PdfStream();
			ff.putEntry("Filter", new PdfName("FlateDecode"));
			ff.setCompressedData(fontStream);
			ff.putEntry("Length1", new PdfNumber2(fontStream.length));

			fd.putEntry("FontFile2", new PdfObjectReference(ff));

			// When an equal font already exists, the setters below update that existing resource.
			PdfFontResource resource = cacheFont(findCachedFont(ofdf), ofdf);
			// Keeps the tagged name on the resource so callers need not read it back from the
			// dictionary.
			resource.setBaseFontName(fontName);
			resource.setFamilyName(otf.getFamilyName());
			resource.setDescriptorFlags(FontUtils.styleFlags(bold, italic));
			return resource;
		} catch (Exception ae) {
			LicenseValidator.debugPrint("embedFont() for " + fontFilePath + " (" + fontIndex + ")");
			LicenseValidator.logThrowable(ae);
			// Any failure, including reflective ones, is rethrown with its cause kept.
			throw new PDFException(ae.getMessage(), ae);
		}
	}

	/**
	 * Variant keyed by glyph IDs: fonMap maps each glyph ID to the text it shows. The font is
	 * subset to those glyphs, the IDs are renumbered to the subset's order, ToUnicode is built
	 * from the renumbered map, and the old-to-new mapping is stored on the resource through
	 * setGlyphMap.
	 */
	public PdfFontResource embedFont(String ttfFilePath, int fontIndex, AppearanceState appearanceSettings,
			Map<Integer, String> fonMap) throws PDFException, IOException {
		// Rejects a missing path before any file is opened.
		if ((ttfFilePath == null) || (ttfFilePath.isEmpty())) {
			throw new PDFException("fontFilePath is null or empty.");
		}

		// If no appearance settings are supplied, then use default setting
		if (appearanceSettings == null) {
			appearanceSettings = new AppearanceState();
			appearanceSettings.setLevel(AppearanceState.LEVEL_MEDIUM);
			appearanceSettings.setLabel("WinAnsiEncoding");
			appearanceSettings.setActive(true);
		}

		// fonMap keys are glyph ids, values are the unicode text they map to.
		HashSet<Character> reqChars = new HashSet<Character>();
		// fonMap must be non-null, since its values are read here; every character of every value
		// becomes a required character.
		for (String target : fonMap.values()) {
			for (char c : target.toCharArray()) {
				reqChars.add(c);
			}
		}

		OpenTypeFont fontProgram = new OpenTypeFont(ttfFilePath, fontIndex);
		fontProgram.readFontTables();

		if (!fontProgram.canEmbed())
			throw new PDFException("Embedding not allowed for this font."); //$NON-NLS-1$

		if (fontProgram.isBitmapOnly())
			throw new PDFException("Bitmap-only embedding not supported."); //$NON-NLS-1$

		RenderSettings renderSetting = new RenderSettings();
		// The label is stored with setName, and the code below reads it back through getEncoding.
		renderSetting.setName(appearanceSettings.getLabel());
		if (appearanceSettings.getLabel() == null) {
			renderSetting.setReadOnly(false);
		} else {
			renderSetting.setReadOnly(cidSystemInfos.containsKey(appearanceSettings.getLabel()));
		}

		if (renderSetting.isReadOnly() && appearanceSettings.getLabel().endsWith("-V")) {
			renderSetting.setPrintable(true);
		} else {
			renderSetting.setPrintable(false);
		}

		renderSetting.setHidden(appearanceSettings.isLocked());
		// Subsetting is planned only for fonts that allow it and are not locked.
		renderSetting.setRequired(
				fonMap != null && fontProgram.canSubset() && !renderSetting.isHidden());
		// If it is required then it will deal with subsetting down

		// Open font file
		loadQSfntly();
		Object cmap = null;
		try {
			// Reflective failures are reduced to their message in the PDFException.
			cmap = cmapClass.getMethod("loadFont", String.class, Integer.class, Boolean.class)
					.invoke(cmapClass, ttfFilePath, fontIndex, true);
		} catch (Exception e) {
			throw new PDFException(e.getMessage());
		}

		try {
			boolean isItalic = false;
			boolean isBold = false;

			// Same encoding override as the Set-based variant: the encoding's mapped characters
			// replace reqChars and subsetting is switched on.
			if (!renderSetting.isRequired() && appearanceSettings.isActive() && renderSetting.getEncoding() != null) {
				CharEncoding enc = CharEncoding.forName(renderSetting.getEncoding());
				if (enc != null) {
					reqChars = new HashSet<Character>();
					for (int i = 0; i < 256; i++) {
						char c = enc.mapByte((byte) i);
						if (c != '\ufffd') {
							reqChars.add(c);
						}
					}

					renderSetting.setRequired(true);
				}
			}

			int isMonospaced = 0;
			String fontName = fontProgram.getFullName();
			// Stays empty unless glyph subsetting runs, so setGlyphMap may receive an empty map.
			Map<Integer, Integer> originalToNewIndices = new HashMap<Integer, Integer>();
			if (renderSetting.isRequired()) {
				if (appearanceSettings.isEnabled()) {
					// Check that the font has the needed glyphs
					int mappedCount = countMappedChars(cmap, reqChars);
					// Same rules as the Set-based variant: none mapped fails, and a partial match
					// fails at LEVEL_LOW or in an active state.
					if (mappedCount == 0) {
						throw new PDFException("Font doesn't have any of needed characters.");
					} else if (mappedCount < reqChars.size()) {
						if (appearanceSettings.getLevel() == AppearanceState.LEVEL_LOW) {
							throw new PDFException("Font missing characters for archive.");
						} else if (appearanceSettings.isActive()) {
							throw new PDFException("Font missing subset characters.");
						}
					}
				}

				// Add mandatory characters.
				if (!reqChars.contains('\ufffd')) {
					// U+FFFD, space and newline are always counted as required.
					reqChars.add('\ufffd');
				}

				if (!reqChars.contains(' ')) {
					reqChars.add(' ');
				}

				if (!reqChars.contains('\n')) {
					reqChars.add('\n');
				}

				if (fonMap != null) {
					// The subset is driven by the glyph IDs in fonMap's keys, not by the collected
					// characters.
					Set<Integer> newGids = new HashSet<Integer>(fonMap.keySet());
					// Replaces the loaded object with the subset one, so later width, weight and
					// byte calls see only the kept glyphs.
					cmap = cmapClass.getMethod("subsetFontAndAddRequiredGIDs", Object.class, Boolean.class, Set.class)
							.invoke(cmapClass, cmap, appearanceSettings.isVisible(), newGids);

					// Need to remap fonMap to include new index of subset font
					Map<Integer, String> newFontMap = new HashMap<Integer, String>();
					// Each old glyph ID's new index is its rank among the sorted keys, e.g. keys
					// {3, 17, 42} map to 0, 1 and 2, so an entry 17:"b" becomes 1:"b".
					List<Integer> sortedNewGidsList = new ArrayList<Integer>(newGids);
					Collections.sort(sortedNewGidsList);
					for (int i = 0; i < sortedNewGidsList.size(); i++) {
						originalToNewIndices.put(sortedNewGidsList.get(i), i);
					}

					// fonMap is replaced by the renumbered map, so ToUnicode and the width loops
					// below use the new IDs.
					for (Integer v : fonMap.keySet()) {
						String value = fonMap.get(v);
						newFontMap.put(originalToNewIndices.get(v), value);
					}

					fonMap = newFontMap;
				}

				// Change font name to random as fonts are subset
				boolean bFound = true;
				// Draws six uppercase letters until no loaded font's BaseFont starts with them.
				String charList = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				String randName = "";
				List<PdfFontResource> fontResources = loadFonts();
				while (bFound) {
					bFound = false;
					randName = "";

					Random rr = new Random();
					for (int ii = 1; ii <= 6; ii++) {
						int nPos = rr.nextInt(26); // To get number between
													// 0-25
						randName += charList.substring(nPos, nPos + 1);
					}

					// Ensure name does not exist in embedded fonts
					for (PdfFontResource fr : fontResources) {
						// Reads BaseFont through getFontDictionary, unlike the Set-based variant,
						// which reads it through getDictionary.
						PdfDictionary fontDict = fr.getFontDictionary();
						String majobBaseFontName = StringUtil.toText(fontDict.getEntry("BaseFont"));
						if (majobBaseFontName != null && majobBaseFontName.startsWith(randName)) {
							bFound = true;
							break;
						}
					}
				}

				// The tag is added only when subsetting was required.
				fontName = randName + "+" + fontName;
			}

			PdfFontResource fr = null;
			PdfDictionary mainDict = new PdfDictionary();
			mainDict.putEntry("Type", new PdfName("Font"));
			PdfDictionary descendantFont = null;
			int maxWidth = -1;
			int firstChar = 256;
			// Composite path: Type0 with the CMap as Encoding and a CIDFontType2 descendant.
			if (renderSetting.isReadOnly()) {
				// Need Type0 font
				mainDict.putEntry("Subtype", new PdfName("Type0"));
				mainDict.putEntry("BaseFont", new PdfName(fontName));
				mainDict.putEntry("Encoding", new PdfName(renderSetting.getEncoding()));

				// ToUnicode comes from fonMap itself, glyph ID to text, so multi-character texts
				// such as ligatures keep their full strings.
				mainDict.putEntry("ToUnicode", new PdfObjectReference(buildToUnicode(cmap, fonMap, null)));
				// Add the single descendant font
				PdfArray descendantFonts = new PdfArray();
				mainDict.putEntry("DescendantFonts", new PdfObjectReference(descendantFonts));
				descendantFont = new PdfDictionary();
				descendantFonts.setElement(0, descendantFont);
				descendantFont.putEntry("Type", new PdfName("Font"));
				descendantFont.putEntry("Subtype", new PdfName("CIDFontType2"));
				descendantFont.putEntry("BaseFont", new PdfName(fontName));
				// Widths
				if (renderSetting.isPrintable()) {
					throw new PDFException("Vertical font not supported - yet...");
				} else {
					int emUnits = (Integer) cmapClass.getMethod("getUnitsPerEm", Object.class).invoke(cmapClass, cmap);
					int numberOfGlyphs = (Integer) cmapClass.getMethod("getNumGlyphs", Object.class).invoke(cmapClass,
							cmap);
					// Compress into ranges if possible.
					@SuppressWarnings("unchecked")
					List<Integer> advances = (List<Integer>) cmapClass
							.getMethod("getHWidths", Object.class, Integer.class, Integer.class)
							.invoke(cmapClass, cmap, emUnits, numberOfGlyphs);
					// Compresses the per-glyph widths and resets avgWidth and defaultWidth as a
					// side effect.
					PdfArray wArr = buildCodeRanges(numberOfGlyphs, advances, emUnits);

					// Falls back to the first advance when no width repeats more than three times.
					if (defaultWidth == -1)
						defaultWidth = fontProgram.getFirstAdvance();
					descendantFont.putEntry("DW", new PdfInteger(defaultWidth));
					descendantFont.putEntry("W", new PdfObjectReference(wArr));
				}

				// CIDSystemInfo
				CidSystemInfo cidSystemInfo = cidSystemInfos.get(renderSetting.getEncoding());
				// The descendant's CIDToGIDMap is Identity, so CIDs are the subset's glyph IDs.
				PdfDictionary sysInfoDict = new PdfDictionary();
				descendantFont.putEntry("CIDSystemInfo", new PdfObjectReference(sysInfoDict));
				sysInfoDict.putEntry("Ordering", new PdfString(cidSystemInfo.ordering));
				sysInfoDict.putEntry("Registry", new PdfString(cidSystemInfo.registry));
				sysInfoDict.putEntry("Supplement", new PdfInteger(cidSystemInfo.supplement));
				// CIDTOGIDMap
				descendantFont.putEntry("CIDToGIDMap", new PdfName("Identity"));
			} else {
				// Simple path: a TrueType font with the label as Encoding, when one is set.
				mainDict.putEntry("BaseFont", new PdfName(fontName));
				mainDict.putEntry("Subtype", new PdfName("TrueType"));
				if (renderSetting.getEncoding() != null) {
					mainDict.putEntry("Encoding", new PdfName(renderSetting.getEncoding()));
				}

				int lastChar = -1;

				// A code counts only if its character, as a one-character string, equals some
				// value in fonMap, so multi-character values never select a code.
				Set<String> subChars = null;
				if (fonMap != null)
					subChars = new HashSet<String>(fonMap.values());

				CharEncoding enc;
				if (renderSetting.getEncoding() == null) {
					// Without an encoding, use StandardEncoding
					enc = CharEncoding.forName("StandardEncoding");
				} else {
					enc = CharEncoding.forName(renderSetting.getEncoding());
				}
				char[] table = enc.getCharTable();

				// Determine first and last characters
				for (int i = 0; i < 256; i++) {
					// Codes mapping to U+FFFD are skipped; the lowest and highest remaining codes
					// give FirstChar and LastChar, with 256 and -1 when none remain.
					char c = table[i];
					if (c == 0xfffd)
						continue;

					// Skip characters not present
					if (subChars != null && !subChars.contains(Character.toString(c)))
						continue;

					if (i < firstChar)
						firstChar = i;
					if (i > lastChar)
						lastChar = i;
				}

				// FirstChar and LastChar are written as PdfInteger here, where the Set-based
				// variant uses PdfNumber2.
				mainDict.putEntry("FirstChar", new PdfInteger(firstChar));
				mainDict.putEntry("LastChar", new PdfInteger(lastChar));

				long sum = 0;
				long count = 0;

				// Always non-null here, so the null test below always passes through to the
				// contains check.
				HashSet<String> mappedChars = new HashSet<String>(fonMap.values());

				int firstAdvance = fontProgram.getFirstAdvance();

				PdfArray widthArr = new PdfArray();
				// Widths cover FirstChar to LastChar; an empty range (256 to -1) writes an empty
				// array.
				for (int i = firstChar; i <= lastChar; i++) {
					// Look up the character for the code and use its width.
					char c = table[i];
					// Codes whose character is not a mapped value get the first advance and are
					// left out of the average.
					if (mappedChars != null && !mappedChars.contains(Character.toString(c))) {
						// Unmapped codes get the default advance
						widthArr.add(new PdfInteger(firstAdvance));
						continue;
					}

					// Measured widths feed both MaxWidth and the integer average.
					int width = fontProgram.getCharWidth(c);
					if (width > maxWidth) {
						maxWidth = width;
					}
					sum += width;
					++count;
					widthArr.add(new PdfInteger(width));
				}
				mainDict.putEntry("Widths", new PdfObjectReference(widthArr));
				// avgWidth is only set when some width was measured; otherwise it keeps its
				// earlier value.
				if (count > 0) {
					avgWidth = (int) (sum / count);
				}
			}

			PdfDictionary fdDict = new PdfDictionary();
			// The descriptor goes on the descendant for composite fonts and on the main dictionary
			// for simple ones.
			PdfDictionary targetDict = renderSetting.isReadOnly() ? descendantFont : mainDict;
			targetDict.putEntry("FontDescriptor", new PdfObjectReference(fdDict));

			fdDict.putEntry("Type", new PdfName("FontDescriptor"));

			fdDict.putEntry("FontName", new PdfName(fontName));
			fdDict.putEntry("FontFamily", new PdfString(fontProgram.getFamilyName()));

			// A weight above 500 marks bold; a weight of 0 omits FontWeight.
			int weight = (Integer) cmapClass.getMethod("getFontWeight", Object.class).invoke(cmapClass, cmap);
			if (weight > 500) {
				isBold = true;
			}

			if (weight != 0)
				fdDict.putEntry("FontWeight", new PdfInteger(weight));

			// Bounds come from the original file's tables, not from the subset object.
			Rectangle bBox = fontProgram.getBounds();
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfInteger((int) bBox.getMinX()));
			bbox.add(new PdfInteger((int) bBox.getMinY()));
			bbox.add(new PdfInteger((int) bBox.getMaxX()));
			bbox.add(new PdfInteger((int) bBox.getMaxY()));
			fdDict.putEntry("FontBBox", new PdfObjectReference(bbox));

			// A nonzero angle marks the font italic.
			Double italicAngle = (Double) cmapClass.getMethod("getItalicAngle", Object.class).invoke(cmapClass, cmap);
			fdDict.putEntry("ItalicAngle", new PdfNumber(italicAngle.doubleValue()));
			if (italicAngle != 0.0)
				isItalic = true;

			// isMonospaced is never changed from 0 here, so Flags is 32, or 96 for an italic
			// angle.
			int flagValue = 0;
			if (isMonospaced != 0)
				flagValue |= 4;
			else
				flagValue |= 32;
			if (isItalic)
				flagValue |= 64;

			fdDict.putEntry("Flags", new PdfInteger(flagValue));

			fdDict.putEntry("Ascent", new PdfInteger(Math.round(fontProgram.getAscent())));
			// CapHeight scales getFallbackAscent from font units to 1/1000 em.
			fdDict.putEntry("CapHeight",
					new PdfInteger(Math.round(1000 * fontProgram.getFallbackAscent() / fontProgram.getUnitsPerEm())));
			fdDict.putEntry("Descent", new PdfInteger(Math.round(fontProgram.getDescent())));
			fdDict.putEntry("StemV", new PdfInteger(0));

			// XHeight only when known; -1 means missing
			if (fontProgram.getFallbackDescent() != -1) {
				// Written only when getFallbackDescent is not the -1 that means no value.
				fdDict.putEntry("XHeight", new PdfInteger(fontProgram.getFallbackDescent()));
			}

			if (avgWidth >= 0) {
				fdDict.putEntry("AvgWidth", new PdfInteger(avgWidth));
			}

			if (maxWidth >= 0) {
				fdDict.putEntry("MaxWidth", new PdfInteger(maxWidth));
			}

			// By default if the glyph is not present use the default width
			if (fontProgram.getFirstAdvance() > 0)
				fdDict.putEntry("MissingWidth", new PdfInteger(fontProgram.getFirstAdvance()));

			// The serialized, possibly subset program becomes FontFile2; Length1 is its
			// uncompressed size.
			byte[] data = (byte[]) cmapClass.getMethod("saveFontToStream", Object.class).invoke(cmapClass, cmap);
			PdfStream strm = new PdfStream();
			strm.putEntry("Filter", new PdfName("FlateDecode"));
			strm.setCompressedData(data);
			strm.putEntry("Length1", new PdfInteger(data.length));
			fdDict.putEntry("FontFile2", new PdfObjectReference(strm));

			// Reuses an equal font when one exists; the setters then update that resource.
			fr = cacheFont(findCachedFont(mainDict), mainDict);
			fr.setBaseFontName(fontName);
			fr.setFamilyName(fontProgram.getFamilyName());

			// Determine flags
			fr.setDescriptorFlags(FontUtils.styleFlags(isBold, isItalic));

			// Lets callers turn an original glyph ID into the subset's ID; the map is empty when
			// no glyph subsetting ran.
			fr.setGlyphMap(originalToNewIndices);

			return fr;

		} catch (Exception x) {
			// Any failure is rethrown with its cause kept.
			LicenseValidator.debugPrint("embedFont() for " + ttfFilePath + " (" + fontIndex + ")");
			LicenseValidator.logThrowable(x);
			throw new PDFException(x.getMessage(), x);
		}
	}

	/*
	 * Standard 14 font numbers.
	 */
	public static final int COURIER = 8;

	public static final int COURIER_BOLD_OBLIQUE = 11;

	public static final int HELVETICA_BOLD = 5;

	public static final int HELVETICA_OBLIQUE = 6;

	public static final int TIMES_ROMAN = 0;
	
	public static final int TIMES_ITALIC = 2;
	
	public static final int SYMBOL = 12;
	
	public static final int ZAPF_DINGBATS = 13;

	/**
	 * Pairs a 256-entry Widths array with its largest width, which createStd14Font and
	 * embedType1Font use as the bbox's right edge when the program cannot be parsed.
	 */
	private class GlyphWidths {
		public PdfArray widths;
		public int maxWidth;
		
		public GlyphWidths(PdfArray wd, int mxwd) {
			widths = wd;
			maxWidth = mxwd;
		}
	}
	
	/**
	 * Builds a simple or composite TrueType font from a font program bundled as a class resource.
	 * No subsetting or name tag is applied. The program bytes are read again from the resource at
	 * the end and embedded whole as FontFile2.
	 */
	public PdfFontResource embedFontFromResource(String resourcePath, int fontIndex, AppearanceState font, Set<Character> charsUsed) throws PDFException, IOException {
		if (resourcePath == null || resourcePath.isEmpty()) {
			throw new PDFException("resourcePath is null or empty.");
		}

		if (font == null) {
			font = new AppearanceState();
			font.setLevel(AppearanceState.LEVEL_MEDIUM);
			font.setLabel("WinAnsiEncoding");
			font.setActive(true);
		}

		// Reads names, metrics and the cmap from the resource before the dictionaries are built.
		OpenTypeFont2 ot = new OpenTypeFont2(resourcePath, fontIndex);
		ot.loadFont();

		/*
		 * Decide whether the font is simple or composite.
		 */
		RenderSettings rs = new RenderSettings();
		// Same classification as the other embedders: a CID label makes the font composite, and a
		// "-V" label leads to the vertical exception.
		rs.setName(font.getLabel());
		if (font.getLabel() == null)
			rs.setReadOnly(false);
		else
			rs.setReadOnly(cidSystemInfos.containsKey(font.getLabel()));

		if (rs.isReadOnly() && font.getLabel().endsWith("-V"))
			rs.setPrintable(true);
		else
			rs.setPrintable(false);

		rs.setHidden(font.isLocked());
		// Starts false; the encoding branch below can set it, but nothing in this method subsets
		// the program afterwards.
		rs.setRequired(false);
		try {
			boolean fbold = false;
			boolean fitalic = false;

			Set<Character> chars = charsUsed;

			// With an active state and a known encoding, the encoding's mapped characters replace
			// charsUsed and limit the simple font's width range.
			if (!rs.isRequired() && font.isActive()) {
				if (rs.getEncoding() != null) {
					CharEncoding e = CharEncoding.forName(rs.getEncoding());
					if (e != null) {
						chars = new HashSet<Character>();
				
						for (int i = 0; i < 256; ++i) {
							char c = e.mapByte((byte) i);
							if (c != '\ufffd')
								chars.add(c);
						}
				
						// Only marks that a character set now exists; the whole program is still
						// embedded.
						rs.setRequired(true);
					}
				}
			}

			int fixedPitch = 0;

			// The full name is used untagged for BaseFont and FontName.
			String iname = ot.getFullName();
			
			PdfDictionary fontdict = new PdfDictionary();
			fontdict.putEntry("Type", new PdfName("Font"));
			
			PdfDictionary psDict;
			PdfDictionary descriptor;
			int maxCharWidth = -1;

			// Composite path: Type0 with the CMap as Encoding and a CIDFontType2 descendant whose
			// CIDToGIDMap is Identity.
			if (rs.isReadOnly()) {
				fontdict.putEntry("Subtype", new PdfName("Type0"));
				fontdict.putEntry("BaseFont", new PdfName(iname));
				fontdict.putEntry("Encoding", new PdfName(rs.getEncoding()));

				PdfArray daft = new PdfArray();
				fontdict.putEntry("DescendantFonts", new PdfObjectReference(daft));

				PdfDictionary subDict = new PdfDictionary();
				daft.setElement(0, subDict);

				subDict.putEntry("Type", new PdfName("Font"));
				subDict.putEntry("Subtype", new PdfName("CIDFontType2"));
				subDict.putEntry("BaseFont", new PdfName(iname));

				if (rs.isPrintable()) {
					throw new PDFException("Vertical font not supported - yet...");
				}

				java.util.List<Integer> font2map = new LinkedList<Integer>();

				CmapRanges cmap = ot.getCmap();
				for (int i = 0; i < cmap.getRangeCount(); ++i) {
					char[] range = cmap.getRange(i);
					for (int j = range[0]; j <= range[1]; ++j) {
						Integer idx = ot.getGlyphIndex(j);
						font2map.add(idx);
					}
				}

				PdfArray wdata = buildCodeRanges(font2map.size(), font2map, 1000);

				if (defaultWidth == -1)
					defaultWidth = ot.getFirstAdvance();

				subDict.putEntry("DW", new PdfNumber2(defaultWidth));
				subDict.putEntry("W", new PdfObjectReference(wdata));
				
				PdfDictionary cidsys = null;
				
				{
					// Non-null, because read-only is set only when cidSystemInfos holds the label.
					CidSystemInfo csi = cidSystemInfos.get(rs.getEncoding());

					cidsys = new PdfDictionary();
					subDict.putEntry("CIDSystemInfo", new PdfObjectReference(cidsys));

					cidsys.putEntry("Ordering", new PdfString(csi.ordering));
					cidsys.putEntry("Registry", new PdfString(csi.registry));
					cidsys.putEntry("Supplement", new PdfNumber2(csi.supplement));

					// Identity maps each CID straight to the glyph ID of the same number.
					subDict.putEntry("CIDToGIDMap", new PdfName("Identity"));
				}

				psDict = subDict;
			} else {
				fontdict.putEntry("BaseFont", new PdfName(iname));
				fontdict.putEntry("Subtype", new PdfName("TrueType"));

				if (rs.getEncoding() != null)
					fontdict.putEntry("Encoding", new PdfName(rs.getEncoding()));

				// 256 and -1 are sentinels that stay when no code in the table maps to a used
				// character.
				int fchar = 256;
				int lchar = -1;

				Set<Character> used = null;
				if (chars != null)
					used = new HashSet<Character>(chars);

				CharEncoding e;
				if (rs.getEncoding() == null)
					e = CharEncoding.forName("StandardEncoding");
				else
					e = CharEncoding.forName(rs.getEncoding());

				char[] sel = e.getCharTable();

				// The lowest and highest codes whose character exists and is used give FirstChar
				// and LastChar.
				for (int i = 0; i < 256; ++i)
					if (sel[i] != '\ufffd' && (used == null || used.contains(sel[i]))) {
						if (i < fchar)
							fchar = i;
						if (i > lchar)
							lchar = i;
					}

				fontdict.putEntry("FirstChar", new PdfNumber2(fchar));
				fontdict.putEntry("LastChar", new PdfNumber2(lchar));

				long avgwd = 0;
				long count = 0;

				Set<Character> allowed;
				if (chars == null)
					allowed = null;
				else
					allowed = new HashSet<Character>(chars);

				// Filler value for codes in range whose character is not used.
				int noWidth = ot.getFirstAdvance();

				PdfArray widths = new PdfArray();

				for (int i = fchar; i <= lchar; ++i) {
					char ch = sel[i];

					// Unused characters get the filler and are left out of the average.
					if (allowed != null && !allowed.contains(ch)) {
						widths.add(new PdfNumber2(noWidth));
						continue;
					}

					Integer iwidth = ot.getGlyphIndex(ch);

					if (iwidth > maxCharWidth)
						maxCharWidth = iwidth;

					avgwd += iwidth;
					++count;

					widths.add(new PdfNumber2(iwidth));
				}

				fontdict.putEntry("Widths", new PdfObjectReference(widths));

				// The average is the integer quotient, stored in the shared avgWidth field.
				if (count > 0) {
					avgwd /= count;
					this.avgWidth = (int) avgwd;
				}

				psDict = fontdict;
			}

			// Goes on the descendant for composite fonts and on the top dictionary for simple
			// ones.
			descriptor = new PdfDictionary();
			psDict.putEntry("FontDescriptor", new PdfObjectReference(descriptor));
			
			descriptor.putEntry("Type", new PdfName("FontDescriptor"));
			descriptor.putEntry("FontName", new PdfName(iname));
			descriptor.putEntry("FontFamily", new PdfString(ot.getFamilyName()));

			// A weight class above 500 marks bold; 0 omits FontWeight.
			int w = ot.getWeightClass();
			if (w > 500)
				fbold = true;
			if (w != 0)
				descriptor.putEntry("FontWeight", new PdfNumber2(w));

			// Bounds are truncated to integers in the order xMin, yMin, xMax, yMax.
			Rectangle bb = ot.getFontBounds();
			
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfNumber2((int) bb.getMinX()));
			bbox.add(new PdfNumber2((int) bb.getMinY()));
			bbox.add(new PdfNumber2((int) bb.getMaxX()));
			bbox.add(new PdfNumber2((int) bb.getMaxY()));

			descriptor.putEntry("FontBBox", new PdfObjectReference(bbox));

			double italic = 0;

			descriptor.putEntry("ItalicAngle", new PdfNumber(italic));

			/*
			 * If italicAngle is not zero, we'll set this flag.
			 */
			if (italic != 0)
				fitalic = true;

			// Symbolic (bit 3) or nonsymbolic (bit 6), plus italic (bit 7)
			int flags = 0;

			// Bits are counted from 1: 1 << (3 - 1) is 4 and 1 << (6 - 1) is 32; fixedPitch stays
			// 0, so the nonsymbolic 32 is set.
			if (fixedPitch != 0)
				flags |= 1 << (3 - 1);
			else
				flags |= 1 << (6 - 1);

			if (fitalic)
				flags |= 1 << (7 - 1);

			// Flags is 32 here, or 96 when the italic flag is set.
			descriptor.putEntry("Flags", new PdfNumber2(flags));

			descriptor.putEntry("Ascent", new PdfNumber2(Math.round(ot.getAscent())));
			// CapHeight scales the font's cap height from font units to 1/1000 em.
			descriptor.putEntry("CapHeight", new PdfNumber2(Math.round((1000 * ot.getCapHeight()) / ot.getUnitsPerEm())));
			descriptor.putEntry("Descent", new PdfNumber2(Math.round(ot.getDescent())));

			descriptor.putEntry("StemV", new PdfNumber2(0));

			// -1 from getXHeight means no value, and XHeight is then left out.
			if (ot.getXHeight() != -1)
				descriptor.putEntry("XHeight", new PdfNumber2(ot.getXHeight()));

			if (avgWidth >= 0)
				descriptor.putEntry("AvgWidth", new PdfNumber2(avgWidth));

			if (maxCharWidth >= 0)
				descriptor.putEntry("MaxWidth", new PdfNumber2(maxCharWidth));

			if (ot.getFirstAdvance() > 0)
				descriptor.putEntry("MissingWidth", new PdfNumber2(ot.getFirstAdvance()));

			// The resource is opened a second time to embed its raw bytes.
			InputStream is = FontEmbedder.class.getResourceAsStream(resourcePath);
			byte[] data = StreamUtils.readBytes(is);

			
			PdfStream fs = new PdfStream();
			fs.putEntry("Filter", new PdfName("FlateDecode"));
			fs.setCompressedData(data);

			fs.putEntry("Length1", new PdfNumber2(data.length));			
			
			// The stream is closed only on this path; an exception while reading skips the close.
			is.close();

			descriptor.putEntry("FontFile2", new PdfObjectReference(fs));

			// Reuses an equal existing font or stores this one.
			PdfFontResource ref = findCachedFont(fontdict);
			PdfFontResource pfRes = cacheFont(ref, fontdict);
			pfRes.setBaseFontName(iname);
			pfRes.setFamilyName(ot.getFamilyName());
			pfRes.setDescriptorFlags(FontUtils.styleFlags(fbold, fitalic));
			return pfRes;

		} catch (Exception x) {
			LicenseValidator.debugPrint("embedFontFromResource() for " + resourcePath + " (" + fontIndex + ")");
			LicenseValidator.logThrowable(x);
			throw new PDFException(x.getMessage(), x);
		}
	}
	
	
	/**
	 * Returns the cached metrics of the named font, scaled to the given size.
	 */
	public static FontCacheEntry getFontMetrics(String iname, float drawSize) {
		// The name is lowercased to match the 14 keys; any other name yields null and scaled()
		// then throws.
		return fontCache.get(iname.toLowerCase()).scaled(drawSize);
	}

	
	/*
	 * All multi-byte values in PFB file are little endian.
	 */
	private static int readIntLE(byte[] data, int offset) {
		// Reads four bytes low byte first, e.g. 0x10, 0x27, 0x00, 0x00 gives 0x2710 = 10000;
		// masking each byte with 0xFF keeps it unsigned.
		return ((data[offset + 3] & 0xFF) << 24) + ((data[offset + 2] & 0xFF) << 16) + ((data[offset + 1] & 0xFF) << 8) + (data[offset] & 0xFF);
	}

	/**
	 * Splits a PFB file into the body of its first segment (type 1) and of its second (type 2),
	 * dropping the 6-byte headers, and returns the two bodies joined. Each header is 0x80, a type
	 * byte and a 4-byte little-endian length. lens receives the two lengths and 0 for the third.
	 */
	private byte[] parsePfb(byte[] data, int[] lens) throws PDFException {
		// The array must hold at least 6 bytes; a shorter one fails with an index error before any
		// check can report.
		if ((data[0] & 0xFF) != 0x80 || (data[1] & 0xFF) != 0x01)
			throw new PDFException("byte content does not confrom to PFB file standard");

		// The first body length sits at offsets 2 to 5, right after the 0x80 0x01 marker.
		int len1 = readIntLE(data, 2);
		
		// len1 + 12 bytes cover the first header, the first body and the whole second header, so
		// the second marker and length can be read below.
		if (len1 < 0 || len1 + 12 > data.length)
			throw new PDFException("invalid clear text section length in PFB file: " + len1);

		// The second header starts right after the first body, e.g. at 1006 when len1 is 1000.
		if ((data[len1 + 6] & 0xFF) != 0x80 || (data[len1 + 7] & 0xFF) != 0x02)
			throw new PDFException("byte content does not confrom to PFB file standard");

		// The second body length sits two bytes into the second header, at 6 + len1 + 2.
		int len2 = readIntLE(data, 6 + len1 + 2);
		
		// Checks that both bodies and both headers fit, so the copies below stay within data.
		if (len2 < 0 || len1 + len2 + 12 > data.length)
			throw new PDFException("invalid eexec section length in PFB file: " + len2);

		// Body one is copied from offset 6, body two from 6 + len1 + 6, e.g. 1012 when len1 is
		// 1000.
		byte[] p = new byte[len1 + len2];
		System.arraycopy(data, 6, p, 0, len1);
		System.arraycopy(data, 6 + len1 + 6, p, len1, len2);

		// Length3, the trailer length, is always 0 because a third segment is never read.
		lens[0] = len1;
		lens[1] = len2;
		lens[2] = 0;

		return p;
	}

	/**
	 * Embeds one of the standard 14 Type1 programs as FontFile. Subsetting is refused, and
	 * appearance must be non-null with the exact label WinAnsiEncoding. Widths come from the
	 * cached metrics, and ascent, descent and bbox from the parsed program when it parses,
	 * otherwise from those metrics.
	 */
	public PdfFontResource createStd14Font(int fontNumber, AppearanceState appearance, Set<Character> charsUsed) throws PDFException, IOException {
		
		// Any non-null set, even an empty one, is refused.
		if (charsUsed != null)throw new PDFException("Subsetting not supported for embedded Std14 font. [1]");
		// Only WinAnsiEncoding passes this check, so the cmapNames test below always succeeds.
		if (!appearance.getLabel().equals("WinAnsiEncoding")) throw new PDFException("Std14 fonts can only embed with WinAnsiEncoding.");

		String encoding = appearance.getLabel();

		if (encoding != null && encoding.length() > 0) {
			if (!cmapNames.contains(encoding)) {
				throw new PDFException("Invalid encoding value");
			}
		}

		// fontNumber must be 0 to 13, or the name is null and the lookups below fail.
		String fontName = standardFontName(fontNumber);

		PdfDictionary fontDict = new PdfDictionary();
		fontDict.putEntry("Type", new PdfName("Font"));
		fontDict.putEntry("Subtype", new PdfName("Type1"));
		
		
		fontDict.putEntry("BaseFont", new PdfName(fontName));
		fontDict.putEntry("FirstChar", new PdfNumber2(0));
		fontDict.putEntry("LastChar", new PdfNumber2(0xFF));
		
		// SYMBOL and ZAPF_DINGBATS equal SYMBOL_ID and ZAPF_DINGBATS_ID, so those two fonts get no
		// Encoding entry.
		if (fontNumber != SYMBOL && fontNumber != ZAPF_DINGBATS)
			fontDict.putEntry("Encoding", new PdfName(encoding));


		InputStream is = null;

		// Any failure to open the bundled program becomes a PDFException naming the font.
		try {
			is = PdfFontFactory.getStandardFontStream(fontName);
		} catch (Exception x) {
			if (LicenseValidator.isDevEnabled()) {
				x.printStackTrace();
			}
			throw new PDFException("Error loading Std14 font resource:  "+fontName);
		}

		// The bytes read are a PFB file, split below into the clear and eexec sections.
		byte[] data = StreamUtils.readBytes(is);
		//data is the pfb file data of the selected font.
		int[] lens = new int[3];
		// Length1 and Length2 record the two section sizes of the joined data; Length3 is 0.
		byte[] pfb = parsePfb(data, lens);
		PdfStream fontFileStream = new PdfStream();
		fontFileStream.putEntry("Filter", new PdfName("FlateDecode"));
		fontFileStream.setCompressedData( pfb );
		// The three lengths describe the uncompressed joined sections.
		fontFileStream.putEntry("Length1", new PdfNumber2(lens[0]));
		fontFileStream.putEntry("Length2", new PdfNumber2(lens[1]));
		fontFileStream.putEntry("Length3", new PdfNumber2(lens[2]));	
		// Metrics at size 1000 give widths, ascent and descent in 1/1000 em.
		FontCacheEntry size1kFont = fontCache.get(fontName.toLowerCase()).scaled(1000.0F);
		int ascent = size1kFont.getMaxAscent();
		int descent = size1kFont.getMaxDescent();
		
		// Widths are taken for codes 0 to 255 straight from the metrics, in code order.
		GlyphWidths gw = buildWidths(size1kFont, encoding);

		fontDict.putEntry("Widths", new PdfObjectReference(gw.widths));
		
		// Fallback bbox x range when the program cannot be parsed: 0 to the widest width.
		int minX = 0;
		int maxX = gw.maxWidth; 

		// A parse failure is logged, and the metric-based ascent, descent and x range stay.
		try {
			FontProgram fp = FontProgram.open(ByteBuffer.wrap(pfb), null);
			// Values from the program are divided by fp.getFlags() and scaled to 1000, as in
			// embedFont.
			ascent = (int) Math.round(1000.0 * fp.getScaleX() / fp.getFlags());
			descent = -(int) Math.round(1000.0 * fp.getScaleY() / fp.getFlags());

			Rectangle r = fp.getFontBBox();

			minX = (int) Math.round(1000.0 * r.getMinX() / fp.getFlags());
			maxX = (int) Math.round(1000.0 * r.getMaxX() / fp.getFlags());

		} catch (Exception x) {
			LicenseValidator.logThrowable(x);
		}

		// Despite its name, this array becomes FontBBox: minX, the positive descent depth, maxX,
		// ascent.
		PdfArray fontMatrix = new PdfArray();
		fontMatrix.add(new PdfNumber2(minX));
		fontMatrix.add(new PdfNumber2(-descent));
		fontMatrix.add(new PdfNumber2(maxX));
		fontMatrix.add(new PdfNumber2(ascent));
		
		PdfDictionary fontDescDict = new PdfDictionary();

		fontDescDict.putEntry("Type", new PdfName("FontDescriptor"));
		fontDescDict.putEntry("Ascent", new PdfNumber2(ascent));
		fontDescDict.putEntry("CapHeight", new PdfNumber2(ascent));
		fontDescDict.putEntry("Descent", new PdfNumber2(-descent));

		// Flags comes from the fontFlags table by lowercase name.
		Integer flag = fontFlags.get(fontName.toLowerCase());
		fontDescDict.putEntry("Flags", new PdfNumber2(flag.intValue()));
		fontDescDict.putEntry("FontBBox", fontMatrix);

		fontDescDict.putEntry("ItalicAngle", new PdfNumber2(0));

		fontDescDict.putEntry("StemV", new PdfNumber2(1));

		// Odd IDs 1, 3, 5, 7, 9 and 11 are the bold faces of the ID numbering and get weight 700;
		// all others get 400.
		int weight = 400;
		
		switch (fontNumber) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
		case 11:
			weight = 700;
			break;
		}

		fontDescDict.putEntry("FontWeight", new PdfNumber2(weight));


		// MissingWidth comes from the nameIndex table.
		Integer missingWidth = FontEmbedder.nameIndex.get(fontName.toLowerCase());
		fontDescDict.putEntry("MissingWidth", new PdfNumber2(missingWidth.intValue()));

		// Subtype and BaseFont are put again with the values set above.
		fontDict.putEntry("Subtype", new PdfName("Type1"));

		fontDict.putEntry("BaseFont", new PdfName(fontName));
		fontDescDict.putEntry("FontName", new PdfName(fontName));
		fontDescDict.putEntry("FontFile", new PdfObjectReference(fontFileStream));
		fontDict.putEntry("FontDescriptor", new PdfObjectReference(fontDescDict));
		
		PdfFontResource ref = findCachedFont(fontDict);
		// Reuses an equal existing font or stores this one.
		PdfFontResource pfRes = cacheFont(ref, fontDict);
		
		// The stream is closed only after the font is built; the exception paths above skip it.
		if (is != null) {
			try {
				is.close();
			} catch (IOException x) {
				if (LicenseValidator.isDevEnabled()) {
					x.printStackTrace();
				}
			}
		}
		
		return pfRes;
	}
	
	/**
	 * Builds widths by code number from the metrics; for MacRomanEncoding the count is capped at
	 * the length of ByteDecoder's table, otherwise it is always 256.
	 */
	private GlyphWidths buildWidths(FontCacheEntry font, String encoding) {
		PdfArray widths = new PdfArray();

		int mxwd = 0;
		
		// The encoding only changes how many codes are measured, not which character each code
		// measures.
		if (encoding.equals("MacRomanEncoding")) {
			int min = Math.min(256, ByteDecoder.getInstance().getChars().length);
			for (int code = 0; code < min; ++code) {
				int wd = font.getWidth(code);
				widths.add(new PdfNumber2(wd));
				mxwd = Math.max(mxwd, wd);
			}
		} else {
			// Widths are read by code number, so the encoding name does not change the values.
			for (int code = 0; code < 256; ++code) {
				int wd = font.getWidth(code);
				widths.add(new PdfNumber2(wd));
				mxwd = Math.max(mxwd, wd);
			}
		}
		
		return new GlyphWidths(widths, mxwd);
	}

	/**
	 * True when the two font dictionaries are the same object or hold equal entries (compared in
	 * depth, with references resolved).
	 */
	public static boolean compareDictionaries(PdfDictionary first, PdfDictionary second) throws PDFException {
		// The same object, or two nulls, compares equal at once.
		if (first == second)
			return true;
		if (first == null || second == null)
			return false;
		return first.equalsValue(second);
	}

	/**
	 * Picks the smallest encoding that covers the set: WinAnsiEncoding, then MacRomanEncoding,
	 * otherwise Identity-H; an empty set passes the first test and gives WinAnsiEncoding.
	 */
	public static String chooseEncoding(Set<Character> chars) {
		if (chars == null)
			return "Identity-H";
		
		// WinAnsi is preferred when a set fits both tables.
		if (isWinAnsiSubset(chars))
			return "WinAnsiEncoding";

		if (isMacRomanSubset(chars))
			return "MacRomanEncoding";

		// If the character map is too extensive to fit within a single map, we
		// pick the Identity-H mapping.
		return "Identity-H";
	}

	/**
	 * Same choice for strings; any entry longer or shorter than one character fails both table
	 * tests and gives Identity-H.
	 */
	public static String chooseEncodingByName(Set<String> names) {
		if (names == null)
			return "Identity-H";

		// Fails at once on any entry that is not a single character.
		if (isWinAnsiNameSubset(names))
			return "WinAnsiEncoding";

		// allCharsAvailable checks against ByteDecoder's char table, the same table
		// isMacRomanSubset uses through getChars.
		if (allCharsAvailable(names))
			return "MacRomanEncoding";

		// If the character map is too extensive to fit within a single map, we
		// pick the Identity-H mapping.
		return "Identity-H";
	}
	
	/**
	 * Joins the table's characters into one string for indexOf; U+00A0 is looked up as a plain
	 * space.
	 */
	private static boolean isWinAnsiSubset(Set<Character> chars) {
		char[] sel = ZapfDingbatsEncoding.getInstance().getChars();

		String t = "";
		for (int i = 0; i < sel.length; ++i)
			t += sel[i];

		for (Character cc : chars) {
			char c = cc;
			// (char) 160 is the no-break space.
			if (c == (char) 160)
				c = (char) 32;

			if (t.indexOf(c) == -1)
				return false;
		}

		return true;
	}
	
	/**
	 * Like isWinAnsiSubset, but for one-character strings; any other length fails.
	 */
	private static boolean isWinAnsiNameSubset(Set<String> names) {
		char[] sel = ZapfDingbatsEncoding.getInstance().getChars();

		String t = "";
		for (int i = 0; i < sel.length; ++i)
			t += sel[i];

		for (String cc : names) {
			// Multi-character names, e.g. a ligature's text, cannot be found in a single-byte
			// table.
			if (cc.length() != 1)
				return false;
			
			char c = cc.charAt(0);
			if (c == (char) 160)
				c = (char) 32;

			if (t.indexOf(c) == -1)
				return false;
		}

		return true;
	}

	/**
	 * Uses ByteDecoder's table; (char) 202 is looked up as a plain space.
	 */
	private static boolean isMacRomanSubset(Set<Character> chars) {
		char[] sel = ByteDecoder.getInstance().getChars();

		String t = "";
		for (int i = 0; i < sel.length; ++i)
			t += sel[i];

		for (Character cc : chars) {
			char c = cc;
			// Remaps the character before the lookup, so 202 passes whenever the table contains a
			// space.
			if (c == (char) 202)
				c = (char) 32;

			if (t.indexOf(c ) == -1)
				return false;
		}

		return true;
	}
	/**
	 * Result of checkEmbeddable: a status, an optional detail text, and a callback that only the
	 * callback constructor sets, so other outcomes return null from getCallback.
	 */
	public static class EmbedOutcome {
		/**
		 * Embeds the font when invoked.
		 */
		private EmbedCallback callback;
		
		/**
		 * Status of checking if the font can be embedded.
		 */
		public final EmbedStatus status;
		
		/**
		 * Message associated with the status.
		 */
		public final String detail;
		
		/**
		 * Constructor.  
		 * 
		 * @param status status of the embedding check
		 * @param detail message associated with the status code
		 */
		public EmbedOutcome(EmbedStatus status, String detail) {
			this.status = status;
			this.detail = detail;
		}
		
		public EmbedOutcome(EmbedStatus status) {
			this(status, (String)null);
		}
		
		/**
		 * Detail stays null when a callback is given.
		 */
		public EmbedOutcome(EmbedStatus status, EmbedCallback callback) {
			this(status);
			this.callback = callback;
		}
		
		/**
		 * Joins the status label and detail with a colon, e.g. Other with "Differences or
		 * unrecognized simple encoding" gives "Error:Differences or unrecognized simple encoding";
		 * with no detail only the label is returned.
		 */
		public String describe() {
			StringBuilder sb = new StringBuilder();
			
			sb.append(status.getLabel());
			if (detail != null && detail.length() > 0) {
				sb.append(':');
				sb.append(detail);
			}
			
			return sb.toString();
		}
		
		public EmbedCallback getCallback() {
			return callback;
		}
	}
	
	/**
	 * Each status carries the readable label that EmbedOutcome.describe prints first.
	 */
	public enum EmbedStatus {
		CanEmbed("Can Embed"),
		NoBaseName("Font Dictionary missing basename"), 
		MatchingFontNotFound("Could not find matching font to embed"), 
		FontDoesntAllowEmbedding("Font's permissions do not allow embedding"), 
		Other("Error"), 
		VerticalMode("Embedding fonts for vertical mode text not currenlty supported");  // TODO: See if we can support vertical fonts.
		
		/**
		 * Human readable description of the status.
		 */
		private String label;
		
		public String getLabel() {
			return label;
		}
		
		EmbedStatus(String label) {
			this.label = label;
		}
	}
	
	/**
	 * A character code held as raw bytes, used as the key of ToUnicode maps; keys order by byte
	 * length first and then by big-endian value.
	 */
	public static class ByteKey implements Comparable<ByteKey> {
		byte[] bytes;

		public ByteKey(byte[] bytes) {
			this.bytes = bytes;
		}
		
		/**
		 * Codes of different lengths never compare equal, e.g. {0x00, 0x41} sorts after {0x41}.
		 */
		public int compareTo(ByteKey k) {
			if (bytes.length == k.bytes.length) {
				// Size of arrays is the same so let's compare bytes
				int i = asInt();
				int j = k.asInt();
			
				return (i < j) ? -1 : ((i > j) ? 1 : 0);
			} else {
				return (bytes.length < k.bytes.length) ? -1 : ((bytes.length > k.bytes.length) ? 1 : 0);
			}
		}
		
		/**
		 * Packs the bytes big-endian, e.g. {0x01, 0x41} gives 0x0141 = 321; with more than four
		 * bytes only the last four survive, and an empty array fails on bytes[0].
		 */
		public int asInt() {
			int i = bytes[0] & 0x00ff;
			
			for (int j = 1; j < bytes.length; j++) {
				i = (i << 8) | (bytes[j] & 0x00ff);
			}
			
			return i;
		}
		
		/**
		 * Matches equals: equal length and equal packed value give the same hash.
		 */
		public int hashCode() {
			return asInt();
		}
		
		/**
		 * Defined through compareTo, so two keys are equal only with the same length and packed
		 * value.
		 */
		public boolean equals(Object o) {
			if (o instanceof ByteKey) {
				if (compareTo((ByteKey)o) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Callback for a standard-14 font: it ignores the map, state and flags it receives and writes
	 * the bundled Type1 program into the font's existing dictionary.
	 */
	private class Std14Embedder implements EmbedCallback {

		private String fontName;
		private PdfFontResource entry;
		
		public Std14Embedder(String fontName, PdfFontResource entry) {
			this.fontName = fontName;
			this.entry = entry;
		}
		
		/**
		 * The text argument must be null; any set raises the subsetting exception.
		 */
		private void embedStd14(String std14Font, PdfFontResource entry, AppearanceState activeAppearenceState, Set<Character> text) throws PDFException {
			// TODO: For now, require that text is Set to null
			if (text != null) {
				throw new PDFException("Subsetting not currently supported for embedding Std14 font. [2]");
			}
			
			// Rewrites the font dictionary in place with widths, descriptor and FontFile.
			embedType1Font(entry, std14Font);
		}
		
		/**
		 * Embed the standard font into the document.
		 */
		@Override
		public void writeTo(Map<ByteKey, String> encodedToChar, AppearanceState activeAppearenceState, boolean subsetFont, boolean subsetWidths) throws PDFException {
			// Always passes null text, so the subsetting check in embedStd14 never fires from this
			// entry point.
			embedStd14(fontName, entry, activeAppearenceState, null);
		}
		
	}
	
	/**
	 * Checks whether every entry of the set is a single character that appears in the
	 * standard character table.
	 * 
	 * @param characterSet
	 * @return
	 */
	private static boolean allCharsAvailable(Set<String> characterSet) {
		// Load the character table
		char[] charTable = ByteDecoder.getInstance().getCharTable();
		
		// Convert character table to String
		String s = "";
		// Joins the table's characters into one string for indexOf lookups.
		for (int i = 0; i < charTable.length; i++) {
			s += charTable[i];
		}
		
		// Determine which characters are missing
		for (Iterator<String> iter = characterSet.iterator(); iter.hasNext(); ) {
			String ss = iter.next();
			
			// Only single characters can be looked up in the table
			if (ss.length() != 1) 
				return false;  
			
			// Only single-character entries reach here; longer strings returned false above.
			char c = ss.charAt(0);
			
			// 0xCA is looked up as a plain space (0x20)
			if (c == 0xCA) {
				// 0xCA is the value isMacRomanSubset also treats as a space, so both checks agree.
				c = (char) 0x20;
			}
			
			if (s.indexOf(c) == -1) {
				return false;
			}			
		}
		
		return true; 
	}
	
	/**
	 * Compresses per-glyph widths into a CID W array and, as side effects, sets avgWidth to the
	 * mean of non-negative widths (or -1) and defaultWidth to the most frequent nonzero width when
	 * it occurs more than three times (or -1). Only this.defaultWidth is read here, not the
	 * parameter of the same name.
	 */
	private PdfArray buildCodeRanges(int widthLen, List<Integer> widths, int defaultWidth) {
		// Reset first, so a list with no non-negative width leaves -1 and the descriptor omits
		// AvgWidth.
		avgWidth = -1;
		int lastWithWidth = -1;
		long totalWidth = 0;
		int count = 0;
		
		// Load widths into linked list
		List<Span> spans = new LinkedList<Span>();
		// Reads exactly widthLen entries, so the list must hold at least that many.
		for (int i = 0; i < widthLen; i++) {			
			Integer width = widths.get(i);
			
			// Add to linked list
			Span span = new Span();
			span.start = i;
			span.end = i;
			span.depth = width;
			spans.add(span);
			
			// Compute average thing
			if (width >= 0) {
				// Negative widths mark glyphs without a width; they are kept as spans but left out
				// of the average.
				lastWithWidth = i;
				totalWidth += width;
				count++;
			}									
		}
		
		// Figure out the average
		if (count > 0) {
			// Integer mean, e.g. widths 500, 600 and 700 give 600.
			avgWidth = (int)(totalWidth / count);
		}
		
		// Remove trailing entries without a width
		while (!spans.isEmpty() && spans.get(spans.size()-1).start > lastWithWidth) {
			// Trailing glyphs past the last non-negative width are dropped, so W ends at the last
			// measured glyph.
			spans.remove(spans.size()-1);
		}
		
		// Figure out the most common count and a list of the ranges
		int maxCount = -1;
		int maxCountDepth = -1;
		
		// Counts each width, skipping width 0 as a DW candidate.
		Map<Integer, Integer> depthCount = new HashMap<Integer,Integer>();
		for (Iterator<Span> iter = spans.iterator(); iter.hasNext(); ) {
			Span span = iter.next();
			
			// Keep track of the count of each depth
			Integer key = span.depth;
			int nCount = 1;
			if (depthCount.containsKey(key)) {
				nCount = depthCount.get(key) + 1;
			} 
			depthCount.put(key, nCount);
			
			// Compares against Integer.valueOf(0) by reference; Integer caches small values, so a
			// boxed 0 from a cached source is the same object, and such a width never becomes DW.
			if (nCount > maxCount && key != Integer.valueOf(0)) {
				maxCount = nCount;
				maxCountDepth = key;
			}
		}
			
		// Compute the DW value
		this.defaultWidth = -1;
		// A width appearing four or more times becomes DW, e.g. 1000 glyphs of width 500 give DW
		// 500; unlike buildFontDict, spans equal to DW are still written to W.
		if (maxCount > 3) {  // Only use DW if it repeats more than 3 times
			this.defaultWidth = maxCountDepth;
		}
		
		// Cleanup the spans
		Span current = null;
		List<Span> ranges = new LinkedList<Span>();
		// Merges neighbouring glyph IDs with equal widths into one range, removing spans from the
		// head of the list as it goes.
		while (spans.size() > 0) {
			Span span = spans.get(0);
			
			if (current == null) {
				current = span;
			} else if (span.start == current.end + 1 && span.depth == current.depth) {
				// Extends the open range to the current glyph.
				current.end = span.start;
			} else {
				ranges.add(current);
				
				current = span;
			}			
			
			spans.remove(0);
		}
		if (current != null) ranges.add(current);
		
		// Writes ranges as "start end width" and runs of consecutive single glyphs as "start [w1
		// w2 ...]", the same layout buildFontDict uses.
		PdfArray topArray = new PdfArray();
		int continuedFrom = 0;
		PdfArray continuedArray = null;
		for (Iterator<Span> iter = ranges.iterator(); iter.hasNext(); ) {
			Span range = iter.next();
			boolean continued = false;
			
			if (continuedArray != null) {
				// A single glyph directly after the open list joins it; anything else closes the
				// list.
				if (range.start == range.end && range.start == continuedFrom + continuedArray.size()) {
					// Add
					continuedArray.add(new PdfNumber2(range.depth));
					continued = true;
				} else {
					// Add to the top
					topArray.add(new PdfNumber2(continuedFrom));
					topArray.add(continuedArray);
					
					continuedArray = null;
				}
			}
			
			if (!continued) {
				// A single glyph opens a new list; a multi-glyph range is written in the
				// three-number form.
				if (range.start == range.end) {
					continuedFrom = range.start;
					continuedArray = new PdfArray();
					continuedArray.add(new PdfNumber2(range.depth));
				} else {
					topArray.add(new PdfNumber2(range.start));
					topArray.add(new PdfNumber2(range.end));				
					topArray.add(new PdfNumber2(range.depth));
				}				
			}						
		}
		// Flushes the list still open after the last range.
		if (continuedArray != null) {
			// Finish continuing
			topArray.add(new PdfNumber2(continuedFrom));
			topArray.add(continuedArray);
		}
		
		return topArray;
	}

	/**
	 * Callback for a local font file: it forwards the map, state and both flags to the private
	 * embedFont, which rewrites the PDF font in place.
	 */
	private class EmbeddedFontWriter implements EmbedCallback {
		private PdfFontResource font;
		private OpenTypeFont file;
		
		public EmbeddedFontWriter(PdfFontResource font, OpenTypeFont file, RenderSettings settings) {
			this.font = font;
			this.file = file;
		}
		
		@Override
		public void writeTo(Map<ByteKey, String> encodedToChar, AppearanceState activeAppearenceState, boolean subsetFont, boolean subsetWidths) throws PDFException {
			embedFont(file, font, activeAppearenceState, encodedToChar, subsetFont, subsetWidths);
		}
		
	}
	
	/**
	 * Determine whether the font can be embedded because it can load it and the PDF
	 * says it can be embedded.
	 * 
	 * @return status of if the font can be embedded.
	 */
	public EmbedOutcome checkEmbeddable(PdfFontResource font) throws PDFException {
    	// Without a stripped base name nothing can be matched.
    	String tmpBaseFont = font.getStrippedName();
    	if (tmpBaseFont == null) {
    		return new EmbedOutcome(EmbedStatus.NoBaseName);
    	} 
    	
    	// Standard-14 names are embedded from the bundled Type1 programs through Std14Embedder.
    	if (FontMappings.getStandardFont(tmpBaseFont) != null) {
    		return new EmbedOutcome(EmbedStatus.CanEmbed, new Std14Embedder(tmpBaseFont, font));
    	}
		
    	// Try to load the font; style bit 1 is bold, bit 2 italic
		int fontStyle = font.getStyle();
		// Bit 1 of the style is bold and bit 2 italic, e.g. style 3 looks up a bold-italic face.
		boolean bold = ((fontStyle & 1) != 0 ? true : false);
		boolean italic = (((fontStyle & 2) != 0) ? true : false);
    	// Asks for a local face matching the name and style; null means none was found.
    	OpenTypeFont fontFile = LocalFonts.getFont(tmpBaseFont, bold, italic);
    	
    	// No matching local font means the PDF font cannot be embedded.
    	if (fontFile == null) {
    		return new EmbedOutcome(EmbedStatus.MatchingFontNotFound);
    	}
    	
    	// Checks permissions and encoding for the found file.
    	return buildEmbedResult(fontFile, font);	    	
	}
	
	/**
	 * Checks whether the given local font may be embedded for the PDF font.
	 * 
	 * @param fontFile font to check.
	 * 
	 * @return status of if the font can be embedded.
	 * 
	 * @throws PDFException 
	 */
	private EmbedOutcome  buildEmbedResult(OpenTypeFont fontFile, PdfFontResource font) throws PDFException {
		// Check that the font can be embedded
		if (!fontFile.canEmbed()) {
			// Fonts whose permissions forbid embedding are refused without loading anything else.
			return new EmbedOutcome(EmbedStatus.FontDoesntAllowEmbedding);
		} 
		
		// Check that it's not a bitmap-only font
		if (fontFile.isBitmapOnly()) {
			return new EmbedOutcome(EmbedStatus.FontDoesntAllowEmbedding);
		}

		// Get the encoding, can only embed if can determine encoding used to map fonts
		loadQSfntly();
		// Runs with a fresh state and no glyph set, so only the font dictionary's Subtype and
		// Encoding decide the outcome.
		RenderSettings builder = buildEncodingInfo(font, new AppearanceState(), null);
		// An unsupported encoding, such as a Differences dictionary, becomes an Other outcome
		// carrying the description.
		if (builder.hasError()) {
			return new EmbedOutcome(EmbedStatus.Other, builder.getErrorMessage());
		} else if (builder.isVertical()) { 
			return new EmbedOutcome(EmbedStatus.VerticalMode);
		} else {
			// The writer does its work only when its callback runs.
			EmbeddedFontWriter writer = new EmbeddedFontWriter(font, fontFile, builder);
			
			return new EmbedOutcome(EmbedStatus.CanEmbed, writer);
		}
	}
	
	/**
	 * Loads the font file through the reflectively loaded font class.
	 * 
	 * @param fontFilePath
	 * @return the loaded font object
	 */
	private Object loadFontFromPath(String fontFilePath, int fontFileNumber, boolean vertical) throws PDFException {
		// Needs the helper class before any reflective call.
		loadQSfntly();
		
		// A null path is refused before any reflective call.
		if (fontFilePath == null) throw new PDFException("'path' must be set to load font.");
		
		try {
			Method m = cmapClass.getMethod("loadFont", String.class, Integer.class, Boolean.class);

			// The vertical flag goes to the helper's loadFont as its third argument.
			return m.invoke(cmapClass, fontFilePath, fontFileNumber, vertical);
		} catch (Exception ex) {
			throw new PDFException(ex.getMessage());
		}				
	}
	
	/**
	 * Takes source character map and embeds the TrueType/OpenType font program, reduced to the glyphs
	 * of the characters that are used.
	 * 
	 * @param fontFile font to embed.
	 * @param pdfFont PDF font holding resources related to the original font.
	 * @param activeAppearenceState state of the font to write into PDF.
	 * @param encodedTextToUnicode character map showing how to map PDF character codes to Java unicode characters. The Java unicode 
	 * characters are the values of the map. 
	 * @param subsetFont if set to true, the PDF font is passed on when building the glyph map of CID-keyed fonts.
	 * @param subsetWidths if set to true, a CIDSet is written for CID-keyed fonts.
	 * 
	 * @throws PDFException problems occuring during embedding
	 */
	private void embedFont(OpenTypeFont fontFile, PdfFontResource pdfFont, AppearanceState activeAppearenceState, Map<ByteKey, String> encodedTextToUnicode, boolean subsetFont, boolean subsetWidths) throws PDFException {
		// Check that the font can be embedded
		if (!fontFile.canEmbed()) throw new PDFException("Embedding not allowed for this font.");
		
		// Check that it's not a bitmap-only font
		if (fontFile.isBitmapOnly()) throw new PDFException("Bitmap-only embedding not supported.");

		// Makes sure the helper class is present before the font is loaded.
		loadQSfntly();

		// A null state is replaced by a default one.
		if (activeAppearenceState == null) activeAppearenceState = new AppearanceState(); 
		
		// Figure all characters to encode
		Set<Character> text = new HashSet<Character>();
		// Only the first character of each mapped string is kept, e.g. "ffi" contributes 'f'; an
		// empty string would fail at charAt(0).
		for (Iterator<String> iter = encodedTextToUnicode.values().iterator(); iter.hasNext(); ) {
			String ss = iter.next();
			
			// The first UTF-16 unit is taken as the character for that code.
			char c = ss.charAt(0);
			
			text.add(c);
		}
		
		// Get the encoding
		RenderSettings builder = buildEncodingInfo(pdfFont, activeAppearenceState, text);
		// Fails for the same encodings that buildEmbedResult reports as Other.
		if (builder.hasError()) throw new PDFException(builder.getErrorMessage());
		
		try {

			// Load the font
			Object fontObj = loadFontFromPath(fontFile.getFilePath(), fontFile.getFontIndex(), false);
			
			// Apply sub-setting
			if (text != null) {
				// text is built above and never null, so the font is always subset; the visibility
				// argument is always false here.
				Method m = cmapClass.getMethod("subsetFont", Object.class, Boolean.class, Set.class);
				
				// The subset object replaces the loaded one for every later call.
				fontObj = m.invoke(cmapClass, fontObj, false, text);
			}

			
			// Get the font name
			String fontName = fontFile.getPSName();

			// Subset fonts get a tag of six random uppercase letters followed by "+" in front of the name
			if (builder.isSubset()) {
				// Unlike the public embedders, the random tag here is not checked against existing
				// font names.
				String tag = "";
				String azbet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

				Random gen = new Random();
				
				for (int i = 1; i <= 6; i++) {
					int offset = gen.nextInt(26);
					
					tag += azbet.substring(offset, offset+1);
				}
				
				// The tagged PostScript name serves as BaseFont and FontName.
				fontName = tag + "+" + fontName;
			}
			
			// Get general font info			
			Rectangle bounds = fontFile.getBounds();
			PdfArray fontBBox = new PdfArray();
			fontBBox.add(new PdfNumber2((int)bounds.getMinX()));  // First element is the x-coordinate of the lower left corner
			fontBBox.add(new PdfNumber2((int)bounds.getMinY()));  // Second is the y-coordinate
			fontBBox.add(new PdfNumber2((int)bounds.getMaxX()));  // Third is the x-coordinate of the upper right corner
			fontBBox.add(new PdfNumber2((int)bounds.getMaxY()));  // Fourth is the y-coordinate
			// Local values shadow the defaultWidth and avgWidth fields, so this method leaves
			// those fields untouched.
			int defaultWidth = fontFile.getFirstAdvance();
			// MaxWidth starts from the font's largest advance; the simple branch recomputes it
			// from the written widths.
			int maxWidth = fontFile.getMaxAdvance();			
			int avgWidth = -1;
						
			// Preserve existing ToUnicode
			PdfDictionary dict = pdfFont.getDictionary();
			// The original font dictionary is rewritten in place, so references to it elsewhere in
			// the document stay valid.
			dict.putEntry("Type", new PdfName("Font"));
			
			// ToUnicode is read before the dictionary is cleared below, so an existing map can be
			// put back.
			PdfObject toUnicode = dict.getRaw("ToUnicode");
			
			// Dictionary that receives the font descriptor, CID-type or non-CID-type
			PdfDictionary fontDescriptor = null; 
			GlyphMapBuilder fontMap = null;
			PdfArray widthArray = null;
			
			// CID-keyed fonts rebuild the Type0 structure; GlyphMapBuilder receives the PDF font
			// only when subsetFont is true.
			if (builder.isCIDKeyed()) {				
				CidSystemInfo info = cidSystemInfos.get(builder.getEncodingName());
				// info is looked up by the encoding name; buildEncodingInfo accepts only Type0
				// encodings found in cidSystemInfos, so it is present.
				fontMap = new GlyphMapBuilder(cmapClass, fontObj, info, text, builder.getEncodingName(), (subsetFont ? pdfFont : null));
								
				// Build CID-keyed Type0 font
				dict.clear();
				// All top-level entries are rebuilt from here on.
				dict.putEntry("Subtype", new PdfName("Type0"));
				dict.putEntry("BaseFont", new PdfName(fontName));
				
				
				String encodingName = builder.getEncodingName();
				// Identity CMaps are written by name; other CMaps are embedded as streams through
				// embedCMap.
				if (encodingName.startsWith("Identity-")) {
					dict.putEntry("Encoding", new PdfName(encodingName));
				} else {
					// The named CMap must exist under /cmaps and in cidSystemInfos, or embedCMap
					// throws.
					embedCMap(dict, encodingName);
				}

				// Write top level array pointing to the CIDFontType2 descendant font
				PdfArray descendantArray = (PdfArray)dict.getResolved("DescendantFonts");
				// If no descendant array is found, a new one is added to the document as an
				// indirect object.
				if (descendantArray == null) {
					descendantArray = new PdfArray();
					dict.putEntry("DescendantFonts", this.fontSource.getDocument().addObject(descendantArray));
				}
				
				PdfDictionary descendantFont = null;
				// An existing first descendant is cleared and reused; otherwise a new dictionary
				// becomes element 0.
				if (descendantArray.size() == 0) {
					descendantFont = new PdfDictionary();
					descendantArray.setElement(0, descendantFont);
				} else {
					// The descendant is reused as an object, so references to it elsewhere stay
					// valid.
					descendantFont = (PdfDictionary)descendantArray.getResolved(0);
					descendantFont.clear();
				}
				
				descendantFont.putEntry("Type", new PdfName("Font"));
				descendantFont.putEntry("Subtype", new PdfName("CIDFontType2"));
				descendantFont.putEntry("BaseFont", new PdfName(fontName));		
				
				PdfDictionary cidSystemInfo = new PdfDictionary();
				// CIDSystemInfo is written as a direct dictionary here, not an indirect object.
				descendantFont.putEntry("CIDSystemInfo", cidSystemInfo);
				
				cidSystemInfo.putEntry("Ordering", new PdfString(info.ordering));
				cidSystemInfo.putEntry("Registry", new PdfString(info.registry));
				cidSystemInfo.putEntry("Supplement", new PdfNumber2(info.supplement));
												
				//
				// Create CIDToGIDMap: two bytes of glyph id for every CID.
				//
				// This stream is also compressed
				SortedMap<Integer, Integer> codeToGlyph = fontMap.getCodeToGlyphMap();
				// Two bytes per CID, from 0 to the highest code, e.g. maxCode 3 with {1: 300}
				// gives 00 00 01 2C 00 00 00 00.
				byte[] cidMapBytes = new byte[(fontMap.getMaxCode() + 1) * 2];
				for (int idx = 0; idx <= fontMap.getMaxCode(); idx++) {
					// CIDs without a mapping point to glyph 0.
					if (!codeToGlyph.containsKey(idx)) {
						// CID not available in mapping, so map it to glyph 0 
						cidMapBytes[(idx * 2)] = 0;
						cidMapBytes[(idx * 2) + 1] = 0;
					} else {
						// The glyph ID is split high byte first; only its low 16 bits are kept.
						int mappedIndex = codeToGlyph.get(idx);
						cidMapBytes[(idx * 2)] = (byte)((mappedIndex & 0xFF00) >> 8);
						cidMapBytes[(idx * 2) + 1] = (byte)(mappedIndex & 0x00FF);
					}
				}
				PdfStream cidMap = new PdfStream();
				cidMap.putEntry("Filter", new PdfName("FlateDecode"));
				// Written as a compressed stream and added to the document as an indirect object.
				cidMap.setCompressedData(cidMapBytes);
				descendantFont.putEntry("CIDToGIDMap", this.fontSource.getDocument().addObject(cidMap));
				
				// Glyph widths
				if (builder.isVertical()) {
					throw new PDFException("Vertical font not supported - yet...");
				} else {
					// The width array comes from GlyphMapBuilder for the mapped glyphs.
					widthArray = fontMap.buildWidthArray();  // Glyph Width array
					descendantFont.putEntry("W", fontSource.getDocument().addObject(widthArray));
				}
				
				// The average and most common width come from the glyph map, not from
				// buildCodeRanges.
				avgWidth = fontMap.getAverageWidth();
				int mostCommonWidth = fontMap.getMostCommonWidth();
				// Falls back to the font's first advance when the map reports no common width.
				if (mostCommonWidth == -1) mostCommonWidth = defaultWidth;
				descendantFont.putEntry("DW", new PdfNumber2(mostCommonWidth));

				fontDescriptor = descendantFont;
				
			} else {
			
				// Simple fonts default to codes 0 to 255; a subset narrows the range to the lowest
				// and highest codes whose characters are in text.
				dict.clear();
				int firstChar = 0;
				int lastChar = 255;
				
				// Only subset fonts narrow the range; others keep all 256 codes.
				if (builder.isSubset()) {
					// groupByChar lists every code that maps to each character, so a character
					// present at several codes widens the range to all of them.
					Map<Character, List<Integer>> groups = CharEncoding.forName(builder.getEncodingName()).groupByChar();
					int i = 256, j = -1;
					for (Iterator<Character> iter = text.iterator(); iter.hasNext(); ) {
						Character c = iter.next();
						
						List<Integer> indices = groups.get(c.charValue());
						if (indices != null)
							for (Iterator<Integer> iter2 = indices.iterator(); iter2.hasNext(); ) {
								int x = iter2.next().intValue();
								if (x < i) i = x;
								if (x > j) j = x;
							}					
					}		
					// The range is narrowed only when i < j; a subset covering a single code, e.g.
					// only 65, keeps 0 to 255.
					if (i < j) {
						firstChar = i;
						lastChar = j;
					}
				}

				// Build simple TrueType font
				dict.putEntry("BaseFont", new PdfName(fontName));
				// The subset and full cases both write the same Encoding name.
				dict.putEntry("Subtype", new PdfName("TrueType"));
				dict.putEntry("FirstChar", new PdfNumber2(firstChar));  // Code of first character in subset
				dict.putEntry("LastChar", new PdfNumber2(lastChar));  // Code of last character in subset
				
				// Both branches write the same entry.
				if (!builder.isSubset()) {
					dict.putEntry("Encoding", new PdfName(builder.getEncodingName()));
				} else {
					dict.putEntry("Encoding", new PdfName(builder.getEncodingName()));
				}
				
				// The encoding's table gives the character measured at each code.
				char[] encodingCharTable = CharEncoding.forName(builder.getEncodingName()).getCharTable();
				
				maxWidth = -1;
				avgWidth = -1;
				int num = 0;
				// Load widths
				PdfArray widths = new PdfArray();
				for (int idx = firstChar; idx <= lastChar; idx++) {
					char c = encodingCharTable[idx];
					// Codes outside the subset, codes mapping to U+FFFD and glyphs reporting -1
					// get the first advance instead.
					int width = fontFile.getCharWidth(c);
	
					if (builder.isSubset() && !text.contains(c)) {
						// Character not part of the subset
						width = defaultWidth;
					} else if (c == 0xFFFD) { // Replacement character
						width = defaultWidth; 
					} else if (width == -1) {  // Default character width
						width = defaultWidth;
					}
					
					if (width > maxWidth) maxWidth = width;
					num++;
					avgWidth += width;
	
					// Add to the array
					widths.add(new PdfNumber2(width));
				}
				
				// The average is rounded, not truncated.
				if (num > 0) {
					avgWidth = Math.round((float)avgWidth / (float)num);
				}
				
				// Widths become an indirect array object in the document.
				dict.putEntry("Widths", fontSource.getDocument().addObject(widths));
				
				fontDescriptor = dict;
				
			}
			
			// Keep an existing ToUnicode, otherwise build one from the encoded text
			if (toUnicode != null) {
				// An existing ToUnicode is kept unchanged.
				dict.putEntry("ToUnicode", toUnicode);
			} else if (encodedTextToUnicode.size() > 0) {
				try {
					// Otherwise a ToUnicode is built from the encoded codes when there are any.
					dict.putIndirect("ToUnicode", buildToUnicodeCMap(encodedTextToUnicode));
				} catch (PDFException e) {
					// A failure to build ToUnicode is only logged, and the font is written without
					// one.
					LicenseValidator.logThrowable(new RuntimeException(e));
				}
			}
			
			// Write descriptor (same for CID-type and
			// non-CID-type)
			PdfDictionary fontDescriptorDictionary = new PdfDictionary();

			// Nonsymbolic flag, plus the italic flag for italic fonts
			int flags = 32;

			// Starts from nonsymbolic 32 and adds 64 for italic faces.
			if (fontFile.isItalic()) flags |= 64;

			// Attached to the descendant for CID fonts and to the top dictionary for simple ones.
			fontDescriptor.putEntry("FontDescriptor", fontSource.getDocument().addObject(fontDescriptorDictionary));
			
			fontDescriptorDictionary.putEntry("Type", new PdfName("FontDescriptor"));
			fontDescriptorDictionary.putEntry("FontName", new PdfName(fontName));
			fontDescriptorDictionary.putEntry("FontFamily", new PdfString(fontFile.getFamilyName()));
			fontDescriptorDictionary.putEntry("Flags", new PdfNumber2(flags));
			fontDescriptorDictionary.putEntry("FontBBox", fontBBox);
			// Italic faces get a fixed angle of -11, not one read from the font.
			fontDescriptorDictionary.putEntry("ItalicAngle", new PdfNumber2(fontFile.isItalic() ? -11 : 0));
			// CapHeight is written as the raw getFallbackAscent value, with no scaling.
			fontDescriptorDictionary.putEntry("CapHeight", new PdfNumber2(fontFile.getFallbackAscent()));
			fontDescriptorDictionary.putEntry("Ascent", new PdfNumber2(Math.round(fontFile.getAscent())));
			// The descent from the file is negated before writing.
			fontDescriptorDictionary.putEntry("Descent", new PdfNumber2(Math.round((fontFile.getDescent()) * -1.0f)));
			fontDescriptorDictionary.putEntry("StemV", new PdfNumber2(0));  // TODO: This value is not correct but we don't have a way to compute this value
			
			// Optional properties
			if (avgWidth >= 0) fontDescriptorDictionary.putEntry("AvgWidth", new PdfNumber2(avgWidth));
			if (maxWidth >= 0) fontDescriptorDictionary.putEntry("MaxWidth", new PdfNumber2(maxWidth));
			if (defaultWidth > 0) fontDescriptorDictionary.putEntry("MissingWidth", new PdfNumber2(defaultWidth));

			
			// A CIDSet listing the used CIDs is written only for CID-keyed fonts with subsetWidths
			// set.
			if (builder.isCIDKeyed() && subsetWidths) {
				// Write the CIDSet
				writeCIDSet(dict, fontMap);
			}
			
			
			// 	Get the binary font stream, the entire OTF/TTF font file
			Method m = cmapClass.getMethod("saveFontToStream", Object.class);
			// The subset program is serialized and embedded as FontFile2; Length1 is its
			// uncompressed size.
			byte[] results = (byte[])m.invoke(cmapClass, fontObj);

			// Save the entire OTF/TTF font
			PdfStream fontStream2 = new PdfStream();
			fontStream2.putEntry("Filter", new PdfName("FlateDecode"));
			fontStream2.setCompressedData(results);
			// Added to the document as an indirect stream.
			fontStream2.putEntry("Length1", new PdfNumber2(results.length));
			fontDescriptorDictionary.putEntry("FontFile2", fontSource.getDocument().addObject(fontStream2));
			
		} catch (Exception ex) {
			LicenseValidator.logThrowable(ex);
			
			// Every failure after setup becomes one PDFException with the cause kept.
			throw new PDFException("Error embedding system font.", ex);
		}

	}

	/**
	 * Reads until end of stream without closing it; closing stays with the caller.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// Reads in blocks of 0xffff bytes; block size only affects the number of reads, not the
		// result.
		byte[] block = new byte[0xffff];
		int blen;
		while ((blen = in.read(block)) != -1) {
			bos.write(block, 0, blen);		
		}
		
		// Only the collected bytes are returned.
		bos.flush();
		
		return bos.toByteArray();
	}
	
	/**
	 * Rewrites the cmap tables of the embedded font program and stores the result
	 * as FontFile2 in the font descriptor.
	 * 
	 * @throws PDFException
	 */
	public void fixCmapTables(PdfFontResource pdfFont, int missingCMapInIndex, int incorrectPlatformInIndex) throws PDFException {
			
		// The helper class is required before the font data is rewritten.
		loadQSfntly();

		PdfDictionary fontDict = pdfFont.getDictionary();
		PdfDictionary fontDesc = null;
		// For Type0 fonts the descriptor is taken from the first descendant; otherwise from the
		// top dictionary.
		if (fontDict.getResolved("Subtype").getText().equals("Type0")) {
			PdfArray arry = (PdfArray)fontDict.getResolved("DescendantFonts");
			fontDesc = (PdfDictionary)((PdfDictionary)arry.getResolved(0)).getResolved("FontDescriptor");
        } else {
        	fontDesc = (PdfDictionary)fontDict.getResolved("FontDescriptor");
        }
		
		// A FontFile2 stream is used when present; otherwise a FontFile3 stream must carry Subtype
		// OpenType.
		PdfStream embeddedFont = (PdfStream)fontDesc.getResolved("FontFile2");
		if (embeddedFont == null) {
			// check if OTF
			embeddedFont = (PdfStream)fontDesc.getResolved("FontFile3");
			// Any other FontFile3 subtype is refused with a PDFException.
			if (!embeddedFont.getResolved("Subtype").getText().equals("OpenType")) {
				throw new PDFException("Cannot fix 'cmap' tables for embedded OpenType/CFF font.");
			}
		}
		// The decoded program is handed to the rewriter with the two table indices.
		InputStream fontDataF = embeddedFont.getDecodedStream();

		// FontRewriter receives the stream and both indices and returns the complete rewritten
		// program.
		byte[] fontData2 = FontRewriter.defaultRewriter.rewriteFont(fontDataF, missingCMapInIndex, incorrectPlatformInIndex);
		
		// Store the rewritten font program
		PdfStream fontFile2= new PdfStream();
		fontFile2.putEntry("Filter", new PdfName("FlateDecode"));
		fontFile2.setCompressedData(fontData2);
		fontFile2.putEntry("Length1", new PdfNumber2(fontData2.length));
		// The result is always written as FontFile2; a FontFile3 entry it came from stays in the
		// descriptor.
		fontDesc.putEntry("FontFile2", fontSource.getDocument().addObject(fontFile2));		
	}

	private List<PdfFontResource> documentFonts;
	private List<PdfFontResource> addedFonts;
	private PdfReference cachedReference = null;
	private static String statusText = "";

	public static final int NULL_CHAR = 0;

	public static final int END_OF_TEXT = 3;

	public static final int VERTICAL_TAB = 11;

	public static final int FORM_FEED = 12;

	private static Set<String> fontNames;
	private int counter;

	/**
	 * Rewrites an existing font dictionary as an embedded standard-14 Type1 font, using the
	 * dictionary's own parser to add objects; widths come from the parsed program, or from the
	 * font's engine metrics when the program cannot be parsed.
	 */
	private void embedType1Font(PdfFontResource pfr, String fname) throws PDFException {
		FontBase2 font = pfr.getDescriptor();
		PdfDictionary fontDict = pfr.getDictionary();
		// Objects are added through the dictionary's parser rather than through fontSource.
		DocumentParser parser = fontDict.getParser();
		byte[] bytes = null;
		InputStream is = null;

		try {
			// Extract font data
			is = PdfFontFactory.getStandardFontStream(fname);
			// Any failure while opening or reading the bundled program is wrapped, and the stream
			// is closed in finally.
			bytes = StreamUtils.readBytes(is);
		} catch (Exception e) {
			// The original exception travels as the cause.
			throw new PDFException("wrapped exception", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				if (LicenseValidator.isDevEnabled()) {
					e.printStackTrace();
				}
			}
		}

		//
		// Parse the PFB Format
		//
		int[] segLen = new int[3];
		// segLen gets the clear and eexec lengths and 0 for the trailer.
		byte[] compressed = parsePfb(bytes, segLen);

		PdfStream stm = new PdfStream();
		stm.putEntry("Filter", new PdfName("FlateDecode"));
		stm.setCompressedData(compressed);
		// The lengths describe the uncompressed joined sections.
		stm.putEntry("Length1", new PdfNumber2(segLen[0]));

		stm.putEntry("Length2", new PdfNumber2(segLen[1]));
		stm.putEntry("Length3", new PdfNumber2(segLen[2]));

		// Build FontBBox
		FontCacheEntry fce = fontCache.get(fname.toLowerCase()).getScaled(1000.0f);
		// Metric-based fallbacks for ascent and descent when the program cannot be parsed.
		int maxAscent = fce.getMaxAscent();
		int maxDescent = fce.getMaxDescent();

		// Build the font program
		FontProgram fp = null;
		// A parse failure leaves fp null, which selects the metric-based width branch.
		try {
			fp = FontProgram.open(ByteBuffer.wrap(compressed), null);
		} catch (Exception e) {
			// Couldn't parse font program
		}

		// maxX becomes the widest width in either branch, then the bbox value when the program
		// parses.
		int maxX = 0, minX = 0;

		// Widths come from the program's glyphs for the characters the font's encoding maps codes
		// 0 to 255 to.
		if (fp != null) {
			PdfArray widths = new PdfArray();
			TextEncoding enc = font.getEncoding();
			for (int i = 0; i < 256; i++) {
				// The encoding decides which character each code shows.
				char cu = enc.mapChar((char) i);
				int width = 0;
				// A glyph that cannot be read keeps width 0.
				try {
					width = fp.getGlyph(cu, false, false).getWidth();
				} catch (Exception e) {
					// Unable to get glyph width for font
				}

				widths.add(new PdfNumber2(width));
				if (width > maxX)
					maxX = width;
			}

			// FirstChar and LastChar cover all 256 codes in both branches.
			fontDict.putEntry("Widths", parser.addObject(widths));
			fontDict.putEntry("FirstChar", new PdfNumber2(0));
			fontDict.putEntry("LastChar", new PdfNumber2(255));
		} else {
			// Fallback widths scale the engine's character widths to units per em.
			GlyphWidths gw = computeWidths(font);
			maxX = gw.maxWidth;
			fontDict.putEntry("Widths", parser.addObject(gw.widths));
			fontDict.putEntry("FirstChar", new PdfNumber2(0));
			fontDict.putEntry("LastChar", new PdfNumber2(255));
		}

		// The Name entry is removed from the rewritten dictionary.
		fontDict.removeExact("Name");

		try {
			// Only a parsed program overrides the metric ascent, descent and x range.
			if (fp != null) {
				maxAscent = (int) Math.round(1000.0 * fp.getScaleX() / fp.getFlags());
				maxDescent = -(int) Math.round(1000.0 * fp.getScaleY() / fp.getFlags());
				Rectangle rect = fp.getFontBBox();
				minX = (int) Math.round(1000.0 * rect.getMinX() / fp.getFlags());
				maxX = (int) Math.round(1000.0 * rect.getMaxX() / fp.getFlags());
			}
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}

		// Order is minX, the positive descent depth, maxX, ascent.
		PdfArray fontBoxArry = new PdfArray();

		fontBoxArry.add(new PdfNumber2(minX));
		fontBoxArry.add(new PdfNumber2(-maxDescent));
		fontBoxArry.add(new PdfNumber2(maxX));
		fontBoxArry.add(new PdfNumber2(maxAscent));

		//
		// Build FontDescriptor
		//
		PdfDictionary fd = new PdfDictionary();
		fd.putEntry("Type", new PdfName("FontDescriptor"));
		fd.putEntry("Ascent", new PdfNumber2(maxAscent));
		fd.putEntry("CapHeight", new PdfNumber2(maxAscent));
		fd.putEntry("Descent", new PdfNumber2(-maxDescent));
		// Flags and MissingWidth come from the static tables by lowercase name, so fname must be
		// one of the 14 standard names.
		Integer flag = fontFlags.get(fname.toLowerCase());
		fd.putEntry("Flags", new PdfNumber2(flag.intValue()));
		fd.putEntry("FontBBox", fontBoxArry);
		fd.putEntry("ItalicAngle", new PdfNumber2(0));
		fd.putEntry("StemV", new PdfNumber2(1));

		// Look up the missing width for the font
		Integer width = nameIndex.get(fname.toLowerCase());
		// Unboxing a missing entry here would throw, so the name must be one of the 14.
		fd.putEntry("MissingWidth", new PdfNumber2(width.intValue()));

		// Setup appropriate keys in the font dictionary
		setType1Keys(fontDict, fname, fd, parser.addObject(stm));

		// The descriptor is added as an indirect object after setType1Keys has filled FontName and
		// FontFile.
		fontDict.putEntry("FontDescriptor", parser.addObject(fd));
	}

	/**
	 * Sets the Type1 keys on the font dictionary and its font descriptor.
	 */
	private void setType1Keys(PdfDictionary dict, String name, PdfDictionary fd, PdfReference stm) {
		// Sets Subtype and BaseFont on the font and FontName and FontFile on its descriptor from
		// the same name.
		dict.putEntry("Subtype", new PdfName("Type1"));
		dict.putEntry("BaseFont", new PdfName(name));
		fd.putEntry("FontName", new PdfName(name));
		fd.putEntry("FontFile", stm);
	}

	/**
	 * Converts each code's width from the font's size to engine units, e.g. width 6.0 at size 10
	 * with 1000 units per em gives 600.
	 */
	private GlyphWidths computeWidths(FontBase2 font) {
		PdfArray widths = new PdfArray();
		int maxX = 0;
		for (int i = 0; i < 256; i++) {
			double dw = font.getCharWidth((char) i);
			int gc = font.getEngineUnitsPerEm();
			// Rounded to the nearest unit.
			int width = Math.round((float) (dw / font.getSize() * gc));
			widths.add(new PdfNumber2(width));
			maxX = Math.max(maxX, width);
		}
		return new GlyphWidths(widths, maxX);
	}

	/**
	 * Writes a CIDSet stream on the font descriptor: one bit per CID from 0 to the highest code,
	 * most significant bit first, set when the CID is among the glyph map's codes.
	 */
	private void writeCIDSet(PdfDictionary dict, GlyphMapBuilder glyphMap) throws PDFException, IOException {
		PdfDictionary fontDesc = null;
		PdfObject subType = dict.getResolved("Subtype");
		// Type0 fonts keep their descriptor on the first descendant.
		if (subType != null && subType.isNameEqual("Type0")) {
			PdfArray arry = (PdfArray) dict.getResolved("DescendantFonts");
			PdfDictionary cidFont = (PdfDictionary) arry.getResolved(0);
			fontDesc = (PdfDictionary) cidFont.getResolved("FontDescriptor");

		} else {
			fontDesc = (PdfDictionary) dict.getResolved("FontDescriptor");
		}

		// Codes present in the map become set bits.
		Set<Integer> glyphCodes = glyphMap.getGlyphCodes();
		int maxCode = glyphMap.getMaxCode();
		// Rounds up to whole bytes, e.g. maxCode 9 needs 2 bytes.
		int arrySize = (int) Math.ceil((maxCode + 1) / 8.0);
		byte[] cidSet = new byte[arrySize];
		int cid = 0;
		// Each byte takes eight consecutive CIDs, e.g. codes {0, 9} give 0x80 and 0x40.
		for (int i = 0; i < arrySize; i++) {
			int value = 0;
			for (int j = 0; j <= 7; j++) {
				// Shifting left and adding 1 places the first CID of the byte in its top bit.
				if (glyphCodes.contains(cid)) {
					value = (value << 1) + 1;
				} else {
					value <<= 1;
				}
				cid++;
			}
			// Only the low eight bits form the byte.
			cidSet[i] = (byte) (value & 0xFF);
		}

		PdfStream stm = new PdfStream();
		stm.putEntry("Filter", new PdfName("FlateDecode"));
		stm.setCompressedData(cidSet);
		PdfReference cidRef = fontSource.getDocument().addObject(stm);
		// The stream is added as an indirect object and referenced from the descriptor.
		fontDesc.putEntry("CIDSet", cidRef);
	}

	/**
	 * Embeds a named CMap from the /cmaps class resources as a CMap stream and points the font's
	 * Encoding at it.
	 */
	public void embedCMap(PdfDictionary fontDict, String cmap) throws PDFException, IOException {
		// A missing resource raises "Invalid CMap name".
		InputStream is = getClass().getResourceAsStream("/cmaps/" + cmap);
		if (is == null) {
			throw new PDFException("Invalid CMap name: " + cmap);
		}
		PdfStream stm = new PdfStream();
		stm.putEntry("Filter", new PdfName("FlateDecode"));
		stm.setCompressedData(readAll(is));
		stm.putEntry("Type", new PdfName("CMap"));
		stm.putEntry("CMapName", new PdfName(cmap));
		PdfDictionary ci = new PdfDictionary();
		stm.putEntry("CIDSystemInfo", ci);
		// The name must also be in cidSystemInfos, since its registry, ordering and supplement
		// fill CIDSystemInfo.
		CidSystemInfo info = cidSystemInfos.get(cmap);
		ci.putEntry("Registry", new PdfString(info.registry));
		ci.putEntry("Ordering", new PdfString(info.ordering));
		ci.putEntry("Supplement", new PdfNumber2(info.supplement));
		// Replaces any Encoding name with a reference to the embedded stream.
		fontDict.putEntry("Encoding", fontSource.getDocument().addObject(stm));
	}

	/**
	 * Counts characters whose Unicode cmap entry exists and is not 0xfdff; callers must have run
	 * loadQSfntly.
	 */
	@SuppressWarnings("unchecked")
	private int countMappedChars(Object type0Font, Set<Character> chars) throws PDFException, Exception {
		Method getUnicodeCMapTable = cmapClass.getMethod("getUnicodeCMapTable", Object.class);
		Map<Character, Integer> mapTable = (Map<Character, Integer>) getUnicodeCMapTable.invoke(cmapClass, type0Font);
		int mapped = 0;
		for (Character ch : chars) {
			Integer code = mapTable.get(ch);
			// The same glyph value that filterSupportedChars excludes as 65023.
			if (code != null && code != 0xfdff) {
				mapped++;
			}
		}
		return mapped;
	}

	/**
	 * Derives render settings from a PDF font dictionary. Type0 fonts need a CMap name from
	 * cidSystemInfos, and simple fonts need WinAnsiEncoding or MacRomanEncoding; anything else
	 * takes the failure branch and returns at once.
	 */
	private static RenderSettings buildEncodingInfo(PdfFontResource pfr, AppearanceState spec, Set<Character> glyphSet) throws PDFException {
		RenderSettings info = new RenderSettings();
		PdfDictionary fontDict = pfr.getDictionary();
		PdfObject subType = fontDict.getResolved("Subtype");
		PdfObject encoding = fontDict.getResolved("Encoding");

		// Type0 fonts are marked read-only, which callers treat as the CID-keyed case.
		if (subType != null && subType.isNameEqual("Type0")) {

			info.setReadOnly(true);

			// Only a name found in cidSystemInfos is accepted; an embedded CMap stream or unknown
			// name takes the failure branch.
			if (encoding instanceof PdfName && cidSystemInfos.containsKey(encoding.getText())) {
				info.setName(encoding.getText());
			} else {
				// The failure branches call setEnabled(true) and set a description, then return at
				// the hasError() check below.
				info.setEnabled(true);
				info.setDescription("Unrecognized CMap name or embedded CMap");
			}
		} else {
			info.setReadOnly(false);
			// Differences dictionaries and other simple encodings take the failure branch.
			if (encoding instanceof PdfName
					&& (encoding.getText().equals("WinAnsiEncoding") || encoding.getText().equals("MacRomanEncoding"))) {
				info.setName(encoding.getText());
			} else {
				info.setEnabled(true);
				info.setDescription("Differences or unrecognized simple encoding");
			}
		}

		// Returns before the vertical test, so a failed result never has getCmapName called on it.
		if (info.hasError()) {
			return info;

		}
		// A CID-keyed font whose CMap name ends in "-V" is marked printable.
		if (info.isReadOnly() && info.getCmapName().endsWith("-V")) {
			info.setPrintable(true);
		} else {
			info.setPrintable(false);
		}

		// A non-null glyph set marks the settings required.
		info.setRequired(glyphSet != null);

		return info;
	}

	/**
	 * Builds a ToUnicode stream mapping each 2-byte code to the identical Unicode value, e.g.
	 * <0041> to U+0041.
	 */
	private PdfStream createIdentityCMap() throws PDFException {
		// The 256 ranges of 256 codes are split into blocks of 96, 96 and 64 entries, keeping each
		// block within the 100-entry limit the other CMap builders also use.
		final String identityCmap = "/CIDInit /ProcSet findresource begin\r"
				+ "12 dict begin\r"
				+ "begincmap\r"
				+ "/CIDSystemInfo 3 dict dup begin\r"
				+ "/Registry (Adobe) def\r"
				+ "/Ordering (Identity) def\r"
				+ "/Supplement 0 def\r"
				+ "end def\r"
				+ "/CMapName /Identity-TU def\r"
				+ "/CMapVersion 1.00 def\r"
				+ "/CMapType 2 def\r"
				+ "/WMode 0 def\r"
				+ "1 begincodespacerange\r"
				+ "<0000><FFFF>\r"
				+ "endcodespacerange\r"
				+ "96 beginbfrange\r"
				+ "<0000><00ff><0000>\r"
				+ "<0100><01ff><0100>\r"
				+ "<0200><02ff><0200>\r"
				+ "<0300><03ff><0300>\r"
				+ "<0400><04ff><0400>\r"
				+ "<0500><05ff><0500>\r"
				+ "<0600><06ff><0600>\r"
				+ "<0700><07ff><0700>\r"
				+ "<0800><08ff><0800>\r"
				+ "<0900><09ff><0900>\r"
				+ "<0a00><0aff><0a00>\r"
				+ "<0b00><0bff><0b00>\r"
				+ "<0c00><0cff><0c00>\r"
				+ "<0d00><0dff><0d00>\r"
				+ "<0e00><0eff><0e00>\r"
				+ "<0f00><0fff><0f00>\r"
				+ "<1000><10ff><1000>\r"
				+ "<1100><11ff><1100>\r"
				+ "<1200><12ff><1200>\r"
				+ "<1300><13ff><1300>\r"
				+ "<1400><14ff><1400>\r"
				+ "<1500><15ff><1500>\r"
				+ "<1600><16ff><1600>\r"
				+ "<1700><17ff><1700>\r"
				+ "<1800><18ff><1800>\r"
				+ "<1900><19ff><1900>\r"
				+ "<1a00><1aff><1a00>\r"
				+ "<1b00><1bff><1b00>\r"
				+ "<1c00><1cff><1c00>\r"
				+ "<1d00><1dff><1d00>\r"
				+ "<1e00><1eff><1e00>\r"
				+ "<1f00><1fff><1f00>\r"
				+ "<2000><20ff><2000>\r"
				+ "<2100><21ff><2100>\r"
				+ "<2200><22ff><2200>\r"
				+ "<2300><23ff><2300>\r"
				+ "<2400><24ff><2400>\r"
				+ "<2500><25ff><2500>\r"
				+ "<2600><26ff><2600>\r"
				+ "<2700><27ff><2700>\r"
				+ "<2800><28ff><2800>\r"
				+ "<2900><29ff><2900>\r"
				+ "<2a00><2aff><2a00>\r"
				+ "<2b00><2bff><2b00>\r"
				+ "<2c00><2cff><2c00>\r"
				+ "<2d00><2dff><2d00>\r"
				+ "<2e00><2eff><2e00>\r"
				+ "<2f00><2fff><2f00>\r"
				+ "<3000><30ff><3000>\r"
				+ "<3100><31ff><3100>\r"
				+ "<3200><32ff><3200>\r"
				+ "<3300><33ff><3300>\r"
				+ "<3400><34ff><3400>\r"
				+ "<3500><35ff><3500>\r"
				+ "<3600><36ff><3600>\r"
				+ "<3700><37ff><3700>\r"
				+ "<3800><38ff><3800>\r"
				+ "<3900><39ff><3900>\r"
				+ "<3a00><3aff><3a00>\r"
				+ "<3b00><3bff><3b00>\r"
				+ "<3c00><3cff><3c00>\r"
				+ "<3d00><3dff><3d00>\r"
				+ "<3e00><3eff><3e00>\r"
				+ "<3f00><3fff><3f00>\r"
				+ "<4000><40ff><4000>\r"
				+ "<4100><41ff><4100>\r"
				+ "<4200><42ff><4200>\r"
				+ "<4300><43ff><4300>\r"
				+ "<4400><44ff><4400>\r"
				+ "<4500><45ff><4500>\r"
				+ "<4600><46ff><4600>\r"
				+ "<4700><47ff><4700>\r"
				+ "<4800><48ff><4800>\r"
				+ "<4900><49ff><4900>\r"
				+ "<4a00><4aff><4a00>\r"
				+ "<4b00><4bff><4b00>\r"
				+ "<4c00><4cff><4c00>\r"
				+ "<4d00><4dff><4d00>\r"
				+ "<4e00><4eff><4e00>\r"
				+ "<4f00><4fff><4f00>\r"
				+ "<5000><50ff><5000>\r"
				+ "<5100><51ff><5100>\r"
				+ "<5200><52ff><5200>\r"
				+ "<5300><53ff><5300>\r"
				+ "<5400><54ff><5400>\r"
				+ "<5500><55ff><5500>\r"
				+ "<5600><56ff><5600>\r"
				+ "<5700><57ff><5700>\r"
				+ "<5800><58ff><5800>\r"
				+ "<5900><59ff><5900>\r"
				+ "<5a00><5aff><5a00>\r"
				+ "<5b00><5bff><5b00>\r"
				+ "<5c00><5cff><5c00>\r"
				+ "<5d00><5dff><5d00>\r"
				+ "<5e00><5eff><5e00>\r"
				+ "<5f00><5fff><5f00>\r"
				+ "endbfrange\r"
				+ "96 beginbfrange\r"
				+ "<6000><60ff><6000>\r"
				+ "<6100><61ff><6100>\r"
				+ "<6200><62ff><6200>\r"
				+ "<6300><63ff><6300>\r"
				+ "<6400><64ff><6400>\r"
				+ "<6500><65ff><6500>\r"
				+ "<6600><66ff><6600>\r"
				+ "<6700><67ff><6700>\r"
				+ "<6800><68ff><6800>\r"
				+ "<6900><69ff><6900>\r"
				+ "<6a00><6aff><6a00>\r"
				+ "<6b00><6bff><6b00>\r"
				+ "<6c00><6cff><6c00>\r"
				+ "<6d00><6dff><6d00>\r"
				+ "<6e00><6eff><6e00>\r"
				+ "<6f00><6fff><6f00>\r"
				+ "<7000><70ff><7000>\r"
				+ "<7100><71ff><7100>\r"
				+ "<7200><72ff><7200>\r"
				+ "<7300><73ff><7300>\r"
				+ "<7400><74ff><7400>\r"
				+ "<7500><75ff><7500>\r"
				+ "<7600><76ff><7600>\r"
				+ "<7700><77ff><7700>\r"
				+ "<7800><78ff><7800>\r"
				+ "<7900><79ff><7900>\r"
				+ "<7a00><7aff><7a00>\r"
				+ "<7b00><7bff><7b00>\r"
				+ "<7c00><7cff><7c00>\r"
				+ "<7d00><7dff><7d00>\r"
				+ "<7e00><7eff><7e00>\r"
				+ "<7f00><7fff><7f00>\r"
				+ "<8000><80ff><8000>\r"
				+ "<8100><81ff><8100>\r"
				+ "<8200><82ff><8200>\r"
				+ "<8300><83ff><8300>\r"
				+ "<8400><84ff><8400>\r"
				+ "<8500><85ff><8500>\r"
				+ "<8600><86ff><8600>\r"
				+ "<8700><87ff><8700>\r"
				+ "<8800><88ff><8800>\r"
				+ "<8900><89ff><8900>\r"
				+ "<8a00><8aff><8a00>\r"
				+ "<8b00><8bff><8b00>\r"
				+ "<8c00><8cff><8c00>\r"
				+ "<8d00><8dff><8d00>\r"
				+ "<8e00><8eff><8e00>\r"
				+ "<8f00><8fff><8f00>\r"
				+ "<9000><90ff><9000>\r"
				+ "<9100><91ff><9100>\r"
				+ "<9200><92ff><9200>\r"
				+ "<9300><93ff><9300>\r"
				+ "<9400><94ff><9400>\r"
				+ "<9500><95ff><9500>\r"
				+ "<9600><96ff><9600>\r"
				+ "<9700><97ff><9700>\r"
				+ "<9800><98ff><9800>\r"
				+ "<9900><99ff><9900>\r"
				+ "<9a00><9aff><9a00>\r"
				+ "<9b00><9bff><9b00>\r"
				+ "<9c00><9cff><9c00>\r"
				+ "<9d00><9dff><9d00>\r"
				+ "<9e00><9eff><9e00>\r"
				+ "<9f00><9fff><9f00>\r"
				+ "<a000><a0ff><a000>\r"
				+ "<a100><a1ff><a100>\r"
				+ "<a200><a2ff><a200>\r"
				+ "<a300><a3ff><a300>\r"
				+ "<a400><a4ff><a400>\r"
				+ "<a500><a5ff><a500>\r"
				+ "<a600><a6ff><a600>\r"
				+ "<a700><a7ff><a700>\r"
				+ "<a800><a8ff><a800>\r"
				+ "<a900><a9ff><a900>\r"
				+ "<aa00><aaff><aa00>\r"
				+ "<ab00><abff><ab00>\r"
				+ "<ac00><acff><ac00>\r"
				+ "<ad00><adff><ad00>\r"
				+ "<ae00><aeff><ae00>\r"
				+ "<af00><afff><af00>\r"
				+ "<b000><b0ff><b000>\r"
				+ "<b100><b1ff><b100>\r"
				+ "<b200><b2ff><b200>\r"
				+ "<b300><b3ff><b300>\r"
				+ "<b400><b4ff><b400>\r"
				+ "<b500><b5ff><b500>\r"
				+ "<b600><b6ff><b600>\r"
				+ "<b700><b7ff><b700>\r"
				+ "<b800><b8ff><b800>\r"
				+ "<b900><b9ff><b900>\r"
				+ "<ba00><baff><ba00>\r"
				+ "<bb00><bbff><bb00>\r"
				+ "<bc00><bcff><bc00>\r"
				+ "<bd00><bdff><bd00>\r"
				+ "<be00><beff><be00>\r"
				+ "<bf00><bfff><bf00>\r"
				+ "endbfrange\r"
				+ "64 beginbfrange\r"
				+ "<c000><c0ff><c000>\r"
				+ "<c100><c1ff><c100>\r"
				+ "<c200><c2ff><c200>\r"
				+ "<c300><c3ff><c300>\r"
				+ "<c400><c4ff><c400>\r"
				+ "<c500><c5ff><c500>\r"
				+ "<c600><c6ff><c600>\r"
				+ "<c700><c7ff><c700>\r"
				+ "<c800><c8ff><c800>\r"
				+ "<c900><c9ff><c900>\r"
				+ "<ca00><caff><ca00>\r"
				+ "<cb00><cbff><cb00>\r"
				+ "<cc00><ccff><cc00>\r"
				+ "<cd00><cdff><cd00>\r"
				+ "<ce00><ceff><ce00>\r"
				+ "<cf00><cfff><cf00>\r"
				+ "<d000><d0ff><d000>\r"
				+ "<d100><d1ff><d100>\r"
				+ "<d200><d2ff><d200>\r"
				+ "<d300><d3ff><d300>\r"
				+ "<d400><d4ff><d400>\r"
				+ "<d500><d5ff><d500>\r"
				+ "<d600><d6ff><d600>\r"
				+ "<d700><d7ff><d700>\r"
				+ "<d800><d8ff><d800>\r"
				+ "<d900><d9ff><d900>\r"
				+ "<da00><daff><da00>\r"
				+ "<db00><dbff><db00>\r"
				+ "<dc00><dcff><dc00>\r"
				+ "<dd00><ddff><dd00>\r"
				+ "<de00><deff><de00>\r"
				+ "<df00><dfff><df00>\r"
				+ "<e000><e0ff><e000>\r"
				+ "<e100><e1ff><e100>\r"
				+ "<e200><e2ff><e200>\r"
				+ "<e300><e3ff><e300>\r"
				+ "<e400><e4ff><e400>\r"
				+ "<e500><e5ff><e500>\r"
				+ "<e600><e6ff><e600>\r"
				+ "<e700><e7ff><e700>\r"
				+ "<e800><e8ff><e800>\r"
				+ "<e900><e9ff><e900>\r"
				+ "<ea00><eaff><ea00>\r"
				+ "<eb00><ebff><eb00>\r"
				+ "<ec00><ecff><ec00>\r"
				+ "<ed00><edff><ed00>\r"
				+ "<ee00><eeff><ee00>\r"
				+ "<ef00><efff><ef00>\r"
				+ "<f000><f0ff><f000>\r"
				+ "<f100><f1ff><f100>\r"
				+ "<f200><f2ff><f200>\r"
				+ "<f300><f3ff><f300>\r"
				+ "<f400><f4ff><f400>\r"
				+ "<f500><f5ff><f500>\r"
				+ "<f600><f6ff><f600>\r"
				+ "<f700><f7ff><f700>\r"
				+ "<f800><f8ff><f800>\r"
				+ "<f900><f9ff><f900>\r"
				+ "<fa00><faff><fa00>\r"
				+ "<fb00><fbff><fb00>\r"
				+ "<fc00><fcff><fc00>\r"
				+ "<fd00><fdff><fd00>\r"
				+ "<fe00><feff><fe00>\r"
				+ "<ff00><ffff><ff00>\r"
				+ "endbfrange\r"
				+ "endcmap\r"
				+ "CMapName currentdict /CMap defineresource pop\r" + "end\r" + "end";

		// The text is stored as the stream data with a Flate filter entry.
		PdfStream stm = new PdfStream();
		stm.putEntry("Filter", new PdfName("FlateDecode"));
		stm.setCompressedData(identityCmap.getBytes());
		return stm;
	}
	private static Set<String> nameSet;
	private static Hashtable<String, Integer> nameTable;
	
	// Builds a ToUnicode CMap stream mapping byte codes to single Unicode characters.
	public static PdfStream buildToUnicodeCMap(Map<ByteKey, String> unicodeVals) throws IOException, PDFException {
		// All keys must have the same byte length; a mixed-length map raises a PDFException, and
		// an empty map leaves length 0.
		int maxByteLen = 0;
		for (ByteKey bk : unicodeVals.keySet()) {
			if (maxByteLen == 0) {
				maxByteLen = bk.bytes.length;
			} else if (maxByteLen != bk.bytes.length) {
				throw new PDFException("We do not support creating ToUnicode CMaps with variable length byte code encodings yet.");
			}
		}
		
		// The codespace follows the key length, e.g. <0000><FFFF> for 2 bytes; length 0 or more
		// than 4 keeps the one-byte range.
		String codespace = "<00><FF>";
		if (maxByteLen == 2) 
			codespace = "<0000><FFFF>";
		else if (maxByteLen == 3)
			codespace = "<000000><FFFFFF>";
		else if (maxByteLen == 4)
			codespace = "<00000000><FFFFFFFF>";
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The writer uses the platform default charset; the text written is ASCII.
		OutputStreamWriter out = new OutputStreamWriter(bout);
		
		// write header
		String registryName = "ToUnicode";
		// Header of a CMapType 2 stream with registry ToUnicode and ordering UCS.
		out.append("/CIDInit /ProcSet findresource begin\r");
		out.append("12 dict begin\r");
		out.append("begincmap\r");
		out.append("/CIDSystemInfo <<\r/Registry (" + registryName + ")\r");
		out.append("/Ordering (UCS)\r");
		out.append("/Supplement 0\r");
		out.append(">> def\r");
		out.append("/CMapName /" + registryName + " def\r");
		out.append("/CMapType 2 def\r");
		
		out.append("1 begincodespacerange\r");
		out.append(codespace + "\r");
		out.append("endcodespacerange\r\r");
		
		
	    /*
	     * A bfrange entry maps a run of consecutive codes to consecutive Unicode values,
	     * starting at the given one. A run never crosses a change of the high byte,
	     * so such runs are split into separate entries.
	     */

		
		// range map
		List<ByteKey> ukList = new ArrayList<>(unicodeVals.keySet());
		// Sorting by length and value makes consecutive codes adjacent.
		Collections.sort(ukList);
		
		ByteKey startRange = null;
		ByteKey prevKey = null;
		List<ByteKey> singles = new ArrayList<>();
		List<ByteKey> ranges = new ArrayList<>();
		// Groups sorted keys into runs, e.g. codes 0x41, 0x42, 0x43 mapped to "A", "B", "C" and
		// 0x50 to "Z" give the range 41 to 43 and the single 50.
		for (ByteKey key : ukList) {
			if (prevKey == null) { 
				// do nothing
			} else if (isConsecutive(prevKey, key, unicodeVals)) {
				// Remembers where the current run began.
				if (startRange == null) {
					startRange = prevKey;
				}
			} else {
				// A break ends the run: a lone key becomes a single and a run becomes a start/end
				// pair.
				if (startRange == null) 
					singles.add(prevKey);
				else {
					ranges.add(startRange);
					ranges.add(prevKey);
					startRange = null;
				}
			}


			prevKey = key;
		}
		
		// Closes the last run or single after the loop.
		if (prevKey != null)  {
			if (startRange == null)
				singles.add(prevKey);
			else {
				ranges.add(startRange);
				ranges.add(prevKey);
			}
		}
		
		// Singles go out in bfchar blocks of at most 100, e.g. 250 singles give blocks of 100, 100
		// and 50.
		int singlesToWrite = 0;
		int rem = 0;
		for (int i=0; i<singles.size(); i++) {
			if (singlesToWrite == 0) {
				rem = singles.size() - i;
				// Each block header carries the size of that block.
				singlesToWrite = (rem > 100) ? 100 : rem;
				out.append(singlesToWrite + " beginbfchar\r");
			}
			
			ByteKey key = singles.get(i);
			
			String uniStr = unicodeVals.get(key);
			// Each code must map to exactly one UTF-16 unit; surrogate pairs and ligature strings
			// are refused.
			if (uniStr == null || uniStr.length() != 1) {
				throw new PDFException("Error converting to unicode");
			}
			
			// Two hex digits per code byte, e.g. 4 for a 2-byte code.
			int len = key.bytes.length << 1;
					
			
			// Writes source and destination in hex padded to the code width, e.g. <0041> <0041>.
			out.append(String.format("<%0" + len + "X> " + "<%0" + len + "X>\r", key.asInt(), (int)uniStr.charAt(0)));
			
			singlesToWrite--;
			
			// Closes the block after its last entry.
			if (singlesToWrite <= 0) {
				out.append("endbfchar\r\r");
			}
		}
		
		
		int rangesToWrite = 0;
		// ranges holds start/end pairs, so the index steps by two and the count is half the
		// remaining size, capped at 100.
		for (int i=0; i<ranges.size(); i+=2) {
			if (rangesToWrite == 0) {
				// Header count for the block.
				rangesToWrite = (ranges.size() - i) >> 1;
				if (rangesToWrite > 100) rangesToWrite = 100;
				out.append(rangesToWrite + " beginbfrange\r");
			}
			
			ByteKey k1 = ranges.get(i);
			ByteKey k2 = ranges.get(i+1);
			
			
			String uniStr = unicodeVals.get(k1);
			if (uniStr == null || uniStr.length() != 1) {
				throw new PDFException("error converting to unicode");
			}
			
			int len = k1.bytes.length << 1;
			
			// The destination is the start value padded to four hex digits; later codes in the
			// range follow it one by one.
			out.append(String.format("<%0" + len + "X>" + "<%0" + len + "X> <%04X>\r", k1.asInt(), k2.asInt(), (int)uniStr.charAt(0)));
			
			rangesToWrite--;
			if (rangesToWrite <= 0) {
				out.append("endbfrange\r\r");
			}
			
		}
		
		out.append("endcmap\r");
		out.append("CMapName currentdict /CMap defineresource pop\r");
		out.append("end\r");
		out.append("end");
		
		// Flushes the writer so every character reaches the byte array.
		out.flush();
		
		PdfStream cmapStream = new PdfStream();
		cmapStream.put("Filter", new PdfName("FlateDecode"));
		cmapStream.setData(bout.toByteArray());
		
		return cmapStream;
	}
	
	/**
	 * Two codes continue a run only if they have the same length, the second is one higher, its
	 * low byte is not 00, and their single-character values are also one apart.
	 */
	private static boolean isConsecutive(ByteKey k1, ByteKey k2, Map<ByteKey, String> unicodeVals) throws PDFException {
		if (k1.bytes.length != k2.bytes.length)
			return false;
		
		// Codes must be exactly one apart.
		if (k2.asInt() != k1.asInt() + 1)
			return false;
		
		// A low byte of 00 starts a new run, e.g. 0x01FF followed by 0x0200 breaks it, so no range
		// crosses a high-byte change.
		if ((k2.asInt() & 0xFF) == 0)
			return false;
		
		// char is consecutive if:
		// 1) It maps to one utf16 value
		// 2) That value is +1 of the previous char's utf16 value
		//
		// Confirm #2 by looking up values in encoding map.
		String uniStr1 = unicodeVals.get(k1);
		String uniStr2 = unicodeVals.get(k2);
		// Missing or multi-character values raise a PDFException rather than ending the run.
		if (uniStr1 == null || uniStr2 == null ||
				uniStr1.length() != 1 || uniStr2.length() != 1)
			throw new PDFException("Error creating ToUnicode: encoding not supported");
		
		// Compares the single UTF-16 units.
		return uniStr1.charAt(0) + 1 == uniStr2.charAt(0);
	}

	// Builds a ToUnicode CMap stream that maps glyph ids of the font to Unicode values.
	private PdfStream buildGidToUnicodeCMap(Object font, Set<Character> cmapKeyCharSet, SortedMap<Integer, Integer> cmap12CharCodeToGidMap) 
	throws PDFException, IOException, Exception {
		// Swaps the optional map's keys and values; the only caller passes null, leaving the map
		// empty.
		Map<Integer, Integer> cmap12Reverse = new HashMap<>();
		if (cmap12CharCodeToGidMap != null) {
			for (Integer gid : cmap12CharCodeToGidMap.keySet()) {
				Integer charCode = cmap12CharCodeToGidMap.get(gid);
				cmap12Reverse.put(charCode, gid);
			}
		}

		
		String registryName = "GIDToUnicode";
		
		// Takes the Unicode-to-glyph table from the helper; loadQSfntly must have run before.
		Map<Character, Integer> unicodeToGidMap = (Map<Character, Integer>) FontEmbedder.cmapClass.getMethod("getUnicodeCMapTable", Object.class).invoke(FontEmbedder.cmapClass, font);
		int maxUniChar = 65535;
		
		SortedSet<Span> sortedSpans = new TreeSet<>();
		// Scans every BMP value, limited to cmapKeyCharSet when given; glyph 0 and unmapped values
		// are skipped.
		for(int c = 0; c<=maxUniChar; c++) {
			if (cmapKeyCharSet == null || cmapKeyCharSet.contains((char)c)) {
				Integer gid = unicodeToGidMap.get((char)c);
				// Each entry becomes a span keyed by glyph ID, with kind holding the Unicode
				// character.
				if (gid != null && gid != 0) {
					Integer cmapGid = cmap12Reverse.get(gid);
					if (cmapGid != null)
						gid = cmapGid;
					
					// Spans start as single glyphs and are merged below.
					Span currentSpan = new Span();
					currentSpan.start = gid; // the GID!
					currentSpan.end = currentSpan.start;
					currentSpan.kind = (char) c; // the Char Code
					sortedSpans.add(currentSpan);
				} // if (gid != null && gid != 0)
			} // if (cmapKeyCharSet == null || cmapKeyCharSet.contains((char)c)) 
		} // for
		
		//coalesce spans
		List<Span> coalesced = new LinkedList<Span>();
		
		// Counts of single-glyph and multi-glyph spans size the bfchar and bfrange blocks.
		int numComplete = 0;
		int numIncomplete = 0;
		Span prevSpan = null;
		for (Span span : sortedSpans) {
			if (prevSpan == null) {
				prevSpan = span;
			} else {
				int cgid = prevSpan.length();
				// Merges when the glyph IDs are adjacent and the character advances by the span's
				// length, e.g. glyphs 10 to 12 for 'a' to 'c' become one span.
				if (span.start == prevSpan.end+1 && span.kind == prevSpan.kind + cgid) {
					prevSpan.end = span.start;
				} else {
					coalesced.add(prevSpan);
					// Each finished span is counted as single or range.
					if (cgid == 1)
						numIncomplete++;
					else
						numComplete++;
					prevSpan = span;
				}
			}			
		}
		// Adds and counts the last open span.
		if (prevSpan != null) {
			coalesced.add(prevSpan);
			if (prevSpan.length() == 1)
				numIncomplete++;
			else
				numComplete++;
		}
		
		// ranges can't cross high-order boundaries, so split if necessary
		for (int i=0; i<coalesced.size(); i++) {
			// Splits multi-glyph spans that cross a high-byte boundary.
			Span span = coalesced.get(i);
			if (span.length() > 1) {
				int csh = span.start & 0xFF00;
				int ceh = span.end & 0xFF00;
				// E.g. a span from 0x00F0 to 0x0210 becomes 0x00F0 to 0x00FF, 0x0100 to 0x01FF and
				// 0x0200 to 0x0210, the later pieces starting 16 and 272 characters on.
				if (csh != ceh) {
					int originalEnd = span.end;
					span.end = csh | 0xFF;
					// A shortened span of one glyph moves from the range count to the single
					// count.
					if (span.length() == 1) {
						numIncomplete++;
						numComplete--;
					}
					int newSpanStart = span.end+1;
					int newSpanEnd = originalEnd;
					int csh2 = newSpanStart & 0xFF00;
					int ceh2 = newSpanEnd & 0xFF00;
					if (csh2 != ceh2)
						newSpanEnd = csh2 | 0xFF;
					// The first new piece's character is the original start character plus the
					// length of the kept piece.
					int newCharCodeStart = span.kind + (span.end - span.start + 1);
					// One extra piece for each high-byte step between the span's start and end.
					int numAdditionalRanges = (ceh - csh) >> 8;
					for (int j=0; j<numAdditionalRanges; j++) {
						Span newSpan = new Span();
						newSpan.start = newSpanStart;
						newSpan.end = newSpanEnd;
						newSpan.kind = (char) newCharCodeStart;
						// Each piece is inserted directly after the shortened span, so the loop
						// visits the new pieces next.
						coalesced.add(i+1, newSpan);
						if (newSpan.length() > 1)
							numComplete++;
						else
							numIncomplete++;
						// Moves on to the next 256-glyph block for the following piece.
						if (j != numAdditionalRanges-1) {
							newCharCodeStart += (newSpanEnd - newSpanStart) + 1;
							newSpanStart = newSpanEnd+1;
							newSpanEnd = originalEnd;
							csh2 = newSpanStart & 0xFF00;
							ceh2 = newSpanEnd & 0xFF00;
							if (csh2 != ceh2)
								newSpanEnd = csh2 | 0xFF;
						} // if
					} // for
				} // if (csh != ceh)
			} // if (span.length() > 1)
		} // for (int i=0; i<coalesced.size(); i++)
		
		// Header with registry GIDToUnicode, ordering UCS and a 2-byte codespace.
		String cmapString = "/CIDInit /ProcSet findresource begin\r" +
			"12 dict begin\r" +
			"begincmap\r" +
			"/CIDSystemInfo <<\r" +
			"/Registry (" + registryName + ")\r" +
			"/Ordering (UCS)\r" +
			"/Supplement 0\r" +
			">> def\r" +
			"/CMapName /" + registryName + " def\r" +
			"/CMapType 2 def\r" +
			"1 begincodespacerange\r" +
			"<0000><FFFF>\r" +
			"endcodespacerange\r";
		
		// Singles go out in blocks of at most 100, each header giving its block size.
		if (numIncomplete > 0) {
			int limit = 100;
			int count = 0;
			boolean hasCodes = true;
			int num = numIncomplete;
			if (num > limit)
				num = limit;
			cmapString += num + " beginbfchar\r";
			for (Span span : coalesced) {
				if (span.length() == 1) {
					// A new block opens at each multiple of 100 once the previous block is closed.
					if (count % limit == 0 && !hasCodes) {
						num = numIncomplete-count;
						if (num > limit)
							num = limit;
						cmapString += num + " beginbfchar\r";
						hasCodes = true;
					}
					// Glyph ID and character are hex padded to at least four digits.
					String cid = Integer.toHexString(span.start);
					while (cid.length() < 4)
						cid = "0" + cid;
					cmapString += "<" + cid + ">";
					
					String span1 = Integer.toHexString(span.kind);
					while (span1.length() < 4)
						span1 = "0" + span1;
					cmapString += "<" + span1 + ">";
					cmapString += "\r";
					
					// Closes a block after its 100th entry.
					if (hasCodes && count % limit == limit-1) {
						cmapString += "endbfchar\r";
						hasCodes = false;
					}
					
					count++;
				}
			}
			// Closes the final, partly filled block.
			if (hasCodes)
				cmapString += "endbfchar\r";
		}
		
		// Ranges use the same 100-entry blocking.
		if (numComplete > 0) {
			int limit = 100;
			int count = 0;
			boolean hasRanges = true;
			int num = numComplete;
			if (num > limit)
				num = limit;
			cmapString += num + " beginbfrange\r";
			for (Span span : coalesced) {
				if (span.length() > 1) {
					if (count % limit == 0 && !hasRanges) {
						num = numComplete-count;
						if (num > limit)
							num = limit;
						cmapString += num + " beginbfrange\r";
						hasRanges = true;
					}
					// Writes start glyph, end glyph and start character, each in four hex digits.
					String cid = Integer.toHexString(span.start);
					while (cid.length() < 4)
						cid = "0" + cid;
					cmapString += "<" + cid + ">" + "<";

					cid = Integer.toHexString(span.end);
					while (cid.length() < 4)
						cid = "0" + cid;
					cmapString += cid + ">" + "<";

					cid = Integer.toHexString(span.kind);
					while (cid.length() < 4)
						cid = "0" + cid;
					cmapString += cid + ">";
					cmapString += "\r";
					
					if (hasRanges && count % limit == limit-1) {
						cmapString += "endbfrange\r";
						hasRanges = false;
					}
					
					count++;
				}
			}
			if (hasRanges)
				cmapString += "endbfrange\r";
		}
		
		
		// Standard CMap trailer.
		cmapString += "endcmap\r" +
		"CMapName currentdict /CMap defineresource pop\r" +
		"end\r" +
		"end";
		
		PdfStream cmapstream = new PdfStream();
		cmapstream.put("Filter", new PdfName("FlateDecode"));
		// The text is ASCII, so the default charset in getBytes does not change it.
		cmapstream.setData(cmapString.getBytes());
		return cmapstream;
	}
	

	

	/**
	 * Builds a ToUnicode stream from a glyph-ID-to-text map, where a text can hold several
	 * characters. Only single-character entries merge into ranges; others become bfchar entries
	 * whose destination holds every UTF-16 unit. The font argument is not read, and the only
	 * caller passes null for font2Unicode.
	 */
	private PdfStream buildToUnicode(Object font, Map<Integer, String> glyphsUsed, SortedMap <Integer, Integer> font2Unicode) throws PDFException, IOException, Exception {

		// Inverse of font2Unicode, left empty when it is null.
		Map<Integer, Integer> inverseMapping = new HashMap<Integer, Integer>();
		if (font2Unicode != null) {
			for (Integer unicode : font2Unicode.keySet()) {
				inverseMapping.put(font2Unicode.get(unicode), unicode);
			}
		}

		String cmapName = "GIDToUnicode";

		SortedSet<CMapRange> cmapRanges = new TreeSet<CMapRange>();

		// One single-glyph range per map entry; the TreeSet sorts them by glyph ID.
		for (Integer gid : glyphsUsed.keySet()) {
			String unicode = glyphsUsed.get(gid);
			CMapRange newRange = new CMapRange();
			newRange.start = newRange.end = gid;
			newRange.text = unicode;
			cmapRanges.add(newRange);
		}

		List<CMapRange> simpleCmapRanges = new LinkedList<CMapRange>();

		int single = 0;
		int range = 0;
		CMapRange last = null;
		// Merges adjacent ranges whose one-character texts advance together.
		for (CMapRange cr : cmapRanges) {
			if (last == null) {
				last = cr;
			} else {
				int lastSize = last.size();

				// E.g. glyphs 5 and 6 with texts "a" and "b" merge, while "fi" at glyph 7 stays
				// single.
				if (
					cr.start == (last.end + 1) &&
					cr.text.length() == 1 &&
					last.text.length() == 1 &&
					cr.text.charAt(0) == (last.text.charAt(0) + lastSize)
				) {
					last.end = cr.start;
				} else {
					simpleCmapRanges.add(last);
					// Counts each finished range as single or range.
					if (lastSize == 1) {
						single++;
					} else {
						range++;
					}

					last = cr;
				}
			}
		}

		// Adds and counts the last range.
		if (last != null) {
			simpleCmapRanges.add(last);
			if (last.size() == 1) {
				single++;
			} else {
				range++;
			}

		}

		// A range  has a start and an end whose high 8 bits (0xHH00) are equal.
		// Enforce this rule, and break up any ranges that violate it.
		for (int i = 0; i < simpleCmapRanges.size(); i++) {
			// Ranges crossing a high-byte boundary are split as in buildGidToUnicodeCMap.
			CMapRange cr = simpleCmapRanges.get(i);
			// Only multi-glyph ranges whose start and end high bytes differ are split.
			if (cr.size() > 1 && (cr.start & 0xff00) != (cr.end & 0xff00)) {

				int rangeStart = cr.start;
				int rangeEnd = cr.end;
				char startValue = cr.text.charAt(0);

				// The kept piece ends at the last glyph of its 256-glyph block.
				cr.end = (cr.start & 0xff00) | 0xff ;

				// A kept piece of one glyph changes from range to single.
				if (cr.size() == 1) {
					range--;
					single++;
				}

				int newRangeStart = cr.end + 1;
				int newRangeEnd = rangeEnd;
				if ((newRangeStart & 0xff00) != (rangeEnd & 0xff00)) {
					newRangeEnd = newRangeStart & 0xff00 | 0xff;
				}
				// Characters of the next piece continue from the start character.
				int newRangeStartValue = startValue + (cr.end - cr.start + 1);
				// One extra piece per high-byte step.
				int middleCount = ((rangeEnd & 0xff00)- (rangeStart & 0xff00)) >> 8;

				for (int j = 0; j < middleCount; j++) {
					CMapRange newCmapRange = new CMapRange();

					newCmapRange.start = newRangeStart;
					newCmapRange.end = newRangeEnd;
					newCmapRange.text = Character.toString((char) newRangeStartValue);

					// Pieces are inserted right after the current range, so the loop visits them
					// next.
					simpleCmapRanges.add(i + 1, newCmapRange);
					if (newCmapRange.size() > 1) {
						range++;
					} else {
						single++;
					}

					// Prepares the next piece for the following high-byte block.
					if (j != middleCount - 1) {
						newRangeStartValue += (newRangeEnd - newRangeStart + 1);
						newRangeStart = newRangeEnd + 1;
						newRangeEnd = rangeEnd;
						if ((newRangeStart & 0xff00) != (rangeEnd & 0xff00)) {
							newRangeEnd = newRangeStart & 0xff00 | 0xff;
						}
					}

				}
			}
		}

		// CMap prefix
		String cmap = "";

		// Header with registry GIDToUnicode, ordering UCS and a 2-byte codespace.
		cmap += "/CIDInit /ProcSet findresource begin\r";
		cmap += "12 dict begin\r";
		cmap += "begincmap\r";
		cmap += "/CIDSystemInfo <<\r";

		cmap += "/Registry (" + cmapName + ")\r";
		cmap += "/Ordering (UCS)\r";
		cmap += "/Supplement 0\r";

		cmap += ">> def\r";
		cmap += "/CMapName /" + cmapName + " def\r";

		cmap += "/CMapType 2 def\r";

		cmap += "1 begincodespacerange\r";
		cmap += "<0000><FFFF>\r";
		cmap += "endcodespacerange\r";

		// Singles go out in blocks of at most 100.
		if (single > 0) {
			int chunkSize = 100;
			boolean open = true;
			int singleIndex = 0;

			int bfCharCount = single;
			if (bfCharCount > chunkSize) {
				bfCharCount = chunkSize;
			}

			cmap += bfCharCount + " beginbfchar\r";

			for (CMapRange cr : simpleCmapRanges) {
				if (cr.size() == 1) {

					// Opens a new block when the previous one is closed and 100 more singles are
					// due.
					if (singleIndex % chunkSize == 0 && !open) {
						int nextCount = single - singleIndex;
						if (nextCount > chunkSize) {
							nextCount = chunkSize;
						}
						cmap += nextCount + " beginbfchar\r";
						open = true;
					}

					String start = Integer.toHexString(cr.start);
					while (start.length() < 4) {
						start = "0" + start;
					}
					cmap += "<" + start + ">";

					cmap += "<";
					// Every UTF-16 unit of the text is written, e.g. "fi" gives <00660069>.
					String sb = "";
					for (char c : cr.text.toCharArray()) {
						String hex = Integer.toHexString(c);
						while (hex.length() < 4) {
							hex = "0" + hex;
						}
						sb += hex;
					}
					cmap += sb + ">\r";

					// Closes a block after its 100th entry.
					if (open && singleIndex % chunkSize == chunkSize - 1) {
						cmap += "endbfchar\r";
						open = false;
					}

					singleIndex++;
				}
			}

			if (open) {
				cmap += "endbfchar\r";
			}
		}

		// Ranges use the same 100-entry blocking.
		if (range > 0) {
			int chunkSize = 100;
			boolean open = true;
			int rangeIndex = 0;

			int bfCharCount = range;
			if (bfCharCount > chunkSize) {
				bfCharCount = chunkSize;
			}

			cmap += bfCharCount + " beginbfrange\r";

			for (CMapRange cr : simpleCmapRanges) {
				if (cr.size() > 1) {
					if (rangeIndex % chunkSize == 0 && !open) {
						int nextCount = range - rangeIndex;
						if (nextCount > chunkSize) {
							nextCount = chunkSize;
						}
						cmap += nextCount + " beginbfrange\r";
						open = true;
					}

					String start = Integer.toHexString(cr.start);
					while (start.length() < 4) {
						start = "0" + start;
					}
					cmap += "<" + start + ">";

					String end = Integer.toHexString(cr.end);
					while (end.length() < 4) {
						end = "0" + end;
					}
					cmap += "<" + end + ">";

					cmap += "<";
					String sb = "";
					// For a range the text is one character, the destination of the first glyph.
					for (char c : cr.text.toCharArray()) {
						String hex = Integer.toHexString(c);
						while (hex.length() < 4) {
							hex = "0" + hex;
						}
						sb += hex;
					}
					cmap += sb + ">\r";

					if (open && rangeIndex % chunkSize == chunkSize - 1) {
						cmap += "endbfrange\r";
						open = false;
					}

					rangeIndex++;
				}
			}

			if (open) {
				cmap += "endbfrange\r";
			}
		}

		// CMap postfix.
		cmap += "endcmap\r";
		cmap += "CMapName currentdict /CMap defineresource pop\r";
		cmap += "end\r";
		cmap += "end";

		PdfStream cmapStream = new PdfStream();
		cmapStream.putEntry("Filter", new PdfName("FlateDecode"));
		// The text is ASCII, so the default charset does not change the bytes.
		cmapStream.setCompressedData(cmap.getBytes());

		return cmapStream;
	}
	

	


	
	/**
	 * Returns the first document font whose dictionary matches by fontsMatch, or null; fonts whose
	 * dictionary cannot be read are skipped.
	 */
	private PdfFontResource findCachedFont(PdfDictionary fontDict)
	{
		PdfFontResource newFont = null;
		
		List<PdfFontResource> fonts = loadFonts();
		
		for (PdfFontResource font : fonts) {
			PdfDictionary fd = null;
			
			try {
				// A failure reading a font's dictionary is ignored for that font.
				fd = font.getFontDictionary();
			} catch (PDFException e) {
			}
			
			if (fd != null) {
				// The first match wins, in loadFonts order.
				if (fontsMatch(fontDict, fd)) {
					newFont = font;
					break;
				}
			}
		}
		
		return newFont;
	}
	
	/**
	 * Stores a new font when none matched and records it through addFont; when a match exists, the
	 * new dictionary's font file is released from the document and the existing font returned.
	 */
	private PdfFontResource cacheFont(PdfFontResource font, PdfDictionary fontDictionary)
	{
		PdfFontResource newFont = font;
		
		if (newFont == null) {
			//Add to document resource.
			PdfReference fontRef = null;
			
			try {
				// A storeFont failure is swallowed, and null is returned.
				fontRef = fontSource.getDocument().storeFont(fontDictionary);
			} catch (PDFException e) {
			}
			
			// Only a stored font is recorded in the lists.
			if (fontRef != null) {
				newFont = new PdfFontResource(fontSource, fontRef);
				addFont(newFont);
			}
		} else {
			// Already cached: release the duplicate font file.
			if (fontDictionary.getFontFile() != null) {
				// Frees the font file of the discarded dictionary, since the existing font is used
				// instead.
				fontSource.getDocument().releaseFont(fontDictionary.getFontFile());
			}
		}
		
		return newFont;
	}
	
	/**
	 * Two dictionaries match when BaseFont, Subtype, FontDescriptor, Encoding and Widths are each
	 * equal in value or both absent; no other entry, such as ToUnicode or DescendantFonts, is
	 * compared.
	 */
	public static boolean fontsMatch (PdfDictionary fontDict1, PdfDictionary fontDict2) {
		
		if (fontDict1 == fontDict2) {
			return true;
		}
		
		boolean bRet = true;
		
		try {
			PdfObject base = fontDict1.getResolved("BaseFont");
			PdfObject base2 = fontDict2.getResolved("BaseFont");
			
			// Each key is compared in turn, and the first mismatch stops the checks.
			bRet = widthsMatch(base, base2);
			
			if (bRet) {
				PdfObject subtype = fontDict1.getResolved("Subtype");
				PdfObject subtype2 = fontDict2.getResolved("Subtype");
				
				bRet = widthsMatch(subtype, subtype2);
			}
			
			if (bRet) {
				PdfObject fontDes = fontDict1.getResolved("FontDescriptor");
				PdfObject fontDes2 = fontDict2.getResolved("FontDescriptor");
				
				bRet = widthsMatch(fontDes, fontDes2);
			}
			
			if (bRet) {
				PdfObject encoding = fontDict1.getResolved("Encoding");
				PdfObject encoding2 = fontDict2.getResolved("Encoding");
				
				bRet = widthsMatch(encoding, encoding2);
			}
			
			if (bRet) {
				
				// Widths is compared last.
				PdfObject widths = fontDict1.getResolved("Widths");
				PdfObject widths2 = fontDict2.getResolved("Widths");
				
				bRet = widthsMatch(widths, widths2);
			}
		} catch (Exception e) {
			// Any exception during comparison counts as no match.
			bRet = false;
		}
		
		
		return bRet;
	}
	
	/**
	 * Null-tolerant value equality used for all five keys: two nulls match, one null does not.
	 */
	private static boolean widthsMatch(PdfObject base, PdfObject base2) throws PDFException {
		if (base != null && base2 != null) {
			return base.equalsValue(base2);
		} else if (base == null && base2 == null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * A run of consecutive codes mapped to consecutive Unicode values.
	 */
	private static class CMapRange implements Comparable<CMapRange>
	{
		/**
		 * Inclusive range of glyph IDs mapped to text; for merged ranges the text is the first
		 * glyph's single character.
		 */
		int start;
		int end;
		String text;

		/**
		 * Inclusive count, e.g. 5 to 6 gives 2.
		 */
		public int size() {
			return end - start + 1;
		}

		/**
		 * Ordered by start only, so the TreeSet keeps one range per start glyph.
		 */
		@Override
		public int compareTo(CMapRange other) {
			if (other == null) {
				throw new NullPointerException();
			}
			// Glyph IDs are small non-negative values, so the subtraction keeps the sign.
			return start - other.start;
		}

	}

	/**
	 * Implemented by Std14Embedder and EmbeddedFontWriter; EmbeddedFontWriter passes the third
	 * argument on as subsetFont and the fourth as subsetWidths.
	 */
	public interface EmbedCallback {
		/**
		 * Receives the code-to-text map, the state to apply, and two flags passed on by position.
		 */
		void writeTo(Map<ByteKey, String> glyphsUsed, AppearanceState as, boolean bOntoSeparateContentStream, boolean bRemoveSource) throws PDFException;
	}

	/**
	 * Exposes a font's name and whether it may be embedded.
	 */
	public interface NamedFont
	{
		String getName();
		boolean isEmbeddable();
	}

	/**
	 * A font name mapping found for a font that is to be embedded: the name of the font to use
	 * instead, and whether that font is tried first (swapped) or only as the fallback.
	 */
	public interface FontAlias
	{
		/**
		 * True when the alias is tried first rather than only as the fallback.
		 */
		boolean isSwapped();
		String getOverrideName();
	}}
