package com.solvalio.pdf.annotations.action;

import com.solvalio.pdf.action.AbstractWidget;

import java.util.Vector;

/**
 * Told when widgets on a page become selected (highlighted), e.g. so a comments panel can
 * select their nodes.
 */
public interface WidgetSelectionListener {

	/**
	 * One widget (the first of the vector) was selected.
	 */
	public void onWidgetSelected(Vector<AbstractWidget> widgets);

	/**
	 * Several widgets were selected together.
	 */
	public void onWidgetsSelected(Vector<AbstractWidget> widgets);
}
