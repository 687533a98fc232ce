package com.solvalio.notes.tools;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.contextmenu.PageContextMenu;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.n.undo.RotatePageEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.FormField;
import com.solvalio.rb.g.attachments.PageListContainer;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JMenuItem;

/**
 * The page thumbnails' handler of the annotating viewers: the rotate buttons and the items of the
 * page context menu act on the pages of the selected thumbnails, and the viewer then shows the
 * changed pages and thumbnails again.
 */
public class PageThumbnailActions implements PageThumbnailHandler {
	private final PdfViewerPanel viewer;
	private final JList list;
	private final PageContextMenu popupMenu;
	private boolean dragEnabled = true;

	/**
	 * A document holding copies of the pages copied or cut last; Paste Page inserts copies of its
	 * pages after the selected pages.
	 */
	private ProcessDocument copiedPages;

	public PageThumbnailActions(PdfViewerPanel viewer, PageListContainer pane) {
		this.viewer = viewer;
		this.list = pane.getList();
		popupMenu = new PageContextMenu(viewer);
		// All items report to this one listener, and actionPerformed tells them apart by the event
		// source.
		for (JMenuItem item : new JMenuItem[] { popupMenu.getInsertPageItem(), popupMenu.getDeletePageItem(), popupMenu.getCutPageItem(),
				popupMenu.getCopyPageItem(), popupMenu.getPastePageItem(), popupMenu.getRotateCwItem(), popupMenu.getRotate180Item(),
				popupMenu.getRotateCcwItem(), popupMenu.getFlattenCommentsItem(), popupMenu.getDeleteCommentsItem() }) {
			item.addActionListener(this);
		}
		// the menu's keys only reach the items while it is open, so the list binds them too
		for (JMenuItem item : new JMenuItem[] { popupMenu.getCutPageItem(), popupMenu.getCopyPageItem(), popupMenu.getPastePageItem() }) {
			list.getInputMap().put(item.getAccelerator(), item);
			list.getActionMap().put(item, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// doClick fires the item's own listeners, so the key takes the same path
					// through actionPerformed as a menu click.
					item.doClick(0);
				}
			});
		}
		// the popup trigger is the press on some platforms and the release on others
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showMenu(e);
			}
		});
	}

	/**
	 * A right-click on a thumbnail selects it (a selection it is part of stays) and opens the menu.
	 */
	private void showMenu(MouseEvent e) {
		int index = list.locationToIndex(e.getPoint());
		// locationToIndex returns the nearest cell even for a point below the last thumbnail, so
		// the bounds check keeps a click on empty space from opening the menu.
		if (e.isPopupTrigger() && index >= 0 && list.getCellBounds(index, index).contains(e.getPoint())) {
			if (!list.isSelectedIndex(index)) {
				list.setSelectedIndex(index);
			}
			popupMenu.getPopupMenu().show(list, e.getX(), e.getY());
		}
	}

	@Override
	public PageContextMenu getPopupMenu() {
		return popupMenu;
	}

	@Override
	public boolean isDragEnabled() {
		return dragEnabled;
	}

	@Override
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int[] selected = list.getSelectedIndices();
		// Every branch below needs at least one selected index, since it reads selected[0] or the
		// last element.
		if (!(viewer.getDocument() instanceof ProcessDocument) || selected.length == 0) {
			return;
		}
		ProcessDocument doc = (ProcessDocument) viewer.getDocument();
		Object source = e.getSource();
		// getSelectedIndices is ascending, so this is just past the last selected page; with pages
		// 2 and 5 selected, inserted or pasted pages start at 6.
		int after = selected[selected.length - 1] + 1;
		// Kept to tell afterwards whether the action changed the number of pages.
		int count = doc.getPageCount();
		// The rotate buttons are recognized by action command, the menu items by source; 270 turns
		// counter-clockwise as a clockwise angle. Any other action gets 0 and never reaches the
		// rotate branch.
		int rotation = "rotate cw90".equals(e.getActionCommand()) || source == popupMenu.getRotateCwItem() ? 90
				: "rotate ccw90".equals(e.getActionCommand()) || source == popupMenu.getRotateCcwItem() ? 270
						: source == popupMenu.getRotate180Item() ? 180 : 0;
		try {
			if (source == popupMenu.getCopyPageItem() || source == popupMenu.getCutPageItem()) {
				// Each copy or cut replaces the pages held before.
				copiedPages = new ProcessDocument();
				for (int i : selected) {
					copiedPages.addPage(doc.getPage(i));
				}
				if (source == popupMenu.getCopyPageItem()) {
					// Copy leaves the document untouched, so it returns before setModified and the
					// refresh; Cut goes on to the delete branch.
					return;
				}
			}
			if (source == popupMenu.getDeletePageItem() || source == popupMenu.getCutPageItem()) {
				// from the last, so the indices of the pages still to remove stay as they are
				for (int i = selected.length - 1; i >= 0; i--) {
					doc.removePage(selected[i], true, true, false);
				}
			} else if (source == popupMenu.getInsertPageItem()) {
				// The new page takes the first selected page's media box size, with fractions cut
				// off by the int casts.
				Rectangle2D box = doc.getPage(selected[0]).getMediaBox();
				doc.newPage((int) box.getWidth(), (int) box.getHeight(), after);
			} else if (source == popupMenu.getPastePageItem() && copiedPages != null) {
				for (int i = 0; i < copiedPages.getPageCount(); i++) {
					// after + i keeps the pasted pages in the order they were copied.
					doc.insertPageInternal(copiedPages.getPage(i), after + i, true, true);
				}
			} else if (source == popupMenu.getFlattenCommentsItem() || source == popupMenu.getDeleteCommentsItem()) {
				// the comments, not the form fields' widgets
				for (int i : selected) {
					PdfPage page = doc.getPage(i);
					for (Annotation a : page.getAnnotations()) {
						if (a instanceof FormField) {
							continue;
						}
						if (source == popupMenu.getFlattenCommentsItem()) {
							page.flattenAnnotation((PdfAnnotation) a);
						} else {
							page.removeAnnotation((PdfAnnotation) a);
						}
					}
				}
			} else if (rotation != 0) {
				// through the viewer's undo manager, so Undo and Redo turn the pages back and forth
				PdfPage[] pages = new PdfPage[selected.length];
				int[] oldRotations = new int[selected.length];
				int[] newRotations = new int[selected.length];
				for (int k = 0; k < selected.length; k++) {
					pages[k] = doc.getPage(selected[k]);
					oldRotations[k] = pages[k].getPageRotation();
					newRotations[k] = oldRotations[k] + rotation;
				}
				((NotesViewer) viewer).getUndoManager().execute(new RotatePageEdit((NotesViewer) viewer, pages, oldRotations, newRotations));
			}
			// Reached by every action except Copy, including a paste with nothing copied.
			doc.setModified();
		} catch (PDFException ex) {
			// The error is logged and shown; the refresh below still runs, so the view shows
			// whatever changed before the failure.
			LicenseValidator.logThrowable(ex);
			viewer.showError(ex.getMessage(), ex);
		}
		viewer.refreshDocument();
		// the thumbnails are made again; while the pages stay, so does their selection
		if (doc.getPageCount() == count) {
			// After delete, cut, insert or paste the old indices would name other pages, so they
			// are not restored.
			list.setSelectedIndices(selected);
		}
	}
}
