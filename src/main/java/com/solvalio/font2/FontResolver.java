package com.solvalio.font2;

import com.solvalio.layout2.FontContext;
import com.solvalio.office.OfficeConvertOptions;
import com.solvalio.office.OfficeConvertOptions.SubstituteFontRecord;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.LocalFonts;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.font3.StyledFont;
import com.solvalio.jb.graphics.FontEncodingUtil;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.File;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.Bidi;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps a font descriptor to a FontContext, either from installed system fonts or, when embedding
 * is on, from an embeddable font file with a fallback font file as last resort. Results are cached
 * per descriptor key, so the first resolution for a key sticks.
 */
public class FontResolver {

	/**
	 * Read once at class load; changing the system property later has no effect.
	 */
	public static final boolean DEBUG_EMBED_FONT = "true".equals(System.getProperty("solvalio.debug.embedfont")); //$NON-NLS-1$ //$NON-NLS-2$

	private OfficeConvertOptions options = null;
	private Font fallbackFont = null;
	/**
	 * Keyed by FontDescriptor.key(); a hit skips all lookup, so descriptors that share a key share
	 * one context.
	 */
	private Map<String, FontContext> fontCache = new HashMap<String, FontContext>();
	
	/**
	 * Fallback {@link FontContext} per font key, used for characters the original font cannot display.
	 */
	private Map<String, FontContext> substitutedCache = new HashMap<String, FontContext>();
	
	/**
	 * Options are required; every lookup reads embedding, substitute and fallback settings from
	 * them.
	 */
	public FontResolver(OfficeConvertOptions options){
		this.options = options;
		
		if(this.options == null) 
			throw new NullPointerException("Internal - options not set."); //$NON-NLS-1$
		
	}
	
	public Map<String, FontContext> getFontCache(){
		return this.fontCache;
	}
	
	/**
	 * Get the font used to write this word fragment. Alternative behavior is controlled by the EmbedFonts
	 * option.
	 * 
	 * @param wfi
	 * @return the font context to be used, never null
	 * @throws OfficeException
	 *             if it is not able to obtain a font to be used.
	 */
	public FontContext getFont(FontDescriptor wfi) throws OfficeException{
		
		
		if(wfi == null)
			throw new NullPointerException("Internal - WFI is null."); //$NON-NLS-1$
		
		Font fontToUse = null;
		// The key is taken before lookup so that each descriptor resolves at most once per
		// resolver.
		String key = wfi.key();
		
		if(this.fontCache.containsKey(key))
			return this.fontCache.get(key);
		
		FontContext fc = new FontContext(this);
		fc.setFontFile(wfi);

		// Without embedding, only java.awt fonts by family name are tried, and a StyledFont is
		// built when none matches, so this branch never throws for a missing font.
		if(!this.options.getEmbedFonts()){
			
			Font foundFont = null;
			Map<String, SubstituteFontRecord> substituteFonts = this.options.getSubstituteFontsMap();
			SubstituteFontRecord sfr = substituteFonts.get(wfi.name);
			SubstituteFontRecord altSfr = substituteFonts.get(wfi.altName);
			// try get by name
			foundFont = findFontByName(wfi.name, wfi.styleFlags(), wfi.sizeRatio);
			// The substitute is looked up even when the name already matched, because a substitute
			// record that prefers its font overrides a found font.
			foundFont = findAlternateFont(sfr, findFontByName(sfr == null ? null : sfr.getSubstituteFontFamily(), wfi.styleFlags(), wfi.sizeRatio), foundFont);
			if (foundFont == null) {
				// if we have not found one, try the alt name
				foundFont = findFontByName(wfi.altName, wfi.styleFlags(), wfi.sizeRatio);
				foundFont = findAlternateFont(altSfr, findFontByName(altSfr == null ? null : altSfr.getSubstituteFontFamily(), wfi.styleFlags(), wfi.sizeRatio), foundFont);
			}
			// Names such as "Family,Bold" or "Family Bold" are retried with only the part before
			// the separator, comma first, then space, each for name and then altName.
			if (foundFont == null) {
				// if we have not found one, try the first part up until the comma sign @name
				foundFont = findFontWithSeparator(',', wfi.name, wfi.styleFlags(), wfi.sizeRatio);
				foundFont = findAlternateFont(sfr, findFontWithSeparator(',', sfr == null ? null : sfr.getSubstituteFontFamily(), wfi.styleFlags(), wfi.sizeRatio), foundFont);
				if (foundFont == null) {
					// if we have not found one, try the first part up until the comma sign @ altName
					foundFont = findFontWithSeparator(',', wfi.altName, wfi.styleFlags(), wfi.sizeRatio);
					foundFont = findAlternateFont(altSfr, findFontWithSeparator(',', altSfr == null ? null : altSfr.getSubstituteFontFamily(), wfi.styleFlags(), wfi.sizeRatio), foundFont);
				}
			}
			if (foundFont == null) {
				// if we have not found one, try the first part up until the white space @name
				foundFont = findFontWithSeparator(' ', wfi.name, wfi.styleFlags(), wfi.sizeRatio);
				foundFont = findAlternateFont(sfr, findFontWithSeparator(' ', sfr == null ? null : sfr.getSubstituteFontFamily(), wfi.styleFlags(), wfi.sizeRatio), foundFont);
				if (foundFont == null) {
					// if we have not found one, try the first part up until the white space @ altName
					foundFont = findFontWithSeparator(' ', wfi.altName, wfi.styleFlags(), wfi.sizeRatio);
					foundFont = findAlternateFont(altSfr, findFontWithSeparator(' ', altSfr == null ? null : altSfr.getSubstituteFontFamily(), wfi.styleFlags(), wfi.sizeRatio), foundFont);
				}
			}

			if (foundFont != null)
				fontToUse = foundFont;
			else {
				// A preferred substitute family wins over the document name even though it matched
				// no installed font.
				StyledFont sfont = new StyledFont((sfr != null && sfr.isSubstitutePreferred() ? sfr.getSubstituteFontFamily() : wfi.name), wfi.styleFlags(), (int)wfi.sizeRatio);
				
				if(wfi.format == 1) {
					sfont.syntheticBold = true;
				} else if(wfi.format == 4) {
					sfont.syntheticStrikethrough = true;
				} else if(wfi.format == 3) {
					sfont.syntheticItalic = true;
				}
				
				fontToUse = sfont;

				// StyledFont takes an int size; a fractional ratio such as 10.5 would be cut to
				// 10, so the font is derived again at the exact float size.
				if (wfi.sizeRatio != (int) wfi.sizeRatio){
					fontToUse = fontToUse.deriveFont(wfi.sizeRatio);
				}
			}			
		} else {
			// With embedding, a font file is required: document name, then its substitute, then
			// altName and its substitute, then the fallback file.
			OpenTypeFont otf = null;
			
			try {
				
				// try to find an embeddable font file. 

				if (DEBUG_EMBED_FONT)
					LicenseValidator.debugPrint("Looking for embeddable font file for " + wfi.displayName() + ".");
				
				// find a file for specified font 
				otf = LocalFonts.getFont(wfi.name, wfi.bold, wfi.italic);

				if (DEBUG_EMBED_FONT) {
					if (otf == null){
						LicenseValidator.debugPrint("Did not find font file for " + wfi.name + " on system.");
					} else {
						LicenseValidator.debugPrint("Found matching font file for " + wfi.displayName() + ": " + otf.getFilePath());
						if (wfi.bold && !otf.isBold())
							LicenseValidator.debugPrint("warning: Bold face requested for " + wfi.name + " but font file " + otf.getFullName() + " is not bold. Bolding will be simulated.");
						if (wfi.italic && !otf.isItalic())
							LicenseValidator.debugPrint("warning: Italic face requested for " + wfi.name + " but font file " + otf.getFullName() + " is not italic. Italics will be simulated.");
					}
				}

				Map<String, SubstituteFontRecord> substituteFonts = this.options.getSubstituteFontsMap();
				// get user provided name for substitute font  
				SubstituteFontRecord sfr = substituteFonts.get(wfi.name);
				if (sfr != null) {
					OpenTypeFont sub = null;
					// try to find a file for it. 					
					if (otf == null || sfr.isSubstitutePreferred()) {
						if (DEBUG_EMBED_FONT)
							LicenseValidator.debugPrint("Looking for embeddable font file for user specified substitute font " + sfr.getSubstituteFontFamily() + ".");
					}
					
					sub = LocalFonts.getFont(sfr.getSubstituteFontFamily(), wfi.bold, wfi.italic);

					if(DEBUG_EMBED_FONT && (otf == null || sfr.isSubstitutePreferred())) {
						if (sub == null) {
							LicenseValidator.debugPrint("Did not find font file for user specified substitute " + sfr.getSubstituteFontFamily() + " on system.");
						} else {
							LicenseValidator.debugPrint("Found matching substitute font file for " + wfi.displayName() + ": " + sub.getFilePath());
							if (wfi.bold && !sub.isBold())
								LicenseValidator.debugPrint("warning: Bold face requested for " + wfi.name + " but font file " + sub.getFullName() + " is not bold. Bolding will be simulated.");
							if (wfi.italic && !sub.isItalic())
								LicenseValidator.debugPrint("warning: Italic face requested for " + wfi.name + " but font file " + sub.getFullName() + " is not italic. Italics will be simulated.");
						}
					}
					
					// The substitute replaces the found file only when nothing was found or when
					// it exists and is preferred.
					if (otf == null || (sub != null && sfr.isSubstitutePreferred()))
						otf = sub;
				} else {
					if(otf == null && DEBUG_EMBED_FONT)
						LicenseValidator.debugPrint("No user specified substitute font for " + wfi.name + ".");
				}
				
				// altName is tried only when neither the name nor its substitute gave a file.
				if(otf == null && wfi.altName != null) {
					if (DEBUG_EMBED_FONT)
						LicenseValidator.debugPrint("Looking for embeddable font file for document specified alternative font " + wfi.displayAltName() + ".");
					
					otf = LocalFonts.getFont(wfi.altName, wfi.bold, wfi.italic);

					if (DEBUG_EMBED_FONT) {
						if (otf == null){
							LicenseValidator.debugPrint("Did not find font file for document specified alternative font" + wfi.displayAltName() + " on system.");
						} else {
							LicenseValidator.debugPrint("Found matching font file for document specified alternative font " + wfi.displayAltName() + ": " + otf.getFilePath());
							if (wfi.bold && !otf.isBold())
								LicenseValidator.debugPrint("warning: Bold face requested for " + wfi.altName + " but font file " + otf.getFullName() + " is not bold. Bolding will be simulated.");
							if (wfi.italic && !otf.isItalic())
								LicenseValidator.debugPrint("warning: Italic face requested for " + wfi.altName + " but font file " + otf.getFullName() + " is not italic. Italics will be simulated.");
						}
					}

					// get user provided name for substitute font  
					SubstituteFontRecord altSfr = substituteFonts.get(wfi.altName);
					if (altSfr != null) {
						OpenTypeFont sub = null;
						// try to find a file for it. 					
						if (otf == null || altSfr.isSubstitutePreferred()) {
							if (DEBUG_EMBED_FONT)
								LicenseValidator.debugPrint("Looking for embeddable font file for user specified substitute font " + altSfr.getSubstituteFontFamily() + ".");
						}
						
						sub = LocalFonts.getFont(altSfr.getSubstituteFontFamily(), wfi.bold, wfi.italic);

						if(DEBUG_EMBED_FONT && (otf == null || altSfr.isSubstitutePreferred())) {
							if (sub == null) {
								LicenseValidator.debugPrint("Did not find font file for user specified substitute " + altSfr.getSubstituteFontFamily() + " on system.");
							} else {
								LicenseValidator.debugPrint("Found matching substitute font file for " + wfi.displayAltName() + ", : " + sub.getFilePath());
								if (wfi.bold && !sub.isBold())
									LicenseValidator.debugPrint("warning: Bold face requested for " + wfi.altName + " but font file " + sub.getFullName() + " is not bold. Bolding will be simulated.");
								if (wfi.italic && !sub.isItalic())
									LicenseValidator.debugPrint("warning: Italic face requested for " + wfi.altName + " but font file " + sub.getFullName() + " is not italic. Italics will be simulated.");
							}
						}
						
						if (otf == null || (sub != null && altSfr.isSubstitutePreferred()))
							otf = sub;
					} 
				}
			} catch (PDFException e){
				throw new OfficeException(e.getMessage(), e);
			}
			
			// A file that cannot be embedded is treated as not found, which leads to the fallback
			// font below.
			if(otf != null && otf.canEmbed()){
				try {
					// An installed face inside a collection (index not -1) is opened by full name;
					// other files are loaded from their path.
					if (otf.getFontIndex() != -1 && otf.isInstalled()){
						// Builds the AWT style bits from the file's own faces: bold adds 1, italic
						// adds 2, so bold italic gives 3.
						int style = 0;
						if (otf.isBold())
							style++;
						if (otf.isItalic())
							style += 2;
						
						// Size 1 is used here; callers derive the working size later.
						fontToUse = new Font(otf.getFullName(), style, 1);						
					} else {
						fontToUse = Font.createFont(Font.TRUETYPE_FONT, new File(otf.getFilePath()));
					}
					
					// The font name is "index-" or "F-" plus the path with forward slashes, so one
					// collection file yields distinct names per face.
					String font_file = otf.getFilePath().replace('\\', '/');
					String prefix = "F-"; //$NON-NLS-1$
					if (otf.getFontIndex() != -1)
						prefix = String.format("%d-", otf.getFontIndex()); //$NON-NLS-1$
					fc.setFontName(prefix+font_file);
					fc.setEncoding(otf);
				} catch (Exception e) {
					throw new OfficeException("Error creating working font for " + wfi.name + ":  " + e.getMessage());
				}
			}
			
			if(fontToUse == null){
				
				if(DEBUG_EMBED_FONT)
					LicenseValidator.debugPrint("Checking for fallback font to substitute for missing font " + wfi.name);

				// No usable embeddable font file was found, so use the configured fallback font.

				String fontFallbackPath = this.options.getFallbackFontPath();
				if (fontFallbackPath == null || fontFallbackPath.length() == 0)
					throw new OfficeException("ERROR - No matching system font found and the fallback font path is not set - can't find document font: " + wfi.name);
				
				// Every fallback-resolved descriptor shares this "F-" name and the single cached
				// fallback Font.
				String font_file = fontFallbackPath.replace('\\', '/');
				fc.setFontName("F-"+font_file); //$NON-NLS-1$
				// The fallback file is parsed only once and reused for all later misses.
				if(this.fallbackFont != null)
					fontToUse = this.fallbackFont;
				else if(new File(fontFallbackPath).exists()){
					try {
						this.fallbackFont = Font.createFont(Font.TRUETYPE_FONT, new File(fontFallbackPath));
						fontToUse = this.fallbackFont;
					} catch (Exception e) {
						e.printStackTrace();
						throw new OfficeException("ERROR - Loading fallback font file with createFont(): " + fontFallbackPath);
					}
					
				}
				else {
					throw new OfficeException("ERROR - No matching system font found for font " + wfi.name + ", and the specified fallback font file does not exist: " + fontFallbackPath);
				}
				
				LicenseValidator.debugPrint("WARNING - No matching system font found for font named: " + wfi.name + ". Using the fallback font: " + fontToUse.getFamily());
			}
			
		}
		
		// A null font never reaches here in the embed branch; every path without a font ends in an
		// exception.
		fc.setFont(fontToUse);
		this.fontCache.put(key, fc);
		
		return fc;
	}

	/**
	 * Chooses between the found font and the substitute font: the substitute is used when nothing was found, or
	 * when it exists and the substitute record prefers it.
	 */
	private static Font findAlternateFont(SubstituteFontRecord sfr, Font sub, Font found) {
		// Returns the substitute whenever nothing was found, even if the substitute is null too.
		if (found == null)
			return sub;
		if (sub != null && sfr.isSubstitutePreferred())
			return sub;
		return found;
	}
	
	private static Font findFontWithSeparator(char separator, String name, int style, float height) {
		if (name != null) {
			int ix = name.indexOf(separator);
			// ix > 0 rejects a name that starts with the separator, which would give an empty
			// family.
			if (ix > 0 && ix < name.length()) {
				return findFontByName(name.substring(0, ix), style, height);
			}
		}

		return null;
	}

	private static Font findFontByName(String name, int style, float height) {
		if (name != null) {
			// java.awt.Font never fails on an unknown name and falls back to a default face, so
			// the match check below is what decides whether the name really exists.
			Font font = new Font(name.toLowerCase(), style, Math.round(height));
			if (isFontFamilyMatch(font)) {
				return font;
			}

		}
		return null;
	}

	private static boolean isFontFamilyMatch(Font font) {
		String fontName = font.getName().toLowerCase();
		String fontFamily = font.getFamily().toLowerCase();
		// Prefix matching either way accepts names like "arial" against family "Arial Narrow" and
		// the reverse.
		if (fontName.startsWith(fontFamily) || fontFamily.startsWith(fontName)) {
			return true;
		}
		String fullName = font.getFontName().toLowerCase();
		if (fontName.startsWith(fullName) || fullName.startsWith(fontName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a font context using the fallback font, to write characters the old font cannot display.
	 * 
	 * @param oldContext
	 *            the font context associated with the character
	 * @param ch
	 * @return the fallback font context, or the old context when fonts are not embedded or no fallback font path
	 *         is set.
	 * @throws OfficeException
	 */
	public FontContext substituteForMissingChars(FontContext oldContext, char ch) throws OfficeException {

		if(!this.options.getEmbedFonts())
			return oldContext;
		
		FontContext voidC = this.substitutedCache.get(oldContext.getFontFile().key());// possibly returns null.
		if(voidC != null)
			return voidC;
		
		String fontFallbackPath = this.options.getFallbackFontPath();
		if (fontFallbackPath == null || fontFallbackPath.length() == 0)
			return oldContext;
		
		String font_file = fontFallbackPath.replace('\\', '/');
		FontContext fc = new FontContext(this);
		fc.setFontName("F-"+font_file); //$NON-NLS-1$
		FontDescriptor wfi = oldContext.getFontFile();
		
		fc.setFontFile(wfi);
		
		if(this.fallbackFont != null)
			fc.setFont(this.fallbackFont);

		else if(new File(fontFallbackPath).exists()){
			try {
				this.fallbackFont = Font.createFont(Font.TRUETYPE_FONT, new File(fontFallbackPath));
				fc.setFont(this.fallbackFont);
			} catch (Exception e) {
				e.printStackTrace();
				throw new OfficeException("ERROR - Loading fallback font file with createFont(): " + fontFallbackPath);
			}
			
		}
		else {
			throw new OfficeException("ERROR - No matching system font found for font " + wfi.name + ", and the specified fallback font file does not exist: " + fontFallbackPath);
		}
		
		// Cached under the descriptor key, so every later missing character in that font reuses
		// this context.
		this.substitutedCache.put(wfi.key(), fc);
		if(DEBUG_EMBED_FONT)
			LicenseValidator.debugPrint("Some characters not supported by font " + wfi.displayName() + ". Substituting " + this.fallbackFont.getFontName() + " for those characters.");
		return fc;
	}
	
	/**
	 * Applies bold to right-to-left runs containing Arabic text whose font context requests bold but whose font is
	 * not bold, unless the font context's encoding has either vendor flag set.
	 * 
	 * @param as	The attributed string describing the text with fallback fonts
	 */
	private static void applyBidiBoldFallback(AttributedString as) {
		// Check if the text contains Arabic characters.
		AttributedCharacterIterator it = as.getIterator();
		
		// The whole text is copied once so runs can be tested for Arabic by substring offsets
		// relative to the iterator's begin index.
		StringBuffer sb = new StringBuffer(it.getEndIndex() - it.getBeginIndex());
		for (char ch = it.first(); ch != AttributedCharacterIterator.DONE; ch = it.next()) {
			sb.append(ch);
		}
		
		if (!FontEncodingUtil.containsArabic(sb.toString()))
			return;
		
		it.first();
		
		// Runs are split on font and font map changes
		Set<AttributedCharacterIterator.Attribute> attrs = new HashSet<AttributedCharacterIterator.Attribute>();
		attrs.add(TextAttribute.FONT);
		attrs.add(InternalFontMapAttribute.INTERNAL_FONT_MAP);
		
		Boolean dir = (Boolean) it.getAttribute(TextAttribute.RUN_DIRECTION);
		boolean isRtl = TextAttribute.RUN_DIRECTION_RTL.equals(dir);
		
		// Bidi offsets start at 0, so the iterator's begin index is added to map them back.
		Bidi bidi = new Bidi(it);
		for (int i = 0; i < bidi.getRunCount(); i++) {
			int execute = i;
			if (isRtl)
				execute = bidi.getRunCount() - i - 1;
			int runstart = bidi.getRunStart(execute) + it.getBeginIndex();
			int runend = bidi.getRunLimit(execute) + it.getBeginIndex();
			boolean isodd = (bidi.getRunLevel(execute) % 2 != 0) ? true : false;
			
			// if the run is RTL, walk it from the end.
			if (isodd)
				it.setIndex(runend);
			else
				it.setIndex(runstart);
			
			// Walks the bidi run in sub-runs of equal font and font map, backward for odd levels;
			// each sub-run is clipped to the bidi run bounds.
			while (true) {
				if (isodd)
					it.setIndex(it.getIndex() - 1);
				int rs = Math.max(it.getRunStart(attrs), runstart);
				int re = Math.min(it.getRunLimit(attrs), runend);

				FontContext fe = (FontContext) it.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);
				Font origFont = (Font) it.getAttribute(TextAttribute.FONT);
				if (fe != null && origFont != null) {
					String runs = sb.substring(rs - it.getBeginIndex(), re - it.getBeginIndex());

					boolean containsVendor = (fe.getEncoding() != null) && (fe.getEncoding().hasVendorFlagA() || fe.getEncoding().hasVendorFlagB()) ? true : false;
					
					if (isodd && !containsVendor && FontEncodingUtil.containsArabic(runs)) {
						if(fe.getFontFile().bold) {
							if (!origFont.isBold()) {
								Font f =  origFont.deriveFont(origFont.getStyle() | java.awt.Font.BOLD);
								as.addAttribute(TextAttribute.FONT, f, rs, re);
							}
						}
					}
				}

				// Moves to the far edge of the sub-run; the loop ends when an edge of the bidi run
				// is reached.
				if (isodd)
					rs = it.setIndex(rs);
				else
					re = it.setIndex(re); 
				
				// check if we're through with the run: 
				// we've reached one of the run's bounds
				if ((it.getIndex() == runend) || (it.getIndex() == runstart))
					break;
			}
		}
	}
	
	/**
	 * Applies the font fallback to the given attributed string, run by run of equal font.
	 * 
	 * @param tiString to apply font fallback to
	 */
	public static void applyFontFallback(AttributedString tiString) {
		AttributedCharacterIterator ait = tiString.getIterator();
		FontContext fe = (FontContext) ait.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);
		Font font = (Font) ait.getAttribute(TextAttribute.FONT);
		
		if (fe == null || font == null)
			return;
		
		// Text is processed one equal-font run at a time; each run is checked character by
		// character.
		int textStart = ait.getIndex();
		while (textStart < ait.getEndIndex()) {
			ait.setIndex(textStart);
			int runEnd = ait.getRunLimit(TextAttribute.FONT);
			font = (Font) ait.getAttribute(TextAttribute.FONT);
			
			try {
				applyFallbackRun(ait, textStart, runEnd, font, tiString);
				
				textStart = runEnd;
			} catch (OfficeException e) {
				// A failed run stops fallback for the rest of the string; earlier runs keep their
				// fallback fonts.
				LicenseValidator.rethrowIfDev(new RuntimeException("probably programmer error")); //$NON-NLS-1$
				return;
			}
		}
	}
	
	/**
	 * Apply the available fallback fonts to the range of text from <code>runStart</code> to <code>runEnd</code>.
	 * 
	 * @param ait character iterator
	 * @param runStart inclusive start index
	 * @param runEnd exclusive end index
	 * @param font original font
	 * @param tiString attributed string into which the font attributes are set
	
	 * @throws OfficeException 
	 */
	private static void applyFallbackRun(AttributedCharacterIterator ait, int runStart, int runEnd, Font font, AttributedString tiString) throws OfficeException {
		int fbStart = runStart;
		FontContext fbMap = null;
		for (int offset = runStart; offset < runEnd; offset++) {
			ait.setIndex(offset);
			char ch = ait.current();
			FontContext script = (FontContext) ait.getAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP);
				
			// Private-use characters, no-break space and soft hyphen always stay in the original
			// font, as do characters it can display.
			if ((ch >= 0xE000 && ch <= 0xF8FF) || ch == 0xA0 || ch == 0x00AD 
					|| font.canDisplay(ch)) {
				if (fbMap != null) {
					// The fallback font is resized and transformed to match the original so
					// replaced text keeps its size and shape.
					Font origFont = fbMap.getFont().deriveFont(font.getSize2D());
					origFont = origFont.deriveFont(font.getTransform());
					tiString.addAttribute(TextAttribute.FONT, origFont, fbStart, offset);
					tiString.addAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP, 
							fbMap, fbStart, offset);
				}
				
				fbMap = null;
			} else {
				FontContext map = script.resolveGlyph(ch);

				Font origFont = map.getFont();

				// Consecutive characters that resolve to the same fallback context are grouped
				// into one attribute range.
				if (map != fbMap) {
					if (fbMap != null) {
						Font replFont = fbMap.getFont().deriveFont(font.getSize2D());
						replFont = replFont.deriveFont(font.getTransform());
						tiString.addAttribute(TextAttribute.FONT, replFont, 
								fbStart, offset);
						tiString.addAttribute(
								InternalFontMapAttribute.INTERNAL_FONT_MAP, 
								fbMap, fbStart, offset);
					}

					// Only use the fallback when it can display the character.
					if (origFont.canDisplay(ch)) {
						fbMap = map;
					} else
						fbMap = null;
						
					fbStart = offset;
				}
			}
		}

		// Closes a fallback range still open at the end of the run.
		if (fbMap != null) {
			Font origFont = fbMap.getFont().deriveFont(font.getSize2D());
			origFont = origFont.deriveFont(font.getTransform());
			tiString.addAttribute(TextAttribute.FONT, origFont, fbStart, runEnd);
			tiString.addAttribute(InternalFontMapAttribute.INTERNAL_FONT_MAP, fbMap, fbStart, runEnd);
		}
	}
	
}
