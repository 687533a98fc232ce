package com.solvalio.pdf.annotation;

import java.awt.Color;

import com.solvalio.pdf.io.FontFamilyUtil;

/**
 * Operations an annotation editor provides; onEditDone hands back a FormTextEditor.
 */
public interface AnnotationEditor {
	public FormTextEditor onEditDone();

	public default FormTextEditor getTextEditor() {
		return onEditDone();
	}
	
	public String getAuthor();
	
	public void reset();

	public Color getColor();

	public FontFamilyUtil getPageRect();

	public boolean isOpen();
	
	public boolean isLocked();
	
	public int getBorderWidth2();
}
