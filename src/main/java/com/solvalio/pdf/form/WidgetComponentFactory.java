package com.solvalio.pdf.form;

import com.solvalio.pdf.actions.ActionVisitor;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * A form widget that creates the interactive component shown for it on a page.
 */
public interface WidgetComponentFactory {
	/**
	 * Returns a Swing component for the widget, with the page location and action visitor passed
	 * in.
	 */
	JComponent createComponent(Point2D pageLoc, ActionVisitor visitor);
}
