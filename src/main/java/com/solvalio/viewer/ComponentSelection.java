/*
 * Keeps the selected items in the order they were added, with no duplicates, plus two listener
 * lists. Select, add and discard update the list, repaint each affected item that is an AWT
 * Component, then call every SelectionListener's execute through fireChanged. clear repaints but
 * tells no one, and clearSelection adds the notice. Every listener loop walks a copy of its list.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.action.SelectionListener;
import com.solvalio.pdf.annotations.AnnotationListener;
import com.solvalio.pdf.annotations.AnnotationWrapper;

import java.awt.Component;
import java.util.Vector;

/**
 * The viewer's own annotation selection: a list of selected items (usually the components of
 * annotations on the pages). Listeners are told after every change, and selected or deselected
 * components are repainted.
 */
public class ComponentSelection implements AnnotationSelection {
	private final Vector<Object> selected = new Vector<Object>();
	private final Vector<SelectionListener> listeners = new Vector<SelectionListener>();
	private final Vector<AnnotationListener> annotationListeners = new Vector<AnnotationListener>();

	@Override
	public void clear() {
		if (selected.isEmpty())
			return;
		// Copied before clearing, so the deselected components can still be repainted once the
		// list is empty.
		Vector<Object> old = new Vector<Object>(selected);
		selected.clear();
		repaint(old);
	}

	@Override
	public void clearSelection() {
		clear();
		fireChanged();
	}

	@Override
	public boolean isSelected(Object item) {
		return selected.contains(item);
	}

	@Override
	public void select(Object item) {
		// The old items are repainted to drop their highlight, then the new one. A null item just
		// empties the selection, and listeners are still told.
		Vector<Object> old = new Vector<Object>(selected);
		selected.clear();
		if (item != null)
			selected.add(item);
		repaint(old);
		repaint(selected);
		fireChanged();
	}

	@Override
	public void addToSelection(Object item) {
		// A null or already selected item is ignored without telling anyone, so each item is held
		// at most once.
		if (item == null || selected.contains(item))
			return;
		selected.add(item);
		if (item instanceof Component)
			((Component) item).repaint();
		fireChanged();
	}

	@Override
	public void discard(Object item) {
		// Listeners are told only when the item was in the list.
		if (selected.remove(item)) {
			if (item instanceof Component)
				((Component) item).repaint();
			fireChanged();
		}
	}

	@Override
	public Vector<Object> getSelected() {
		// A copy, so callers can change it without changing the selection.
		return new Vector<Object>(selected);
	}

	@Override
	public Vector<Object> getSelection() {
		return getSelected();
	}

	@Override
	public void addSelectionListener(SelectionListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addListener(AnnotationListener listener) {
		if (listener != null && !annotationListeners.contains(listener))
			annotationListeners.add(listener);
	}

	@Override
	public void removeListener(AnnotationListener listener) {
		annotationListeners.remove(listener);
	}

	/**
	 * Tells the annotation listeners that a selected annotation changed.
	 */
	public void fireAnnotationChanged(AnnotationWrapper wrapper) {
		// Walks a copy, so a listener may register or unregister while it is being called.
		for (AnnotationListener l : new Vector<AnnotationListener>(annotationListeners))
			l.annotationChanged(wrapper);
	}

	/**
	 * Drops removed annotations from the selection and tells the annotation listeners.
	 */
	public void fireAnnotationsRemoved(Vector<AnnotationWrapper> removed) {
		// Selection listeners are told first, and only when at least one removed wrapper was
		// selected; annotation listeners are told every time.
		if (selected.removeAll(removed))
			fireChanged();
		for (AnnotationListener l : new Vector<AnnotationListener>(annotationListeners))
			l.annotationsRemoved(removed);
	}

	private void fireChanged() {
		for (SelectionListener l : new Vector<SelectionListener>(listeners))
			l.execute();
	}

	private static void repaint(Vector<Object> items) {
		// Only items that are Components are repainted; other objects are skipped.
		for (Object o : items) {
			if (o instanceof Component)
				((Component) o).repaint();
		}
	}
}
