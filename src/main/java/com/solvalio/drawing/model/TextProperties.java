package com.solvalio.drawing.model;

import com.solvalio.fonts.FontStyles.UnderlineType;
import com.solvalio.presentation.render.model.BulletStyle;
import com.solvalio.office.model.style.FillBase;

/**
 * Boxed flags allow null as well as true and false.
 */
public interface TextProperties {
	
	LabeledCount getLabeled();
	
	Integer getIndex();
	
	Boolean isBold();
	
	Boolean isItalic();
	
	FillBase getFontFace();
	
	UnderlineType getFontSpec();
	
	BulletStyle getDecoration();
}
