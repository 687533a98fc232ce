/*
 * Side panel that lists attachments in a two-column table of entry and description, backed by the
 * inner AttachmentTableModel of TargetInfo rows. setDocument fills the table from the document's
 * embedded files. Container events from the document panel and each page view add or remove link
 * annotation rows as their widgets appear and disappear. Toolbar buttons, popup menu items, double
 * clicks and the Delete key all lead to actionPerformed or its helpers, which hand the selected
 * rows' files to the EmbeddedFileManager. The model's sort column and direction persist between
 * sortByColumn and updateEntry, so new or edited rows keep the current ordering.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.ui.ToolbarButton;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.util.LicenseValidator;
import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.rb.icons.FloppyIcon;
import com.solvalio.rb.icons.FolderDocIcon;
import com.solvalio.rb.icons.TrashIcon;
import com.solvalio.rb.icons.MicrophoneIcon2;
import com.solvalio.rb.icons.DocumentEditIcon;
import com.solvalio.rb.icons.ConvertIcon;
import com.solvalio.rb.menus.AttachmentPopupMenu;
import com.solvalio.rb.panels.AttachmentHost;
import com.solvalio.rb.panels.ToolbarHost;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The panel registers itself for its own mouse, key, action, container and popup-menu events, so
 * each handler has to tell its sources apart by action command or by event source.
 */
public class AttachmentPanel extends BasePanel implements MouseListener, ActionListener, AttachmentHost, ContainerListener, KeyListener, PopupMenuListener {
	private PanelHeader toolbar;
	/**
	 * Every file operation the panel triggers goes to this manager; the selection listener also
	 * asks it whether Convert should be enabled.
	 */
	private EmbeddedFileManager listener;
	protected JTable table;
	private static final String DELETE_COMMAND = "delete";
	private static final String ATTACH_COMMAND = "AttachFile";
	private static final String OPEN_COMMAND = "open";
	private static final String SAVE_COMMAND = "save";
	private static final String SAVE_ALL_COMMAND = "SaveAllAttachments";
	private static final String OPTIONS_COMMAND = "options";
	private static final String EDIT_DESCRIPTION_COMMAND = "editdesc";
	private static final String CONVERT_COMMAND = "convert";
	private AttachmentPopupMenu popupMenu;
	private JButton openButton;
	private JButton saveButton;
	private JButton deleteButton;
	private JButton addButton;
	private JButton editDescriptionButton;
	private JButton convertButton;
	/**
	 * Fixed at construction. It decides which toolbar buttons are added, whether the Delete key
	 * deletes, and whether the popup may open with nothing selected. It is also passed to the
	 * popup menu.
	 */
	private boolean canEdit;
	
	public AttachmentPanel(EmbeddedFileManager listener, boolean allowEdit, com.solvalio.viewer.PdfViewerPanel pdfViewer, LeftPaneToolBar paneToolBar, JPanel pnlBookmarks) {
		super(pdfViewer, paneToolBar, pnlBookmarks);
		
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		
		canEdit = allowEdit;
		
		this.listener = listener;
		
		// The header title reuses the tooltip of this panel's toggle button, so the superclass
		// constructor must already have set docPanel.
		toolbar = new PanelHeader(getToggleButton().getToolTipText());
		this.add(toolbar, BorderLayout.PAGE_START);
		
		// The table must exist before the scroll pane wraps it and before anything reads the
		// model, because the selection listener and the model methods refer to the table field.
		createTable();
		this.add(new JScrollPane(table), BorderLayout.CENTER);
		this.addMouseListener(this);
		
		
		// listen to the document panel to find added or removed annotations
		( (com.solvalio.pdf.ui.DocumentPanel) pdfViewer.getRootPane().getContentPane()).addContainerListener(this);		

		((PanelHeader) this.getContainer()).getCenterToolBar().add(getOpenButton());
		((PanelHeader) this.getContainer()).getCenterToolBar().add(getSaveButton());
		
		// Without edit rights, only the Open and Save buttons are offered.
		if (canEdit) {
			((PanelHeader) this.getContainer()).getCenterToolBar().add(getAddButton());
			((PanelHeader) this.getContainer()).getCenterToolBar().add(getEditDescriptionButton());
			((PanelHeader) this.getContainer()).getCenterToolBar().add(getConvertButton());
			((PanelHeader) this.getContainer()).getCenterToolBar().add(getDeleteButton());
		} 
	}
	
	
	
	private void createTable() {
		table = new JTable(new AttachmentTableModel()) {
			public void paint(Graphics g) {
				super.paint(g);
				
				// The hint is drawn after normal painting so it sits on top, with its baseline one
				// font height down so it falls inside the first row area. setFillsViewportHeight
				// below lets the table fill the viewport, so the hint is painted even with no
				// rows.
				if (isEmpty()) {
					g.setColor(StringUtil.HINT_TEXT_COLOR);
					ThemeSettings.applyRenderingHints((Graphics2D) g);
					g.drawString(Messages.INSTANCE.getString("NoAttachments"), 5, g.getFontMetrics().getHeight());
				}
			}
		};

		table.setFillsViewportHeight(true);
		// The default row height is scaled by the UI factor; for example, 16 px at a scale of 1.5
		// becomes 24.
		table.setRowHeight((int) (table.getRowHeight() * PlatformUtils.getUiScale()));
		// The header keeps its preferred width but shrinks to three quarters of its height; for
		// example, 20 px becomes 15 after int truncation.
		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getPreferredSize().width, (int) (table.getTableHeader().getPreferredSize().height * 0.75)));
		table.getTableHeader().setReorderingAllowed(false);

		
		// adding header mouse listener for sorting click
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// This finds the column under the click's x position. Clicking the same column
				// again reverses the sort in sortByColumn.
				int chosenCol = table.getColumnModel().getColumnIndexAtX(e.getPoint().x);
				((AttachmentTableModel) table.getModel()).sortByColumn(chosenCol);
			}
		});
		

		table.addMouseListener(this);
		table.addKeyListener(this);
		// getColumnClass reports TargetInfo for column 0, which routes it to the attachment
		// renderer. The description column uses the String renderer below.
		table.setDefaultRenderer(TargetInfo.class, new AttachmentCellRenderer());
		table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Descriptions longer than 60 characters get a wrapped HTML tooltip, shorter ones
				// show as plain text, and empty ones get no tooltip.
				if (!StringUtil.isEmpty(value) && value.toString().length() > 60) {
					c.setToolTipText("<html>" + CommentExport.wrapHtml(value.toString()));
				} else {
					c.setToolTipText(StringUtil.isEmpty(value) ? null : value.toString());
				}
				return c;
			}
		});
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Edit Description needs exactly one selected row. Convert also needs the listener
				// to report that it contains that row's embedded file.
				getEditDescriptionButton().setEnabled(table.getSelectedRowCount() == 1);
				getConvertButton().setEnabled(table.getSelectedRowCount() == 1 && listener.containsFile(((TargetInfo) table.getModel().getValueAt(table.getSelectedRow(), 0)).getEmbeddedFile()));
			}
		});
	}



	public JToggleButton getToggleButton() {
		// docPanel is the pane toolbar handed to the superclass; the cast expects it to be a
		// LeftPaneToolBar.
		return ((LeftPaneToolBar) docPanel).getAttachmentsButton();
	}

	@Override
	protected String getCardName() {
		return "Attachments";  //$NON-NLS-1$
	}

	/**
	 * True when the model has no rows, which includes the case where its list is null.
	 */
	public boolean isEmpty() {
		if ( ((AttachmentTableModel) table.getModel()).getRowCount() == 0) {
			return true;
		}
		return false;
	}

	protected JPopupMenu getContextMenu() {
		return getPopupMenu().getPopupMenu();
	}
	
	
	/**
	 * The menu is built on first use. Each item is wired to actionPerformed through its action
	 * command, and the panel listens for the menu opening so it can adjust which items are shown.
	 */
	public AttachmentPopupMenu getPopupMenu () {
		
		if (popupMenu == null) {
			popupMenu = new AttachmentPopupMenu(canEdit);
			
			popupMenu.getPopupMenu().addPopupMenuListener(this);
			
			popupMenu.getSaveAllItem().setActionCommand(SAVE_ALL_COMMAND);
			popupMenu.getSaveAllItem().addActionListener(this);
			
			popupMenu.getOpenItem().setActionCommand(OPEN_COMMAND);
			popupMenu.getOpenItem().addActionListener(this);
			
			popupMenu.getSaveItem().setActionCommand(SAVE_COMMAND);
			popupMenu.getSaveItem().addActionListener(this);
			
			popupMenu.getDeleteItem().setActionCommand(DELETE_COMMAND);
			popupMenu.getDeleteItem().addActionListener(this);
			
			popupMenu.getAddItem().setActionCommand(ATTACH_COMMAND);
			popupMenu.getAddItem().addActionListener(this);
			
			popupMenu.getEditDescriptionItem().setActionCommand(EDIT_DESCRIPTION_COMMAND);
			popupMenu.getEditDescriptionItem().addActionListener(this);
			
			popupMenu.getConvertItem().setActionCommand(CONVERT_COMMAND);
			popupMenu.getConvertItem().addActionListener(this);
			
		}

		return popupMenu;
		
	}

	/**
	 * Checks for a null table before dropping all rows from the model.
	 */
	public void clearTable() {
		if (table != null)
			((AttachmentTableModel) table.getModel()).clear();
	}

	/**
	 * Right-clicking an unselected row selects it first. With Ctrl or the platform menu shortcut
	 * key held, the row is added to the selection; otherwise it replaces the selection. Clicking
	 * an already selected row leaves a multi-row selection intact.
	 */
	public void showPopup(MouseEvent e) {
		int clickedRow = table.rowAtPoint(e.getPoint());
		if (clickedRow > -1 && !table.isRowSelected(clickedRow)) {
			if (e.isControlDown() || (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
				table.addRowSelectionInterval(clickedRow, clickedRow);
			} else {
				table.setRowSelectionInterval(clickedRow, clickedRow);
			}
		}
		// Editors always get the menu, since it offers Add even with nothing selected. Read-only
		// users get it only when at least one row is selected.
		if (canEdit) {
			getContextMenu().show(table, e.getPoint().x, e.getPoint().y);
		} else {
			if (table.getSelectedRowCount() > 0) {
				getContextMenu().show(table, e.getPoint().x, e.getPoint().y);
			}
		}
	}
	
	/**
	 * Replaces every row with the document's embedded files; link annotation rows are added
	 * separately as their widgets arrive.
	 */
	public void setDocument(IPDFDocument document) {
		((AttachmentTableModel) table.getModel()).setFiles(document.getEmbeddedFiles());
	}

	/**
	 * Dispatches on the action command. Most branches read the TargetInfo in column 0 of the
	 * relevant rows and pass its embedded file to the listener.
	 */
	public void actionPerformed(ActionEvent e) {
		if (StringUtil.safeEquals(e.getActionCommand(), OPEN_COMMAND)) {
			openSelected();
		} else if (StringUtil.safeEquals(e.getActionCommand(), DELETE_COMMAND)) {
			deleteSelected();
		} else if (StringUtil.safeEquals(e.getActionCommand(), ATTACH_COMMAND)) {
			// Only calls hasFiles on the listener; the table itself is not changed here.
			listener.hasFiles();
		} else if (StringUtil.safeEquals(e.getActionCommand(), SAVE_COMMAND)) {
			// Collects the embedded files of the selected rows, skips null files, and passes them
			// to addFiles in a single call.
			List<IEmbeddedFile> files = new Vector<IEmbeddedFile>();
			int[] selectedRows = table.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				IEmbeddedFile file = ((TargetInfo) table.getModel().getValueAt(selectedRows[i], 0)).getEmbeddedFile();
				if (file != null)
					files.add(file);
			}
			listener.addFiles(files);
		} else if (e.getActionCommand() == OPTIONS_COMMAND) {
			// The Save toolbar button opens the popup just below itself.
			// popupMenuWillBecomeVisible then sees that button as the invoker and shows only the
			// save items.
			if (!isEmpty())
				getContextMenu().show(getSaveButton(), 0, getSaveButton().getHeight());
		} else if (e.getActionCommand() == SAVE_ALL_COMMAND) {
			// Works like Save but covers every row in the model, regardless of the selection.
			List<IEmbeddedFile> files = new Vector<IEmbeddedFile>();
			for (int i = 0; i < table.getModel().getRowCount(); i++) {
				IEmbeddedFile file = ((TargetInfo) table.getModel().getValueAt(i, 0)).getEmbeddedFile();
				if (file != null)
					files.add(file);
			}
			listener.addFiles(files);
		} else if (e.getActionCommand() == EDIT_DESCRIPTION_COMMAND) {
			if (table.getSelectedRowCount() == 1) {
				// The dialog is prefilled with the selected row's current description. A null
				// result means the user cancelled, and the entry is left untouched.
				String sNewDesc = MessageDialog2.showInputDialogWithDefault(app, Messages.INSTANCE.getString("Description") + ":", StringUtil.toSafeString(table.getModel().getValueAt(table.getSelectedRow(), 1)));
				if (sNewDesc != null) {
					((AttachmentTableModel) table.getModel()).updateEntry(null, sNewDesc, true);
				}
			}
		} else if (e.getActionCommand() == CONVERT_COMMAND) {
			// Uses the single selected row. Both the button and the menu item are only enabled or
			// shown when exactly one row is selected.
			listener.removeFile(((TargetInfo) table.getModel().getValueAt(table.getSelectedRow(), 0)).getEmbeddedFile());
		}
	}

	/**
	 * Passes each selected row's embedded file to listener.addFile, skipping rows without a file.
	 */
	private void openSelected() {
		int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			IEmbeddedFile file = ((TargetInfo) table.getModel().getValueAt(selectedRows[i], 0)).getEmbeddedFile();
			if (file != null)
				listener.addFile(file);
		}
	}

	private void deleteSelected() {
		int[] selectedRows = table.getSelectedRows();
		// Walks the selection from the last index back to the first, so removing a row cannot
		// shift the indices of rows still to be visited.
		for (int i = selectedRows.length - 1; i > -1; i--)
			listener.removeItem( (TargetInfo) table.getModel().getValueAt(selectedRows[i], 0));
	}

	public void mouseClicked(MouseEvent e) {
		// The first click of a double click has already selected the row, so the second opens it.
		if (e.getClickCount() == 2) {
			openSelected();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// The popup trigger is checked on both press and release because platforms differ in which
		// of the two events carries it.
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	public void mouseReleased(MouseEvent e) {
		// This is the release half of the cross-platform popup trigger check.
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	public void attachFile(IEmbeddedFile file) {
		// The update is forced, so an existing row for the same file is replaced in place;
		// otherwise a new row is appended.
		addEntry(new EmbeddedFileItem(file), true);
	}

	private void addAnnotation(LinkAnnotation2 annot) {
		// Not forced, so the annotation is appended as a new row. The selection that updateEntry
		// sets is then cleared, so widgets appearing on a page do not take over the selection.
		addEntry(new BookmarkTarget(annot), false);
		table.clearSelection();
	}

	private void addEntry(TargetInfo item, boolean bForce) {
		((AttachmentTableModel) table.getModel()).updateEntry(item, null, bForce);
	}

	/**
	 * A linear scan using isSameFile that returns the first matching row, or -1 if none matches.
	 */
	private int indexOfEntry(TargetInfo item) {
		int index = -1;
		for (int i = 0; i < table.getRowCount(); i++) {
			if ( ((TargetInfo) table.getModel().getValueAt(i, 0)).isSameFile(item)) {
				index = i;
				break;
			}
		}
		return index;

	}

	public void addFile(IEmbeddedFile file) {
		// Removes the row that matches this file; the table is unchanged when no row matches.
		removeEntry(new EmbeddedFileItem(file));
	}

	private void removeAnnotation(LinkAnnotation2 annot) {
		removeEntry(new BookmarkTarget(annot));
	}

	private void removeEntry(TargetInfo item) {
		// Does nothing when no matching row is found.
		int index = indexOfEntry(item);
		if (index > -1)
			((AttachmentTableModel) table.getModel()).removeRow(index);
	}

	public ToolbarHost getContainer() {
		return toolbar;
	}

	/**
	 * A null entries list stands for "no rows"; the count and value methods treat it as empty.
	 */
	protected class AttachmentTableModel extends AbstractTableModel {
		// a list of TargetInfo objects
		private Vector<TargetInfo> entries = null;
		/**
		 * The column last sorted on: 0 sorts by file name, any other value by description.
		 */
		private int sortColumn = 0; 
		/**
		 * Either 1 for ascending or -1 for descending; it is multiplied into every comparison
		 * result.
		 */
		private int sortDirection = 1;
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_DESCRIPTION = 1;
		private static final int COLUMN_COUNT = 2;

		public void setFiles(Vector<IEmbeddedFile> files) {
			entries = null;
			if (files != null) {
				entries = new Vector<TargetInfo>(files.size());
				// Sorts the caller's vector in place by case-insensitive toString. Names that are
				// equal ignoring case are then ordered by the negated case-sensitive comparison.
				Collections.sort(files, new Comparator<Object>() {
					public int compare(Object o1, Object o2) {
						int comp = StringUtil.compareIgnoreCase(o1.toString(), o2.toString());
						if (comp == 0)
							comp = -StringUtil.compare(o1.toString(), o2.toString());
						return comp;
					}
				});
				// If wrapping a file throws, a warning is shown and logged, and the rows built
				// before the failure are kept.
				try {
					for (int i = 0; i < files.size(); i++) {
						entries.add(new EmbeddedFileItem(files.get(i)));
					}
				} catch (Exception e) {
					MessageDialog2.showWarningWithException(app, Messages.INSTANCE.getString("Attachments"), e.getMessage(), e);
					LicenseValidator.logThrowable(e);
				}
			}
			// Fired in every case, so the view also refreshes to empty when files is null.
			fireTableDataChanged();
		}

		public void clear() {
			entries = null;
			fireTableDataChanged();
		}

		public String getColumnName(int column) {
			// Any column index other than 0 is labelled Description.
			return column == COLUMN_NAME ? Messages.INSTANCE.getString("Name") : Messages.INSTANCE.getString("Description");
		}

		public Class<?> getColumnClass(int columnIndex) {
			return columnIndex == 0 ? TargetInfo.class : String.class;
		}

		public int getRowCount() {
			return entries == null ? 0 : entries.size();
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column 0 returns the TargetInfo itself; every other column returns its description.
			return entries == null ? null : columnIndex == 0 ? entries.get(rowIndex) : entries.get(rowIndex).getDescription();
		}

		public void removeRow(int rowindex) {
			// Expects a non-null list and an index within range.
			entries.remove(rowindex);
			fireTableRowsDeleted(rowindex, rowindex);
		}

		/**
		 * There are two paths. If forced and either the item already has a row or the item is
		 * null, the existing entry is edited. Otherwise the item is appended. Both paths re-sort
		 * on the current column without changing direction, then select and scroll to the affected
		 * entry.
		 */
		public void updateEntry(TargetInfo item, String sDesc, boolean bForce) {
			int index = indexOfEntry(item);
			int indexToSelect;
			if (bForce && (index > -1 || item == null) ) {
				// When index is -1, the currently selected row is the entry that gets edited.
				TargetInfo existingFile = entries.get(index != -1 ? index : table.getSelectedRow());
				if (item != null) {
					entries.set(index, item);
					existingFile = item;
				} else {
					existingFile.setDescription(sDesc);
					// Only embedded-file entries in a PDFDocumentBase are written back to the
					// document. If that write fails, it is reported and logged, but the table
					// keeps the new description.
					if (existingFile instanceof EmbeddedFileItem && app.getDocument() instanceof PDFDocumentBase) {
						try {
							DocumentUtils.updateEmbeddedFile( (PDFDocumentBase)app.getDocument(), existingFile.getEmbeddedFile());
						} catch (Exception e) {
							MessageDialog2.showWarningWithException(app, Messages.INSTANCE.getString("EditDescription"), e.getMessage(), e);
							LicenseValidator.logThrowable(e);
						}
					}
				}
				// flipped first so that re-sorting on the same column keeps the current direction
				sortDirection *= -1;
				sortByColumn(sortColumn);
				// The entry is looked up again after sorting, because the sort may have moved it.
				indexToSelect = entries.indexOf(existingFile);
			} else {
				if (entries == null)
					entries = new Vector<TargetInfo>();
				entries.add(item);
				// This flip is cancelled by sortByColumn's own flip on the same column, so the
				// existing direction is kept.
				sortDirection *= -1;
				sortByColumn(sortColumn);
				indexToSelect = entries.indexOf(item);
			}

			fireTableDataChanged();
			// The selection is set after the data-changed event so it applies to the refreshed
			// rows.
			table.setRowSelectionInterval(indexToSelect, indexToSelect);
			table.scrollRectToVisible(table.getCellRect(indexToSelect, 0, true));
		}
		
		/**
		 * Sorting the current column again reverses the direction; choosing a different column
		 * keeps the existing direction. Column 0 compares file names and any other column compares
		 * descriptions, both ignoring case. For example, with direction 1 on column 0, a second
		 * click on column 0 gives -1 and a descending name sort.
		 */
		public void sortByColumn (final int column) {
			// With no rows the sort state is left as it is and no event is fired.
			if (entries == null) {
				return;
			}
			
			if (column == sortColumn) {
				sortDirection *= -1;
			} else {
				sortColumn = column;
			}
			
			Collections.sort(entries, new Comparator<Object>() {
				public int compare(Object  obj1, Object obj2) {
					TargetInfo file1 = (TargetInfo) obj1, file2 = (TargetInfo) obj2;
					return sortDirection * StringUtil.compareIgnoreCase(column == 0 ? file1.getFileName() : file1.getDescription(), 
							column == 0 ? file2.getFileName() : file2.getDescription());
				}
			});
			
			fireTableDataChanged();
		}
		
	}

	public EmbeddedFileManager getListener() {
		return listener;
	}
	
	private void pruneInvalidEntries() {
		// Iterates backwards because removeEntry deletes rows, which would shift the indices of
		// later rows.
		for (int i = table.getRowCount()-1; i>-1; i--) {
			TargetInfo link = (TargetInfo) table.getModel().getValueAt(i, 0);
			if (!link.isValid()) {
				removeEntry(link);
			}
		}
	}

	/**
	 * When a page view is added to the document panel, this panel starts listening to that page
	 * too, so widgets added to the page later reach the second branch. Only widgets whose
	 * annotation is a LinkAnnotation2 become rows.
	 */
	public void componentAdded(ContainerEvent e) {
		if (e.getChild() instanceof com.solvalio.pdf.ui.PageView) {
			( (com.solvalio.pdf.ui.PageView) e.getChild()).addContainerListener(this);
		} else if (	e.getContainer() instanceof com.solvalio.pdf.ui.PageView
				&& e.getChild() instanceof AbstractWidget) {
			AbstractWidget widget = (AbstractWidget) e.getChild();
			if (widget.getAnnotation() instanceof LinkAnnotation2) {
				addAnnotation( (LinkAnnotation2) widget.getAnnotation());
			}
		}

	}

	/**
	 * Removing a link widget from a page removes its row. Removing a whole page view drops every
	 * row whose isValid reports false.
	 */
	public void componentRemoved(ContainerEvent e) {
		if (	e.getContainer() instanceof com.solvalio.pdf.ui.PageView
			&& e.getChild() instanceof AbstractWidget) {
			AbstractWidget widget = (AbstractWidget) e.getChild();
			if (widget.getAnnotation() instanceof LinkAnnotation2) {
				removeAnnotation( (LinkAnnotation2) widget.getAnnotation());
			}
		} else if (e.getChild() instanceof com.solvalio.pdf.ui.PageView) {
			pruneInvalidEntries();
		}

	}

	/**
	 * Each button getter creates its button once, with a scaled 16 px icon, and wires it to
	 * actionPerformed through its command.
	 */
	public JButton getOpenButton() {
		if (openButton == null) {
			openButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			openButton.setToolTipText(Messages.INSTANCE.getString("OpenAttachment"));
			openButton.setIcon(new FolderDocIcon(IconLoader.getScaledSize(16)));
			openButton.setHorizontalTextPosition(SwingConstants.LEFT);
			openButton.setActionCommand(OPEN_COMMAND);
			openButton.addActionListener(this);
		}

		return openButton;
	}
	
	public JButton getSaveButton () {
		if (saveButton == null) {
			saveButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			saveButton.setToolTipText(Messages.INSTANCE.getString("SaveAttachment"));
			saveButton.setIcon(new FloppyIcon(IconLoader.getScaledSize(16)));
			saveButton.setHorizontalTextPosition(SwingConstants.LEFT);
			// This button sends OPTIONS_COMMAND, which opens the save popup instead of saving
			// directly.
			saveButton.setActionCommand(OPTIONS_COMMAND);
			saveButton.addActionListener(this);
		}
		
		return saveButton;
	}
	
	public JButton getDeleteButton () {
		if (deleteButton == null) {
			deleteButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			deleteButton.setToolTipText(Messages.INSTANCE.getString("DeleteAttachment"));
			deleteButton.setIcon(new TrashIcon(IconLoader.getScaledSize(16)));
			deleteButton.setHorizontalTextPosition(SwingConstants.LEFT);
			deleteButton.setActionCommand(DELETE_COMMAND);
			deleteButton.addActionListener(this);
		}
		
		return deleteButton;
	}
	
	public JButton getAddButton () {
		if (addButton == null) {
			addButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			addButton.setToolTipText(Messages.INSTANCE.getString("AddAttachment"));
			addButton.setIcon(new MicrophoneIcon2(IconLoader.getScaledSize(16), true));
			addButton.setHorizontalTextPosition(SwingConstants.LEFT);
			addButton.setActionCommand(ATTACH_COMMAND);
			addButton.addActionListener(this);
		}
		
		return addButton;		
	}
	
	public JButton getEditDescriptionButton () {
		if (editDescriptionButton == null) {
			editDescriptionButton = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			editDescriptionButton.setToolTipText(Messages.INSTANCE.getString("EditDescription"));
			editDescriptionButton.setIcon(new DocumentEditIcon(IconLoader.getScaledSize(16)));
			editDescriptionButton.setHorizontalTextPosition(SwingConstants.LEFT);
			editDescriptionButton.setActionCommand(EDIT_DESCRIPTION_COMMAND);
			editDescriptionButton.addActionListener(this);
		}
		
		return editDescriptionButton;

	}
	
	public JButton getConvertButton () {
		if (convertButton == null) {
			convertButton  = new ToolbarButton(PanelHeader.SMALL_BUTTON_SIZE);
			convertButton.setToolTipText(Messages.INSTANCE.getString("ConvertToPDF"));
			convertButton.setIcon(new ConvertIcon(IconLoader.getScaledSize(16), 12));
			convertButton.setHorizontalTextPosition(SwingConstants.LEFT);
			convertButton.setActionCommand(CONVERT_COMMAND);
			convertButton.addActionListener(this);
			// Starts disabled; the table's selection listener is what enables it.
			convertButton.setEnabled(false);
		}
		
		return convertButton;
		
	}


	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// The Delete key removes the selected rows only for editors, and is acted on when the key
		// is released.
		if (e.getKeyCode() == KeyEvent.VK_DELETE && canEdit) {
			deleteSelected();
		}
	}



	/**
	 * Runs each time the menu opens. When the Save button opened it, only Save (if rows are
	 * selected) and Save All (if the table has rows) are shown. Otherwise Add is always shown,
	 * Open, Delete and Save need a selection, Edit Description needs exactly one row, and Convert
	 * follows the Convert button's visible and enabled state.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		boolean bSelected = table.getSelectedRowCount() > 0;
		AttachmentPopupMenu menu = getPopupMenu();
		boolean bSaveButtonShowing = ((JPopupMenu)e.getSource()).getInvoker() == getSaveButton();
		menu.getOpenItem().setVisible(!bSaveButtonShowing && bSelected);
		menu.getDeleteItem().setVisible(!bSaveButtonShowing && bSelected);
		menu.getSaveItem().setVisible(bSelected);
		menu.getSaveAllItem().setVisible(((JPopupMenu)e.getSource()).getInvoker() == getSaveButton() && !isEmpty());
		menu.getAddItem().setVisible(!bSaveButtonShowing);
		menu.getEditDescriptionItem().setVisible(!bSaveButtonShowing && table.getSelectedRowCount() == 1);
		menu.getConvertItem().setVisible(!bSaveButtonShowing && getConvertButton().isVisible() && getConvertButton().isEnabled());
	}



	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

	}



	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Deferred with invokeLater so it runs on the event thread after pending updates. It sets
	 * column 0 to the widest preferred width among its rendered cells, and does nothing when the
	 * table has no rows.
	 */
	public void fitFirstColumnWidth() {
		// Resize
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (table.getRowCount() > 0) {
					// get # of pixels for the preferred width for the first column
					int preferredWidth = 0;
					for (int row = 0; row < table.getRowCount(); row++) {
						Component file = table.getCellRenderer(row, 0).getTableCellRendererComponent(table, table.getValueAt(row, 0), false, false, row, 0);
						int rowF = file.getPreferredSize().width;
						preferredWidth = (rowF > preferredWidth ? rowF : preferredWidth);
					}

					// now that we have the correct preferred width get it
					// sized correctly
					table.getColumnModel().getColumn(0).setWidth(preferredWidth);
					table.getColumnModel().getColumn(0).setPreferredWidth(preferredWidth);
				}
			}
		});
	}
}
