/*
 * A text run that shows the paragraph mark glyph inside a Paragraph2. Its style source cascades
 * the document's run defaults, the paragraph properties, the character style named by the run
 * properties, the run properties and the default table style. The font name comes from the font
 * hint with fallbacks.
 */
package com.solvalio.bb.paragraph;

import com.solvalio.office.OfficeException;
import com.solvalio.word.styles.StyleSheet2;
import com.solvalio.bb.b.e.paragraph.BasedOnStyle;
import com.solvalio.bb.runstyles.CascadingRunProperties;
import com.solvalio.bb.runstyles.EmptyRunProperties;
import com.solvalio.bb.runstyles.RunProperties;

import java.text.AttributedString;

/**
 * Simple text run for our paragraphmark glyph
 */
public class ParagraphMarkRun extends BaseTextRun {

	public ParagraphMarkRun(StyleSheet2 styles, BasedOnStyle paragraphProperties, RunProperties runProps, Paragraph2 parent) throws OfficeException {
		super(parent);
		String rstring = new Character('\u00b6').toString();
		AttributedString asb = new AttributedString(rstring);
		
		createLayout(paragraphProperties, styles, runProps);
		applyText(rstring);

		asb.addAttributes(attributes, 0, rstring.length());
		
	}

	/**
	 * When the run properties name no known character style, EmptyRunProperties.DEFAULT takes that
	 * style's place in the cascade.
	 */
	private void createLayout(BasedOnStyle paragraphProperties, StyleSheet2 styles, RunProperties runProps) {
		RunProperties baseDefaults = EmptyRunProperties.DEFAULT;
		
		String basedOn = runProps.getName();
		if (styles.getCharacterStyles().containsKey(basedOn)) {
			baseDefaults = (RunProperties) styles.getCharacterStyles().get(basedOn);
		} 
		styleSource = new CascadingRunProperties(styles.getProperties().getRunProperties(), paragraphProperties, baseDefaults, runProps, styles.getDefaultTableStyle());
		
	}
	
	@Override
	protected String getDefaultFontName() {
		String name = null;
		
		RunProperties.FontHint hint = styleSource.getFontHint();
		if (hint != null) {
			// A hint with no font set drops to the ASCII font.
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
			}
			if (name != null) return name;
		} 
		name = styleSource.getAsciiFontName();
		
		if (name == null) {
			name = "Arial";
		}
		return name;
	}

}
