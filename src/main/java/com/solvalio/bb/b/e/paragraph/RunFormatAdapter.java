package com.solvalio.bb.b.e.paragraph;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.font2.ColorConverter;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.bb.shape.text.run.BorderStyle;
import com.solvalio.bb.runstyles.RunColorHolder;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.measure.HalfPointMeasure;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.text.node.InlineNode;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHighlight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSignedHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTextScale;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTUnderline;

import java.awt.Color;
import java.math.BigInteger;

/**
 * Adapts the XML version of the run level properties to be used by the common module.
 */
public class RunFormatAdapter implements RunProperties {

	/**
	 * The inner run properties structure from the XWPF structure.
	 */
	private CTParaRPr runProperties;

	/**
	 * The fonts properties for this run properties.
	 */
	private CTFonts fonts;

	private ThemeResolver theme;

	/**
	 * Construct a new run adapter around the CTParaRPr object.
	 */
	public RunFormatAdapter(CTParaRPr runProperties, ThemeResolver theme) {
		if (runProperties == null) {
			throw new IllegalArgumentException("CTParaRPr can not be null.");
		}

		this.runProperties = runProperties;

		// A missing rFonts element is replaced by an empty one so the font name getters can test
		// it without null checks.
		fonts = (this.runProperties.sizeOfRFontsArray() > 0 ? this.runProperties.getRFontsArray(0) : null);
		if (fonts == null) {
			fonts = CTFonts.Factory.newInstance();
		}

		// The theme is checked after runProperties, so a null runProperties is reported first even
		// when both are null.
		if (theme == null) {
			throw new IllegalArgumentException("IRXWPFTheme theme parameter can not be null.");
		}
		this.theme = theme;
	}

	/**
	 * Returns false for the off values (2, 4 and 5) and true otherwise, also when no value is set.
	 */
	private Boolean toFlag(CTOnOff onOff) {
		// An on/off element with no value attribute means on, so a bare bold or italic element
		// turns the property on.
		if (!onOff.isSetVal()) {
			return true;
		}

		// Three of the enumeration values mean off; every other value counts as on.
		switch ((POIXMLUnits.parseOnOff(onOff.xgetVal()) ? 1 : 2)) {
		case 2:
		case 4:
		case 5:
			return false;
		}

		return true;
	}

	/**
	 * Return the font size.
	 * <p>
	 * Note that this value is in half points vs points.
	 */
	@Override
	public Measure getFontSize() {
		if ((runProperties.sizeOfSzArray() > 0)) {
			// The raw value is in half points, e.g. 24 means a 12 point font; HalfPointMeasure
			// carries that unit.
			return halfPoints(runProperties.getSzArray(0).getVal());
		} else {
			return null;
		}
	}

	/**
	 * A size value in half points; a value given with a unit instead of a plain number counts as
	 * not set.
	 */
	private static Measure halfPoints(Object value) {
		if (value instanceof Number) {
			return new HalfPointMeasure(((Number) value).intValue());
		}
		return null;
	}

	/**
	 * Return the complex font size.
	 * <p>
	 * Note that this value is in half points vs points.
	 */
	@Override
	public Measure getComplexFontSize() {
		if ((runProperties.sizeOfSzCsArray() > 0)) {
			return halfPoints(runProperties.getSzCsArray(0).getVal());
		} else {
			return null;
		}
	}

	/**
	 * Return the color for the font, or null if the run does not specify a color.
	 */
	@Override
	public RunColorHolder getColorInfo() {
		// The color element can be set without a usable value; then null is returned as if no
		// color were set.
		if ((runProperties.sizeOfColorArray() > 0) && runProperties.getColorArray(0).xgetVal() != null) {
			return ColorConverter.toColorHolder(runProperties.getColorArray(0).xgetVal());
		}
		return null;
	}

	/**
	 * Return the ascii font name.
	 */
	@Override
	public String getAsciiFontName() {
		// A theme font takes precedence over an explicit font name when both are set.
		if (fonts.isSetAsciiTheme()) {
			return theme.getThemeFont(fonts.getAsciiTheme());
		} else if (fonts.isSetAscii()) {
			return fonts.getAscii();
		}
		return null;
	}

	/**
	 * Return the internal high ASCII font name.
	 */
	@Override
	public String getHAnsiFontName() {
		if (fonts.isSetHAnsiTheme()) {
			return theme.getThemeFont(fonts.getHAnsiTheme());
		} else if (fonts.isSetHAnsi()) {
			return fonts.getHAnsi();
		}
		return null;
	}

	/**
	 * Return the font name given by the east asia theme or east asia attribute.
	 */
	@Override
	public String getEastAsiaFontName() {
		if (fonts.isSetEastAsiaTheme()) {
			return theme.getThemeFont(fonts.getEastAsiaTheme());
		} else if (fonts.isSetEastAsia()) {
			return fonts.getEastAsia();
		}
		return null;
	}

	/**
	 * Return the font name given by the cs theme or cs attribute.
	 */
	@Override
	public String getComplexFontName() {
		if (fonts.isSetCstheme()) {
			return theme.getThemeFont(fonts.getCstheme());
		} else if (fonts.isSetCs()) {
			return fonts.getCs();
		}
		return null;
	}

	/**
	 * Return the font hint.
	 */
	@Override
	public RunProperties.FontHint getFontHint() {
		if (fonts.isSetHint()) {
			// Hint values other than the three matched ones give null, the same as no hint.
			switch (fonts.getHint().intValue()) {
			case 2:
				return RunProperties.FontHint.EASTASIA;
			case 3:
				return RunProperties.FontHint.COMPLEX;
			case 1:
				return RunProperties.FontHint.HANSI;
			}
		}
		return null;
	}

	/**
	 * Return if the run is bold.
	 * 
	 * @return null if bold is not set, otherwise whether bold is on.
	 */
	@Override
	public Boolean isBold() {
		if ((runProperties.sizeOfBArray() > 0)) {
			return toFlag(runProperties.getBArray(0));
		}

		return null;
	}

	/**
	 * Return if the run is italic.
	 * 
	 * @return null if italic is not set, otherwise whether italic is on.
	 */
	@Override
	public Boolean isItalic() {
		if ((runProperties.sizeOfIArray() > 0)) {
			return toFlag(runProperties.getIArray(0));
		}
		return null;
	}

	/**
	 * Return the text scale value.
	 * 
	 * @return null if no text scale value is set. Otherwise return the text scale value.
	 */
	@Override
	public Integer getTextScale() {
		if ((runProperties.sizeOfWArray() > 0)) {
			CTTextScale w = runProperties.getWArray(0);
			if (w.isSetVal()) {
				return w.getVal() instanceof Number ? ((Number) w.getVal()).intValue() : null;
			}
		}
		return null;
	}

	/**
	 * Return whether the run has an underline.
	 * 
	 * @return null if no underline is set, false if it has no value or the value 18, true otherwise.
	 */
	@Override
	public Boolean isUnderlined() {
		// Value 18 and an element without a value both count as no underline.
		if ((runProperties.sizeOfUArray() > 0)) {
			CTUnderline u = runProperties.getUArray(0);
			if (u.isSetVal()) {
				if (u.getVal().intValue() == 18) {
					return false;
				}
				return true;
			}
			return false;
		}
		return null;
	}

	/**
	 * Return the style name
	 */
	@Override
	public String getName() {
		if ((runProperties.sizeOfRStyleArray() > 0)) {
			return runProperties.getRStyleArray(0).getVal();
		}
		return null;
	}

	/**
	 * Return the border of the run, the empty node when the border is nil.
	 */
	@Override
	public InlineNode getRunBorder() {
		if ((runProperties.sizeOfBdrArray() > 0)) {
			CTBorder bdr = runProperties.getBdrArray(0);

			// A nil border element yields the empty node, which differs from null meaning no
			// border element at all.
			if (bdr != null && !bdr.isNil()) {
				return new BorderStyle(bdr);
			} else {
				return InlineNode.EMPTY_NODE;
			}
		}
		return null;
	}

	/**
	 * Return the highlight color value.
	 */
	@Override
	public Color getHighlightColor() {
		if ((runProperties.sizeOfHighlightArray() > 0)) {
			CTHighlight highlight = runProperties.getHighlightArray(0);

			// A nil highlight is treated the same as no highlight.
			if (highlight != null && !highlight.isNil()) {
				return com.solvalio.font2.Alignment.highlightToColor(highlight.getVal());
			}
		}

		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Boolean isAllCaps() {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Color getRunShadingColor() {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Boolean isSuperscript() {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Boolean isSubscript() {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Boolean isStrike() {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Float getCharacterSpacing() {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Boolean isRightToLeft() {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Boolean isComplexScript() {
		return null;
	}

	/**
	 * @return null
	 */
	@Override
	public Boolean isSmallCaps() {
		return null;
	}

	/**
	 * Return the vanish setting, or null if it is not set.
	 */
	@Override
	public Boolean isHiddenText() {
		if ((runProperties.sizeOfVanishArray() > 0)) {
			return toFlag(runProperties.getVanishArray(0));
		}
		return null;
	}

	/**
	 * Return the position value, or null if it is not set.
	 */
	@Override
	public Integer getPosition() {
		// Position is read through the getter and null checks rather than an isSet test; the value
		// is returned unconverted.
		CTSignedHpsMeasure position = runProperties.sizeOfPositionArray() > 0 ? runProperties.getPositionArray(0) : null;
		if (position != null) {
			BigInteger val = (BigInteger) position.getVal();
			if (val != null) {
				return val.intValue();
			}
		}
		return null;
	}

	/**
	 * Return the outline setting, or null if it is not set.
	 */
	@Override
	public Boolean isOutline() {
		if ((runProperties.sizeOfOutlineArray() > 0)) {
			return toFlag(runProperties.getOutlineArray(0));
		}
		return null;
	}

	public static class FormatException extends Exception {

		private static final long serialVersionUID = 1L;

		public FormatException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
