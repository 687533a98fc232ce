package com.solvalio.pdf.annotations;

import java.util.Vector;

/**
 * interface to listen to annotation changes
 */
public interface AnnotationListener {

	/**
	 * called when an annotation is changed
	 * @param wrapper
	 */
	public void annotationChanged(AnnotationWrapper wrapper);

	/**
	 * called when annotation(s) are removed
	 * @param selected
	 */
	public void annotationsRemoved(Vector<AnnotationWrapper> selected);

}
