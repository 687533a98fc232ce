package com.solvalio.word.styles;

import com.solvalio.bb.b.e.paragraph.ParagraphPropertiesImpl;
import com.solvalio.bb.runstyles.XmlRunProperties;

/**
 * Holds the document default paragraph and run properties that sit at the bottom of the style
 * stack.
 */
public class StyleProperties {
	private ParagraphPropertiesImpl paragraphProperties;

	private XmlRunProperties runProperties;

	public StyleProperties(ParagraphPropertiesImpl paragraphProperties, XmlRunProperties runProperties) {
		// Both arguments are required, so the getters never return null.
		if (paragraphProperties == null) {
			throw new IllegalArgumentException("ParagraphProperties param must not be null.");
		}
		
		this.paragraphProperties = paragraphProperties;
		
		if (runProperties == null) {
			throw new IllegalArgumentException("RunProperties param must not be null.");
		}
		
		this.runProperties = runProperties;
	}		

	/**
	 * Get the paragraph properties to apply at the beginning of evaluating the style stack.
	 */
	public ParagraphPropertiesImpl getParagraphProperties() {
		return paragraphProperties;
	}
	
	/**
	 * Get the run properties to apply at the beginning of evaluating the style stack.
	 */
	public XmlRunProperties getRunProperties() {
		return runProperties;
	}
}
