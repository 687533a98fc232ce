/*
 * Text run properties: labeled count, index, bold, italic, font face, underline type and bullet
 * decoration.
 */
package com.solvalio.drawing.model;

import com.solvalio.sheet.FontStyle.UnderlineType;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.presentation.render.model.Marker;

public interface TextProperties {
	
	LabeledCount getLabeled();
	
	Integer getIndex();
	
	/**
	 * Bold and italic are boxed Booleans, so they may be null as well as true or false.
	 */
	Boolean isBold();
	
	Boolean isItalic();
	
	Marker getFontFace();
	
	UnderlineType getFontSpec();
	
	BulletStyle getDecoration();
}
