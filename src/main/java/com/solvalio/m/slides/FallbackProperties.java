/*
 * Answers each text property from the primary properties and, only where the primary returns null,
 * from the fallback, so any non-null primary value wins. Both delegates are queried at each call
 * and nothing is cached. A property that is null in both comes back as null.
 */
package com.solvalio.m.slides;

import com.solvalio.drawing.model.LabeledCount;
import com.solvalio.drawing.model.TextProperties;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.Marker;
import com.solvalio.sheet.FontStyle.UnderlineType;

public class FallbackProperties implements TextProperties {
	private TextProperties primary;
	private TextProperties fallback;

	public FallbackProperties(TextProperties primary, TextProperties fallback) {
		this.primary = primary;
		this.fallback = fallback;
	}

	@Override
	public LabeledCount getLabeled() {
		LabeledCount labeled;

		// A non-null LabeledCount from the primary is returned even if the fallback has one too;
		// the fallback is not consulted then.
		labeled = primary.getLabeled();
		if (labeled == null) {
			labeled = fallback.getLabeled();
		}

		return labeled;
	}

	@Override
	public Integer getIndex() {
		Integer index;

		index = primary.getIndex();
		if (index == null) {
			index = fallback.getIndex();
		}

		return index;
	}


	@Override
	public Boolean isBold() {
		Boolean value = primary.isBold();
		if (value == null) {
			value = fallback.isBold();
		}

		return value;
	}


	@Override
	public Boolean isItalic() {
		Boolean value = primary.isItalic();
		if (value == null) {
			value = fallback.isItalic();
		}

		return value;
	}


	@Override
	public Marker getFontFace() {
		Marker value = primary.getFontFace();
		if (value == null) {
			value = fallback.getFontFace();
		}

		return value;
	}


	@Override
	public UnderlineType getFontSpec() {
		UnderlineType value = primary.getFontSpec();
		if (value == null) {
			value = fallback.getFontSpec();
		}

		return value;
	}


	@Override
	public BulletStyle getDecoration() {
		BulletStyle value = primary.getDecoration();
		if (value == null) {
			value = fallback.getDecoration();
		}

		return value;
	}

}
