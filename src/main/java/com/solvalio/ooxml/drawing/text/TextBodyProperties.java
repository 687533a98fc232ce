/*
 * Answers anchoring questions for a text body's bodyPr, and TextBodyRenderer uses only the centre
 * test to move text down.
 */
package com.solvalio.ooxml.drawing.text;

import org.docx4j.dml.CTTextBodyProperties;
import org.docx4j.dml.STTextAnchoringType;

public class TextBodyProperties {
	private CTTextBodyProperties props;

	public TextBodyProperties(CTTextBodyProperties props) {
		this.props = props;
	}

	public boolean isTopAnchored() {
		// A missing anchor counts as top, while bottom and centre need the attribute set
		// explicitly.
		STTextAnchoringType anchor = props.getAnchor();
		if (anchor != null && anchor != STTextAnchoringType.T)
			return false;
		else
			return true;	
	}

	public boolean isBottomAnchored() {
		STTextAnchoringType anchor = props.getAnchor();
		if (anchor == STTextAnchoringType.B)
			return true;
		else 
			return false;
	}
	
	public boolean isCenterAnchored() {
		STTextAnchoringType anchor = props.getAnchor();
		if (anchor == STTextAnchoringType.CTR)
			return true;
		else
			return false;
	}
}
