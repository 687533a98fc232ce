/*
 * Content marker that supplies text and tells whether it is visible.
 */
package com.solvalio.bb.marker;

public interface TextMarker extends ContentMarker {
	
	boolean isVisible ();
	
	String getText ();

}
