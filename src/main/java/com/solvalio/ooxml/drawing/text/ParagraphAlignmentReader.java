/*
 * Maps a DrawingML paragraph's alignment setting to the text Alignment enum.
 */
package com.solvalio.ooxml.drawing.text;

import com.solvalio.bb.text.Alignment;
import org.docx4j.dml.CTTextParagraphProperties;
import org.docx4j.dml.STTextAlignType;

public class ParagraphAlignmentReader {
	/**
	 * May be null, in which case getAlignment gives LEFT.
	 */
	private CTTextParagraphProperties paragraphProperties;
	
	public ParagraphAlignmentReader(CTTextParagraphProperties paragraphProperties) {
		this.paragraphProperties = paragraphProperties;
	}

	// Unset or unmapped alignment values fall back to LEFT
	public Alignment getAlignment() {
		if (paragraphProperties != null) {
			STTextAlignType algn = paragraphProperties.getAlgn();

			if (algn == null)
				return Alignment.LEFT;

			// Justified and distributed both map to BOTH, while left, centre and right map to
			// LEFT, CENTER and RIGHT.
			switch (algn) {

			case L:
				return Alignment.LEFT;
			case CTR:
				return Alignment.CENTER;
			case R:
				return Alignment.RIGHT;
			case JUST:
				return Alignment.BOTH;
			case DIST:
				return Alignment.BOTH;
			}
		}

		return Alignment.LEFT;
	}
}
