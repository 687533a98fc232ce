/*
 * A multi-select JList whose thumbnails flow in wrapping rows, drawn by a PageListCellRenderer
 * over a ThumbnailTableModel. When exactly one row is selected, it tells the owning viewer to go
 * to that page, unless notifications have been switched off through setNotifyOnSelect. Choosing a
 * row that is already selected keeps the current selection and only scrolls the row into view.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PageListView extends JList implements ListSelectionListener {
	private PdfViewerPanel owner;
	private boolean notifyOnSelect = true;

	public static final int BORDER_PADDING = 10;

	public PageListView(PdfViewerPanel owner) {
		this.owner = owner;

		setMinimumSize(new Dimension(0, 0));

		setBorder(new EmptyBorder(0, 10, 0, 10));
		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// A row count of -1 with HORIZONTAL_WRAP fits as many cells per row as the width allows.
		setVisibleRowCount(-1);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		addListSelectionListener(this);
		setCellRenderer(new PageListCellRenderer(this, this.owner));
		setModel(new ThumbnailTableModel());
	}

	public void setThumbSource(PageView pageView) {
		((PageListCellRenderer) getCellRenderer()).setPageMarked(pageView);
		repaint();
	}

	public void clear() {
		((ThumbnailTableModel) getModel()).clear();
	}

	public void setNotifyOnSelect(boolean bNotify) {
		notifyOnSelect = bNotify;
	}

	@Override
	public void setSelectedIndex(int index) {

		// Calling super for an index that is already selected would collapse a multi-selection to
		// that one row, so super is skipped then.
		boolean bfound = false;
		int[] selectedIndices = getSelectedIndices();
		for (int i = 0; i < selectedIndices.length; i++) {
			if (selectedIndices[i] == index) {
				bfound = true;
				break;
			}
		}

		if (!bfound) {
			super.setSelectedIndex(index);
		}

		ensureIndexIsVisible(index);
	}

	public ThumbnailTableModel getThumbModel() {
		return (ThumbnailTableModel) getModel();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate drag updates, suppressed programmatic selections and
		// multi-selections; row 0 leads to goToPage(1).
		if (e.getValueIsAdjusting() || !notifyOnSelect) {
			return;
		}

		if (getSelectedIndices().length > 1) {
			return;
		}

		int index = getSelectedIndex();
		if (index >= 0) {
			owner.goToPage(index + 1);
		}
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// A focused Space press is reported as unhandled, so JList's own binding does not run and
		// ancestors' bindings can get the key.
		if (ks.getKeyCode() == KeyEvent.VK_SPACE && e.getID() == KeyEvent.KEY_PRESSED && condition == WHEN_FOCUSED && pressed) {
			return false;
		}

		return super.processKeyBinding(ks, e, condition, pressed);
	}
}
