package com.solvalio.pdf.annotations.view;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.SelectionListener;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotation.widget.AnnotationGroupListener;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.AnnotationItem;
import com.solvalio.pdf.annotations.AnnotationListener;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.viewer.AnnotationSelection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The selection of annotation items (the components of annotations on the pages) of a notes
 * viewer. Items are kept in the order they were selected; selection listeners are told after every
 * change of the selection, annotation listeners when a selected annotation changes or is removed.
 * Clicking an item selects it, a shift click adds it to (or takes it out of) the selection, and
 * Escape clears the selection.
 */
@SuppressWarnings("serial")
public abstract class AbstractSelectionController implements AnnotationSelection, KeyListener, MouseListener,
		MouseMotionListener, Serializable {

	/** The viewer whose annotations are selected. */
	protected NotesViewer viewer;

	/** The selected items, in the order they were selected. */
	protected Vector<AnnotationItem> selection = new Vector<AnnotationItem>();

	/** The selected widgets, in the order they were selected (the first is the reference item). */
	protected Vector<AbstractWidget> selectionOrder = new Vector<AbstractWidget>();

	/** All annotation items shown on the viewer's pages, collected by refresh. */
	protected Vector<AnnotationItem> items = new Vector<AnnotationItem>();

	/** Told when widgets are grouped or ungrouped. */
	protected Vector<AnnotationGroupListener> layer = new Vector<AnnotationGroupListener>();

	private final Vector<SelectionListener> selectionListeners = new Vector<SelectionListener>();
	private final Vector<AnnotationListener> listeners = new Vector<AnnotationListener>();

	private boolean editingEnabled = true;
	private boolean moveEnabled = true;
	private boolean editable = true;

	/**
	 * Create a selection controller.
	 * @param viewer the viewer whose annotations are selected
	 */
	public AbstractSelectionController(NotesViewer viewer) {
		this.viewer = viewer;
	}

	/** The viewer's annotation list this selection follows (see follow). */
	private transient com.solvalio.pdf.annotations.AnnotationList followed;

	/**
	 * Keep this selection the same as the viewer's annotation list (the selection manager that
	 * clicks on annotations fill): items it selects are selected here, items it drops are
	 * deselected here, so the drag and resize handles move what was clicked.
	 * @param list the viewer's annotation list
	 */
	public void follow(com.solvalio.pdf.annotations.AnnotationList list) {
		// Following the current list again adds no second key or list listener.
		if (list == null || list == followed)
			return;
		followed = list;
		// the keys (Delete, arrows) reach the page area the clicks give the focus to
		viewer.getRootPane().getContentPane().addKeyListener(this);
		list.addListener(new AnnotationListener() {
			public void annotationChanged(AnnotationWrapper wrapper) {
				// A changed annotation is added to the selection, never made the only item, so
				// earlier items stay selected. Wrappers that are not items are ignored.
				addToSelection(wrapper);
			}

			public void annotationsRemoved(Vector<AnnotationWrapper> removed) {
				for (AnnotationWrapper w : removed)
					discard(w);
			}
		});
	}

	/**
	 * @return the viewer whose annotations are selected
	 */
	public NotesViewer getViewer() {
		return viewer;
	}

	/**
	 * @return a copy of the selected items, in the order they were selected
	 */
	public Vector<AnnotationItem> getSelectedItems() {
		return new Vector<AnnotationItem>(selection);
	}

	/**
	 * @return the selected items as annotation wrappers, in the order they were selected
	 */
	public Vector<AnnotationWrapper> getAnnotations() {
		// Every AnnotationItem is an AnnotationWrapper, so the copy needs no conversion.
		return new Vector<AnnotationWrapper>(selection);
	}

	@Override
	public Vector<Object> getSelected() {
		return new Vector<Object>(selection);
	}

	@Override
	public Vector<Object> getSelection() {
		return getSelected();
	}

	@Override
	public boolean isSelected(Object item) {
		return item != null && selection.contains(item);
	}

	/**
	 * Make the given items the selection, in the given order.
	 * @param newItems the items to select
	 */
	public void select(AnnotationItem[] newItems) {
		// The old items are copied before clearing so that both old and new items repaint. An item
		// in both repaints twice.
		Vector<AnnotationItem> old = new Vector<AnnotationItem>(selection);
		removeAll();
		if (newItems != null) {
			// addItem skips null and already added entries, so the array may hold either.
			for (AnnotationItem item : newItems)
				addItem(item);
		}
		repaint(old);
		repaint(selection);
		// Listeners are told even when the new selection equals the old one.
		fireSelectionChanged();
	}

	/**
	 * Make the item the only selected one.
	 * @param item the item to select, null to clear the selection
	 */
	public void select(AnnotationItem item) {
		select(item == null ? new AnnotationItem[0] : new AnnotationItem[] { item });
	}

	@Override
	public void select(Object item) {
		// Other types are ignored; null clears the selection.
		if (item == null || item instanceof AnnotationItem)
			select((AnnotationItem) item);
	}

	/**
	 * Make the given annotations the selection, in the given order; wrappers that are not
	 * annotation items are skipped.
	 * @param wrappers the annotations to select
	 */
	public void selectAnnotations(AnnotationWrapper[] wrappers) {
		Vector<AnnotationItem> found = new Vector<AnnotationItem>();
		// wrappers must not be null; unlike select(AnnotationItem[]), a null array throws here.
		for (AnnotationWrapper w : wrappers) {
			if (w instanceof AnnotationItem)
				found.add((AnnotationItem) w);
		}
		select(found.toArray(new AnnotationItem[0]));
	}

	@Override
	public void addToSelection(Object item) {
		// An item that is already selected keeps its place in the order, and no listener is told.
		if (item instanceof AnnotationItem && !selection.contains(item)) {
			addItem((AnnotationItem) item);
			repaint((AnnotationItem) item);
			fireSelectionChanged();
		}
	}

	/**
	 * Take the item out of the selection.
	 * @param item the item to deselect
	 */
	public void deselect(AnnotationItem item) {
		// selectionOrder holds only the widget items, so removing an item that is not there
		// changes nothing.
		if (selection.remove(item)) {
			selectionOrder.remove(item);
			repaint(item);
			fireSelectionChanged();
		}
	}

	@Override
	public void discard(Object item) {
		if (item instanceof AnnotationItem)
			deselect((AnnotationItem) item);
	}

	@Override
	public void clear() {
		// clear tells no selection listener; clearSelection adds that call.
		if (selection.isEmpty())
			return;
		Vector<AnnotationItem> old = new Vector<AnnotationItem>(selection);
		removeAll();
		repaint(old);
	}

	@Override
	public void clearSelection() {
		clear();
		// Listeners are told even if the selection was already empty.
		fireSelectionChanged();
	}

	/**
	 * The annotation item that holds the keyboard focus.
	 * @param searchParents true to also accept an item that holds the focus owner (e.g. the editor
	 *        of a free text annotation)
	 * @return the focused item, or null if no annotation item has the focus
	 */
	public AnnotationItem getFocusedItem(boolean searchParents) {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		while (c != null) {
			// Without searchParents only the focus owner itself counts. For example, when the
			// editor inside an item has the focus, the result is null.
			if (c instanceof AnnotationItem)
				return (AnnotationItem) c;
			if (!searchParents)
				return null;
			c = c.getParent();
		}
		return null;
	}

	@Override
	public void addSelectionListener(SelectionListener listener) {
		// Null and duplicates are ignored, so each listener is told once.
		if (listener != null && !selectionListeners.contains(listener))
			selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	@Override
	public void addListener(AnnotationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeListener(AnnotationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Register a listener told when widgets are grouped or ungrouped.
	 * @param listener the listener
	 */
	public void addGroupListener(AnnotationGroupListener listener) {
		if (listener != null && !layer.contains(listener))
			layer.add(listener);
	}

	public void removeGroupListener(AnnotationGroupListener listener) {
		layer.remove(listener);
	}

	/**
	 * Collect again the annotation items of the viewer's pages. Selected items that are no longer
	 * shown are dropped from the selection and the annotation listeners are told.
	 */
	public void refresh() {
		items.clear();
		if (viewer != null) {
			// Pages are numbered from 1, while items give a 0-based page index.
			for (int i = 1; i <= viewer.getPageCount(); i++) {
				Container page = viewer.getPageView(i);
				// Pages without a view are skipped; their items are not collected.
				if (page == null)
					continue;
				for (Component c : page.getComponents()) {
					if (c instanceof AnnotationItem)
						items.add((AnnotationItem) c);
				}
			}
		}

		Vector<AnnotationWrapper> removed = new Vector<AnnotationWrapper>();
		for (AnnotationItem item : selection) {
			// A selected component with no parent was taken off its page. Items that are not
			// components are never dropped here.
			if (item instanceof Component && ((Component) item).getParent() == null)
				removed.add(item);
		}
		if (!removed.isEmpty()) {
			// removed holds only selected items, so removing them from selectionOrder drops the
			// matching widgets.
			selection.removeAll(removed);
			selectionOrder.removeAll(removed);
			fireAnnotationsRemoved(removed);
			// Annotation listeners hear of the removal before selection listeners hear of the new
			// selection.
			fireSelectionChanged();
		}
	}

	/**
	 * Show the page of the item, scroll it into view and make it the selection.
	 * @param item the item to show
	 */
	public void showAnnotation(AnnotationItem item) {
		if (item == null)
			return;
		// The page index is 0-based: index 0 is page 1.
		if (viewer != null && viewer.getPageNumber() != item.getPageIndex() + 1)
			viewer.goToPage(item.getPageIndex() + 1);
		if (item instanceof JComponent) {
			JComponent c = (JComponent) item;
			// The rectangle is in the item's own coordinates, so it covers the whole item.
			c.scrollRectToVisible(new java.awt.Rectangle(0, 0, c.getWidth(), c.getHeight()));
		}
		select(item);
	}

	/**
	 * @return true if the selected annotations may be edited (moved, resized, restyled)
	 */
	public boolean isEditingEnabled() {
		// Editing also needs the controller enabled, and moving needs editing, so disabling the
		// controller blocks both.
		return editingEnabled && isEnabled();
	}

	public void setEditingEnabled(boolean editingEnabled) {
		this.editingEnabled = editingEnabled;
	}

	/**
	 * @return true if the selected annotations may be moved
	 */
	public boolean isMoveEnabled() {
		return moveEnabled && isEditingEnabled();
	}

	public void setMoveEnabled(boolean moveEnabled) {
		this.moveEnabled = moveEnabled;
	}

	/**
	 * Enable or disable this controller: a disabled controller ignores mouse and key input.
	 * @param enabled true to enable
	 */
	public abstract void setEnabled(boolean enabled);

	/**
	 * @return true if this controller handles mouse and key input
	 */
	public abstract boolean isEnabled();

	/**
	 * Mark or unmark an annotation with a checkmark.
	 */
	public abstract void setMarked(Annotation ann, boolean value, PdfPage page);

	/**
	 * Set the review state of an annotation.
	 */
	public abstract void setReviewState(Annotation ann, String state, PdfPage page);

	/**
	 * The text of an annotation was edited in place: its appearance is rebuilt and the annotation
	 * listeners are told.
	 * @param annotation the edited annotation
	 * @param lastLine true if the edit ended (the last line was entered)
	 * @param page the page of the annotation
	 */
	public void applyText(Annotation annotation, boolean lastLine, PdfPage page) {
		// Nothing is rebuilt or reported while the controller is not editable.
		if (annotation == null || !editable)
			return;
		annotation.recomputeAppearance();
		fireAnnotationChanged(annotation);
	}

	/**
	 * Give the text of an annotation another font, keeping style and size.
	 * @param annotation the annotation
	 * @param fontName the name of the new font
	 * @param page the page of the annotation
	 */
	public void applyFont(Annotation annotation, String fontName, PdfPage page) {
		// Annotations without a StrokeStyle are left unchanged.
		if (!(annotation instanceof StrokeStyle) || fontName == null || !editable)
			return;
		StrokeStyle style = (StrokeStyle) annotation;
		Font old = style.getFont();
		// Without an old font the text becomes 12-point plain. Otherwise the style is kept, and
		// deriveFont restores a fractional size such as 10.5, which the int size of the
		// constructor cannot hold.
		Font font = old == null ? new Font(fontName, Font.PLAIN, 12) : new Font(fontName, old.getStyle(), old.getSize());
		if (old != null)
			font = font.deriveFont(old.getSize2D());
		style.setFont(font);
		annotation.recomputeAppearance();
		fireAnnotationChanged(annotation);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Tell the annotation listeners that a selected annotation changed.
	 * @param wrapper the item of the changed annotation
	 */
	public void fireAnnotationChanged(AnnotationWrapper wrapper) {
		// A copy is iterated so that a listener may add or remove listeners while being told.
		for (AnnotationListener l : new Vector<AnnotationListener>(listeners))
			l.annotationChanged(wrapper);
	}

	/**
	 * Tell the annotation listeners that annotations were removed.
	 * @param removed the items of the removed annotations
	 */
	public void fireAnnotationsRemoved(Vector<AnnotationWrapper> removed) {
		for (AnnotationListener l : new Vector<AnnotationListener>(listeners))
			l.annotationsRemoved(removed);
	}

	/**
	 * Tell the selection listeners that the selection changed.
	 */
	protected void fireSelectionChanged() {
		for (SelectionListener l : new Vector<SelectionListener>(selectionListeners))
			l.execute();
	}

	private void fireAnnotationChanged(Annotation annotation) {
		// The component repaints before the wrapper's listeners are told. An annotation with
		// neither is left as it is.
		Component c = annotation.getComponent();
		if (c != null)
			c.repaint();
		AnnotationWrapper w = annotation.getWrapper();
		if (w != null)
			fireAnnotationChanged(w);
	}

	private void addItem(AnnotationItem item) {
		// Selected items are never added twice, so the selection holds each item once.
		if (item == null || selection.contains(item))
			return;
		selection.add(item);
		// Only widgets enter selectionOrder, so it can be shorter than selection. Its first entry
		// is the first selected widget.
		if (item instanceof AbstractWidget)
			selectionOrder.add((AbstractWidget) item);
	}

	private void removeAll() {
		selection.clear();
		selectionOrder.clear();
	}

	private static void repaint(Vector<AnnotationItem> list) {
		for (AnnotationItem item : list)
			repaint(item);
	}

	private static void repaint(AnnotationItem item) {
		if (item instanceof Component)
			((Component) item).repaint();
	}

	// Mouse and key input: a click on an item selects it, a shift click toggles it, Escape clears.

	@Override
	public void mousePressed(MouseEvent e) {
		// Only left clicks are handled, and only when this controller is registered on the item
		// itself.
		if (!isEnabled() || !(e.getSource() instanceof AnnotationItem) || e.getButton() != MouseEvent.BUTTON1)
			return;
		AnnotationItem item = (AnnotationItem) e.getSource();
		// Shift toggles the clicked item and keeps the rest of the selection.
		if (e.isShiftDown()) {
			if (selection.contains(item))
				deselect(item);
			else
				addToSelection(item);
		} else if (!selection.contains(item)) {
			// A plain click on an already selected item keeps a multiple selection intact.
			select(item);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (isEnabled() && e.getKeyCode() == KeyEvent.VK_ESCAPE && !selection.isEmpty()) {
			clearSelection();
			// Consumed only when a selection was cleared; otherwise Escape passes on to other
			// handlers.
			e.consume();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
