package com.solvalio.pdf.annotation.widget;

import com.solvalio.pdf.action.AbstractWidget;

import java.util.Vector;

/**
 * Told when the widgets of annotations are taken out of a group or put into one, so that views of
 * the group (comment lists, selections) can follow.
 */
public interface AnnotationGroupListener {

	/**
	 * The widgets were detached from their previous group.
	 * @param widgets the detached widgets
	 */
	public void widgetsDetached(Vector<AbstractWidget> widgets);

	/**
	 * The widgets were attached to a group; the first one is the group's own widget.
	 * @param widgets the attached widgets
	 */
	public void widgetsAttached(Vector<AbstractWidget> widgets);
}
