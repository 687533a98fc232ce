package com.solvalio.presentation.render.model;

/**
 * One formatted component of a text paragraph.
 *
 */
public interface TextRun {

	/**
	 * Returns the formatting specifications for this run.
	 */
	public RunProperties getProperties();
	
	/**
	 * Returns the content of this run, as a String.
	 */
	public String getText();
}
