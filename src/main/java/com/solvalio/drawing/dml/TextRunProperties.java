package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.LabeledCount;
import org.docx4j.dml.CTLineProperties;
import org.docx4j.dml.CTSolidColorFillProperties;
import org.docx4j.dml.CTTextCharacterProperties;
import org.docx4j.dml.TextFont;
import org.docx4j.dml.STTextUnderlineType;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.Marker;
import com.solvalio.presentation.render.model.RunProperties;
import com.solvalio.sheet.FontStyle;

/**
 * Exposes a DrawingML run's character properties to the renderer: Latin font, size, bold and
 * italic flags, text fill, underline and outline.
 */
public class TextRunProperties implements RunProperties {
	private CTTextCharacterProperties runProps;

	public TextRunProperties(CTTextCharacterProperties rPr) {
		this.runProps = rPr;
	}

	@Override
	public LabeledCount getLabeled() {
		// Declared final so the anonymous LabeledCount can read it. Its label is the typeface and
		// its count is the charset.
		final TextFont latin = runProps.getLatin();
		if (latin != null) {
			return new LabeledCount() {

				@Override
				public String getLabel() {
					return latin.getTypeface();
				}

				@Override
				public int getCount() {
					return latin.getCharset();
				}
			};
		}
		return null;
	}

	/**
	 * Returns the raw sz value, which DrawingML gives in hundredths of a point, for example 1800
	 * for 18 pt. Null when unset.
	 */
	@Override
	public Integer getIndex() {
		return runProps.getSz();
	}

	/**
	 * Null means the run leaves b unset, which is different from false.
	 */
	@Override
	public Boolean isBold() {
		return runProps.isB();
	}

	@Override
	public Boolean isItalic() {
		return runProps.isI();
	}

	@Override
	public Marker getFontFace() {
		// Uses the same order as line fills: noFill first, then solidFill, otherwise null.
		if (runProps.getNoFill() != null) {
			return new NullDrawingElement();
		}

		CTSolidColorFillProperties solidfill = runProps.getSolidFill();
		if (solidfill != null) {
			return new SolidColorFill(solidfill);
		}
		return null;
	}

	@Override
	public FontStyle.UnderlineType getFontSpec() {
		// Only single and double underline are mapped. Every other underline style, and a missing
		// u, give null.
		STTextUnderlineType u = runProps.getU();
		if (u == STTextUnderlineType.SNG) {
			return FontStyle.UnderlineType.Single;
		}

		if (u == STTextUnderlineType.DBL) {
			return FontStyle.UnderlineType.Double;
		}
		return null;
	}

	@Override
	public BulletStyle getDecoration() {
		CTLineProperties lnprops = runProps.getLn();
		if (lnprops != null) {
			return new LineFormat(lnprops);
		}
		return null;
	}

}
