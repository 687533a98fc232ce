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

/**
 * Builds and caches the font resources found in a PageResourceManager's resource sets, and creates
 * the standard Type1 fonts and system fonts on request.
 */
public class FontEmbedder {
	private PageResourceManager fontSource;

	private Map<String, PdfFontResource> fontCache2;
	private List<PdfFontResource> fontObjects, embeddedFonts;
	private com.solvalio.pdf.objects.PdfReference cachedRef = null;
	private static Class<?> cmapClass = null;
	private static String defaultText = "";
	
	/**
	 * These ids share the numbering of standardFontName and standardFontIndex, so 12 and 13 are
	 * the ids that getStandardFont treats as Symbol and ZapfDingbats.
	 */
	public static final int FLAG_0 = 0;
	public static final int timesBold = 1;
	public static final int FORMAT_TYPE_2 = 2;
	public static final int FLAG_3 = 3;
	public static final int helvetica = 4;
	public static final int FLAG_SYMBOLIC = 5;
	public static final int TIMES_BOLD_ITALIC = 6;
	public static final int FLAG_SCRIPT = 7;
	public static final int BACKSPACE = 8;
	public static final int courierBold = 9;
	public  static final int LINE_FEED = 10;
	public  static final int FLAG_11 = 11;
	public static final int FLAG_12 = 12;
	public static final int CARRIAGE_RETURN = 13;
	private FontRegistry fontRegistry;
	/**
	 * Maps a CMap name to its registry, ordering and supplement; "H" and "V" map to Japan1.
	 */
	private static Map<String, CidSystemInfo> cidSystemInfos = new TreeMap<String, CidSystemInfo>();
	/**
	 * The only non-empty encoding names getStandardFont accepts; any other name throws before a
	 * dictionary is built.
	 */
	private static Set<String> cmapNames;
	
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
	 * The three static tables hold the same fourteen lower-case base names, so a lookup must use
	 * the lower-cased name.
	 */
	private static Hashtable<String, Integer> nameIndex = new Hashtable<String, Integer>();
	private static Hashtable<String, Integer> fontFlags = new Hashtable<String, Integer>();

	static {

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

	private int avgWidth, defaultWidth;

	FontEmbedder(PageResourceManager resources) {
		fontCache2 = new HashMap<String, PdfFontResource>();

		fontSource = resources;

		clearCache();
	}

	public PageResourceManager getResources() {
		return fontSource;
	}
	
	/**
	 * The null check is inside the lock, so concurrent callers load the class once and later calls
	 * return at once; a missing class becomes a PDFException.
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
	 * Both lists are dropped together because the unique list is built from the full list; the
	 * next call rebuilds both from the current resource sets.
	 */
	public synchronized void clearCache() {
		fontObjects = null;
		embeddedFonts = null;
	}

	public List<PdfFontResource> getFonts() {
		return loadFonts();
	}

	public List<PdfFontResource> getUniqueFonts() {
		return buildUniqueFonts();
	}

	/**
	 * Fonts whose FontKeys are equal collapse to one entry; the result follows HashSet iteration
	 * order, not resource order.
	 */
	private synchronized List<PdfFontResource> buildUniqueFonts() {
		if (embeddedFonts == null) {
			HashSet<FontKey> encodedFontSet = new HashSet<FontKey>();

			List<PdfFontResource> fonts = loadFonts();
			for (PdfFontResource font : fonts) {
				encodedFontSet.add(new FontKey(font));
			}

			embeddedFonts = new ArrayList<PdfFontResource>(encodedFontSet.size());
			for (FontKey fe : encodedFontSet) {
				embeddedFonts.add(fe.getStream());
			}
		}

		return embeddedFonts;
	}

	/**
	 * The list is built once and returned itself, not as a copy, so callers share it and see fonts
	 * appended by addFont.
	 */
	private synchronized List<PdfFontResource> loadFonts() {
		if (fontObjects == null) {
			fontObjects = new LinkedList<PdfFontResource>();
			Iterator resourceSets = fontSource.getResourceSets().iterator();
			while (resourceSets.hasNext()) {
				PageResources pr = (PageResources) resourceSets.next();
				for (com.solvalio.pdf.objects.PdfObject font : pr.getFontEntries()) {
					if (font instanceof com.solvalio.pdf.objects.PdfReference) {
						try {
							// A reference is kept only if it resolves to a dictionary; a failure
							// to resolve goes to rethrowIfDev and the font is left out.
							if (((com.solvalio.pdf.objects.PdfReference) font).resolve() instanceof com.solvalio.pdf.objects.PdfDictionary) {
								fontObjects.add(new PdfFontResource(fontSource, (com.solvalio.pdf.objects.PdfReference) font));
							}
						} catch (PDFException e) {
							LicenseValidator.rethrowIfDev(new RuntimeException("Error resolving reference in a resource's font table", e));
						}
					} else if (font instanceof com.solvalio.pdf.objects.PdfDictionary) {
						fontObjects.add(new PdfFontResource(fontSource, (com.solvalio.pdf.objects.PdfDictionary) font));
					} else {
						// Entries that are neither a reference nor a dictionary are only logged
						// and skipped.
						LicenseValidator.debugPrint("ERROR: Unexpected internal object for font dictionary.");
					}
				}
			}
		}
		return fontObjects;
	}

	/**
	 * Requires loadFonts to have run first, since fontObjects is not built here; the unique list
	 * is only extended once it exists.
	 */
	private synchronized void addFont(PdfFontResource f) {
		fontObjects.add(f);
		if (embeddedFonts != null)
			embeddedFonts.add(f);
	}

	/**
	 * get Base font name for the specified integer ID
	 */
	private final static String standardFontName(int id) {
		String name;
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

		// A null encoding gives a key distinct from an empty one, e.g. type 4 gives "4-null" and
		// "4-", so each is cached apart.
		String key = Integer.toString(type) + "-" + encoding;
		if (fontCache2.containsKey(key)) {

			PdfFontResource fo = (PdfFontResource) fontCache2.get(key);
			if (fo.getDictionary() != null) {
				return fo;
			} else {
				// a cached font without a dictionary is stale, drop it
				fontCache2.remove(key);
			}
		}

		String base = standardFontName(type);

		// A null or empty encoding skips this check and adds no Encoding entry.
		if (encoding != null && encoding.length() > 0 && !cmapNames.contains(encoding)) {
			throw new PDFException("Invalid encoding value: " + encoding);
		}

		com.solvalio.pdf.objects.PdfDictionary subdict = new com.solvalio.pdf.objects.PdfDictionary();
		subdict.putEntry("Type", new com.solvalio.pdf.objects.PdfName("Font"));
		subdict.putEntry("Subtype", new com.solvalio.pdf.objects.PdfName("Type1"));
		subdict.putEntry("BaseFont", new com.solvalio.pdf.objects.PdfName(base));
		
		// Symbol and ZapfDingbats never get an Encoding entry, even when a valid encoding is
		// passed.
		if (type != FLAG_12 && type != CARRIAGE_RETURN) {
			if (encoding != null && encoding.length() > 0) {
				subdict.putEntry("Encoding", new com.solvalio.pdf.objects.PdfName(encoding));
			}
		}

		PdfFontResource font = cacheFont(findCachedFont(subdict), subdict);
		fontCache2.put(key, font);

		return font;
	}
	
	/**
	 * Only a name that FontNameMap resolves to null gives -1; any other name not listed falls back
	 * to Helvetica (4).
	 */
	public static int standardFontIndex(String baseName) {
		baseName = FontNameMap.resolve(baseName);
		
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
			return 4;
		}
	}
	
	/**
	 * Created on first call from the document reader and reused afterwards.
	 */
	public FontRegistry getConfig() {
		if (fontRegistry == null) {
			com.solvalio.rb.document.PDFDocumentBase reader = fontSource.getReader();
			fontRegistry = new FontRegistry(reader);
		}
			
		return fontRegistry;
	}


	public PdfFontResource loadSystemFont(String fontName, String encoding) throws PDFException {
		OpenTypeFont openTypeFont = LocalFonts.getFont(fontName, false, false);
		Font font;
		// A font LocalFonts cannot find fails inside this try as well, so every lookup or load
		// failure surfaces as the same PDFException.
		try {
			font = Font.createFont(Font.TRUETYPE_FONT, new File(openTypeFont.getFilePath()));
		} catch (Exception e) {
			throw new PDFException("ERROR: Couldn't find system font: " + fontName, e);
		}
		return buildFontDict(font, encoding, openTypeFont);
	}
}
