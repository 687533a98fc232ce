package com.solvalio.pdf.action;

/**
 * The appearances of an annotation: the normal, rollover and down entries of its AP dictionary.
 * Each entry is either one form (FormXObject) or a table of forms by appearance state
 * (Hashtable&lt;String, FormXObject&gt;), or null when absent.
 */
public class AnnotationMaps {

	private Object normal;
	private Object rollover;
	private Object down;

	public AnnotationMaps(Object normal) {
		this.normal = normal;
	}

	public Object getNormal() {
		return normal;
	}

	public void setNormal(Object normal) {
		this.normal = normal;
	}

	/**
	 * Same as getNormal.
	 */
	public Object getContent() {
		return normal;
	}

	public Object getRollover() {
		return rollover;
	}

	public void setRollover(Object rollover) {
		this.rollover = rollover;
	}

	public Object getDown() {
		return down;
	}

	public void setDown(Object down) {
		this.down = down;
	}

	/**
	 * Adds the next appearance after the normal one: the first added form becomes the rollover,
	 * the next one the down appearance.
	 */
	public void addForm(Object form) {
		// The rollover slot fills first. Once it holds a form, every later call replaces the down
		// appearance, so a third call overwrites the second form.
		if (rollover == null) {
			rollover = form;
		} else {
			down = form;
		}
	}
}
