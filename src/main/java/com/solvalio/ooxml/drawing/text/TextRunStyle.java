/*
 * Reads a DrawingML run's character properties as a FontStyle and fills in fixed defaults where
 * attributes are absent; TextParagraph builds one per run and hands it to TextRunAttributes. Every
 * getter dereferences runProperties, so it must be non-null.
 */
package com.solvalio.ooxml.drawing.text;

import com.solvalio.sheet.FontStyle;
import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.adapters.RgbColorImpl;
import org.docx4j.dml.CTSRgbColor;
import org.docx4j.dml.CTSolidColorFillProperties;
import org.docx4j.dml.CTTextCharacterProperties;
import org.docx4j.dml.TextFont;
import org.docx4j.dml.STTextUnderlineType;

public class TextRunStyle implements FontStyle {
	private CTTextCharacterProperties runProperties;

	public TextRunStyle(CTTextCharacterProperties runProperties) {
		this.runProperties = runProperties;
	}

	@Override
	public String getFontName() {
		TextFont font = runProperties.getLatin();
		// Only the Latin typeface is consulted, and without it the name falls back to Calibri.
		if (font != null && font.getTypeface() != null)
			return font.getTypeface();
		else 
			return "Calibri";
	}

	@Override
	public float getFontSize() {
		// sz is in hundredths of a point and is divided as a float, so 1150 gives 11.5; when sz is
		// absent the size is 36.
		if (runProperties.getSz() != null)
			return (float) runProperties.getSz().intValue() / 100;
		else
			return 36;
	}

	@Override
	public Boolean isItalic() {
		return runProperties.isI();
	}

	@Override
	public Boolean isBold() {
		return runProperties.isB();
	}

	@Override
	public Color2 getUnderline() {
		// The colour returned is the run's solid sRGB fill, where a hex value such as FF8000
		// parses to three bytes; scheme or other colour kinds give null.
		CTSolidColorFillProperties scheme = runProperties.getSolidFill();
		if (scheme != null) {
			CTSRgbColor rgbColor = scheme.getSrgbClr();
			if (rgbColor != null) {
				byte[] color = rgbColor.getVal() != null ? javax.xml.bind.DatatypeConverter.parseHexBinary(rgbColor.getVal()) : null;
				if (color != null) {
					return new RgbColorImpl(color);
				}
			}
		}
		return null;
	}

	@Override
	public FontStyle.UnderlineType getUnderlineType() {
		STTextUnderlineType underline = runProperties.getU();
		// Only single and double underlines map; every other value, and an absent one, gives null.
		if (underline == STTextUnderlineType.SNG)
			return UnderlineType.Single;
		else if (underline == STTextUnderlineType.DBL)
			return UnderlineType.Double;
		else
			return null;
	}

}
