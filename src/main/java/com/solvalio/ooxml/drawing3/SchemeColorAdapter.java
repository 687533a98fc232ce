/*
 * Exposes a DrawingML scheme colour value as a ContentProvider whose content is the SchemeColor
 * named by its schema string.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.ooxml.drawing.ContentProvider;
import com.solvalio.ooxml.drawing.SchemeColor;
import org.docx4j.dml.STSchemeColorVal;

public class SchemeColorAdapter implements ContentProvider {
	private STSchemeColorVal colorVal;
	
	public SchemeColorAdapter(STSchemeColorVal colorVal) {
		this.colorVal = colorVal;
	}

	@Override
	public SchemeColor getContent() {
		// The lookup runs on each call, so a null colorVal fails here rather than in the
		// constructor.
		return SchemeColor.valueOf(colorVal.value());
	}
}
