/*
 * Reads one run's WordprocessingML properties (a CTRPr) and answers each RunProperties getter from
 * them. A getter returns null when the matching element is absent, so callers can fall back to
 * another source. The constructor captures the first rFonts entry, or an empty one, and the theme
 * from the style sheet. Font-name getters prefer a theme font reference over an explicit name, and
 * theme colors get shade and tint applied. List-valued properties are read through first(), which
 * also turns a null or empty list into null, and numeric values are read through intValueOf().
 * Bold, italic, caps, small caps, strike, complex script and right-to-left count an element
 * without a val as on.
 */
package com.solvalio.bb.runstyles;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.bb.shape.text.run.BorderStyle;
import com.solvalio.bb.measure.HalfPointMeasure;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.text.node.InlineNode;
import com.solvalio.font2.Alignment;
import com.solvalio.font2.TextUtils;
import com.solvalio.util.LicenseValidator;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHighlight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSignedHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSignedTwipsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTextScale;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTUnderline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalAlignRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHexColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHighlightColor;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STThemeColor;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STVerticalAlignRun;

import java.awt.Color;
import java.math.BigInteger;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;

public class XmlRunProperties implements RunProperties {
	
	/**
	 * The non-font getters read this on each call; it is never null after construction.
	 */
	private CTRPr runProperties;
	/**
	 * The first rFonts entry, captured at construction, or a fresh empty CTFonts when the run has
	 * none. The font getters therefore never need a null check, but an rFonts added later is not
	 * seen.
	 */
	private CTFonts fonts;
	/**
	 * Theme taken from the style sheet; it resolves theme font names and theme colors.
	 */
	private ThemeResolver theme;

	/**
	 * Create RunProperties backed by the given CTRPr.
	 * 
	 * @param runProperties: The run properties (CTRPr) of the current run. 
	 * 
	 * @param docStyleSheet: The document style sheet that supplies the theme.
	 */
	public XmlRunProperties(CTRPr runProperties, StyleSheet2 docStyleSheet) {
		// runProperties is checked before docStyleSheet, so when both are null the CTRPr error is
		// thrown.
		if (runProperties == null)
			throw new IllegalArgumentException("CTRPr parameter should not be null"); 			
		else {
			this.runProperties = runProperties;
			this.fonts = first(runProperties.getRFontsList());
			if (this.fonts == null)
				this.fonts = CTFonts.Factory.newInstance();
		}
		
		if (docStyleSheet == null)
			throw new IllegalArgumentException("IRXWPFTheme theme parameter can not be null."); 			
		else
			this.theme = docStyleSheet.getThemeStyles();
	}

	public CTRPr getRunProperties() {
		return runProperties;
	}

	/**
	 * Get the font size value for the current Run Style
	 */
	@Override
	public Measure getFontSize() {
		// On the normal path the sz value must be a Number. Otherwise intValueOf throws an
		// out-of-range exception and the catch below reads the raw text instead.
		if((runProperties.sizeOfSzArray() > 0)) {
			try {
				return new HalfPointMeasure(intValueOf(first(runProperties.getSzList()).getVal()));
			}
			catch (XmlValueOutOfRangeException ex) {
				try{
					// Fall back to reading the raw "val" attribute text and rounding it.
					XmlCursor xmlCursor = first(runProperties.getSzList()).newCursor();
					if (xmlCursor.toFirstAttribute()){
						do {
							QName genericName = xmlCursor.getName();
							if (genericName.getLocalPart().equals("val")){
								// The raw text is parsed as a float and rounded, so "21.5" becomes
								// 22 half points. Text with a unit suffix fails the parse and
								// lands in the outer catch.
								int i = Math.round(Float.parseFloat(xmlCursor.getTextValue()));
								
								return new HalfPointMeasure(i);
							}
						} while (xmlCursor.toNextAttribute());
					}

				} catch (Exception e) {
					// Any failure in the fallback is wrapped and handed to
					// LicenseValidator.rethrowIfDev; if that returns normally, the method ends
					// with null.
					LicenseValidator.rethrowIfDev(new RuntimeException(e)); 
				}
			}
		}

		return null;
	}

	
	/*
	 * Checks whether the color is a theme color or not.
	 * For theme colors the theme's color is looked up and the
	 * shade or tint is applied to it.
	 */
	@Override
	public RunColorHolder getColorInfo() {
		if ((runProperties.sizeOfColorArray() > 0)){
			CTColor ctColor = first(runProperties.getColorList());
			
			if (ctColor.isSetThemeColor()) {
				STThemeColor.Enum themeColor = ctColor.getThemeColor();

				// If the theme has no entry for this color, the theme branch is skipped and the
				// explicit val below is used instead.
				RunColorHolder runColorInfo = theme.getThemeColor(themeColor);
				
				if (runColorInfo != null) {
					/*
					 *	Shade: darkens the theme color towards black
					 *	by the factor shade / 255.
					 */
					byte[] shadeArrayValue = ctColor.getThemeShade();
					if (shadeArrayValue != null) 
						if (shadeArrayValue.length == 1) {
							byte shadeValue = shadeArrayValue[0];
							// Masking with 0xFF reads the signed byte as 0-255. For example, shade
							// 0x80 gives 128/255 ≈ 0.502, so a red of 200 becomes (int) 100.4 =
							// 100.
							float shadeFactor = (shadeValue & 0xFF) / 255.0f;  

							Color shadedColor = runColorInfo.getColor();
							shadedColor = new Color((int) (shadeFactor * shadedColor.getRed()),
													(int) (shadeFactor * shadedColor.getGreen()),
													(int) (shadeFactor * shadedColor.getBlue()));
							// The new holder keeps the enabled flag of the theme color; only the
							// RGB values change.
							runColorInfo = new RunColorHolder(shadedColor, runColorInfo.isEnabled()); 
						}
					
					
					/*
					 * Tint: lightens the theme color towards white
					 * by the factor 1 - tint / 256.
					 */
					byte[] tintArrayValue = ctColor.getThemeTint();
					if (tintArrayValue != null) 
						if (tintArrayValue.length == 1) {
							byte tintValue = tintArrayValue[0];
							// When both are present, the tint is applied after the shade, to the
							// shaded color. Example: tint 0x80 gives a factor of 1 - 128/256 =
							// 0.5, so a red of 0 becomes (int)(0 + 255 × 0.5) = 127.
							float tintFactor = 1.0f - (tintValue & 0xFF) / 256.0f;  

							Color tintedColor = runColorInfo.getColor();

							int redBase = tintedColor.getRed();
							int greenBase = tintedColor.getGreen();
							int blueBase = tintedColor.getBlue();
							int max = 255;
							tintedColor = new Color((int)(redBase + (max - redBase) * tintFactor), 
													(int)(greenBase + (max - greenBase) * tintFactor), 
													(int)(blueBase + (max - blueBase) * tintFactor));
							
							runColorInfo = new RunColorHolder(tintedColor, runColorInfo.isEnabled()); 
						}
					
					return runColorInfo;
				}
			}
			
			// Non-theme colors, and theme colors the theme could not resolve, are read from the
			// hex val through Alignment.parseHexColor; a color element with no val gives null.
			if (first(runProperties.getColorList()).xgetVal() != null)
				return Alignment.parseHexColor(first(runProperties.getColorList()).xgetVal());
			else
				return null;
		}
		
		return null;
	}

	/*
	 * Run Style ID
	 */
	@Override
	public String getName() {
		if ((runProperties.sizeOfRStyleArray() > 0)){
			return first(runProperties.getRStyleList()).getVal();
		}
		return null;
	}

	/*
	 * The complex script font size
	 */
	@Override
	public Measure getComplexFontSize() {
		// Unlike getFontSize, this has no raw-text fallback: a non-numeric szCs value makes
		// intValueOf throw XmlValueOutOfRangeException out of this method.
		if ((runProperties.sizeOfSzCsArray() > 0)){
			// This value is in half points.
			return new HalfPointMeasure(intValueOf(first(runProperties.getSzCsList()).getVal()));
		}
		return null;
	}	

	@Override
	public String getAsciiFontName() {
		// A theme reference wins over an explicit name when both are set; the other three
		// font-name getters follow the same order.
		if (fonts.isSetAsciiTheme())
			// Get font names from the theme
			return theme.getThemeFont(fonts.getAsciiTheme());

		if (fonts.isSetAscii()) 
			return fonts.getAscii();
		
		return null;
	}

	@Override
	public String getHAnsiFontName() {
		if (fonts.isSetHAnsiTheme())
			// Get font names from the theme
			return theme.getThemeFont(fonts.getHAnsiTheme());

		if (fonts.isSetHAnsi()) 
			return fonts.getHAnsi();
		
		return null;
	}

	@Override
	public String getComplexFontName() {
		if (fonts.isSetCstheme())
			// Get font names from the theme
			return theme.getThemeFont(fonts.getCstheme());

		if (fonts.isSetCs()) 
			return fonts.getCs();
		
		return null;
	}

	@Override
	public String getEastAsiaFontName() {
		if (fonts.isSetEastAsiaTheme())
			// Get font names from the theme
			return theme.getThemeFont(fonts.getEastAsiaTheme());

		if (fonts.isSetEastAsia()) 
			return fonts.getEastAsia();
		
		return null;
	}

	/**
	 * Get the FontHint from the w:hint attribute of the run fonts.
	 */
	@Override
	public FontHint getFontHint() {
		if (fonts.isSetHint()){
			// Any hint value outside these three cases falls through to null, the same as having
			// no hint.
			switch (fonts.getHint().intValue()){
				case 1:
					return FontHint.HANSI;
				case 2:
					return FontHint.EASTASIA;
				case 3:
					return FontHint.COMPLEX;
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * Returns false only when val is present and parses as off; a missing val counts as on.
	 */
	private Boolean parseOnOff(CTOnOff onOff) {
		if (onOff.isSetVal()) {
			switch ((POIXMLUnits.parseOnOff(onOff.xgetVal()) ? 1 : 2)) {
			case 2:
			case 4:
			case 5:
				return false;
			}
		}
		return true;
	}

	@Override
	public Boolean isBold() {
		// Bold Font Data  
		if ((runProperties.sizeOfBArray() > 0))
			return parseOnOff(first(runProperties.getBList()));

		return null;
	}

	@Override
	public Boolean isItalic() {
		if ((runProperties.sizeOfIArray() > 0))
			return parseOnOff(first(runProperties.getIList()));

		return null;
	}

	@Override
	public Boolean isUnderlined() {
		if ((runProperties.sizeOfUArray() > 0)) {
			CTUnderline underline = first(runProperties.getUList());
			if (underline.isSetVal()) {
				int value = underline.getVal().intValue();
				// The underline enum's int value 18 counts as not underlined, and every other
				// value as underlined; a u element without a val also gives false.
				if (value == 18)
					return false;
				else
					return true;
			} else
				return false;
		}
		return null;
	}

	/**
	 * w:w <br>
	 * Scale character width
	 */
	@Override
	public Integer getTextScale() {
		// Returns the val as an int with no conversion; a non-numeric value makes intValueOf throw
		// out of this method.
		if ((runProperties.sizeOfWArray() > 0)) {
			CTTextScale w = first(runProperties.getWList());
			if (w.isSetVal()) {
				return intValueOf(w.getVal());
			}
		}
		return null;
	}
	
	@Override
	public InlineNode getRunBorder() {
		if ((runProperties.sizeOfBdrArray() > 0)){
			CTBorder border = first(runProperties.getBdrList());
			// A border that is nil or has val NIL yields InlineNode.EMPTY_NODE instead of null, so
			// a fallback source that treats null as unset still stops here.
			if (border != null && !border.isNil() && border.getVal() != STBorder.NIL) {
				return new BorderStyle(border);
			} else {
				return InlineNode.EMPTY_NODE;
			}
		}
		return null;
	}

	/**
	 * Highlight color. Note the highlight is different from
	 * shading. 
	 */
	@Override
	public Color getHighlightColor() {
		if ((runProperties.sizeOfHighlightArray() > 0)) {
			CTHighlight highlight = first(runProperties.getHighlightList());
			// A nil highlight element gives null, as if it were absent.
			if (highlight != null && !highlight.isNil()) {
				STHighlightColor.Enum highlightColor = highlight.getVal();
				return Alignment.highlightToColor(highlightColor);
			}
		}
		return null;
	}

	@Override
	public Boolean isAllCaps() {
		if ((runProperties.sizeOfCapsArray() > 0)) {
			return parseOnOff(first(runProperties.getCapsList()));
		}
		return null;
	}

	@Override
	public Boolean isSmallCaps() {
		CTOnOff smallCaps = first(runProperties.getSmallCapsList());
		if (smallCaps != null) {
			return parseOnOff(smallCaps);
		}
		return null;
	}

	private Color patternColor(CTShd shd, Color fallBack) {
		// get the pattern color for the shade. 
		STHexColor hexColor = shd.xgetColor();
		if (hexColor != null) {
			String toParse = hexColor.getStringValue();
			if (toParse != null && !toParse.equals("auto")) {
				try {
					return Color.decode("0x" + toParse);
				} catch (NumberFormatException e) {
					// ignore this.
				}
			}
		}
		
		// fallBack is the fill, which is null when the fill is auto or cannot be parsed.
		return TextUtils.contrastingTextColor(fallBack);
	}
	
	private Color fillColor(CTShd shd) {
		// Parsed the same way as the pattern color, but an unusable fill yields null instead of a
		// derived color.
		STHexColor hexColor = shd.xgetFill();
		if (hexColor != null) {
			String toParse = hexColor.getStringValue();
			if (toParse != null && !toParse.equals("auto")) {
				try {
					return Color.decode("0x" + toParse);
				} catch (NumberFormatException e) {
					// ignore this.
				}
			}
		}
		
		return null;
	}

	@Override
	public Color getRunShadingColor() {
		if ((runProperties.sizeOfShdArray() > 0)) {
			// Starting blend fraction. Every path through the switch that reaches the blend sets
			// it, with 0.5 for unlisted values.
			float pattern = 0.5f;
			
			CTShd shd = first(runProperties.getShdList());
			
			// The fill is read first because the pattern color falls back to a contrast of it.
			Color fill = fillColor(shd);
			Color patternColor = patternColor(shd, fill);
			
			STShd.Enum shade = shd.getVal();
			if (shade != null) {
				// percentage patterns blend the pattern color into the fill
				switch (shade.intValue()) {
				// Int values 1 and 2 show the fill alone and 3 shows the pattern color alone, with
				// no blending.
				case 1:
				case 2:
					return fill;
				case 3:
					return patternColor;
				case 16:
					pattern  = 0.05F;
					break;
				case 17:
					pattern  = 0.10F;
					break;
				case 19:
					pattern  = 0.15F;
					break;
				case 20:
					pattern  = 0.20F;
					break;
				case 21:
					pattern  = 0.25F;
					break;
				case 22:
					pattern  = 0.30F;
					break;
				case 23:
					pattern  = 0.35F;
					break;
				case 25:
					pattern  = 0.40F;
					break;
				case 26:
					pattern  = 0.45F;
					break;
				case 27:
					pattern  = 0.50F;
					break;
				case 28:
					pattern  = 0.55F;
					break;
				case 29:
					pattern  = 0.60F;
					break;
				case 31:
					pattern  = 0.65F;
					break;
				case 32:
					pattern  = 0.70F;
					break;
				case 33:
					pattern  = 0.75F;
					break;
				case 34:
					pattern  = 0.80F;
					break;
				case 35:
					pattern  = 0.85F;
					break;
				case 37:
					pattern  = 0.90F;
					break;
				case 38:
					pattern  = 0.95F;
					break;
				default:
					pattern  = 0.50F;
					break;
				}
				// Blends from the fill toward the pattern color by the fraction. For example, a
				// white fill, a black pattern and 0.25 give 255 + (int)(-255 × 0.25) = 255 - 63 =
				// 192 per channel.
				return blendColors(fill, patternColor, pattern);
			} 
			
			// A shd element without a val shows only the fill, which may be null.
			return fill;
		}
		return null;
	}
	
	/**
	 * Moves each channel of base toward pattern by shade, where 0 keeps base and 1 gives pattern;
	 * a null base is taken as white.
	 */
	private Color blendColors(Color base, Color pattern, float shade) {
		Color blend = pattern;
		if (base == null) {
			base = Color.WHITE;
		}
		int mix = base.getRed();
		int red = mix + (int) ((blend.getRed() - mix) * shade);
		// Clamping keeps the channel within the 0-255 range that Color requires. Fractions between
		// 0 and 1 already stay inside it, so the clamp covers other inputs.
		if (red < 0) {
			red = 0;
		} else if (red > 255) {
			red = 255;
		}
		
		mix = base.getGreen();
		int green = mix + (int) ((blend.getGreen() - mix) * shade);
		if (green < 0) {
			green = 0;
		} else if (green > 255) {
			green = 255;
		}
		
		mix = base.getBlue();
		int blue = mix + (int) ((blend.getBlue() - mix) * shade);
		if (blue < 0) {
			blue = 0;
		} else if (blue > 255) {
			blue = 255;
		}
		
		return new Color(red, green, blue);
	}

	@Override
	public Boolean isSuperscript() {
		// Superscript and subscript read the same vertAlign element, so at most one of them is
		// true. Both are false for any other alignment value, and both are null when there is no
		// element or no val.
		CTVerticalAlignRun vertAlign = first(runProperties.getVertAlignList());
		if (vertAlign != null) {
			STVerticalAlignRun.Enum value = vertAlign.getVal();
			if (value != null) {
				if (value.intValue() == STVerticalAlignRun.INT_SUPERSCRIPT)
					return true;
				else 
					return false;
			}
		}
		return null;
	}

	@Override
	public Boolean isSubscript() {
		CTVerticalAlignRun vertAlign = first(runProperties.getVertAlignList());
		if (vertAlign != null) {
			STVerticalAlignRun.Enum value = vertAlign.getVal();
			if (value != null) {
				if (value.intValue() == STVerticalAlignRun.INT_SUBSCRIPT)
					return true;
				else 
					return false;
			}
		}
		return null;
	}

	@Override
	public Boolean isStrike() {
		CTOnOff strike = first(runProperties.getStrikeList());
		if (strike != null) {
			// Follows the same rule as parseOnOff: on gives true, off gives false, and an element
			// without a val gives true; complex script and right-to-left below do the same.
			Integer value = strike.isSetVal() ? (POIXMLUnits.parseOnOff(strike.xgetVal()) ? 1 : 2) : null;
			if (value != null) {
				switch (value.intValue()) {
				case 1:
				case 3:
				case 6:
					return true;
				default:
					return false;
				}
			} else {
				return true;
			}
		}
		return null;
	}

	@Override
	public Float getCharacterSpacing() {
		CTSignedTwipsMeasure spacing = first(runProperties.getSpacingList()); 
		if (spacing != null) {
			BigInteger value = (BigInteger) spacing.getVal();
			if (value != null) {
				// Spacing is stored in twentieths of a point, so dividing by 20 gives points: 40
				// gives 2.0 and -30 gives -1.5.
				return value.intValue() / 20f;
			}
		}
		return null;
	}

	@Override
	public Boolean isComplexScript() {
		CTOnOff complexScript = first(runProperties.getCsList());
		if (complexScript != null) {
			Integer value = complexScript.isSetVal() ? (POIXMLUnits.parseOnOff(complexScript.xgetVal()) ? 1 : 2) : null;
			if (value != null) {
				switch (value.intValue()) {
				case 1:
				case 3:
				case 6:
					return true;
				default:
					return false;
				}
			} else {
				return true;
			}
		}
		return null;
	}

	@Override
	public Boolean isRightToLeft() {
		CTOnOff rtl = first(runProperties.getRtlList());
		if (rtl != null) {
			Integer value = rtl.isSetVal() ? (POIXMLUnits.parseOnOff(rtl.xgetVal()) ? 1 : 2) : null;
			if (value != null) {
				switch (value.intValue()) {
				case 1:
				case 3:
				case 6:
					return true;
				default:
					return false;
				}
			} else {
				return true;
			}
		}
		return null;
	}

	@Override
	public Boolean isHiddenText() {
		CTOnOff vanish = first(runProperties.getVanishList());
		if (vanish != null) {
			// Unlike the toggles above, the on/off decision here is left to Alignment.isOn.
			return Alignment.isOn(vanish);
		}
		return null;
	}

	@Override
	public Integer getPosition() {
		CTSignedHpsMeasure position = first(runProperties.getPositionList());
		if (position != null) {
			BigInteger value = (BigInteger) position.getVal();
			if (value != null) {
				// Returned as the raw integer with no unit conversion, unlike getCharacterSpacing.
				return value.intValue();
			}
		}
		return null;
	}

	@Override
	public Boolean isOutline() {
		CTOnOff outline = first(runProperties.getOutlineList());
		if (outline != null) {
			return new Boolean(Alignment.isOn(outline));
		}
		return null;
	}

	public static class RunPropertyException extends Exception {
		private static final long serialVersionUID = 1L;

		public RunPropertyException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * The first entry of a run property list (each property appears at most once in a run), or
	 * null when the property is not set.
	 */
	private static <T> T first(java.util.List<T> values) {
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * A numeric attribute value. Values given as text with a unit (such as "12pt" or "150%") are
	 * not numbers and fail as out of range, so the callers' raw-text fallbacks apply.
	 */
	private static int intValueOf(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		throw new XmlValueOutOfRangeException();
	}
}
