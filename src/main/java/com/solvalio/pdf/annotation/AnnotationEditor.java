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

	/**
	 * The text the edited object held before the current edit; the editor's text is compared
	 * with it to find out whether anything changed.
	 */
	public String getOriginalText();

	/**
	 * Stores the editor's current text in the edited object.
	 */
	public void commitText();

	public boolean isUnderline();

	public boolean isStrikethrough();

	/**
	 * The horizontal alignment of the text, as a StyleConstants.ALIGN_ value.
	 */
	public int getAlignment();
}
