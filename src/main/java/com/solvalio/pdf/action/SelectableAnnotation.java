/*
 * Declares what a selectable annotation component offers: highlight, border and line styling, text
 * access and selection, mouse-event handling, and its text highlighter.
 */
package com.solvalio.pdf.action;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.text.Highlighter;

public interface SelectableAnnotation {

	void setHighlightColor (Color color);

	void setBorderColor (Color color);
	
	void setLineWidth (int lineWidth);

	void setText (String text);
	String getText ();
	
	void handleMouse (MouseEvent mouseEvent);

	Highlighter getHighlighter ();
	void selectAllText ();
}
