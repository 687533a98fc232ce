package com.solvalio.edit;

import com.solvalio.pdf.ui.PageView;

/**
 * I provide ModelEvents that signify an update to the PDFHierarchy.
 * 
 *
 */
public class ModelEvent {
	
	/**
	 * These event types are plain int codes; the constructor does not check the value passed in.
	 */
	public static final int TYPE_ADDED = 0;
	public static final int TYPE_REMOVED = 1;

	private final int type;
	
	private final PageView target;
	
	public ModelEvent (int type, PageView target) {
		this.type = type;
		this.target = target;
	}

	public int getType() {
		return type;
	}

	public PageView getTarget() {
		return target;
	}

}
