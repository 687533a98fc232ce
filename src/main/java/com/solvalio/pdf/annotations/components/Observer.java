package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotations.AnnotationWrapper;

import java.util.Vector;

/**
 * Observes the annotation selection of a view: annotations being selected and deselected, and
 * widgets being added to or removed from the view.
 */
public interface Observer {

	/**
	 * Called when an annotation is selected.
	 */
	public void annotationSelected(AnnotationWrapper annot);

	/**
	 * Called when annotations are deselected.
	 */
	public void annotationsDeselected(Vector<AnnotationWrapper> annotations);

	/**
	 * Called when widgets are added to the view.
	 */
	public void widgetsAdded(Vector<AbstractWidget> widgets);

	/**
	 * Called when widgets are removed from the view.
	 */
	public void widgetsRemoved(Vector<AbstractWidget> widgets);
}
