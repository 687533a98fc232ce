/*
 * Builds a styled label run for a paragraph's numbering from the string returned by the settings'
 * getStyleId. The constructor resolves the run style through initContext, calls applyText, and
 * wraps the text with the inherited attribute map into an AttributedTextInfo that carries the
 * settings' alignment. getLabel exposes that result, and getDefaultFontName picks a font name from
 * the resolved style source. The settings must be non-null.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.office.OfficeException;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.b.e.paragraph.BasedOnStyle;
import com.solvalio.bb.b.e.paragraph.ParagraphSettings;
import com.solvalio.bb.runstyles.DerivedRunProperties;
import com.solvalio.bb.runstyles.EmptyRunProperties;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.runstyles.XmlRunProperties;
import com.solvalio.bb.text.TextBlockSource;

import java.text.AttributedString;

public class NumberingLabel extends BaseTextRun {

	/**
	 * Holds null text and null alignment when the label string is empty; otherwise it holds the
	 * full styled label.
	 */
	private AttributedTextInfo label;

	public NumberingLabel(StyleSheet2 styleSheet, ParagraphSettings settings, BasedOnStyle basedOn, RunProperties parentRunProps, Paragraph2 owner)
			throws OfficeException {
		super(owner);
		if (settings == null) {
			throw new IllegalArgumentException("NumerbingLevel param must not be null");
		}
		settings.refresh();

		String str = settings.getStyleId();
		// An empty label skips style resolution entirely, so initContext and applyText never run
		// for it.
		if (str.length() == 0) {
			label = new AttributedTextInfo(null, null);
		} else {
			initContext(basedOn, settings, styleSheet, parentRunProps);
			applyText(str);
			// In vertical mode each char is OR-ed with 0xF000 after applyText has already seen the
			// original string; for example '1' (0x0031) becomes 0xF031.
			if (isVertical()) {
				StringBuilder buff = new StringBuilder();
				for (int i = 0; i < str.length(); i++) {
					buff.append((char) (0xF000 | str.charAt(i)));
				}
				str = buff.toString();
			}

			AttributedString text = new AttributedString(str);
			text.addAttributes(attributes, 0, str.length());

			label = new AttributedTextInfo(text, settings.getAlignmentValue());
		}
	}

	private void initContext(BasedOnStyle basedOn, ParagraphSettings settings, StyleSheet2 styleSheet, RunProperties parentRunProps) {
		XmlRunProperties paragraphProps = settings.getParagraphDefaults();
		// Stays the default when the resolved name matches no character style in the sheet.
		RunProperties fallback = EmptyRunProperties.DEFAULT;

		// The paragraph defaults' name is used first; the parent run's name is used only when that
		// is null.
		String name = paragraphProps.getName();
		if (name == null) {
			name = parentRunProps.getName();
		}

		if (styleSheet.getCharacterStyles().containsKey(name)) {
			fallback = styleSheet.getCharacterStyles().get(name);
		}
		styleSource = new DerivedRunProperties(styleSheet.getProperties().getRunProperties(), basedOn, fallback, parentRunProps,
				styleSheet.getDefaultTableStyle(), paragraphProps);

	}

	@Override
	public String getDefaultFontName() {
		// Uses the font for the style's hint when a hint is set and that font has a name,
		// otherwise the ASCII font, and finally Arial.
		String name = null;
		RunProperties.FontHint hint = styleSource.getFontHint();
		if (hint != null) {
			switch (hint) {
			case COMPLEX:
				name = styleSource.getComplexFontName();
				break;
			case HANSI:
				name = styleSource.getHAnsiFontName();
				break;
			case EASTASIA:
				name = styleSource.getEastAsiaFontName();
				break;
			default:
				break;
			}
			if (name != null) {
				return name;
			}
		}

		name = styleSource.getAsciiFontName();
		if (name == null) {
			name = "Arial";
		}
		return name;
	}

	public TextBlockSource getLabel() {
		return label;
	}
}
