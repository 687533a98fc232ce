/*
 * Connects a bookmark outline tree to its panel, the notes viewer and a document listener. It
 * handles right-click popup menus, menu commands, in-place title edits and tree-model
 * notifications. Mouse presses and releases open a popup menu whose items depend on edit
 * permission and selection size. Each chosen item comes back through actionPerformed, which checks
 * assemble permission and then dispatches. Edits go to the tree, the panel or undoable
 * ChangeBookmarkCommand objects on the viewer's undo manager. Tree model changes are forwarded to
 * the document listener so the document is marked as changed.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.rb.g.attachments.BookmarkNode;
import com.solvalio.rb.document.PageCoordinates;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.undo.ChangeBookmarkCommand;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.editing.BookmarkController;
import com.solvalio.editing.OutlineTree;
import com.solvalio.editing.DragDropTree;
import com.solvalio.menu.OutlinePopupMenu;
import com.solvalio.editor.panel.bookmark.BookmarkPanel;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PageRange;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.PrintRangeSettings;
import com.solvalio.util.LicenseValidator;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Must be built with a panel whose tree is an OutlineTree; it registers itself on that tree as
 * mouse, model and cell-editor listener.
 */
public class BookmarkPaneController implements TreeModelListener, MouseListener, ActionListener, CellEditorListener {

	/**
	 * Cast once in the constructor from the panel's tree; every tree operation here goes through
	 * it.
	 */
	private final OutlineTree bookmarkTree;

	private static final String ADD_CHILD = "add child"; //$NON-NLS-1$
	private static final String ADD_BEFORE = "add before"; //$NON-NLS-1$
	private static final String RENAME = "rename"; //$NON-NLS-1$
	private static final String PROPERTIES = "properties"; //$NON-NLS-1$
	private static final String SET_DESTINATION = "set destination"; //$NON-NLS-1$
	private static final String CUT = "cut"; //$NON-NLS-1$
	private static final String PASTE = "paste"; //$NON-NLS-1$
	private static final String PASTE_AFTER = "paste after"; //$NON-NLS-1$
	
	/**
	 * Public so code outside this class can issue the same print commands through actionPerformed.
	 */
	public static final String PRINT = "Print"; //$NON-NLS-1$
	public static final String PRINT_SECTION = "PrintSection"; //$NON-NLS-1$

	private final IDocumentListener documentListener;
	private final BookmarkPanel bookmarkPane;
	private final NotesViewer viewer;
	/**
	 * Created lazily by getPopupMenu so its listeners and action commands are wired only once.
	 */
	private OutlinePopupMenu popupMenu;
	/**
	 * Combined with the document's assemble permission to decide which edit and print items the
	 * popup shows.
	 */
	private boolean editable = true;

	public BookmarkPaneController(BookmarkPanel bookmarkPane, IDocumentListener documentListener, NotesViewer viewer) {
		this.viewer = viewer;
		this.documentListener = documentListener;
		this.bookmarkPane = bookmarkPane;
		// Any other tree type is rejected with IllegalArgumentException, so bookmarkTree is never
		// null after construction.
		if (bookmarkPane.getTree() instanceof OutlineTree) {
			bookmarkTree = (OutlineTree) bookmarkPane.getTree();
			bookmarkTree.addMouseListener(this);
			bookmarkTree.setInvokesStopCellEditing(true);
			bookmarkTree.getModel().addTreeModelListener(this);
			// The tree model listener is attached to the model object, so when the tree's model is
			// replaced this re-attaches to the new one; otherwise edits in the new model would
			// stop reaching the document listener.
			bookmarkTree.addPropertyChangeListener("model", new PropertyChangeListener() { //$NON-NLS-1$

				@Override
				public void propertyChange(PropertyChangeEvent arg0) {
					BookmarkPaneController.this.bookmarkTree.getModel().addTreeModelListener(BookmarkPaneController.this);
					
				}
				
			});
			TreeCellEditor cellEditor = bookmarkTree.getCellEditor();
			// Only the editor present at construction is listened to; editingStopped depends on
			// this to commit typed titles.
			if (cellEditor != null) {
				cellEditor.addCellEditorListener(this);
			}
		} else {
			throw new IllegalArgumentException("BookmarkPane's tree must be a BookmarkTree."); //$NON-NLS-1$
		}
	}

	/**
	 * Each item's action command is one of this class's constants or literals, and actionPerformed
	 * dispatches on exactly those strings.
	 */
	public OutlinePopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new OutlinePopupMenu();
			
			popupMenu.getCutItem().addActionListener(this);
			popupMenu.getCutItem().setActionCommand(CUT);
			
			popupMenu.getPasteChildItem().addActionListener(this);
			popupMenu.getPasteChildItem().setActionCommand(PASTE);
			
			popupMenu.getPasteItem().addActionListener(this);
			popupMenu.getPasteItem().setActionCommand(PASTE_AFTER);
			
			popupMenu.getDeleteItem().addActionListener(this);
			popupMenu.getDeleteItem().setActionCommand("delete"); //$NON-NLS-1$
			
			popupMenu.getRenameItem().addActionListener(this);
			popupMenu.getRenameItem().setActionCommand(RENAME);
			
			popupMenu.getPropertiesItem().addActionListener(this);
			popupMenu.getPropertiesItem().setActionCommand(PROPERTIES);
			
			popupMenu.getSetDestinationItem().addActionListener(this);
			popupMenu.getSetDestinationItem().setActionCommand(SET_DESTINATION);
			
			popupMenu.getBeforeItem().addActionListener(this);
			popupMenu.getBeforeItem().setActionCommand(ADD_BEFORE);
			
			popupMenu.getAfterItem().addActionListener(this);
			popupMenu.getAfterItem().setActionCommand("add after"); //$NON-NLS-1$
			
			popupMenu.getChildItem().addActionListener(this);
			popupMenu.getChildItem().setActionCommand(ADD_CHILD);

			popupMenu.getPrintItem().addActionListener(this);
			popupMenu.getPrintItem().setActionCommand(PRINT);

			popupMenu.getPrintSectionsItem().addActionListener(this);
			popupMenu.getPrintSectionsItem().setActionCommand(PRINT_SECTION);
		}
		return popupMenu;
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

	/**
	 * Right-clicking a row that is not selected replaces the selection with that row; a click on
	 * empty space shows no menu at all. Items needing a single target (paste, rename, set
	 * destination) are hidden when several rows are selected. The before, after, child and
	 * properties items are not changed here, so they keep whatever visibility they already had.
	 */
	public void showPopupMenu(Point p) {
		TreePath selPath = bookmarkTree.getPathForLocation(p.x, p.y);
		if (selPath != null && !bookmarkTree.isPathSelected(selPath)) {
			bookmarkTree.setSelectionPath(selPath);
		}

		if (selPath != null) {
			
			boolean canCut = true;
			// A RestrictedBookmarkTree may forbid cutting; any other tree allows it.
			if (bookmarkTree instanceof RestrictedBookmarkTree) {
				canCut = ((RestrictedBookmarkTree) bookmarkTree).isCutAllowed();
			}

			boolean allowEdit = editable && PermissionChecks.canAssembleDocument(viewer.getDocument());

			
			getPopupMenu().getCutItem().setVisible(allowEdit && canCut);
			getPopupMenu().getPasteChildItem().setVisible(allowEdit && bookmarkTree.getSelectionPaths().length == 1);
			getPopupMenu().getPasteItem().setVisible(allowEdit && bookmarkTree.getSelectionPaths().length == 1);
			getPopupMenu().getDeleteItem().setVisible(allowEdit);
			getPopupMenu().getRenameItem().setVisible(allowEdit && bookmarkTree.getSelectionPaths().length == 1);
			
			getPopupMenu().getPrintItem().setVisible(allowEdit);
			getPopupMenu().getPrintSectionsItem().setVisible(allowEdit);
			
			getPopupMenu().getSetDestinationItem().setVisible(allowEdit && bookmarkTree.getSelectionPaths().length == 1);
			
			getPopupMenu().getEditSeparator().setVisible(allowEdit);
			getPopupMenu().getPrintSeparator().setVisible(allowEdit);
			
			getPopupMenu().getPropertiesSeparator().setVisible(allowEdit && bookmarkTree.getSelectionPaths().length == 1);

			//show the popup menu
			getPopupMenu().getPopupMenu().show(bookmarkTree, p.x, p.y);
		}
	}

	/**
	 * Both press and release are checked because which of the two is the popup trigger differs
	 * between platforms.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e.getPoint());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e.getPoint());
		}
	}

	private void deleteSelection() {
		bookmarkTree.deleteSelection(false);
	}

	private void cut() {
		if (bookmarkTree instanceof DragDropTree) {
			((DragDropTree) bookmarkTree).cut();
		}
	}

	/**
	 * pasteAsChild true pastes the clipboard as children of the selection; false pastes after it.
	 */
	private void paste(boolean pasteAsChild) {
		if (bookmarkTree instanceof DragDropTree) {
			((DragDropTree) bookmarkTree).paste(pasteAsChild);
		}
	}

	/**
	 * Appends the new bookmark as the last child, using selection.getChildCount() as the insert
	 * index.
	 */
	private void addNewBookmark(BookmarkNode selection, String defaultTitle) {
		if (selection != null) {
			bookmarkPane.insertBookmarkNode(selection, selection.getChildCount(), defaultTitle, null);
		}
	}
	
	/**
	 * A dialog opens prefilled with the current title; a cancelled or empty answer leaves the
	 * bookmark unchanged. The rename runs as an undoable command, and a PDFException is only
	 * printed.
	 */
	private void renameBookmark(TreePath selPath) {
		if (selPath != null) {
			BookmarkNode selection = (BookmarkNode) selPath.getLastPathComponent();
			String newTitle = MessageDialog2.showInputDialogWithDefault(viewer, NoteLabels.translator.getString("BookmarkTitle") + ":", selection.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
			if (!StringUtil.isEmpty(newTitle)) {
				ChangeBookmarkCommand changeTitle = new ChangeBookmarkCommand((DefaultTreeModel) bookmarkTree.getModel(), selection, viewer);
				changeTitle.setNewTitle(StringUtil.toText(newTitle));
				try {
					viewer.getUndoManager().execute(changeTitle);
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Replaces every action of the bookmark with one action to the viewer's current destination,
	 * as one undoable step; on failure an error dialog shows the exception.
	 */
	private void setDestination(BookmarkNode selection) {
		try {
			ChangeBookmarkCommand changeAction = new ChangeBookmarkCommand(getTreeModel(), selection, viewer);
			Vector newAction = new Vector();
			newAction.add(viewer.getCurrentDestination());
			changeAction.setNewActions(newAction);
			viewer.getUndoManager().execute(changeAction);
		} catch (PDFException e1) {
			MessageDialog2.showErrorWithException(viewer, NoteLabels.translator.getString("SetDestination"),  e1.getMessage(), e1); //$NON-NLS-1$
		}
	}
	
	private DefaultTreeModel getTreeModel() {
		return (DefaultTreeModel) bookmarkTree.getModel();
	}

	/**
	 * Shows the properties dialog for all given bookmarks, read-only when editable is false, and
	 * waits for it to close if it is modal. Each node with a parent is then reported through
	 * nodesChanged, so the tree redraws any changed title or style.
	 */
	private void copyBookmarks(List<BookmarkNode> bookmarks) {
		if (bookmarks != null) {
			BookmarkController bookmarkContoller = new BookmarkController();
			bookmarkContoller.setEditable(editable);
			bookmarkContoller.showDialog(viewer, bookmarks);
			
			//since any of the properties could have changed to the bookmark,
			//notify the tree:
			for (int i = 0; i < bookmarks.size(); i++) {
				BookmarkNode node = bookmarks.get(i);
				if (node.getParent() != null) {
					((DefaultTreeModel) bookmarkTree.getModel()).nodesChanged(node.getParent(), new int [] {node.getParent().getIndex(node)});
				}
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Properties is exempt from the permission check because it can be opened read-only; every
		// other command stops here when the document does not allow assembly, with a message shown
		// to the user.
		if (e.getActionCommand() != PROPERTIES &&
				!PermissionChecks.reportAssembleDocument(viewer.getDocument(), viewer, NoteLabels.translator.getString("Nopermissiontomodifybookmarks"))) { //$NON-NLS-1$
			return;
		}
		
		if (e.getActionCommand() == CUT) {
			//call a cut method in the tree directly
			cut();
		} else if (e.getActionCommand().startsWith(PASTE)) {
			paste(e.getActionCommand() == PASTE);
		} else if (e.getActionCommand() == "delete") { //$NON-NLS-1$
			deleteSelection();
		} else if (e.getActionCommand() == PRINT) {
			try {
				int pageCount = viewer.getDocument().getPageCount();
				List<BookmarkNode> selectedBookmarks = getSelectedBookmarks();
				List<PageRange> printPages = new Vector<PageRange>(selectedBookmarks.size());
				for (BookmarkNode selectedBookmark : selectedBookmarks) {
					int pageNum = getPageNumber(selectedBookmark);

					if (pageNum > 0 && pageNum <= pageCount) {
						PageRange pageRange = new PageRange(pageNum, pageNum);
						printPages.add(pageRange);
					}
				}

				if (printPages.size() > 0) {
					PrintRangeSettings settings = new PrintRangeSettings();
					settings.setRangeType("PageRange"); //$NON-NLS-1$
					settings.setPages(printPages);
					viewer.print(settings);
				}
			} catch (PDFPermissionException | PrinterException e1) {
				LicenseValidator.logThrowable(e1);
			}
		} else if (e.getActionCommand() == PRINT_SECTION) {
			try {
				int pageCount = viewer.getDocument().getPageCount();
				List<BookmarkNode> selectedBookmarks = getTopLevelSelectedBookmarks();
				List<PageRange> printPages = new Vector<PageRange>(selectedBookmarks.size());
				for (BookmarkNode selectedBookmark : selectedBookmarks) {
					int startPage = getPageNumber(selectedBookmark);
					int endPage = 0;
					BookmarkNode nextSibling = (BookmarkNode) getNextSibling(selectedBookmark);
					if (nextSibling != null) {
						endPage = getPageNumber(nextSibling) - 1;
					} else {
						endPage = pageCount;
					}
					if (startPage > 0 && endPage <= pageCount) {
						PageRange pageRange = null;
						if (startPage <= endPage) {
							pageRange = new PageRange(startPage, endPage);
						} else {
							pageRange = new PageRange(startPage, startPage);
						}
						printPages.add(pageRange);
					}
				}

				if (printPages.size() > 0) {
					PrintRangeSettings settings = new PrintRangeSettings();
					settings.setRangeType("PageRange"); //$NON-NLS-1$
					settings.setPages(printPages);
					viewer.print(settings);
				}
			} catch (PDFPermissionException | PrinterException e1) {
				LicenseValidator.logThrowable(e1);
			}
		} else if (getSelectedPath() != null) {
			BookmarkNode selection = (BookmarkNode) getSelectedPath().getLastPathComponent();
			if (e.getActionCommand() == ADD_CHILD) {
				// The new bookmark's default title comes from the viewer's title field when there
				// is one; otherwise null is passed.
				if (viewer.getTitleField() != null) {
					addNewBookmark(selection, viewer.getTitleField().getText());
				} else {
					addNewBookmark(selection, null);
				}
			} else if (e.getActionCommand() == ADD_BEFORE || e.getActionCommand() == "add after") { //$NON-NLS-1$
				if (viewer.getTitleField() != null) {
					// The action command itself is handed on so the panel can tell "add before"
					// from "add after".
					bookmarkPane.insertBookmarkAfter(e.getActionCommand(), selection, viewer.getTitleField().getText(), null);
				} else {
					bookmarkPane.insertBookmarkAfter(e.getActionCommand(), selection, null, null);
				}
			} else if (e.getActionCommand() == RENAME) {
				renameBookmark(getSelectedPath());
			} else if (e.getActionCommand() == PROPERTIES) {
				copyBookmarks(getSelectedBookmarks());
				// Notifies the document listener even if nothing was changed in the dialog.
				documentListener.documentChanged(new DocumentEvent(null, 7, 0));
			} else if (e.getActionCommand() == SET_DESTINATION) {
				setDestination(selection);
			} 
		}
	}

	/**
	 * Retrieve the page number for the specified outline item, if any.
	 * 
	 * @param bookmark the outline to check page number
	 * @return page number, or -1 if GotoAction object was not found
	 */
	private int getPageNumber(Bookmark bookmark) {
		// Actions are scanned from last to first, so the last GotoAction that resolves wins. A
		// GotoAction without a named destination uses its page directly. A named one is looked up
		// in the document; if it cannot be resolved, or the lookup throws (logged), the scan moves
		// on to the earlier actions. The result is 1-based: page index 0 gives 1.
		List<Action2> actions = bookmark.getActions();
		if (actions != null) {
			for (int j = actions.size() - 1; j >= 0; j--) {
				Action2 act = actions.get(j);
				if (act instanceof GotoAction) {
					GotoAction gotoAct = (GotoAction) act;
					if (StringUtil.isEmpty(gotoAct.getDestination())) {
						return gotoAct.getPage().getPageIndex() + 1;
					} else {
						try {
							PageCoordinates pc = ((ProcessDocument) viewer.getDocument()).getDestinationCoordinates(gotoAct.getDestination());
							if (pc == null) {
								continue;
							} else {
								return pc.getPage().getPageIndex() + 1;
							}
						} catch (Exception e) {
							LicenseValidator.logThrowable(e);
						}
					}
				}
			}
		}
		return -1;
	}
	
	
	
	
	
	/* ************************************************
	 *                   Tree Model Listener:
	 ************************************************* */

	@Override
	public void treeNodesChanged(TreeModelEvent arg0) {
		// Changed, inserted and removed nodes each mark the document as changed; structure changes
		// are ignored.
		documentListener.documentChanged(new DocumentEvent(null, 7, 0));
		
	}

	@Override
	public void treeNodesInserted(TreeModelEvent arg0) {
		documentListener.documentChanged(new DocumentEvent(null, 7, 0));
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent arg0) {
		documentListener.documentChanged(new DocumentEvent(null, 7, 0));
		
	}

	@Override
	public void treeStructureChanged(TreeModelEvent arg0) {
		
		
	}
	
	/**
	 * Returns the last of the selected paths, or null when nothing is selected.
	 */
	private TreePath getSelectedPath() {
		TreePath [] paths = bookmarkTree.getSelectionPaths();
		if (paths != null) {
			return paths[paths.length - 1];
		} else return null;
	}

	/**
	 * Assumes a selection exists; getSelectionPaths returns null when none does.
	 */
	private List<BookmarkNode> getSelectedBookmarks() {
		
		TreePath [] paths = bookmarkTree.getSelectionPaths();
		
		Vector<BookmarkNode> selectedBookmarks = new Vector<BookmarkNode>();
		
		for (int i = 0; i < paths.length; i++) {
			selectedBookmarks.add((BookmarkNode) paths[i].getLastPathComponent());
		}
		
		return selectedBookmarks;
	}
	
	/**
	 * get the outermost level of selected bookmarks only
	 */
	private List<BookmarkNode> getTopLevelSelectedBookmarks() {
		
		// The selected paths are sorted by depth, shortest first, so that any ancestor is kept
		// before its descendants are checked. A path is kept only if it is not a descendant of a
		// path already kept. Example: selecting A, A/B and C keeps A and C and drops A/B.
		List<TreePath> paths = Arrays.asList(bookmarkTree.getSelectionPaths());
		
		//first, sort the paths by depth
		Collections.sort(paths, new Comparator<TreePath>() {

			@Override
			public int compare(TreePath o1, TreePath o2) {
				if (o1.getPathCount() < o2.getPathCount()) {
					return -1;
				} else if (o1.getPathCount() > o2.getPathCount()) {
					return 1;
				} else return 0;
			}
			
		});
		
		List<TreePath> selectedBookmarks = new Vector<TreePath>();
		
		for (TreePath path : paths) {
			boolean isChild = false;
			for (TreePath candidate : selectedBookmarks) {
				if (candidate.isDescendant(path)) {
					isChild = true;
					break;
				}
			}
			
			//then it's an outermost level item
			if (!isChild) {
				selectedBookmarks.add(path);
			}
		}
		
		Vector<BookmarkNode> top = new Vector<BookmarkNode>();
		for (int i = 0; i < selectedBookmarks.size(); i++) {
			top.add((BookmarkNode) selectedBookmarks.get(i).getLastPathComponent());
		}
		
		return top;
	}
	
	/**
	 * Returns the next sibling; for a last child it climbs to the nearest ancestor that has one.
	 * Example: the last child of A, where A is followed by B, gives B. Returns null only after
	 * reaching the root.
	 */
	private TreeNode getNextSibling(TreeNode node) {
		TreeNode parentNode = node.getParent();
		if (parentNode != null) {
			TreeNode sibling = null;
			int nodeIdx = parentNode.getIndex(node);
			if (nodeIdx + 1 < parentNode.getChildCount()) {
				sibling = parentNode.getChildAt(nodeIdx + 1);
			}
			
			if (sibling != null) {
				return sibling;
			} else return getNextSibling(parentNode);
		} else return null;
	}

	/**
	 * Commits an in-place edit as an undoable title change, and only if the text differs from the
	 * current title. An empty entry is rejected. The old title is captured now, and restoring it
	 * is deferred with invokeLater, so it runs after the current event finishes and the node then
	 * shows its previous title again.
	 */
	@Override
	public void editingStopped(ChangeEvent arg0) {
	
		//get the path being edited
		TreePath selPath = bookmarkTree.getEditingPath();
		if (selPath == null) {
			return;
		}
		final Object lastPathComponent = selPath.getLastPathComponent();
		if (lastPathComponent!= null && lastPathComponent instanceof BookmarkNode) {
			BookmarkNode selection = (BookmarkNode) lastPathComponent; 
			if (bookmarkTree.getCellEditor() != null) {
				Object newVal = bookmarkTree.getCellEditor().getCellEditorValue();
				if (!StringUtil.isEmpty(newVal)) {
					if (!StringUtil.areEqual(newVal,selection.getTitle())) {
						ChangeBookmarkCommand changeAction = new ChangeBookmarkCommand((DefaultTreeModel) bookmarkTree.getModel(), selection, viewer);
						changeAction.setNewTitle(StringUtil.toText(newVal));
						try {
							viewer.getUndoManager().execute(changeAction);
						} catch (PDFException e) {
							e.printStackTrace();
						}
					}
				} else {
					final String title = selection.getTitle();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((BookmarkNode) lastPathComponent).setTitle(title);
							((DefaultTreeModel) bookmarkTree.getModel()).nodeChanged((BookmarkNode) lastPathComponent);
						}
					});
				}
			}
		}
	}

	@Override
	public void editingCanceled(ChangeEvent arg0) {
	
		
	}

	public void showStatus(String message) {
		bookmarkPane.addBookmark(message);
	}

	/**
	 * Takes effect on the next popup menu and the next properties dialog; an open menu is not
	 * updated.
	 */
	public void setEditable(boolean editable) {
		this.editable  = editable;
	}
}
