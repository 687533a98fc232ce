/*
 * Turns PDF font dictionaries into FontBase2 objects. It picks a route by Subtype: Type3, Type0
 * composite, a bare CIDFont (answered with a substitute), or a simple font. loadFont first
 * consults a two-level cache keyed by the dictionary's reference, then calls createFontByType, and
 * turns any FontLoadException into a substitute font that is cached like a real one. Simple fonts
 * try the embedded program first, then a standard-14 program, then a system AWT font, then an
 * alias or created font. Composite fonts first gather a FontInfo (descendant dictionary, Registry
 * and Ordering, CMaps, widths) and then use the embedded program or map by character collection.
 * Parsed embedded programs are shared through fontFileCache, keyed by their stream reference.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font.desc.FontException;
import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.desc.TrueTypeFont;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.FontEncoding;
import com.solvalio.font.embed.GlyphNames;
import com.solvalio.font3.BaseFont;
import com.solvalio.font3.CidFont;
import com.solvalio.font3.EmbeddedFont3;
import com.solvalio.font3.EmbeddedFont2;
import com.solvalio.font3.EmbeddedFont;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontDescriptor;
import com.solvalio.font3.FontDimensions;
import com.solvalio.font3.FontInfo;
import com.solvalio.font3.FontInstance;
import com.solvalio.font3.FontMappings;
import com.solvalio.font3.FontResource;
import com.solvalio.font3.FontResources;
import com.solvalio.font3.FontResources2;
import com.solvalio.font3.SimpleFont;
import com.solvalio.font3.StandardFont;
import com.solvalio.font3.SymbolicFontSettings;
import com.solvalio.font3.ToUnicodeCMap;
import com.solvalio.font3.Type3Font;
import com.solvalio.font3.WidthMap;
import com.solvalio.render.font.profile.HelveticaProfile;
import com.solvalio.pdf.FontSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.ObjectCacheEntry;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Tools for getting font instances. The desired font can be specified several ways:
 *   Embedded font program
 *   Standard 14 font
 *   Font name
 *   Font abbreviation
 *
 */
public class PdfFontFactory {

	/**
	 * Loaded fonts, grouped by the reference of their font dictionary.
	 */
	private ObjectCacheEntry<PdfReference, ObjectCacheEntry<Object, FontBase2>> fontCache = new ObjectCacheEntry<PdfReference, ObjectCacheEntry<Object, FontBase2>>();

	/**
	 * Font file cache.
	 */
	private ObjectCacheEntry<PdfReference, FontProgram> fontFileCache = new ObjectCacheEntry<PdfReference, FontProgram>();

	/**
	 * The page resources resolver.
	 */
	private PageResourceManager resourceProvider;

	/**
	 * Supplies the numeric suffix for Type3 fonts that have no Name entry, giving "Type3-1", then
	 * "Type3-2", and so on. It advances only when a name had to be invented, and each factory
	 * instance counts on its own.
	 */
	private int type3Counter = 1;

	/**
	 * Highest CID value a CIDFont can address.
	 */
	private final static int MAX_CID = 0xFFFF;

	/**
	 * The class that loads non-embedded fonts.
	 */
	private CjkFontMapper fontLoader;

	/**
	 * Font subtype names.
	 */
	public final static String TYPE0 = "Type0";
	public final static String TYPE1 = "Type1";
	public final static String TYPE3 = "Type3";
	public final static String TRUE_TYPE = "TrueType";
	public final static String CID_TYPE0 = "CIDFontType0";
	public final static String CID_TYPE2 = "CIDFontType2";
	
	/**
	 * Font file locations for standard 14 fonts.
	 */
	private static Map<String, String> standardFontPaths;
	
	/**
	 * Abbreviations to possible font names.
	 */
	private static Map<String, String> abbreviationToName;
	
	/**
	 * Font names to abbreviations.
	 */
	public static Map<String, String> nameToAbbreviation;
	
	/**
	 * The default font.
	 */
	private final static FontBase2 defaultFont;
	private final static FontProgram defaultFontProgram;
	
	static {
		// Keys are lower case because getStandardFontStream lowercases the requested name before
		// the lookup, so "Times-Roman" and "TIMES-ROMAN" find the same resource path.
		standardFontPaths = new HashMap<String, String>();
		standardFontPaths.put("courier",			"/fonts/qc.pfb");
		standardFontPaths.put("courier-bold",		"/fonts/qcb.pfb");
		standardFontPaths.put("courier-oblique",	"/fonts/qci.pfb");
		standardFontPaths.put("courier-boldoblique","/fonts/qcbi.pfb");
		standardFontPaths.put("helvetica",			"/fonts/qh.pfb");
		standardFontPaths.put("helvetica-bold",		"/fonts/qhb.pfb");
		standardFontPaths.put("helvetica-oblique",	"/fonts/qhi.pfb");
		standardFontPaths.put("helvetica-boldoblique","/fonts/qhbi.pfb");
		standardFontPaths.put("times-roman",		"/fonts/qt.pfb");
		standardFontPaths.put("times-bold",			"/fonts/qtb.pfb");
		standardFontPaths.put("times-italic",		"/fonts/qti.pfb");
		standardFontPaths.put("times-bolditalic",	"/fonts/qtbi.pfb");
		standardFontPaths.put("symbol",				"/fonts/qsy.pfb");
		standardFontPaths.put("zapfdingbats",		"/fonts/qzd.pfb");

		// "Helvetica" also maps to itself, so that full name is accepted as a key. getStandardFont
		// additionally accepts any full name by searching the values.
		abbreviationToName = new HashMap<String, String>();
		abbreviationToName.put("CoBO", "Courier-BoldOblique");
		abbreviationToName.put("CoBo", "Courier-Bold");
		abbreviationToName.put("CoOb", "Courier-Oblique");
		abbreviationToName.put("Cour", "Courier");
		abbreviationToName.put("HeBO", "Helvetica-BoldOblique");
		abbreviationToName.put("HeBo", "Helvetica-Bold");
		abbreviationToName.put("HeOb", "Helvetica-Oblique");
		abbreviationToName.put("Helv", "Helvetica");
		abbreviationToName.put("Helvetica", "Helvetica");
		abbreviationToName.put("Symb", "Symbol");
		abbreviationToName.put("TiBI", "Times-BoldItalic");
		abbreviationToName.put("TiBo", "Times-Bold");
		abbreviationToName.put("TiIt", "Times-Italic");
		abbreviationToName.put("TiRo", "Times-Roman");
		abbreviationToName.put("ZaDb", "ZapfDingbats");
		
		// Holds the reverse of abbreviationToName for the fourteen standard names. It is public
		// and mutable, so changes made elsewhere affect every user of the class.
		nameToAbbreviation = new HashMap<String, String>();
		nameToAbbreviation.put("Courier-BoldOblique", "CoBO");
		nameToAbbreviation.put("Courier-Bold", "CoBo");
		nameToAbbreviation.put("Courier-Oblique", "CoOb");
		nameToAbbreviation.put("Courier", "Cour");
		nameToAbbreviation.put("Helvetica-BoldOblique", 	"HeBO");
		nameToAbbreviation.put("Helvetica-Bold", 	"HeBo");
		nameToAbbreviation.put("Helvetica-Oblique", 	"HeOb");
		nameToAbbreviation.put("Helvetica", 		"Helv");
		nameToAbbreviation.put("Symbol", 			"Symb");
		nameToAbbreviation.put("Times-BoldItalic", 	"TiBI");
		nameToAbbreviation.put("Times-Bold", 		"TiBo");
		nameToAbbreviation.put("Times-Italic", 		"TiIt");
		nameToAbbreviation.put("Times-Roman", 		"TiRo");
		nameToAbbreviation.put("ZapfDingbats", 		"ZaDb");

		// Both defaults are built once, when the class is initialised, and are shared by every
		// factory. defaultFont is Helvetica at size 10 with StandardEncoding. defaultFontProgram
		// seeds the CjkFontMapper that getFontLoader creates.
		defaultFont = FontMappings.getFontObject("Helvetica", 10f, CharEncoding.forName("StandardEncoding"), HelveticaProfile.getInstance());
		defaultFontProgram = FontMappings.getStandardFont("Helvetica").getProgram();
	}


	/**
	 * Create a new PdfFontFactory.
	 */
	public PdfFontFactory(PageResourceManager resourceProvider) {
		// The provider is kept for two uses: Type3 fonts need it to run glyph procedures, and the
		// lazily created CjkFontMapper receives it.
		this.resourceProvider = resourceProvider;
	}


	/**
	 * Get a font instance.
	 * @param fontDict the font dictionary.
	 * @param size the desired font size.
	 * @param resources the page's resources resolver.
	 * @return a font.
	 */
	public FontBase2 createFont(PdfDictionary fontDict, float size, PageResources resources) throws PDFException {
		// Passing a null appearance means that a dictionary which has a reference, but was not
		// itself reached through a PdfReference, gets no cache key and is rebuilt on every call.
		return loadFont(fontDict, size, resources, null);
	}

	/**
	 * Carries the three cache coordinates. fontName groups all sizes of one dictionary inside
	 * fontCache, owner names the font regardless of size, and cacheKey is owner plus size. A null
	 * owner means the font is neither looked up nor stored.
	 */
	private class FontCacheKey {
		
		String cacheKey = null;

		Object owner = null;

		PdfReference fontName = null;
		
		
		public FontCacheKey(String key, Object owner, PdfReference fontName) {
			this.cacheKey = key;
			this.owner = owner;
			this.fontName = fontName;
		}
	}
	
	/**
	 * Example: a dictionary reached through its reference, requested at size 10f, gets that
	 * reference as owner and owner + ":10.0" as key. Without a reference, both owner and key stay
	 * null and caching is skipped.
	 */
	private FontCacheKey createFontKey(PdfDictionary fontDict, float size, String keySuffix) {
		// get a key to represent this font in the cache
		String key = null;
		Object owner = null;
		PdfReference fontName = fontDict.getReference();
		if(fontName != null) {
			// A dictionary fetched through a reference is identified by that reference alone.
			// Otherwise the same reference can stand for several appearance copies, so the suffix
			// is folded into the owner to keep those copies apart.
			if(fontDict.getSourceObject() instanceof PdfReference) {
				owner = fontName;
				key = owner + ":" + size;
			} else {
				// a font dictionary that is not referenced directly is only cached
				// together with the given key suffix.
				if(keySuffix != null) {
					owner = fontName.toString() + ":" + keySuffix;
					key = owner + ":" + size;
				}
			}
		}
		
		return new FontCacheKey(key, owner, fontName);
	}
	
	/**
	 * Tries the exact size first, then the owner entry, which holds the last font loaded for that
	 * dictionary at whatever size. Example: a font cached at 10 and requested at 12 misses
	 * ":12.0", then derives the size-10 font to 12 and stores it under the ":12.0" key. A size of
	 * -1 accepts the owner entry's size unchanged.
	 */
	private FontBase2 findCachedFont(FontCacheKey key, float size) {
		ObjectCacheEntry<Object, FontBase2> fonts = fontCache.get(key.fontName);
		
		if(key.owner != null) {
			if(fonts != null) {
				FontBase2 font = fontCache.get(key.fontName).get(key.cacheKey);
				if(font != null)
					return font;

				font = fonts.get(key.owner);
				if(font != null) {
					if(size != -1 && font.getSize() != size) {
						font = font.deriveFont(size);
						fonts.put(key.cacheKey, font);
					}
					return font;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Stores the font under both owner and cacheKey. The owner entry is overwritten by each newly
	 * loaded font and becomes the base that findCachedFont derives other sizes from.
	 */
	private void cacheFont(FontBase2 font, FontCacheKey key) {
		if(key.owner != null) {
			// cache this font
			ObjectCacheEntry<Object, FontBase2> cachedFonts = fontCache.get(key.fontName);
			if(cachedFonts == null) {
				cachedFonts = new ObjectCacheEntry<Object, FontBase2>();
				fontCache.put(key.fontName, cachedFonts);
			}
			
			cachedFonts.put(key.owner, font);
			cachedFonts.put(key.cacheKey, font);
		}
	}
	
	/**
	 * Load a font instance.
	 * @param fontDict the font dictionary.
	 * @param size the desired font size.
	 * @param resources the page's resources resolver.
	 * @param appearance unique string to distinguish the copy of this font from other copies.
	 * @return a font.
	 */
	public FontBase2 loadFont(PdfDictionary fontDict, float size, PageResources resources, String appearance) throws PDFException {
		FontBase2 font;
		
		// The appearance string only matters for dictionaries not reached through a reference; see
		// createFontKey.
		FontCacheKey key = createFontKey(fontDict, size, appearance);
		
		font = findCachedFont(key, size);
		if(font != null) {
			return font;
		}
		
		// we do not have this font loaded in the cache, so let's try to load it
		Object owner = null;
		// Only FontLoadException is turned into a substitute here. Other PDFExceptions propagate,
		// and so does the exception that createSubstituteFont throws when substitution is
		// disabled, in which case nothing is cached.
		try {
			font = createFontByType(fontDict, size, resources);
		} catch(FontLoadException e) {
			// Error loading font
			String fontName = null;
			PdfObject actualFont = fontDict.getResolved("BaseFont");
			if(actualFont != null) {
				fontName = actualFont.toString();
			}
			font = createSubstituteFont(size, e.getMessage(), fontName, fontDict);
		}
		
		// The substitute is cached under the same key, so a failing dictionary is not retried at
		// that size.
		cacheFont(font, key);
		
		return font;
	}
	
	
	private FontBase2 createFontByType(PdfDictionary fontDict, float size, PageResources resources) throws PDFException {
		// The ToUnicode CMap is read once and shared by every font kind. A broken CMap yields null
		// rather than an exception.
		ToUnicodeCMap toUnicode = getToUnicodeCMap(fontDict);
		
		// The order of tests matters only for readability, since the Subtype names are exclusive.
		// A dictionary whose Subtype is a CIDFont type (a descendant used directly) gets a
		// substitute. Type1, TrueType and a missing Subtype all fall through to the simple path.
		if(isType3Font(fontDict)) {
			return createType3Font(fontDict, size, resources, toUnicode);
		} else if(isType0Font(fontDict)) {
			return createCIDFont(fontDict, size, toUnicode);
		} else if(isCIDFont(fontDict)) {
			Object name = fontDict.getResolved("Subtype"); 
			return createSubstituteFont(size, name + " fonts not supported.", null, fontDict);		
		} else {
			return createSimpleFont(fontDict, size, toUnicode);
		}		
	}


	/**
	 * Builds a non-composite font. The embedded program is tried first. If it cannot be parsed,
	 * the code falls back to the name-based lookup and finally to a generic substitute, marking
	 * the fallback symbolic.
	 */
	private FontBase2 createSimpleFont(PdfDictionary fontDictionary, float size, ToUnicodeCMap toUnicode) throws PDFException {
		FontBase2 font;
		
		PdfObject baseFontObj = fontDictionary.getResolved("BaseFont");
		// Without a BaseFont there is no name to look up, so a substitute is returned straight
		// away instead of throwing.
		if(baseFontObj == null) {
			return createSubstituteFont(size, "Missing base font name.", null, fontDictionary);
		}
		
		String fontName = baseFontObj.getText();		
		// A missing FontDescriptor yields a null descriptor, which hasEmbeddedFontFile treats as
		// "not embedded".
		FontDescriptor descriptor = getFontDescriptor((PdfDictionary)fontDictionary.getResolved("FontDescriptor"));			
		if(hasEmbeddedFontFile(descriptor)) {
			try {
				font = createEmbeddedFont(fontDictionary, descriptor, size, toUnicode, fontName);
			} catch(EmbeddedFontException e) {
				
				font = loadNamedFont(fontName, fontDictionary, descriptor, size, toUnicode);
				// loadNamedFont returns null when neither a standard, system nor alias font
				// matches, so this branch always ends with some font or an exception from
				// createSubstituteFont.
				if(font == null) {
					font = createSubstituteFont(size, e.getMessage(), fontName, fontDictionary);
				}
				font.setSymbolic(true);
				// The log text is chosen by the fallback's vertical-text flag; the caught
				// exception is logged in both cases.
				if(font.isVerticalText()) {
					LicenseValidator.debugPrint("Error processing embedded font file for font " + fontName + ": using Standard PDF font, " + font.getDisplayName());
				} else {
					LicenseValidator.debugPrint("Error processing embedded font file for font " + fontName + ": using system font, " + font.getDisplayName());					
				}
				LicenseValidator.logThrowable(e);
			}			
		} else {
			font = loadNamedFont(fontName, fontDictionary, descriptor, size, toUnicode);
		}
				
		return font;
	}


	/**
	 * Returns true when the descriptor names at least one of FontFile, FontFile2 or FontFile3, and
	 * false for a null descriptor.
	 */
	public static boolean hasEmbeddedFontFile(FontDescriptor descriptor) {
		if(descriptor != null) {
			if(descriptor.getFontFile2() != null || descriptor.getFontFile() != null || descriptor.getFontFile3() != null) {
				return true;
			}
		}
		return false;
	}


	/**
	 * For a Type0 font the descriptor lives on the first DescendantFonts entry, so that entry is
	 * checked instead of the top-level dictionary.
	 */
	public static boolean isFontEmbedded(PdfDictionary fontDict) throws PDFException {
		if(fontDict != null) {
			PdfObject obj = fontDict.getResolved("Subtype");
			Object name = null;

			PdfDictionary fontDescriptor = null;
			if(obj != null && obj.isNameEqual(TYPE0)) {
				PdfArray descfonts = (PdfArray)fontDict.getResolved("DescendantFonts");
				PdfDictionary df = (PdfDictionary)descfonts.get(0);
				fontDescriptor = (PdfDictionary)df.getResolved("FontDescriptor");				
			} else {
				fontDescriptor = (PdfDictionary)fontDict.getResolved("FontDescriptor");
			}
			
			FontDescriptor descriptor = getFontDescriptor(fontDescriptor);
			
			if(descriptor != null) {
				if(descriptor.getFontFile2() != null || descriptor.getFontFile() != null || descriptor.getFontFile3() != null) {
					return true;
				}
			}
		}

		return false;
	}

	
	/**
	 * Test if this font is a CID Font.
	 * @return true if it is a CID Font.
	 **/
	private static boolean isCIDFont(PdfDictionary fontDict) throws PDFException {
		if(fontDict.getResolved("Subtype") != null) {
			if(fontDict.getResolved("Subtype").isNameEqual(CID_TYPE0) || 
					fontDict.getResolved("Subtype").isNameEqual(CID_TYPE2)) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Test if this font is a Type3 Font.
	 * @return true if it is a Type3 Font.
	 **/
	private static boolean isType3Font(PdfDictionary fontDict) throws PDFException {
		if(fontDict.getResolved("Subtype") != null) {
			if(fontDict.getResolved("Subtype").isNameEqual(TYPE3)) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Test if this font is a Type0 Font.
	 * @return true if it is a Type0 Font.
	 **/
	private static boolean isType0Font(PdfDictionary fontDict) throws PDFException {
		if(fontDict.getResolved("Subtype") != null) {
			if(fontDict.getResolved("Subtype").isNameEqual(TYPE0)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Looks the name up among the standard 14 first, then among system fonts. A bundled standard
	 * program still takes its encoding and widths from the PDF dictionary.
	 */
	private FontBase2 loadNamedFont(String fontName, PdfDictionary fontDictionary, FontDescriptor descriptor, float size, ToUnicodeCMap toUnicode) throws PDFException {
		FontProgram fontFile;
		
		StandardFont standard = FontMappings.getStandardFont(fontName); 
		if(standard != null) {
			fontFile = standard.getProgram();
			if(fontFile != null) {
				return createFontFromProgram(fontFile, fontName, fontDictionary, descriptor, size, toUnicode);
			}
		}
		
		return loadSystemFont(fontName, fontDictionary, descriptor, size, toUnicode);
	}

	
	private FontBase2 loadSystemFont(String fontName, PdfDictionary fontDictionary, FontDescriptor descriptor, float size, ToUnicodeCMap toUnicode) throws PDFException {
		FontBase2 font = null;
	
		// Tries the exact name, then the name with every space removed. For example "Arial Bold"
		// is retried as "ArialBold".
		Font systemFont = FontMappings.findFont(fontName);
		if(systemFont == null && fontName != null && fontName.indexOf(' ') != -1) {
			// strip all spaces out of the name.
			systemFont = FontMappings.findFont(fontName.replaceAll(" ", ""));
		}
		
		if(systemFont != null) {
			// found a system font by this name.
			font = createSimpleAwtFont(systemFont, fontName, fontDictionary, descriptor, size, toUnicode);
		} else {
			font = loadSubstituteFont(fontName, fontDictionary, descriptor, size, toUnicode);
		}
		
		return font;
	}
	
	
	/**
	 * Last name-based attempt: an alias of a standard font first, then a font built by
	 * FontMappings from the name and descriptor. Returns null when neither produces a font.
	 */
	private FontBase2 loadSubstituteFont(String fontName, PdfDictionary fontDictionary, FontDescriptor descriptor, float size, ToUnicodeCMap toUnicode) throws PDFException {
		FontProgram fontFile;
		
		StandardFont standard = FontMappings.findStandardFontByAlias(fontName);
		if(standard != null) {
			fontFile = standard.getProgram();
			if(fontFile != null) {
				return createFontFromProgram(fontFile, fontName, fontDictionary, descriptor, size, toUnicode);
			}
		}
		
		Font sFont = FontMappings.createFont(fontName, descriptor, size);
		if(sFont != null) {
			return createSimpleAwtFont(sFont, fontName, fontDictionary, descriptor, size, toUnicode);
		}
		
		return null;
	}

	
	/**
	 * Wraps an AWT font. The FontBase2 and its BaseFont engine refer to each other, so setEngine
	 * must run before the font is returned.
	 */
	private static FontBase2 createSimpleAwtFont(Font font, String fontName, PdfDictionary fontDictionary, FontDescriptor descriptor, float size, ToUnicodeCMap toUnicode) throws PDFException {
		FontBase2 fontBase;
		boolean isTrueType = false;
		boolean isSymbolic = false;


		if(fontDictionary != null) {
			PdfObject obj = fontDictionary.getResolved("Subtype");
			// For TrueType no default encoding is supplied. loadEncoding can then return null,
			// which lets the symbolic test below take effect.
			if(obj != null && obj.isNameEqual(TRUE_TYPE)) {
				isTrueType = true;
			}
		}

		CharEncoding standardEncoding = null;
		if(!isTrueType) {
			standardEncoding = CharEncoding.forName("StandardEncoding");
		}
		
		CharEncoding encoding;
		if(fontDictionary != null) {
			encoding = loadEncoding(fontName, fontDictionary, standardEncoding, null);
		} else {
			encoding = standardEncoding;
		}
		
		// The font counts as symbolic only when the descriptor says so and no encoding could be
		// resolved. Example: a TrueType font with the symbolic flag and no Encoding entry ends up
		// true.
		isSymbolic = (descriptor != null && descriptor.isSymbolic() && encoding == null);
		
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, isTrueType && isSymbolic); 
		
		FontResources resources =  createFontMetrics(fontDictionary, descriptor, true);
		
		if(isTrueType) {
			// A TrueType font gets SymbolicFontSettings with the symbolic flag; every other
			// subtype gets EmbeddedFont. The reference is null when there is no dictionary.
			fontBase = new SymbolicFontSettings(fontName, fontEncoding, fontDictionary != null ? fontDictionary.getReference() : null, resources, isSymbolic);
		} else {
			fontBase = new EmbeddedFont(fontName, fontEncoding, fontDictionary != null ? fontDictionary.getReference() : null, resources);
		}

		BaseFont awtFont = new BaseFont(fontBase, font, size, fontEncoding, descriptor);
		fontBase.setEngine(awtFont);
				
		return fontBase;
	}


	/**
	 * Builds a font with no dictionary: StandardEncoding, no ToUnicode, and empty metrics so
	 * widths come from the AWT font. Only createHelveticaSubstitute calls it.
	 */
	private static FontBase2 createStandardFont(Font font, String fontName, float size) throws PDFException {
		
		CharEncoding standardEncoding = CharEncoding.forName("StandardEncoding");
		FontEncoding fontEncoding = new FontEncoding(standardEncoding, null, false); 
		FontResources resources = new FontResources();
		FontBase2 fontBase = new EmbeddedFont(fontName, fontEncoding, null, resources);

		BaseFont awtFont = new BaseFont(fontBase, font, size, fontEncoding, null);
		fontBase.setEngine(awtFont);

		return fontBase;
	}

	
	/**
	 * Wraps a bundled standard program. The program's own encoding is the fallback when the
	 * dictionary has no usable Encoding, and the result is flagged with setSubset(true).
	 */
	private FontBase2 createFontFromProgram(FontProgram fontFile, String fontName, PdfDictionary fontDictionary, FontDescriptor descriptor, float size, ToUnicodeCMap toUnicode) throws PDFException {

		CharEncoding encoding = loadEncoding(fontName, fontDictionary, fontFile.getEncoding(), fontFile);
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, false);
		
		FontResources resources =  createFontMetrics(fontDictionary, descriptor, true);
		
		EmbeddedFont fontBase = new EmbeddedFont(fontName, fontEncoding, fontDictionary.getReference(), resources);

		FontInstance font = new FontInstance(fontFile, fontBase, fontEncoding, size, descriptor);
		fontBase.setEngine(font);
		fontBase.setSubset(true);
		
		return fontBase;
	}
	

	/**
	 * Load a font from an embedded font program. 
	 * @param fontDictionary FontDictionary describing the font.
	 * @param descriptor FontDescriptor describing the font.
	 * @param size Desired size for the font instance.
	 * @param toUnicode The ToUnicode CMap of the font, or null.
	 * @param fontName The font name.
	 * @return The font instance.
	 * @throws EmbeddedFontException Thrown if the embedded font program is missing or cannot be parsed.
	 * @throws PDFException Thrown if there is a general problem for the PDF Library. (i.e. getting embedded stream)
	 */
	private FontBase2 createEmbeddedFont(PdfDictionary fontDictionary, 
										FontDescriptor descriptor, 
										float size, ToUnicodeCMap toUnicode, 
										String fontName) throws PDFException, EmbeddedFontException {
		FontBase2 font;
		Object descriptorDict = null;
		boolean symbolic = false;
		
		// get the font program
		FontProgram fontFile = loadEmbeddedFontProgram(descriptor, fontName);
		
		CharEncoding encoding = loadEncoding(fontName, fontDictionary, fontFile.getEncoding(), fontFile);
		// The TrueType route is taken only when Subtype is TrueType and the parsed program reports
		// isEmbedded. Otherwise the font is handled as EmbeddedFont.
		boolean isTrueType = fontDictionary.getResolved("Subtype").isNameEqual(TRUE_TYPE);
		if(isTrueType && !fontFile.isEmbedded()) {
			isTrueType = false;
		}
		
		boolean isDefinedSymbolic = descriptor != null && descriptor.isSymbolic();
		// When a symbolic TrueType font has no resolved encoding, FontEncoding is told to treat it
		// as symbolic, and the cmap table is loaded here before the FontInstance is built.
		if(isTrueType && fontFile instanceof TrueTypeFont) {
			TrueTypeFont ttf = (TrueTypeFont)fontFile;
			if(isDefinedSymbolic && encoding == null) {
				ttf.getCmapTable().ensureLoaded();
			}
		}

		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, isTrueType && isDefinedSymbolic);
		
		FontResources resources =  createFontMetrics(fontDictionary, descriptor, true);
		
		if(isTrueType) {
			font = new SymbolicFontSettings(fontName, fontEncoding, fontDictionary.getReference(), resources, isDefinedSymbolic);
		} else {
			font = new EmbeddedFont(fontName, fontEncoding, fontDictionary.getReference(), resources);
		}		
		
		FontInstance fontImpl = new FontInstance(fontFile, font, fontEncoding, size, descriptor);
		font.setEngine(fontImpl);
		font.setEmbedded(true);
		font.setSymbolic(symbolic);
		
		return font;
	}


	/**
	 * Chooses the stream in the order FontFile2, FontFile, FontFile3. Each referenced stream is
	 * decoded and parsed once, and later fonts that point at the same stream get the same
	 * FontProgram. The caller must pass a non-null descriptor.
	 */
	private FontProgram loadEmbeddedFontProgram(FontDescriptor descriptor, String fontName) throws EmbeddedFontException, PDFException {
		FontProgram fontFile;
		PdfStream fontStream = null;
		
		if(descriptor.getFontFile2() != null) {
			fontStream = descriptor.getFontFile2();
		} else if(descriptor.getFontFile() != null){
			fontStream = descriptor.getFontFile();
		} else if(descriptor.getFontFile3() != null) {
			fontStream = descriptor.getFontFile3();
		}
		
		if(fontStream == null) {
			throw new EmbeddedFontException("Missing font file, " + fontName + ".");
		}
		
        try {
			 PdfReference ref = fontStream.getReference();
			 fontFile = fontFileCache.get(ref);
			 if(fontFile == null) {
				ByteBuffer data = ByteBuffer.wrap(fontStream.getDecodedData());
				fontFile = FontProgram.open(data, fontName);
				fontFileCache.put(ref, fontFile);
			 }
		} catch (FontException fe) {
			// Parse and I/O failures become EmbeddedFontException, which the callers catch to fall
			// back to a non-embedded font.
			throw new EmbeddedFontException("Font parsing error loading embedded font, " + fontName + ".", fe);
		} catch(IOException e) {
			throw new EmbeddedFontException("IO Exception encountered loading embedded font, " + fontName + ".", e);
		}

		return fontFile;
	}


	/**
	 * Reads FirstChar and LastChar, defaulting to 0, and the Widths array. With divide1000 a width
	 * of 600 is stored as 0.6; Type3 fonts pass false and keep the raw values. An invalid Widths
	 * entry is ignored and leaves widths unset. A missing width of -1 is not copied.
	 */
	private static FontResources createFontMetrics(PdfDictionary fontDictionary, FontDescriptor descriptor, boolean divide1000) throws PDFException {
		FontResources metrics =  new FontResources();
		
		if(fontDictionary != null) {
			// A missing FirstChar or LastChar becomes 0.
			metrics.firstChar = PdfConversions.intValueOr(fontDictionary.getResolved("FirstChar"), 0);
			metrics.lastChar = PdfConversions.intValueOr(fontDictionary.getResolved("LastChar"), 0);
			
			try {
				PdfArray widths = fontDictionary.getAs("Widths", PdfArray.class);
				// An empty Widths array leaves widths unset, just like a missing one.
				if(widths != null && widths.size() > 0) {
					metrics.widths = new double[widths.size()];
					for(int i = 0; i < widths.size(); i++) {
						metrics.widths[i] = widths.get(i).getDoubleValue();
						if(divide1000) {
							metrics.widths[i] /= 1000.0d;
						}
					}
				}
			} catch (InvalidPdfObjectException e) {
				// not mandatory, will ignore
			}
		}
		
		if(descriptor != null && descriptor.getMissingWidth() != -1) {
			metrics.missingWidth = descriptor.getMissingWidth();
		}
		
		return metrics;
	}

	
	/**
	 * Resolves a simple font's encoding. With no Encoding entry it returns the font file's
	 * encoding or a name-based default. A name selects a predefined encoding, with some font names
	 * overriding it. A dictionary picks a base encoding and applies Differences. Any other object
	 * type returns null.
	 */
	public static CharEncoding loadEncoding(String fontName, PdfDictionary fontDictionary, CharEncoding fontFileEncoding, FontProgram fontFile) throws PDFException  {
		CharEncoding encoding = null;
		
		// try to get the custom encoding for the font dictionary
		PdfObject pdfEncoding = fontDictionary.getResolved("Encoding");
		if(pdfEncoding == null) {
			// no custom encoding, we'll go with the one that the file has.
			if(fontFileEncoding != null) {
				return fontFileEncoding;
			}
			
			// no encoding in file either, let's go with a default encoding based on font name
			if(StringUtil.areEqual(fontName, "Wingdings") || StringUtil.areEqual(fontName, "Wingdings2") || StringUtil.areEqual(fontName, "Wingdings 2")) {
				return CharEncoding.forName("WindowsSymbol");
			}
			
			// These are substring tests, unlike the exact Wingdings test above, so a name such as
			// a subset-prefixed "ABCDEF+ZapfDingbats" also gets identity.
			if(fontName.contains("ZapfDingbats") || fontName.contains("MonotypeSorts")) {
				return CharEncoding.forName("identity");
			}
			
			if(fontName.equals("Symbol")) {
				return CharEncoding.forName("identity");
			}
			
			return null;
		} else if(pdfEncoding instanceof PdfName) {
			// If the PDF specifies a character encoding use that.
			String encodingName = ((PdfName)pdfEncoding).getName();
			// The name overrides apply only when the font file has no encoding. Example: /Encoding
			// /WinAnsiEncoding on a non-embedded "Symbol" font becomes the Symbol encoding.
			if(fontFileEncoding == null) {
				if(StringUtil.areEqual(fontName, "Symbol")) {
					encodingName = "Symbol";
					
				} else if(StringUtil.areEqual(fontName, "ZapfDingbats") || StringUtil.areEqual(fontName, "MonotypeSorts")) {				
					encodingName = "ZapfDingbats";
					
				} else if(StringUtil.areEqual(fontName, "Wingdings")) {					
					encodingName = "Wingdings";
					
				} else if(fontFile == null) {
					
					if(StringUtil.areEqual(fontName, "Wingdings 2") || StringUtil.areEqual(fontName, "Wingdings2")) {
						encodingName = "WindowsSymbol";
						
					}
				}	
			}
			
			encoding = CharEncoding.forName(encodingName);
			// An encoding name that CharEncoding does not know falls back to the font file's
			// encoding, which may itself be null.
			if(encoding == null) {
				encoding = fontFileEncoding;
			}
		} else if(pdfEncoding instanceof PdfDictionary) {

			// having a dictionary means the font may contain a "Differences" array
			PdfDictionary pdfEncodingDict = (PdfDictionary)pdfEncoding;
			
			// Without a file encoding, the font name wins for Symbol, ZapfDingbats, MonotypeSorts
			// and Wingdings. Other fonts use BaseEncoding, or StandardEncoding when BaseEncoding
			// is absent.
			if(fontFileEncoding == null) {
				// If the PDF specifies a character encoding use that. The base value is the StandardEncoding
				if(StringUtil.areEqual(fontName, "Symbol")) {
					encoding = CharEncoding.forName("Symbol");
					
				} else if(StringUtil.areEqual(fontName, "ZapfDingbats") || StringUtil.areEqual(fontName, "MonotypeSorts")) {
					encoding = CharEncoding.forName("ZapfDingbats");
					
				} else if(StringUtil.areEqual(fontName, "Wingdings")) {
					encoding = CharEncoding.forName("Wingdings");
					
				} else {
					if(pdfEncodingDict.getResolved("BaseEncoding") != null) {
						String baseEncoding = ((PdfName)pdfEncodingDict.getResolved("BaseEncoding")).getName();
						encoding = CharEncoding.forName(baseEncoding);
					} else {
						encoding = CharEncoding.forName("StandardEncoding");
					}
				}
			} else {
				// With a file encoding, an explicit BaseEncoding takes precedence when it is
				// known; otherwise the file's encoding is the base.
				if(pdfEncodingDict.getResolved("BaseEncoding") != null) {
					String baseEncoding = ((PdfName)pdfEncodingDict.getResolved("BaseEncoding")).getName();
					encoding = CharEncoding.forName(baseEncoding);
					
					if(encoding == null) {
						encoding = fontFileEncoding;
					}
				} else {
					encoding = fontFileEncoding;
				}
			}

			// the PDF could have its own character encoding.
			if(pdfEncodingDict.getResolved("Differences") != null) {
				PdfArray differencesArray = (PdfArray)pdfEncodingDict.getResolved("Differences");
				// modify the default character encoding with the values from the PDF
				if(encoding == null) {
					encoding = CharEncoding.forName("StandardEncoding");
				}
				// Differences are written into a clone of the base, not into the base encoding
				// object itself.
				encoding = (CharEncoding)encoding.clone();
				applyDifferences(encoding, differencesArray, fontFile);
			} else {
				// don't change the character encoding.
			}			
		} else {
			// Not a valid encoding dictionary presented.
			return null;
		}
		
		return encoding;
	}


	/**
	 * Applies a Differences array to the encoding. Example: [32 /space /a 40 /b] maps 32 to space,
	 * 33 to a and 40 to b. A number resets the current code, and each name or string is assigned
	 * and then advances the code. Elements of any other type are skipped without advancing.
	 */
	private static void applyDifferences(CharEncoding encoding, PdfArray differencesArray, FontProgram font) throws PDFException {
		int charCode;
		PdfObject obj;
		String charName; 
		Integer glyphCode;
		String delta = "-Delta";

		// An empty array leaves the encoding untouched, including its name and symbolic flag.
		if(differencesArray.size() == 0) 
			return;
		
		// The first element is read as the starting code, which is why the loop begins at index 1.
		charCode = StringUtil.toInt(differencesArray.get(0));
		for(int i = 1; i < differencesArray.size(); i++) {
			obj = differencesArray.get(i);
			if(obj instanceof PdfNumber2) {
				charCode = StringUtil.toInt(obj);
			} else if(obj != null) {
				if(obj instanceof PdfName) {
					charName = ((PdfName)obj).getName();
				} else if(obj instanceof PdfString){
					charName = ((PdfString)obj).getText();
				} else {
					continue;
				}
				
				glyphCode = GlyphNames.getCode(charName);
				int glyph = -1;
				// A name with a known glyph code uses that code. Otherwise the glyph index is
				// looked up in the font program. A glyph of -1 is cast to char as 0xFFFF.
				if(glyphCode == null) {
					if(font != null) {
						try {
							glyph = font.getGlyphIndex(charName);
						} catch (IOException e) {
							// Can't find glyph in font. Glyph -1 will not be mapped to any unicode.
						}
					}
				} else {
					glyph = glyphCode;
				}

				encoding.setMapping(charCode, (char)glyph, charName);
				charCode++;
			}
		}
		
		// Appending "-Delta" keeps the modified encoding's name distinct from its base, and it is
		// then flagged symbolic.
		encoding.setName(encoding.getName() + delta);
		encoding.setSymbolic(true);
	}
	
	
	/**
	 * Builds a Type0 font. It gathers FontInfo, tries the embedded descendant program, and
	 * otherwise maps by character collection. Fallbacks caused by a bad embedded program are
	 * marked symbolic.
	 */
	private FontBase2 createCIDFont(PdfDictionary cid2dict, float size, ToUnicodeCMap toUnicode) throws PDFException {
		Object baseFontName = null;
		FontBase2 fontBase;
		FontInfo info;
		
		try {
			info = loadCIDFontInfo(cid2dict, toUnicode);
		} catch(PDFException e) {
			
			// see if we can use the name of this non-identity font and substitute it.
			PdfObject enc = cid2dict.getResolved("Encoding");
			// Only a predefined, non-Identity CMap name allows a name-based substitute. Example:
			// /UniJIS-UCS2-H leads to substitution, while /Identity-H or a CMap stream rethrows.
			if(enc == null || !(enc instanceof PdfName || enc instanceof PdfString) || enc.toString().startsWith("Identity-")) {
				throw e;
			}
			
			String fontName = cid2dict.getResolved("BaseFont").getText();
			
			return createSubstituteFont(size, e.getMessage(), fontName, cid2dict);
		}
		
		if(info.charSet.hasFontFile()) {
			try {
				return createEmbeddedCIDFont(info, size);
			} catch (EmbeddedFontException e) {
				// fall back to non embedded font info
				fontBase = createCIDFontForCharset(info, size);
				fontBase.setSymbolic(true);

				if(fontBase.isVerticalText()) {
					LicenseValidator.debugPrint("Error processing embedded font file for CID font " + info.baseFont + ": using Standard PDF font, " + fontBase.getDisplayName()); 
				} else {
					LicenseValidator.debugPrint("Error processing embedded font file for CID font " + info.baseFont + ": using system font, " + fontBase.getDisplayName()); 
				}
				
				LicenseValidator.logThrowable(e);
			}			
		} else {
			fontBase = createCIDFontForCharset(info, size);
		}
		
		return fontBase;
	}


	/**
	 * Must run after loadCIDFontInfo has set subtype and encodingName. For a CMap stream carrying
	 * CIDSystemInfo, postScriptName receives Ordering and fontName receives Registry. Otherwise
	 * both fields copy the descendant's values.
	 */
	private void setCIDSystemInfo(PdfDictionary cidDict, FontInfo info) throws PDFException {
		PdfObject encodingObj = cidDict.getResolved("Encoding");
		if(encodingObj instanceof PdfStream) {
			PdfDictionary charInfoDict = (PdfDictionary)((PdfStream)encodingObj).getResolved("CIDSystemInfo");
			if(charInfoDict != null) {
				info.postScriptName = ((PdfString)charInfoDict.getResolved("Ordering")).getValue();
				info.fontName = ((PdfString)charInfoDict.getResolved("Registry")).getValue();
			}
		} else {
			info.postScriptName = info.encodingName;
			info.fontName = info.subtype;
		}
	}

	
	/**
	 * A name loads a predefined CMap resource, and a missing one becomes FontLoadException so
	 * loadFont can substitute. A stream is parsed with its WMode, which defaults to 0 (horizontal)
	 * when absent.
	 */
	private FontResource getCMap(PdfDictionary cid2dict) throws PDFException {
		PdfObject encodingObj = cid2dict.getResolved("Encoding");
		FontResource cmap = null;
		if(encodingObj instanceof PdfName) {
			//encoding is a name
			String cmapname = ((PdfName)encodingObj).getName();
			try {
				cmap = FontResources2.getFontResource(cmapname);
			} catch (IOException e) {
				throw new FontLoadException("Couldn't find CMap named: " + cmapname);
			}
		} else {
			//encoding is a CMap stream
			PdfStream cmapstream = (PdfStream)encodingObj;
			PdfNumber2 wmodeno = (PdfNumber2)cmapstream.getResolved("WMode");
			int wmode = 0;
			if (wmodeno != null) {
				wmode = wmodeno.intValue();
			}
			
			cmap = new FontResource(cmapstream.openContentStream(), wmode);
		}
		
		return cmap;
	}


	/**
	 * Reads composite-font metrics into FontDimensions. DW goes to width, the two DW2 numbers go
	 * to ascent and descent, W becomes the width map built on DW, and MissingWidth, or DW when
	 * absent, goes to index.
	 */
	private FontDimensions loadCIDWidths(PdfDictionary cid2dict, PdfDictionary fontDescriptorDict) throws PDFException {
		FontDimensions metrics = new FontDimensions();
		
		// get the default width. If an object is not specified explicitly in /W its width is this default width
		if(cid2dict.getResolved("DW") != null) {
			metrics.width = StringUtil.toInt(cid2dict.getResolved("DW"));
		}
		if(cid2dict.getResolved("DW2") != null) {
			metrics.ascent = StringUtil.toInt( ((PdfArray)cid2dict.getResolved("DW2")).get(0));
			metrics.descent = StringUtil.toInt( ((PdfArray)cid2dict.getResolved("DW2")).get(1));
		}
				
		// set up a map that holds the widths for various object ids.
		PdfObject temp = cid2dict.getResolved("W");
		if(temp != null && temp instanceof PdfArray) {
			PdfArray charWidths = (PdfArray)temp;
			metrics.fontData = buildWidthMap(charWidths, metrics.width);
		}
		
		// set MissingWidth if it is defined. If not give it a default width to be the same as the default width.
		if(fontDescriptorDict.getResolved("MissingWidth") != null) {
			metrics.index = StringUtil.toInt(fontDescriptorDict.getResolved("MissingWidth"));
		} else {
			metrics.index = metrics.width;
		}
		
		return metrics;
	}

	/**
	 * Returns null unless both Registry and Ordering are known, so a descendant without
	 * CIDSystemInfo gets no collection CMap.
	 */
	private ToUnicodeCMap loadCMap(String subtype, String encodingName) throws IOException, PDFException {
		if(subtype != null && encodingName != null) {
			return FontResources2.getCMap(subtype, encodingName);
		}
		return null;
	}


	/**
	 * Fills FontInfo from a Type0 dictionary and its first descendant. A bad DescendantFonts entry
	 * throws a plain PDFException, which loadFont does not turn into a substitute. A missing
	 * FontDescriptor throws FontLoadException, which loadFont does substitute.
	 */
	private FontInfo loadCIDFontInfo(PdfDictionary cid0dict, ToUnicodeCMap toUnicode) throws PDFException {
		FontInfo info = new FontInfo();
		info.descriptorDict = cid0dict.getReference();
		
		PdfArray array = (PdfArray)cid0dict.getResolved("DescendantFonts");
		if(array == null || array.get(0) == null || !(array.get(0) instanceof PdfDictionary)) {
			throw new PDFException("Error finding composite font dictionary");
		}
			
		info.fontDict = (PdfDictionary)array.get(0);
		PdfName subtype = (PdfName)info.fontDict.getResolved("Subtype");
		// The embedded flag is true only for CIDFontType2 descendants. createEmbeddedCIDFont may
		// also set it later for OpenType programs.
		info.embedded = subtype != null && subtype.isNameEqual(CID_TYPE2);			

		PdfDictionary systemInfo = (PdfDictionary)info.fontDict.getResolved("CIDSystemInfo");				
		if(systemInfo != null) {
			info.subtype = systemInfo.getResolved("Registry").getText();
			info.encodingName = systemInfo.getResolved("Ordering").getText();
		}

		info.fontProgram = toUnicode;
		try {
			// altProgram holds the collection's CMap and fontProgram the dictionary's own
			// ToUnicode; the two are kept side by side.
			info.altProgram = loadCMap(info.subtype, info.encodingName);
		} catch (IOException e) {
			throw new PDFException("Getting CIDFont's ToUnicode stream", e);
		}
		info.descriptor = getCMap(cid0dict);

		if(info.fontDict.getResolved("BaseFont") != null) {
			info.baseFont = ((PdfName)info.fontDict.getResolved("BaseFont")).getName();
			
			if(info.descriptor != null && info.altProgram != null) {				
				byte[] bytes = PdfString.toBytes(info.baseFont);
				boolean corrupt = false;

				// a base font name that is not valid UTF-8 is decoded through the CMaps
				CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
				try {
					decoder.decode(ByteBuffer.wrap(bytes));
				} catch (Throwable t) {
					corrupt = true;
				}
				
				if(corrupt) {
					char[] chars = info.descriptor.decode(bytes);
					info.baseFont = info.altProgram.decodeChars(chars, false);
				}
			}
		} else {
			// Stands in as the lookup name when the descendant has no BaseFont.
			info.baseFont = "descFont";
		}

		if(info.fontDict.getResolved("FontDescriptor") != null) {
			PdfDictionary fontDesc = (PdfDictionary)info.fontDict.getResolved("FontDescriptor");
			info.charSet = getFontDescriptor(fontDesc);
			info.metrics = loadCIDWidths(info.fontDict, fontDesc);
		} else {
			throw new FontLoadException("Missing Font Descriptor in CID font.");
		}

		setCIDSystemInfo(cid0dict, info);		
		return info;
	}

	
	/**
	 * Name-based lookup for composite fonts, in this order: exact standard font, system font,
	 * standard alias, font created by FontMappings. If all four fail it throws FontLoadException,
	 * which loadFont turns into a substitute.
	 */
	private FontBase2 createCIDFontFromInfo(FontInfo info, float size) throws PDFException {
		FontBase2 fontBase;

		StandardFont standard = FontMappings.getStandardFont(info.baseFont);
		if(standard != null) {
			fontBase = createCIDFontFromProgram(standard.getProgram(), info, size);
			return fontBase;
		}
		
		Font sFont = FontMappings.findFont(info.baseFont);
		if(sFont != null) {
			fontBase = createCIDAwtFont(sFont, info, size);
			return fontBase;
		}

		standard = FontMappings.findStandardFontByAlias(info.baseFont);
		if(standard != null) {
			fontBase = createCIDFontFromProgram(standard.getProgram(), info, size);
			return fontBase;
		}
		
		sFont = FontMappings.createFont(info.baseFont, null, size);
		if(sFont != null) {
			fontBase = createCIDAwtFont(sFont, info, size);
			return fontBase;
		}

		throw new FontLoadException("Unable to find font: " + info.baseFont);
	}

	
	/**
	 * Descendants flagged embedded (CIDFontType2 or OpenType) become SimpleFont, and all others
	 * EmbeddedFont2. The false flag separates these from the CjkFontMapper results built by
	 * createCIDSystemFont and createCIDSystemFontFromProgram, which pass true.
	 */
	private FontBase2 createCIDAwtFont(Font awtFont, FontInfo info, float size) {
		FontBase2 fontBase;
		if(info.embedded) {
			fontBase = new SimpleFont(awtFont, info, size, false);
		} else {
			fontBase = new EmbeddedFont2(awtFont, info, size, false);
		}
		
		return fontBase;
	}
	
	
	private FontBase2 createCIDFontFromProgram(FontProgram program, FontInfo info, float size) {
		FontBase2 fontBase;
		if(info.embedded) {
			fontBase = new SimpleFont(program, info, size, false);
		} else {
			fontBase = new EmbeddedFont2(program, info, size, false);
		}
		
		return fontBase;
	}

	
	private FontBase2 createCIDSystemFont(Font awtFont, FontInfo info, float size) {
		FontBase2 fontBase;
		if(info.embedded) {
			fontBase = new SimpleFont(awtFont, info, size, true);
		} else {
			fontBase = new EmbeddedFont2(awtFont, info, size, true);
		}
		
		return fontBase;
	}


	private FontBase2 createCIDSystemFontFromProgram(FontProgram program, FontInfo info, float size) { 
		FontBase2 fontBase;
		if(info.embedded) {
			fontBase = new SimpleFont(program, info, size, true);
		} else {
			fontBase = new EmbeddedFont2(program, info, size, true);
		}
		
		return fontBase;
	}

	
	/**
	 * Asks the CJK mapper for a font program first, then for an AWT font. Every failure, including
	 * finding nothing, surfaces as FontLoadException. Example message: "Unknown CID font:
	 * Adobe::Japan1".
	 */
	private FontBase2 createCIDFontFromSystem(FontInfo info, float size) throws FontLoadException {
		FontBase2 fontBase;
		
		try {
			FontProgram program = getFontLoader().loadFontProgram(info.subtype, info.encodingName, info.baseFont, info.charSet, size);
			if(program != null) {
				fontBase = createCIDSystemFontFromProgram(program, info, size);
				return fontBase;
			}
				
			Font awtFont = getFontLoader().createFont(info.subtype, info.encodingName, info.charSet, info.baseFont, size);
			if(awtFont != null) {
				fontBase = createCIDSystemFont(awtFont, info, size);
				return fontBase;
			}
		} catch(PDFException e) {
			throw new FontLoadException(e.getMessage(), e);
		} catch(IOException e) {
			throw new FontLoadException("Error loading font: " + e.getMessage(), e);
		} catch(Exception e) {
			LicenseValidator.logThrowable(e);
			throw new FontLoadException("Error creating font.", e);
		}

		throw new FontLoadException("Unknown CID font: " + info.subtype + "::" + info.encodingName);
	}

	
	/**
	 * Without Registry and Ordering no mapping is possible, so it throws. Adobe-Identity goes by
	 * font name, other Adobe collections go through the CJK mapper, and non-Adobe registries leave
	 * font null and fall to the name lookup below.
	 */
	private FontBase2 createCIDFontForCharset(FontInfo info, float size) throws PDFException {
		FontBase2 font = null;
		
		if(info.subtype == null || info.encodingName == null) {
			throw new FontLoadException("Unknown CID font: " + info.baseFont);
		} else if(StringUtil.areEqual(info.subtype, "Adobe") && StringUtil.areEqual(info.encodingName, "Identity")) {
			font = createCIDFontFromInfo(info, size);
		} else if(StringUtil.areEqual(info.subtype, "Adobe")) {
			font = createCIDFontFromSystem(info, size);
		}
		
		if(font == null) {
			font = createCIDFontFromInfo(info, size);
		}

		return font;
	}


	private FontBase2 createEmbeddedCIDFont(FontInfo info, float size) throws PDFException, EmbeddedFontException {
		FontBase2 font;
		Object fontDesc = null;
		boolean symbolic = false;
		
		// info.charSet is the descendant's FontDescriptor object, so this reads its FontFile
		// entries.
		FontProgram fontFile = loadEmbeddedFontProgram(info.charSet, info.baseFont);
		PdfObject obj = info.fontDict.getResolved("CIDToGIDMap");
		// A CIDToGIDMap stream together with a FontFile3 whose "subtype" entry reads "opentype" in
		// any case switches info.embedded on. That changes which class is built below.
		if( obj != null && obj instanceof PdfStream) {
			PdfStream ff3 = info.charSet.getFontFile3(); 
			if(ff3 != null) {
				PdfObject subtypeObj = ff3.getResolved("subtype");
				if(subtypeObj != null && "opentype".equalsIgnoreCase(subtypeObj.getText())) {
					info.embedded = true;
				}
			}
		}
		
		if(info.embedded) {
			font = new CidFont(fontFile, info, size);
		} else {
			font = new EmbeddedFont3(fontFile, info, size);
		}
		font.setSymbolic(symbolic);
			
		return font;
	}
	
	/**
	 * Signals that an embedded program is absent or unreadable. It is a checked type private to
	 * the factory, and both callers catch it and fall back to non-embedded loading.
	 */
	private static class EmbeddedFontException extends Exception {

		public EmbeddedFontException(String message, Throwable cause) {
			super(message, cause);
		}

		
		public EmbeddedFontException(String message) {
			super(message);
		}
	}

	/**
	 * Marks font failures that loadFont answers with a substitute font; other PDFExceptions
	 * propagate to the caller.
	 */
	public static class FontLoadException extends PDFException {

		private static final long serialVersionUID = 1L;

		public FontLoadException(String message, Throwable cause) {
			super(message, cause);
		}

		public FontLoadException(String message) {
			super(message);
		}
	}

	/**
	 * First uses the substitute configured in FontSettings for the name, which may be null,
	 * derived to the requested size. If none is configured and substitution is enabled, it uses
	 * SansSerif, created at size 1 and derived to size. Otherwise it throws PDFException with the
	 * given message. The descriptor and ToUnicode are not passed on, so the result is never
	 * flagged symbolic.
	 */
	public static FontBase2 createSubstituteFont(float size, String exceptionMessage, String fontName, PdfDictionary fontDictionary) throws PDFException {
		Font sFont = FontSettings.getSubstituteFont(fontName);
		FontBase2 fontBase = null;
		
		if(sFont != null) {
			fontBase = createSimpleAwtFont(sFont.deriveFont(size), fontName, fontDictionary, null, size, null);
		} else {
			if(FontSettings.isUseSubstituteFont()) {
				LicenseValidator.debugPrint("Sustitute font used (SansSerif)");
				Font font = new Font("SansSerif", Font.PLAIN, 1).deriveFont(size);
				fontBase = createSimpleAwtFont(font, "SansSerif", fontDictionary, null, size, null);
			} else {
				throw new PDFException(exceptionMessage);
			}
		}
		return fontBase;
	}
	
	/**
	 * Same decision order as createSubstituteFont, but the result has no dictionary: a configured
	 * font becomes a plain standard-encoded font, and the enabled fallback is FontMappings'
	 * Helvetica.
	 */
	public static FontBase2 createHelveticaSubstitute(float size, String exceptionMessage, String fontName) throws PDFException {
		Font sFont = FontSettings.getSubstituteFont(fontName);
		FontBase2 fontBase = null;
		
		if(sFont != null) {
			sFont = sFont.deriveFont(size);
			fontBase = createStandardFont(sFont, fontName, size);
		} else {
			if(FontSettings.isUseSubstituteFont()) {
				LicenseValidator.debugPrint("Sustitute font used (Helvetica)");
				fontBase = FontMappings.getFontObject("Helvetica", size, CharEncoding.forName("StandardEncoding"), null);
			} else {
				throw new PDFException(exceptionMessage);
			}
		}
		
		return fontBase;
	}
	

	/**
	 * Named from the Name entry when present, else from type3Counter. The encoding comes only from
	 * the dictionary, since there is no font file. Widths are kept in glyph space without division
	 * by 1000.
	 */
	private FontBase2 createType3Font(PdfDictionary fontDictionary, float size, PageResources resources, ToUnicodeCMap toUnicode) throws PDFException {
		String fontName = "Type3-" + type3Counter;
		if(fontDictionary.getResolved("Name") != null) {
			fontName = ((PdfName)fontDictionary.getResolved("Name")).getName();
		} else {
			type3Counter++;
		}
		
		CharEncoding encoding = loadEncoding(fontName, fontDictionary, null, null);
		FontEncoding fontEncoding = new FontEncoding(encoding, toUnicode, false); 
		
		FontResources metrics =  createFontMetrics(fontDictionary, null, false);
		FontBase2 font = new Type3Font(fontDictionary, fontName, fontEncoding, size, resourceProvider, resources, metrics);
		font.setEmbedded(true);
		
		return font;
	}
	
													  
	/**
	 * Get the default font.
	 * @return a default font.
	 */
	public final static FontBase2 getDefaultFont() {
		return defaultFont;
	}

	
	/**
	 * Get a font descriptor for the defined values in a font descriptor dictionary, or null if the parameter is null
	 * @param fdDict The font descriptor dictionary.
	 * @return A font descriptor object.
	 */
	public static FontDescriptor getFontDescriptor(PdfDictionary fdDict) throws PDFException {
		if(fdDict != null) { 
			return new FontDescriptor(fdDict);
		}
		return null;
	}

	
	/**
	 * Created on first use and then reused for the life of the factory.
	 */
	private CjkFontMapper getFontLoader() {
		if(fontLoader == null)
			fontLoader = new CjkFontMapper(defaultFontProgram, resourceProvider);
		return fontLoader;
	}


	/**
	 * Example: "HeBo" resolves to Helvetica-Bold, "Helvetica-Bold" matches a value directly, and
	 * "Arial" returns null. No encoding or profile is passed to FontMappings.
	 */
	public static FontBase2 getStandardFont(String name, float size) {
		String fullname = abbreviationToName.get(name);
		if(fullname != null) {
			return FontMappings.getFontObject(fullname, size, null, null);
		} else if(abbreviationToName.containsValue(name)) {
			return FontMappings.getFontObject(name, size, null, null);
		}
		return null;
	}
	
	/**
	 * Abbreviations are not accepted, only the fourteen full names in any case. The returned
	 * classpath stream is null when the resource is absent, and the caller owns and closes it.
	 */
	public static InputStream getStandardFontStream(String fontName) {
		String fontFile = standardFontPaths.get(fontName.toLowerCase());
		if (fontFile != null) {
			return PdfFontFactory.class.getResourceAsStream(fontFile);
		}
		return null;
	}

	/**
	 * A stream is parsed directly, and a name loads a bundled resource under /cmaps/. Any failure
	 * is logged and returns null, so a bad ToUnicode never stops the font itself from loading.
	 */
	public static ToUnicodeCMap getToUnicodeCMap(PdfDictionary fontDict) {
		try {
			InputStream  in = null;
			
			PdfObject obj = fontDict.getResolved("ToUnicode");
			if(obj == null)
				return null;
			
			if(obj instanceof PdfStream) {
				return new ToUnicodeCMap((PdfStream)obj, false);
			} else if(obj instanceof PdfName) {
				in = PdfFontFactory.class.getResourceAsStream("/cmaps/" + ((PdfName)obj).getName());
				if(in == null)
					return null;
				
				return new ToUnicodeCMap(in, true);
			}
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
		}
		
		return null;
	}


	/**
	 * Build a map that holds the widths of characters at various object ids.
	 */
	private WidthMap buildWidthMap(PdfArray charWidths, int defaultWidth) throws PDFException {
		// Reads the /W array into overrides on top of defaultWidth. Example: [1 [500 600] 10 20
		// 250] sets code 1 to 500, code 2 to 600 and codes 10 to 20 to 250.
		WidthMap data = new WidthMap(defaultWidth);
		
		// Each element is one of two possible types:
		//   object id, array of individual widths
		//   object id of the first char, object id of the last char, width
		for(int i = 0; i + 1 < charWidths.size(); ) {
			// get the object id
			int oid = StringUtil.toInt( charWidths.get(i) ); 			
			// A null second element skips both slots. The loop condition means a lone trailing
			// number is ignored.
			PdfObject nextObj = charWidths.get(i + 1);
			if(nextObj != null) {
				if(nextObj instanceof PdfArray) {
					// the next array is an array of widths that pertain to the first n object ids after this. this width array starts at the current object id
					PdfArray widths = (PdfArray)nextObj;					
					for(int j = 0; j < widths.size(); j++) {
						data.putOverride(oid + j, StringUtil.toInt(widths.get(j)));
					}
					// then increment to the next object id or array
					i += 2;					
				} else {
					int last = 0;
					int wid = 0;
					
					// A range needs three elements; if the width is missing, nothing is written
					// but i still advances by three.
					if(i + 2 < charWidths.size()) {
						last = StringUtil.toInt(nextObj);
						wid = StringUtil.toInt(charWidths.get(i + 2));
						
						// The range is clamped to 0..MAX_CID, so negative starts and huge ends
						// cannot run away. Example: 65530 70000 500 writes only codes 65530 to
						// 65535.
						int first = Math.max(oid, 0);
						int end = Math.min(last, MAX_CID);
						for(int n = first; n <= end; n++) {
							data.putOverride(n, wid);
						}
					}
					// next there was the first and last object id then the width
					i += 3;
				}
			} else {
				i += 2;
			}
		}
		
		return data;
	}
}
