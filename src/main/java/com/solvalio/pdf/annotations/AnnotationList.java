package com.solvalio.pdf.annotations;

import java.util.Vector;

/**
 * interface to hold the current annotations list and annotation list listeners
 */
public interface AnnotationList {

	/**
	 * add annotation item to the list
	 * @param wrapper
	 */
	public void addAnnotation(AnnotationWrapper wrapper);

	/**
	 * add listener to be notified of any annotation's change
	 * @param listener
	 */
	public void addListener(AnnotationListener listener);

	/**
	 * removes a listener.
	 * @param listener
	 */
	public boolean removeListener(AnnotationListener listener);

	/**
	 * clear all annotations from list
	 */
	public void clearAnnotations();
	
	/**
	 * remove a specific annotation from this list.
	 * @param wrapper the annotation to remove.
	 */
	public void removeAnnotation(AnnotationWrapper wrapper);
	
	/**
	 * get the list of wrappers of the annotations
	 */
	public Vector<AnnotationWrapper> getSelectedAnnotationWrappers();
	
	/**
	 * 
	 * @return if annotation exist in collection
	 */
	public boolean containsAnnotation(AnnotationWrapper annotation);

	/**
	 * select an annotation
	 * @param item
	 */
	public void selectAnnotation(AnnotationWrapper item);

	/**
	 * Select annotation items
	 * @param items
	 */
	public void selectAnnotations(AnnotationWrapper[] items);

}
