package com.solvalio.viewer;

import com.solvalio.pdf.action.SelectionListener;
import com.solvalio.pdf.annotations.AnnotationListener;

import java.util.Vector;

/**
 * The annotations (their components on the pages) selected in a viewer.
 */
public interface AnnotationSelection {

	/**
	 * Deselects everything, as when another tool is activated.
	 */
	void clear();

	/**
	 * Deselects everything and tells the listeners.
	 */
	void clearSelection();

	boolean isSelected(Object item);

	/**
	 * Makes the item the only selected one.
	 */
	void select(Object item);

	/**
	 * Adds the item to the selection.
	 */
	void addToSelection(Object item);

	/**
	 * Removes the item from the selection.
	 */
	void discard(Object item);

	/**
	 * @return the selected items, in the order they were selected
	 */
	Vector<Object> getSelected();

	/**
	 * @return the selected items (same as getSelected)
	 */
	Vector<Object> getSelection();

	/**
	 * Told after each change made through select, addToSelection, discard or clearSelection; clear
	 * alone tells no one.
	 */
	void addSelectionListener(SelectionListener listener);

	void removeSelectionListener(SelectionListener listener);

	/**
	 * Registers a listener that is told when selected annotations change or are removed.
	 */
	void addListener(AnnotationListener listener);

	/**
	 * Removing a listener that was never registered does nothing in ComponentSelection.
	 */
	void removeListener(AnnotationListener listener);
}
