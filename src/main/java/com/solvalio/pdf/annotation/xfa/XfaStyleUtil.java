/*
 * Turns a semicolon-separated "key:value" style string into Swing attribute sets: character
 * attributes for font, colour, decoration, sub/superscript and custom keys, and paragraph
 * attributes for alignment. parse starts from copies of the parent sets, so any property the
 * string leaves out is inherited. It splits the string into a map, applies the "font" shorthand
 * first, then the longhand properties it has not already settled, then the custom keys. The static
 * getters and setters store and read the custom values under key objects, and the getters depend
 * on the value types the setters box.
 */
package com.solvalio.pdf.annotation.xfa;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import com.solvalio.pdf.io.FontUtils;
import com.solvalio.util.LicenseValidator;

public class XfaStyleUtil {
	
	/**
	 * Each custom key's toString is also its property name in the style string. parse looks the
	 * value up by that name and stores it under the key object itself.
	 */
	public static final Object PGO_BASELINE_OFFSET = new CharacterKey("pgo-baseline-offset");
	public static final Object LETTER_SPACING = new CharacterKey("letter-spacing");
	public static final Object XFA_FONT_HORIZONTAL_SCALE = new CharacterKey("xfa-font-horizontal-scale");
	public static final Object PGO_OUTLINE_WIDTH = new CharacterKey("pgo-outline-width");
	public static final Object PGO_OUTLINE_COLOR = new ColorKey("pgo-outline-color");
	public static final Object PGO_WORD_SPACING = new CharacterKey("pgo-word-spacing");
	public static final Object PGO_RENDER_MODE = new CharacterKey("pgo-render-mode");
	
	/**
	 * Holds the last Font built while testing family names; being static, it is shared and
	 * overwritten by every parse call that sees a font or font-family.
	 */
	private static Font _currentFont = null;
	
	private SimpleAttributeSet _characterAttributes;
	private SimpleAttributeSet _paragraphAttributes;
	/**
	 * Stays null unless the style has text-align; _textValign defaults to the empty string and is
	 * stored lower-cased.
	 */
	private String _textAlign;
	private String _textValign = "";
	
	public SimpleAttributeSet getCharacterAttributes() { 
		return _characterAttributes;
	}
	
	public SimpleAttributeSet getParagraphAttributes() { 
		return _paragraphAttributes;
	}
	
	public String getTextAlign() {
		return _textAlign;
	}
	
	public String getTextValign() {
		return _textValign;
	}
	
	
/**
 * Returns a new instance whose sets are copies of the parents, or empty sets when a parent is
 * null, with the style's properties applied on top.
 */
public static XfaStyleUtil parse( String style, SimpleAttributeSet parentCharacterAttributes, SimpleAttributeSet parentParagraphAttributes ) {
		
		XfaStyleUtil result = new XfaStyleUtil();
		
		// Copy the parent's CHARACTER attributes by default
		if( parentCharacterAttributes != null ) {
			// Copying keeps later changes out of the parent's set.
			result._characterAttributes = (SimpleAttributeSet) parentCharacterAttributes.copyAttributes();
		} else {
			result._characterAttributes = new SimpleAttributeSet();
		}
		
		// Copy the parent's PARAGRAPH attributes by default
		if( parentParagraphAttributes != null ) {
			result._paragraphAttributes = (SimpleAttributeSet) parentParagraphAttributes.copyAttributes();
		} else {
			result._paragraphAttributes = new SimpleAttributeSet();
		}
		
		// With no style, the copies are returned unchanged and _textAlign stays null.
		if( style == null || style.isEmpty() ) {
			return result;
		}
		
		Map textAttrs = new HashMap();
		
		if(!style.isEmpty()) {
			// For example, "font-size:10pt; color:#FF0000" gives {font-size=10pt, color=#FF0000}.
			// A part with no colon, or with more than one, is logged and dropped, and for a
			// repeated key the later value wins.
			String[] parts = style.split(";");
			for(int i = 0; i < parts.length; i ++) {
				if(!parts[i].isEmpty()) {
					String[] keyval = parts[i].split(":");
					if(keyval.length == 2) {
						textAttrs.put(keyval[0].trim(), keyval[1].trim());
					} else {
						LicenseValidator.debugPrint("XFA style attribute parse error: '" + parts[i] + "'");
					}
				}
			}
		}
		
		if( textAttrs.containsKey( "text-align" )) {
			result._textAlign = (String) textAttrs.get( "text-align" );
			StyleConstants.setAlignment(result._paragraphAttributes, parseAlignment((String) textAttrs.get( "text-align" )));
		}

		if( textAttrs.containsKey( "text-valign" )) {
			result._textValign = ((String) textAttrs.get( "text-valign" )).toLowerCase();
		}
		
		// Set some flags to indicate if we found any of the individual
		// attributes in the "font" spec
		boolean foundFontFamily = false;
		boolean foundSize = false;
		boolean foundStyle = false;
		boolean foundBold = false;
		
		// Families from the shorthand are tried in order and the first accepted by the Font name
		// check wins. Bold and italic are always written, false when absent, so a shorthand
		// without "bold" clears inherited bold. Because foundBold is set, font-weight is then
		// ignored. Size is set only when the shorthand gave one.
		if( textAttrs.containsKey( "font" )) {
			FontSpec ss = parseFontSpec((String) textAttrs.get( "font" ));
			int fontStyle = FontUtils.styleFlags(ss.bold, ss.italic);
			for(int i = 0; i < ss.families.size(); i ++) {
				String f = ss.families.get(i);
				_currentFont = new Font(f, fontStyle, (int)ss.size);
				if(_currentFont.getName().equals(f)) {
					StyleConstants.setFontFamily(result._characterAttributes, f);
					foundFontFamily = true;
					break;
				}
			}
			if(ss.bold) {
				StyleConstants.setBold(result._characterAttributes, true);
			} else {
				StyleConstants.setBold(result._characterAttributes, false);
			}
			foundBold = true;
			if(ss.italic) {
				StyleConstants.setItalic(result._characterAttributes, true);
			} else {
				StyleConstants.setItalic(result._characterAttributes, false);
			}
			if(ss.size != -1.0f) {
				setFontSize(result._characterAttributes, ss.size);
				foundSize = true;
			}
		}

		// Used only when the shorthand found no family. Only the first listed name is tried. A
		// name starting with a single quote loses its first and last characters, so "'Times New
		// Roman', serif" tries Times New Roman.
		if( textAttrs.containsKey( "font-family" ) && !foundFontFamily) {
			String[] families = ((String) textAttrs.get( "font-family" )).split(",");
			for(int i = 0; i < families.length; i ++) {
				String family = families[i].trim();
				if(!family.isEmpty()) {
					if(family.charAt(0) == '\'') {
						family = family.substring(1, family.length() - 1);
					}
					families[i] = family;
				}
			}			
			if(families.length > 0) {
				String f = families[0];
				_currentFont = new Font(f, Font.PLAIN, 1);
				if(_currentFont.getName().equals(f)) {
					StyleConstants.setFontFamily(result._characterAttributes, f);
				} else {
					LicenseValidator.debugPrint("StyleAttributes.parse: HOLE - font-family " + f + " is unloadable by Java... (_currentFont = " + _currentFont.getName() + ")");
				}
			}
		}
		// Values that parse to zero or less are ignored; "12pt" gives 12.
		if( textAttrs.containsKey( "font-size" ) && !foundSize) {
			float fs = parseSize((String) textAttrs.get( "font-size" ));
			if(fs > 0) {
				setFontSize(result._characterAttributes, fs);
			}
		}
		// This runs after the shorthand and overrides its italic setting. Only the exact value
		// "italic" sets it; any other value clears it.
		if( textAttrs.containsKey( "font-style" ) && !foundStyle) {
			if(((String) textAttrs.get( "font-style" )).equals("italic")) {
				StyleConstants.setItalic(result._characterAttributes, true);
			} else {
				StyleConstants.setItalic(result._characterAttributes, false);
			}
		}
		// Only the exact value "bold" sets bold, so "700" clears it.
		if( textAttrs.containsKey( "font-weight" ) && !foundBold) {
			if(((String) textAttrs.get( "font-weight" )).equals("bold")) {
				StyleConstants.setBold(result._characterAttributes, true);
			} else {
				StyleConstants.setBold(result._characterAttributes, false);
			}
		}
		if( textAttrs.containsKey( "color" )) {
			Color color = parseColor((String) textAttrs.get( "color" ));
			if(color != null) StyleConstants.setForeground(result._characterAttributes, color);
		}
		// Both flags are reset first, then set from substrings. "underline line-through" turns on
		// both, and "double" or "word" also turn on underline.
		if( textAttrs.containsKey( "text-decoration" )) {
			String decoration = (String) textAttrs.get( "text-decoration" );
			StyleConstants.setUnderline(result._characterAttributes, false);
			StyleConstants.setStrikeThrough(result._characterAttributes, false);
			if (decoration.contains("underline")) {
				StyleConstants.setUnderline(result._characterAttributes, true);
			} 
			if (decoration.contains("double") || decoration.contains("word")) {
				StyleConstants.setUnderline(result._characterAttributes, true);
			} 
			if (decoration.contains("line-through")) {
				StyleConstants.setStrikeThrough(result._characterAttributes, true);
			}
		}
		// Only the sign of the number counts: "-3pt" gives subscript, "2pt" superscript. "0" or a
		// word such as "super" parses to 0 and clears both.
		if( textAttrs.containsKey( "vertical-align" )) {
			float align = parseSize((String) textAttrs.get( "vertical-align" ));
			StyleConstants.setSubscript(result._characterAttributes, false);
			StyleConstants.setSuperscript(result._characterAttributes, false);
			if (align < 0) {
				StyleConstants.setSubscript(result._characterAttributes, true);
			} else if (align > 0) {
				StyleConstants.setSuperscript(result._characterAttributes, true);
			}
		}
		
		// The float from parseSize is widened to double, matching the Double casts in the getters.
		if(textAttrs.containsKey(PGO_BASELINE_OFFSET.toString())) {
			setBaselineOffset(result._characterAttributes, parseSize((String) textAttrs.get(PGO_BASELINE_OFFSET.toString())));
		}
		if(textAttrs.containsKey(LETTER_SPACING.toString())) {
			setLetterSpacing(result._characterAttributes, parseSize((String) textAttrs.get(LETTER_SPACING.toString())));
		}
		if(textAttrs.containsKey(XFA_FONT_HORIZONTAL_SCALE.toString())) {
			setHorizontalScale(result._characterAttributes, parseSize((String) textAttrs.get(XFA_FONT_HORIZONTAL_SCALE.toString())));
		}
		if(textAttrs.containsKey(PGO_OUTLINE_COLOR.toString())) {
			Color color = parseColor((String) textAttrs.get( PGO_OUTLINE_COLOR.toString() ));
			if(color != null) setOutlineColor(result._characterAttributes, color);
		}
		if(textAttrs.containsKey(PGO_OUTLINE_WIDTH.toString())) {
			setOutlineWidth(result._characterAttributes, parseSize((String) textAttrs.get(PGO_OUTLINE_WIDTH.toString())));
		}
		if(textAttrs.containsKey(PGO_RENDER_MODE.toString())) {
			// A value that is not a plain integer makes Integer.parseInt throw
			// NumberFormatException out of parse.
			setRenderMode(result._characterAttributes, Integer.parseInt((String) textAttrs.get(PGO_RENDER_MODE.toString())));
		}
		if(textAttrs.containsKey(PGO_WORD_SPACING.toString())) {
			setWordSpacing(result._characterAttributes, parseSize((String) textAttrs.get(PGO_WORD_SPACING.toString())));
		}
		
		return result;
	}

	/**
	 * Matching is exact and case-sensitive; anything else, including "justify", becomes left.
	 */
	private static int parseAlignment(String str) {
		if(str.equals("right")) {
			return StyleConstants.ALIGN_RIGHT;
		}
		if(str.equals("center")) {
			return StyleConstants.ALIGN_CENTER;
		}
		return StyleConstants.ALIGN_LEFT;
	}

	/**
	 * Expects a leading character, normally '#', followed by six hex digits. "#ABFFCC" gives (171,
	 * 255, 204). Characters after the seventh are ignored, a shorter string gives null, and a
	 * non-hex digit throws NumberFormatException.
	 */
	private static Color parseColor(String colorStr) {
		if(colorStr.length() >= 7) {
			// colors in XFA style attributes are in hexidecimal like so #ABFFCC
			int r = Integer.parseInt(colorStr.substring(1, 3), 16);
			int g = Integer.parseInt(colorStr.substring(3, 5), 16);
			int b = Integer.parseInt(colorStr.substring(5, 7), 16);
			return new Color(r, g, b);
		}
		return null;
	}
	
	
/**
 * A character state machine. State 0 reads a key, states 1 and 2 match "bold" and "italic", and
 * state 3 reads an unquoted family. State 4 reads a quoted family, state 5 waits after a family
 * for a comma, quote or size, and state 6 follows a comma. State 7 ends the loop. Tracing "italic
 * 'Myriad Pro' 10pt" gives italic=true, families [Myriad Pro] and size 10. A key still being read
 * when the string ends is not stored. An empty string returns null.
 */
public static FontSpec parseFontSpec(String str) {
		
		if(str.isEmpty()) return null;

		FontSpec ss = new FontSpec();

		int state = 0; // looking for a key (bold flag, italic flag, etc...)
		String key = "";
		char quote = ' ';
		for(int i = 0; i < str.length() && state < 7; i ++) {
			char c = str.charAt(i);
			switch(state) {
			case 0:
				// looking for a key
				if(c == ' ') {
					// skip over spaces
				} else if(c == 'b') {
					// A word that only starts like "bold" or "italic", such as "bookman", falls
					// through to state 3 as a family name once it stops matching.
					key += c;
					state = 1;
				} else if(c == 'i') {
					key += c;
					state = 2;
				} else if(c == '\'' || c == '"') {
					quote = c;
					state = 4;
				} else {
					key += c;
					state = 3;
				}
				break;
			case 1:
				// looking for "bold"?
				if("bold".startsWith(key + c)) {
					key += c;
				} else {
					if((c == ' ') && key.equals("bold")) {
						ss.bold = true;
						key = "";
						state = 0;
					} else {
						key += c;
						state = 3;
					}
				}
				break;
			case 2:
				// looking for italic
				if("italic".startsWith(key + c)) {
					key += c;
				} else {
					if((c == ' ') && key.equals("italic")) {
						ss.italic = true;
						key = "";
						state = 0;
					} else {
						key += c;
						state = 3;
					}
				}
				break;
			case 3:
				if(c == ' ') {
					ss.families.add(key);
					key = "";
					state = 5;
				} else if(c == ',') {
					ss.families.add(key);
					key = "";
					state = 6;
				} else {
					key += c;
				}
				break;
			case 4:
				// looking for the end of a quoted font family name
				if(c == quote) {
					ss.families.add(key.trim());
					key = "";
					state = 5;
				} else {
					key += c;
				}
				break;
			case 5:
				// looking for a ','  or start of a quoted font family name or a size
				if(Character.isDigit(c)) {
					// parseSize reads the rest of the string, and state 7 stops the loop, so
					// nothing after the size is examined.
					ss.size = parseSize(str.substring(i));
					state = 7;
				} else if(c == ',') {
					quote = c;
					state = 3;
					key = "";
				} else if(c == '\'' || c == '"') {
					quote = c;
					state = 4;
					key = "";
				} else {
					key += c;
				}
				break;
			case 6:
				if ( c == '\'' || c == '"') {
					quote = c;
					state = 4;
					key = "";
				} else if(!Character.isWhitespace(c)) {
					key = "" + c;
					state = 3;
				}
				break;
			}
		}

		return ss;
	}

	/**
	 * Skips leading characters until a digit or sign, then collects digits and dots until a space,
	 * comma, semicolon, colon or "pt". Other characters in between are skipped. "12pt" gives 12
	 * and "-3.5pt" gives -3.5. Text with no digit or sign gives 0, while a lone sign makes
	 * Float.parseFloat throw.
	 */
	public static float parseSize(String str2) {
		String numberStr = "";
		int state2 = 0; // looking for the first number...
		for(int i = 0; i < str2.length() && state2 < 2; i ++) {
			char c2 = str2.charAt(i);
			if(state2 == 0) {
				if((Character.isDigit(c2) || c2 == '+' || c2 == '-')) {
					numberStr += c2;
					state2 = 1;
					continue;
				} 
			} else if(state2 == 1) {
				if ((Character.isDigit(c2) || c2 == '.') ) {
					numberStr += c2;
				} else if((c2 == ' ' || c2 == ',' || c2 == ';' || c2 == ':') || str2.substring(i).startsWith("pt")) {
					state2 = 2;
				}
				continue;
			}
		}
		if(numberStr.isEmpty()) {
			return 0;
		}
		return Float.parseFloat(numberStr);
	}
	
	/**
	 * Style keys of the paragraph and character properties that getBackgroundColor,
	 * getSpaceAbove, getSpaceBelow, getLineHeight, getLeftIndent, getLetterSpacing and getMaxLines
	 * read.
	 */
	public static final String BACKGROUND_KEY = "background-color";
	public static final String SPACE_ABOVE_KEY = "space-before";
	public static final String SPACE_BELOW_KEY = "space-after";
	public static final String LINE_HEIGHT_KEY = "line-height";
	public static final String LEFT_INDENT_KEY = "margin-left";
	public static final String LETTER_SPACING_KEY = LETTER_SPACING.toString();
	public static final String MAX_LINES_KEY = "max-lines";
	/**
	 * parse never sets this key; only setMaxLines does.
	 */
	public static final Object MAX_LINES = new CharacterKey(MAX_LINES_KEY);

	/**
	 * @return the background color, or null when unset.
	 */
	public static Color getBackgroundColor(AttributeSet attrs) {
		Object c = attrs.getAttribute(StyleConstants.Background);
		// A value of any other type is treated as unset.
		return c instanceof Color ? (Color) c : null;
	}

	/**
	 * @return the space above the paragraph in points, or null when unset.
	 */
	public static Double getSpaceAbove(AttributeSet attrs) {
		return toDouble(attrs.getAttribute(StyleConstants.SpaceAbove));
	}

	/**
	 * @return the space below the paragraph in points, or null when unset.
	 */
	public static Double getSpaceBelow(AttributeSet attrs) {
		return toDouble(attrs.getAttribute(StyleConstants.SpaceBelow));
	}

	/**
	 * @return the line spacing of the paragraph, or null when unset.
	 */
	public static Double getLineHeight(AttributeSet attrs) {
		return toDouble(attrs.getAttribute(StyleConstants.LineSpacing));
	}

	/**
	 * @return the left indent of the paragraph in points, or null when unset.
	 */
	public static Double getLeftIndent(AttributeSet attrs) {
		return toDouble(attrs.getAttribute(StyleConstants.LeftIndent));
	}

	/**
	 * @return the largest number of lines of the text, or null when unset.
	 */
	public static Integer getMaxLines(AttributeSet attrs) {
		Object o = attrs.getAttribute(MAX_LINES);
		// Any Number is accepted and truncated to an int.
		return o instanceof Number ? Integer.valueOf(((Number) o).intValue()) : null;
	}

	public static void setMaxLines(MutableAttributeSet attrs, int lines) {
		attrs.addAttribute(MAX_LINES, Integer.valueOf(lines));
	}

	private static Double toDouble(Object o) {
		return o instanceof Number ? Double.valueOf(((Number) o).doubleValue()) : null;
	}

	public static float getFontSize(AttributeSet attrs) {
		Object sizeObj = attrs.getAttribute(StyleConstants.FontSize);
		// Falls back to 12 when unset. Parsing the string form accepts both Float and Integer
		// values.
		return sizeObj != null? Float.parseFloat(sizeObj.toString()) : 12;
	}
	
	public static void setFontSize(MutableAttributeSet attrs, float size) {
		// The size is boxed as a Float, so it should be read back through getFontSize here.
		attrs.addAttribute(StyleConstants.FontSize, size);
	}
	
	public static Double getBaselineOffset(AttributeSet attrs) {
		// Like the other custom getters, this returns null when the key is absent and casts
		// directly, so the value must be stored by the matching setter.
		return (Double) attrs.getAttribute(PGO_BASELINE_OFFSET);
	}
	
	public static void setBaselineOffset(MutableAttributeSet attrs, double offset) {
		attrs.addAttribute(PGO_BASELINE_OFFSET, offset);
	}
	
	public static Double getLetterSpacing(AttributeSet attrs) {
		return (Double) attrs.getAttribute(LETTER_SPACING);
	}
	
	public static void setLetterSpacing(MutableAttributeSet attrs, double spacing) {
		attrs.addAttribute(LETTER_SPACING, spacing);
	}
	
	public static Double getHorizontalScale(AttributeSet attrs) {
		Object scaleObj = attrs.getAttribute(XFA_FONT_HORIZONTAL_SCALE);
		return (Double) scaleObj;
	}
	
	public static void setHorizontalScale(MutableAttributeSet attrs, double scale) {
		attrs.addAttribute(XFA_FONT_HORIZONTAL_SCALE, scale);
	}
	
	public static Color getOutlineColor(AttributeSet attrs) {
		return (Color) attrs.getAttribute(PGO_OUTLINE_COLOR);
	}
	
	public static void setOutlineColor(MutableAttributeSet attrs, Color color) {
		attrs.addAttribute(PGO_OUTLINE_COLOR, color);
	}
		
	public static Float getOutlineWidth(AttributeSet attrs) {
		return (Float)attrs.getAttribute(PGO_OUTLINE_WIDTH);
	}
	
	public static void setOutlineWidth(MutableAttributeSet attrs, float width) {
		attrs.addAttribute(PGO_OUTLINE_WIDTH, width);
	}
		
	public static Integer getRenderMode(AttributeSet attrs) {
		return (Integer)attrs.getAttribute(PGO_RENDER_MODE);
	}
	
	public static void setRenderMode(MutableAttributeSet attrs, int mode) {
		attrs.addAttribute(PGO_RENDER_MODE, mode);
	}
		
	public static Double getWordSpacing(AttributeSet attrs) {
		return (Double) attrs.getAttribute(PGO_WORD_SPACING);
	}
	
	public static void setWordSpacing(MutableAttributeSet attrs, double spacing) {
		attrs.addAttribute(PGO_WORD_SPACING, spacing);
	}
	

	private static class FontSpec {
		// parsed font spec from an XFA style attribute
		public boolean bold = false;
		public boolean italic = false;
		public List<String> families = new ArrayList<String>(); // names of the font families in order of preference
		/**
		 * -1 means the shorthand gave no size, and parse checks for it before setting one.
		 */
		public float size = -1; // in points
	}
	
	/**
	 * equals is not overridden, so lookups match only the same key instance, such as the public
	 * constants. toString gives the style property name.
	 */
	public static abstract class AttributeKey {
		private String _key;
		
		public AttributeKey(String key) {
			_key = key;
		}
		
		@Override
		public String toString() {
			return _key;
		}
	}
	
	/**
	 * The CharacterAttribute marker lets Swing treat these keys as character-level attributes.
	 */
	public static class CharacterKey extends AttributeKey implements AttributeSet.CharacterAttribute {
		public CharacterKey(String key) {
			super(key);
		}
	}
	
	/**
	 * The ColorAttribute marker flags keys whose values are colours.
	 */
	public static class ColorKey extends AttributeKey implements AttributeSet.ColorAttribute {
		public ColorKey(String key) {
			super(key);
		}
	}
}
