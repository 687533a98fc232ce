package com.solvalio.pdf;

import com.solvalio.pdf.font2.LocalFonts;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.font3.CjkFontMapper;

import java.awt.Font;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Class used for font settings.
 *
 */
public class FontSettings {
	/**
	 * Boolean value indicating if we use substitute font.
	 */
	private static boolean useSubstituteFont = false;
	/**
	 * Hashtable of fonts that are used to substitute other fonts.
	 */
	private static Hashtable<String, Font> substituteFonts;


	/**
	 * Set useSubstituteFont to true if you want to use substitute font when
	 * opening a PDF file.
	 * @param useFont Boolean value indicating that we use substitute font.
	 */
	public static void setUseSubstituteFont(boolean useFont) {
		// Static, so the setting is shared by every document handled in this JVM.
		useSubstituteFont = useFont;
	}

	/**
	 * Returns useSubstituteFont.
	 * @return Boolean value indicating that we use substitute font.
	 */
	public static boolean isUseSubstituteFont() {
		return useSubstituteFont;
	}

	/**
	 * Add a substitute font. When opening a PDF file, if we find the font name
	 * equals to fontName then we substitute it using the substitute font.
	 * @param fontName The substitute font name.
	 * @param font The font used to substitute.
	 */
	public static void addSubstituteFont(String fontName, Font font) {
		// The table is created lazily on the first added font. Until then every lookup returns
		// null.
		if (substituteFonts == null) {
			substituteFonts = new Hashtable<String, Font>();
		}
		// Hashtable rejects null keys and values, so a null name or font throws
		// NullPointerException. A repeated name replaces the earlier font.
		substituteFonts.put(fontName, font);
	}

	/**
	 * Get font value associated with font name.
	 * @param fontName Name of font used for substitution.
	 * @return Font used for substitution.
	 */
	public static Font getSubstituteFont(String fontName) {
		// The null check on fontName is required because Hashtable.get(null) throws
		// NullPointerException.
		if (substituteFonts != null && fontName != null) {
			return substituteFonts.get(fontName);
		}
		return null;
	}

	// CJK font mappings


	public static final int JAPANESE_SERIF = 1;
	public static final int JAPANESE_SANSSERIF = 2;
	public static final int CHINESE_SERIF = 3; // Traditional
	public static final int CHINESE_SANSSERIF = 4; // Traditional
	public static final int CHINESE_SIMPLIFIED = 5;
	public static final int KOREAN_SERIF = 6;
	public static final int KOREAN_SANSSERIF = 7;

	/**
	 * Sets the locally-installed system font name to use for a specified CJK font.
	 * Set one of FontSettings' CJK static values (e.g., FontSettings.CHINESE_SANSSERIF) for this method's first argument.
	 * @param key The <CODE>FontSettings</CODE>' static value representing the CJK type of font for which to set the system name.
	 * @param fontName The locally-installed name of the CJK font to use for the specified
	 * key. To revert to the default (i.e., supplied) font set this value to null.
	 */
	public static void setCJKSystemFontName (int key, String fontName){
		// Keys other than the seven constants map to null, and the call then does nothing.
		String strKey = getCJKFontSettingKey(key);

		if (strKey != null){
			if (fontName == null){
				// A null name reverts to the default mapping instead of storing null.
				CjkFontMapper.resetFontName(strKey);
			} else
				CjkFontMapper.setFontFamily(strKey, fontName);
		}
	}

	/**
	 * Gets the value of the user specified override. If no override was specified, then null is returned.
	 * See {@link FontSettings#setCJKSystemFontName(int, String)} for details.
	 * @param key The <CODE>FontSettings</CODE>' static value representing the CJK type of font for
	 * which to get the system name.
	 * @return The name of the override, or null.
	 */
	public static String getCJKSystemFontName (int key){
		String strKey = getCJKFontSettingKey(key);

		if (strKey != null){
			String strFontName =  CjkFontMapper.getFontName(strKey);
			// An empty stored name is reported as null, the same as having no override.
			return (strFontName == null || strFontName.length() > 0 ? strFontName : null);
		}

		return null;
	}

	/**
	 * Translates the public int constants to the mapper's string keys. Unknown values give null.
	 */
	private static String getCJKFontSettingKey (int key){
		String strKey = null;

		switch (key){
		case JAPANESE_SERIF: strKey = CjkFontMapper.japaneseSerifKey; break;
		case JAPANESE_SANSSERIF: strKey = CjkFontMapper.japaneseSansKey; break;
		case CHINESE_SERIF: strKey = CjkFontMapper.chineseSerifKey; break;
		case CHINESE_SANSSERIF: strKey = CjkFontMapper.chineseSansKey; break;
		case CHINESE_SIMPLIFIED: strKey = CjkFontMapper.chineseSimplifiedKey; break;
		case KOREAN_SERIF: strKey = CjkFontMapper.koreanSerifKey; break;
		case KOREAN_SANSSERIF: strKey = CjkFontMapper.koreanSansKey; break;
		}

		return strKey;
	}

	/**
	 * Sets the directories where user fonts can be found, and will be made available to the components
	 * @param arrUserFontDirs List of String objects representing directories where
	 * user fonts can be found. Each String value in the list must contain a valid, fully-qualified path to
	 * a directory on disk containing user fonts
	 */
	public static void setUserFontDirectories (List<String> arrUserFontDirs){
		LocalFonts.setUserFontDirs(arrUserFontDirs);
	}

	/**
	 * Gets the configured user font directories
	 * @return A List of Strings representing the directories included in the user font
	 * directories list. Each String in the list represents a fully-qualified path to
	 * a directory where user fonts are stored.
	 */
	public static List<String> getUserFontDirectories(){
		return LocalFonts.getUserFontDirs();
	}

	/**
	 * Returns a List of LocalFont objects representing the user fonts installed on the computer.
	 */
	public static List<LocalFont> getLocalFonts() throws PDFException{

			return LocalFonts.getAllFonts();

	}

	/**
	 * This empty list is replaced by the static block below, which runs after this initializer in
	 * textual order.
	 */
	private static List<String> subFontFamilyList = new LinkedList<String>();

	/**
	 * Auxiliary function to add OS specific fonts to the fallback list
	 */
	static {
		// Order matters: fonts are tried first to last, and the first one holding the glyph wins.
		List<String> fontFamilyList = new LinkedList<String>();

		if (PlatformUtils.isWindows()){
			fontFamilyList.add("Arial");
			fontFamilyList.add("Microsoft JhengHei");
			fontFamilyList.add("Malgun Gothic");
			fontFamilyList.add("Arial Unicode MS");
			fontFamilyList.add("Droid Sans Fallback");
		}

		if (PlatformUtils.isMac()){
			fontFamilyList.add("Arial");
			fontFamilyList.add("Arial Unicode MS");
			fontFamilyList.add("Droid Sans Fallback");
		}

		// A platform matching none of these checks ends up with an empty fallback list.
		if (PlatformUtils.isLinux() ||PlatformUtils.isUnix()){
			fontFamilyList.add("NanumGothic");
			fontFamilyList.add("Droid Sans Japanese");
			fontFamilyList.add("Droid Sans Hebrew");
			fontFamilyList.add("DejaVu Sans");
			fontFamilyList.add("Droid Sans Fallback");
		}

		setSubFontFamilyList(fontFamilyList);
	}

	/**
	 * Sets the font fallback list that will be tried when a character doesn't map to a glyph. This
	 * is leveraged when auto-detection for the appropriate fallback font fails. Each font in the list
	 * is tried in order, stopping at the first font that contains the glyph to be rendered.
	 * @param fontFamilyList List of font families in which to try to locate a glyph.
	 */
	public static synchronized void setSubFontFamilyList (List<String> fontFamilyList){
		// Stores the caller's list itself, so later edits to that list change the fallback order.
		subFontFamilyList = fontFamilyList;
	}

	/**
	 * Gets the font fallback list that will be tried when a character doesn't map to a glyph. This
	 * is leveraged when auto-detection for the appropriate fallback font fails.
	 */
	public static synchronized List<String> getSubFontFamilyList (){
		// Returns the stored list itself, not a copy.
		return subFontFamilyList;
	}

}
