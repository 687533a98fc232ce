package com.solvalio.pdf.ui;

import com.solvalio.rendering.watermark.PageRenderer;
import com.solvalio.viewer.PdfViewerPanel;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Page selection in a viewer: the attached page views can be highlighted (under the pointer),
 * selected (kept highlighted) and dragged. A highlight covers the page's crop box.
 */
public class SelectionHandler {
	private final PdfViewerPanel viewer;
	private final PageRenderer settings;
	/**
	 * Insertion order is kept, so getSelectedPages returns pages in selection order.
	 */
	private final Set<PageView> attached = new LinkedHashSet<PageView>();
	private final Set<PageView> selected = new LinkedHashSet<PageView>();
	private PageView highlighted;
	private PageView dragged;
	private boolean active = true;

	public SelectionHandler(PdfViewerPanel viewer, PageRenderer settings) {
		this.viewer = viewer;
		this.settings = settings;
	}

	/**
	 * @return the viewer whose pages are selected
	 */
	public PdfViewerPanel getViewer() {
		return viewer;
	}

	/**
	 * @return the renderer the page views paint with, or null
	 */
	public PageRenderer getSettings() {
		return settings;
	}

	public void attachPage(PageView pv) {
		attached.add(pv);
	}

	public void detachPage(PageView pv) {
		attached.remove(pv);
		selected.remove(pv);
		if (highlighted == pv)
			highlighted = null;
		if (dragged == pv)
			dragged = null;
		// The mark is cleared even if the page was never marked, so a detached view never keeps a
		// highlight shape.
		mark(pv, false);
	}

	public void setActive(boolean active) {
		this.active = active;
		// Deactivating clears every mark and forgets the selection, highlight and drag.
		if (!active)
			reset();
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Deselects all pages and removes every highlight.
	 */
	public void reset() {
		for (PageView pv : attached)
			mark(pv, false);
		selected.clear();
		highlighted = null;
		dragged = null;
	}

	/**
	 * Highlights the page under the pointer; the previous one loses its highlight unless it is
	 * selected.
	 */
	public void highlightPage(PageView pv) {
		// A selected page keeps its mark when the pointer leaves it, and the same page is not
		// unmarked and then marked again.
		if (highlighted != null && highlighted != pv && !selected.contains(highlighted))
			mark(highlighted, false);
		highlighted = pv;
		if (pv != null)
			mark(pv, true);
	}

	/**
	 * Selects a page, or deselects it when it is selected already.
	 */
	public void selectPage(PageView pv) {
		if (pv == null)
			return;
		if (selected.remove(pv)) {
			// A deselected page stays marked only while the pointer is still over it.
			mark(pv, pv == highlighted);
		} else {
			selected.add(pv);
			mark(pv, true);
		}
	}

	/**
	 * Starts dragging a page; it stays highlighted until finish.
	 */
	public void dragPage(PageView pv) {
		dragged = pv;
		if (pv != null)
			mark(pv, true);
	}

	/**
	 * Ends a drag: the dragged page keeps its highlight only when it is selected.
	 */
	public void finish() {
		if (dragged != null && !selected.contains(dragged))
			mark(dragged, dragged == highlighted);
		dragged = null;
	}

	/**
	 * @return the selected pages, in the order they were selected
	 */
	public Set<PageView> getSelectedPages() {
		// This is a copy, so callers cannot change the selection through the returned set.
		return new LinkedHashSet<PageView>(selected);
	}

	private static void mark(PageView pv, boolean on) {
		// The highlight covers the crop box; null removes it.
		pv.setHighlightShape(on ? pv.getPdfPage().getCropBox() : null);
		pv.repaint();
	}
}
