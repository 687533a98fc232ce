/*
 * Lists a document's named destinations in a two-column side-panel table of name and 1-based page
 * number, and jumps to one on a double-click. Loading is lazy and guarded by destinationsLoaded:
 * setDocument resets the table and loads only if the panel is showing, setActive loads later on
 * the event thread behind a wait cursor, and documentChanged loads before patching page numbers.
 * The table model keeps the entries, the current sort column and the direction, and both the
 * header clicks and the page-event handler re-sort through it. The panel registers itself as a
 * document listener in setDocument and unregisters in clear.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.document.PageCoordinates;
import com.solvalio.viewer.panels.SidePanel;
import com.solvalio.rb.panels.ToolbarHost;
import com.solvalio.util.LicenseValidator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import com.solvalio.viewer.PdfViewerPanel;

public class DestinationsPanel extends BasePanel implements SidePanel, IDocumentListener {

	private PanelHeader header;
	private JScrollPane scrollPane;
	protected JTable table;
	protected PDFDocumentBase document;
	/**
	 * True once the current document's names have been read into the model; setDocument clears it,
	 * and a failed load leaves it false so that the next trigger tries again.
	 */
	private boolean destinationsLoaded = false;
	
	public DestinationsPanel(PdfViewerPanel viewer, LeftPaneToolBar toolbar, JPanel contentPane) {
		super(viewer, toolbar, contentPane);
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		header = new PanelHeader(getToggleButton().getToolTipText());
		add(header, BorderLayout.PAGE_START);

		// table
		createTable();

		scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
	}

	private void createTable() {
		table = new JTable(new DestinationTableModel()) {
			@Override
			public void paint(Graphics g) {
				super.paint(g);
				// Draws the "no destinations" message over the empty table only after a load has
				// finished, so that a panel that has not loaded yet shows no misleading text.
				if (destinationsLoaded && hasNoDestinations()) {
					g.setColor(StringUtil.MESSAGE_COLOR);
					ThemeSettings.applyRenderingHints((Graphics2D) g);
					g.drawString(Messages.messages.get("NoDestinations"), 5, g.getFontMetrics().getHeight()); //$NON-NLS-1$ 
				}
			}
		};

		// Stretches the table over the whole viewport, so the message drawn in paint has room even
		// when there are no rows.
		table.setFillsViewportHeight(true);
		
		// Scale table row height automatically on high-res displays
		table.setRowHeight((int) (table.getRowHeight() * PlatformUtils.getUiScale()));

		// Add sorting capability
		table.getTableHeader().setReorderingAllowed(false);
		// Shrinks the header to three quarters of its preferred height while keeping its preferred
		// width.
		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getPreferredSize().width, (int) (table.getTableHeader().getPreferredSize().height * 0.75)));
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Maps the click to a model column; sortByColumn does not fire an event itself, so
				// the following fireTableDataChanged is what repaints the sorted rows.
				int column = table.getColumnModel().getColumnIndexAtX(e.getPoint().x);
				((DestinationTableModel) table.getModel()).sortByColumn(column);
				((DestinationTableModel) table.getModel()).fireTableDataChanged();
			}
		});

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// The selected row is passed straight to the model, so no row sorter may be
				// installed on the table; column 0 supplies the destination name for the goto
				// action.
				if (evt.getClickCount() == 2 && table.getSelectedRow() != -1) {
					// navigate to the selected destination
					app.navigate(new GotoAction(((DestinationTableModel) table.getModel()).getValueAt(table.getSelectedRow(), 0).toString()));
				}
			}
		});
	}

	@Override
	public ToolbarHost getContainer() {
		return header;
	}

	@Override
	public JToggleButton getToggleButton() {
		// Assumes the toolbar passed to the constructor is a LeftPaneToolBar, otherwise this cast
		// fails.
		return ((LeftPaneToolBar)docPanel).getDestinationsButton();
	}

	@Override
	protected String getCardName() {
		return "Destinations";
	}

	/**
	 * Drops the rows and detaches the listener, so events from the old document no longer reach
	 * this panel.
	 */
	public void clear() {
		if (table != null)
			((DestinationTableModel) table.getModel()).clear();

		if (document != null)
			document.removeDocumentListener(this);

		document = null;
	}
	
	public boolean hasNoDestinations() {
		if (!destinationsLoaded && !PlatformUtils.isPdfStudio()) {
			try {
				if (document != null && document.getDestinationNames() != null) {
					return true;
				}
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
				return true;
			}

			return false;
		} else {
			// After a load, or under the platform check, an empty model counts as having no
			// destinations.
			if (((DestinationTableModel) table.getModel()).getRowCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Assumes a non-null document. Clearing the flag lets destinations load again on the next
	 * activation or page event; a pane on show loads them at once.
	 */
	public void setDocument(PDFDocumentBase pdfDocument) {
		document = pdfDocument;
		document.addDocumentListener(this);
		((DestinationTableModel) table.getModel()).clear();
		destinationsLoaded = false;
		if (isShowingContent())
			loadDestinations();
	}
	
	/**
	 * Synchronized so that the delayed load from setActive and the load from a page event cannot
	 * both fill the model; it does nothing once the flag is set or while there is no document.
	 */
	private synchronized void loadDestinations() {
		if (document != null && !destinationsLoaded) {
			try {
				((DestinationTableModel) table.getModel()).setDestinations(document.getDestinationNames());
				destinationsLoaded = true;
			} catch (Exception e) {
				MessageDialog2.showErrorWithException(app, Messages.messages.get("Destinations"), e.getMessage(), e); //$NON-NLS-1$
				LicenseValidator.logThrowable(e);
			}
		}
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		
		// Load the destinations the first time the panel is made visible
		JFrame parentFrame = null;
		// The wait cursor is shown only for a first activation that passes the platform check and
		// only when the panel sits inside a JFrame.
		if (active && !destinationsLoaded && PlatformUtils.isPdfStudio()) {
			Window win = SwingUtilities.windowForComponent(this);
			if (win instanceof JFrame) {
				parentFrame = (JFrame) win;
			}
		}
		
		final JFrame fp = parentFrame;
		if (fp != null) {
			fp.getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			fp.getRootPane().getGlassPane().setVisible(true);
		}
		
		if (active) {
			// Give a chance to repaint for wait cursor
			SwingUtilities.invokeLater(() -> {
					try {
						loadDestinations();
					} finally {
						if (fp != null) {
							fp.getRootPane().getGlassPane().setVisible(false);
							fp.getRootPane().getGlassPane().setCursor(Cursor.getDefaultCursor());
						}
					}
			});
		}
	}
	
	@Override
	public void documentChanged(DocumentEvent dispatcehEvent) {
		// event type 3 inserts a page, event type 4 deletes one
		if (dispatcehEvent.getEventType() == 3 || dispatcehEvent.getEventType() == 4) {
			// Loads first so there are rows to adjust; if the model still has no entries, there is
			// nothing to shift.
			loadDestinations();
			if (((DestinationTableModel) table.getModel()).entries == null)
				return;

			int pageIndex = dispatcehEvent.getPageIndex();
			Vector<DestinationEntry> pages = ((DestinationTableModel) table.getModel()).entries;
			boolean sort = false;
			for (int j = 0; j < pages.size(); j++) {
				DestinationEntry page = pages.get(j);
				// Only pages at or after the event page move. For example, an event at page index
				// 4 affects page 5 and later: an insert turns 5 into 6, while a delete clears page
				// 5 to null and turns 6 into 5.
				if (page.pageNumber != null && pageIndex + 1 <= page.pageNumber) {
					if (dispatcehEvent.getEventType() == 4 && pageIndex + 1 == page.pageNumber) {
						page.pageNumber = null;
						sort = true;
					} else {
						page.pageNumber += (dispatcehEvent.getEventType() == 3 ? 1 : -1);
					}
				}
			}

			// A cleared page changes where that row sorts in the page column; the direction is
			// flipped beforehand because sortByColumn flips it back when the column is unchanged,
			// so the current order is kept.
			if (sort) {
				if (((DestinationTableModel) table.getModel()).sortColumn == 1) {
					((DestinationTableModel) table.getModel()).sortDirection *= -1;
					((DestinationTableModel) table.getModel()).sortByColumn(1);
				}
			}

			((DestinationTableModel) table.getModel()).fireTableDataChanged();
		}
	}

	/**
	 * One table row: a destination name and its 1-based page, or null when the name resolves to no
	 * page.
	 */
	protected class DestinationEntry {
		protected String title = null;
		protected Integer pageNumber = null;

		public DestinationEntry(String pTitle, Integer pPageNumber) {
			title = pTitle;
			pageNumber = pPageNumber;
		}
	}

	protected class DestinationTableModel extends AbstractTableModel {
		/**
		 * Null means there is nothing loaded; the outer panel reads and changes this list and the
		 * sort fields directly.
		 */
		private Vector<DestinationEntry> entries = null;
		private int sortColumn = 0;
		private int sortDirection = 1;
		private static final int COLUMN_DESTINATION = 0;
		private static final int COLUMN_PAGE = 1;

		/**
		 * Sorts the caller's vector in place by natural order and then resolves each name to a
		 * page. If resolving throws, the rows built so far stay in place and the table is still
		 * refreshed.
		 */
		public void setDestinations(final Vector<String> destinationNames) {
			entries = null;
			if (destinationNames != null) {
				entries = new Vector<DestinationEntry>(destinationNames.size());
				Collections.sort(destinationNames, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						// Sort the numbers with numbers, e.g. 2 comes before 10 & 13,
						// not the lexicographical sort, e.g. 10 & 13 come before 2
						int c = StringUtil.compareNatural(o1.toString(), o2.toString());

						// When the natural sort reports equal strings, the reversed
						// secondary comparison decides the order.
						return c == 0 ? -StringUtil.compareIgnoreCase(o1.toString(), o2.toString()) : c;
					}
				});
				try {
					for (int i = 0; i < destinationNames.size(); i++) {
						PageCoordinates lo = document.getNamedDestination(destinationNames.get(i));
						// The page index is 0-based, so adding 1 gives the number shown in the
						// table; index 0 is shown as page 1.
						entries.add(new DestinationEntry(destinationNames.get(i), (lo == null) ? null : lo.getPage().getPageIndex() + 1));
					}
				} catch (Exception e) {
					MessageDialog2.showErrorWithException(app, Messages.messages.get("Destinations"), e.getMessage(), e); //$NON-NLS-1$
					LicenseValidator.logThrowable(e);
				}
				fireTableDataChanged();
			}
		}

		public void clear() {
			entries = null;
			fireTableDataChanged();
		}

		/**
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int column) {
			return column == COLUMN_DESTINATION ? Messages.messages.get("Destination") : Messages.messages.get("Page"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount() {
			return entries == null ? 0 : entries.size();
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			return 2;
		}

		/**
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return entries == null ? null : columnIndex == COLUMN_DESTINATION ? entries.get(rowIndex).title : entries.get(rowIndex).pageNumber;
		}

		public void removeRow(int row) {
			entries.remove(row);
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Adds a new row when no row is selected or the selected title does not match; otherwise
		 * it changes the selected row's page (when newTitle is null) or its title. It re-sorts
		 * only if the changed field is the sort column, then selects and scrolls to the row's new
		 * position.
		 */
		public void updateRow(String destinationName, int pageNumber, String newTitle) {
			int sel = 0;
			if (table.getSelectedRow() == -1 || entries == null || !StringUtil.isSameTitle(entries.get(table.getSelectedRow()).title, destinationName)) {
				if (entries == null)
					entries = new Vector<DestinationEntry>();

				DestinationEntry entry = new DestinationEntry(destinationName, pageNumber);
				entries.add(entry);
				// Pre-flips the direction because sortByColumn on the same column flips it again,
				// so the direction is unchanged.
				sortDirection *= -1;
				sortByColumn(sortColumn);
				sel = entries.indexOf(entry);
			} else {
				sel = table.getSelectedRow();
				DestinationEntry entry = entries.get(table.getSelectedRow());
				if (newTitle == null) {
					entry.pageNumber = pageNumber;
					if (sortColumn == COLUMN_PAGE) {
						sortDirection *= -1;
						sortByColumn(sortColumn);
						sel = entries.indexOf(entry);
					}
				} else {
					entry.title = newTitle;
					if (sortColumn == COLUMN_DESTINATION) {
						sortDirection *= -1;
						sortByColumn(sortColumn);
						sel = entries.indexOf(entry);
					}
				}
			}
			fireTableDataChanged();

			table.setRowSelectionInterval(sel, sel);
			table.scrollRectToVisible(table.getCellRect(sel, 0, true));
		}

		/**
		 * Clicking the current column toggles the direction, while a different column keeps the
		 * current direction; the comparator captures the column and reads sortDirection as it
		 * compares.
		 */
		public void sortByColumn(final int column) {
			if (entries != null) {
				if (column == sortColumn)
					sortDirection *= -1;
				else
					sortColumn = column;
				Collections.sort(entries, new Comparator<DestinationEntry>() {
					/**
					 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
					 */
					@Override
					public int compare(DestinationEntry o1, DestinationEntry o2) {
						if (column == COLUMN_DESTINATION) {
							// Sort the numbers with numbers, e.g. 2 comes before 10 & 13,
							// not the lexicographical sort, e.g. 10 & 13 come before 2
							int c = StringUtil.compareNatural(o1.title, o2.title);

							// When the natural sort reports equal titles, the reversed
							// secondary comparison decides the order.
							return sortDirection * (c == 0 ? -StringUtil.compareIgnoreCase(o1.title, o2.title) : c);
						} else {
							// When both rows lack a page they are ordered by title. Otherwise,
							// with direction 1, a row without a page comes before numbered rows,
							// so a null page sorts ahead of page 1, and reversing the direction
							// moves it to the end.
							if (o1.pageNumber == null && o2.pageNumber == null) {
								int c = StringUtil.compareNatural(o1.title, o2.title);
								return sortDirection * (c == 0 ? -StringUtil.compareIgnoreCase(o1.title, o2.title) : c);
							} else if (o1.pageNumber == null)
								return sortDirection * -1;
							else if (o2.pageNumber == null)
								return sortDirection * 1;
							else
								return sortDirection * o1.pageNumber.compareTo(o2.pageNumber);
						}
					}
				});
			}
		}
	}
}
