package com.solvalio.annotation.ui;

import java.util.List;

import javax.swing.text.AttributeSet;

import com.solvalio.pdf.annotation.XfaFontDocument;

/**
 * Told by the AnnotPropertiesToolbarManager when the text attributes of the selection or caret
 * change, so the text format controls can show them.
 */
public interface ToolbarListener {
	/**
	 * @param changedAtts the attribute keys whose values differ within the selection (mixed)
	 * @param as the attributes of the first selected character
	 * @param doc the text document of the editor
	 * @param widget true when the editor is a form field widget
	 */
	void applyAttributes(List<Object> changedAtts, AttributeSet as, XfaFontDocument doc, boolean widget);
}
