/*
 * An editable bookmark pane: it adds add, delete and four move buttons to the inherited bookmark
 * panel, builds an EditableBookmarkTree, and turns button commands into tree edits. New bookmarks
 * go through insertBookmark, which makes sure an outline root exists, picks the parent and index
 * from the selection, and runs a CreateBookmarkEdit on the viewer's undo manager. The move buttons
 * are re-enabled from the selection on selection events and after model changes. Editing is
 * allowed only when the setEditable flag and the document's assemble permission both allow it.
 */
package com.solvalio.editor.panel.bookmark;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.DragDropTree;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.CreateBookmarkEdit;
import com.solvalio.bookmarks.ui.BookmarkPaneController;
import com.solvalio.bookmarks.ui.EditableBookmarkTree;
import com.solvalio.editor.ContentEditor;
import com.solvalio.menu.OutlinePopupMenu;
import com.solvalio.editor.panel.BookmarkToolbar;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.ui.LeftPaneToolBar;
import com.solvalio.pdf.ui.ToolbarButton;
import com.solvalio.pdf.ui.ToolbarSeparator;
import com.solvalio.viewer.icons.AddIcon;
import com.solvalio.rb.icons.ChevronDownIcon;
import com.solvalio.rb.icons.ChevronIcon;
import com.solvalio.rb.icons.ChevronIcon3;
import com.solvalio.viewer.icons.ChevronLeftIcon;
import com.solvalio.rb.icons.TrashIcon;
import com.solvalio.rb.g.attachments.BookmarkNode;
import com.solvalio.viewer.panes.attachments.PanelContext;
import com.solvalio.rb.g.attachments.PanelHeader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class BookmarkPanel extends com.solvalio.viewer.panes.attachments.BookmarkPanel implements BookmarkToolbar, TreeSelectionListener {
	private JButton addButton;
	private JButton deleteButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton moveLeftButton;
	private JButton moveRightButton;
	/**
	 * Handles cell editor events and supplies the popup menu; updateEditable passes the edit state
	 * on to it.
	 */
	private BookmarkPaneController treeEditor;
	/**
	 * A second header that holds the four move buttons and is placed at the bottom of the panel.
	 */
	private PanelHeader toolbar2;

	public static final String ACTION_ADD = "AddNew";
	public static final String ACTION_DELETE = "delete";
	/**
	 * No button sends this command. It is passed to insertBookmarkAfter to place a new bookmark
	 * after its anchor instead of before it.
	 */
	public static final String ACTION_ADD_AFTER = "add after";
	public static final String ACTION_MOVE_UP = "MoveUp";
	public static final String ACTION_MOVE_DOWN = "MoveDown";
	public static final String ACTION_MOVE_LEFT = "MoveLeft";
	public static final String ACTION_MOVE_RIGHT = "MoveRight";
	/**
	 * The prefix shared by the four move commands; actionPerformed sends any command that starts
	 * with it to moveSelected.
	 */
	public static final String ACTION_MOVE = "Move";

	public BookmarkPanel(PanelContext processThumbPane, ContentEditor pdfViewer,	LeftPaneToolBar leftPaneTbToolBar, JPanel tbToolbar) {
		super(processThumbPane, pdfViewer, leftPaneTbToolBar, tbToolbar);
		
		treeEditor = new BookmarkPaneController(this, pdfViewer, pdfViewer);
		
		// This step needs the inherited toolbar and options button from the super constructor, so
		// it runs after that constructor.
		buildToolbars();
	}

	/**
	 * Adds the add button, the delete button and a separator to the inherited header. It then
	 * removes and re-adds the options button so that it sits after them.
	 */
	private void buildToolbars() {
		((PanelHeader)getToolbar()).getCenterToolBar().add(getAddButton());
		((PanelHeader)getToolbar()).getCenterToolBar().add(getDeleteButton());
		((PanelHeader)getToolbar()).getCenterToolBar().add(new ToolbarSeparator(ToolbarSeparator.VERTICAL));
		
		((PanelHeader)getToolbar()).getCenterToolBar().remove(getOptionsButton() );
		((PanelHeader)getToolbar()).getCenterToolBar().add( getOptionsButton() );
		
		toolbar2 = new PanelHeader();
		toolbar2.getCenterToolBar().add(getMoveLeftButton());
		toolbar2.getCenterToolBar().add(getMoveUpButton());
		toolbar2.getCenterToolBar().add(getMoveDownButton());
		toolbar2.getCenterToolBar().add(getMoveRightButton());
		
		toolbar2.remove(toolbar2.getEastToolBar());
		
		add(toolbar2, BorderLayout.SOUTH);
	}
	
	public JButton getAddButton() {
		if(addButton == null) {
			// Each button is created on first request and reused; every button reports to this
			// panel's actionPerformed through its action command.
			addButton = new ToolbarButton( PanelHeader.SMALL_BUTTON_SIZE ); 
			addButton.setToolTipText(NoteLabels.translator.getString( "CreateBookmark" ));
			addButton.setIcon(new AddIcon(true, IconSizes.scale(16) ));
			addButton.setActionCommand( BookmarkPanel.ACTION_ADD );
			addButton.addActionListener(this);		
		}
		return addButton;
	}

	public JButton getDeleteButton() {
		if(deleteButton == null) {
			deleteButton = new ToolbarButton( PanelHeader.SMALL_BUTTON_SIZE );
			deleteButton.setToolTipText(NoteLabels.translator.getString( "Delete" ));
			deleteButton.setIcon(new TrashIcon(IconSizes.scale(16)));
			deleteButton.setActionCommand( ACTION_DELETE );
			deleteButton.addActionListener(this);		
		}
		return deleteButton;
	}
	
	@Override
	public JButton getMoveUpButton() {
		if (moveUpButton == null) {
			moveUpButton = new ToolbarButton( PanelHeader.SMALL_BUTTON_SIZE );
			moveUpButton.setIcon(new ChevronIcon3(IconSizes.scale(24) ));
			moveUpButton.setActionCommand(ACTION_MOVE_UP);
			moveUpButton.addActionListener(this);
		}
		return moveUpButton;
	}
	
	@Override
	public JButton getMoveDownButton() {
		if (moveDownButton == null) {
			moveDownButton = new ToolbarButton( PanelHeader.SMALL_BUTTON_SIZE );
			moveDownButton.setIcon(new ChevronDownIcon(IconSizes.scale(24)));
			moveDownButton.setActionCommand(ACTION_MOVE_DOWN);
			moveDownButton.addActionListener(this);
		}
		return moveDownButton;
	}
	
	@Override
	public JButton getMoveRightButton() {
		if (moveRightButton == null) {
			moveRightButton = new ToolbarButton( PanelHeader.SMALL_BUTTON_SIZE );
			moveRightButton.setIcon(new ChevronIcon(IconSizes.scale(24)));
			moveRightButton.setActionCommand(ACTION_MOVE_RIGHT);
			moveRightButton.addActionListener(this);
		}
		return moveRightButton;
	}
	
	@Override
	public JButton getMoveLeftButton() {
		if (moveLeftButton == null) {
			moveLeftButton = new ToolbarButton( PanelHeader.SMALL_BUTTON_SIZE );
			moveLeftButton.setIcon(new ChevronLeftIcon(IconSizes.scale(24)));
			moveLeftButton.setActionCommand(ACTION_MOVE_LEFT);
			moveLeftButton.addActionListener(this);
		}
		return moveLeftButton;
	}	

	@Override
	public void actionPerformed(ActionEvent e) {
		// For example, MoveLeft matches the Move prefix and goes to moveSelected with the full
		// command. Any command not handled here falls through to the superclass.
		if (e.getActionCommand() == ACTION_ADD) {
			// Without a document there is no outline to add to, so the click is ignored.
			if (viewer.getDocument() == null) {
				return;
			}
			
			// When the title field exists, its text becomes the bookmark title; otherwise, null
			// makes insertBookmarkNode name the bookmark after the current page.
			if (viewer.getTitleField() != null) {
				addBookmark(viewer.getTitleField().getText());
			} else {
				addBookmark(null);
			}
		} else if (e.getActionCommand() == ACTION_DELETE) {
			deleteSelected();
		} else if (e.getActionCommand().startsWith(ACTION_MOVE)) {
			moveSelected(e.getActionCommand());
		} else {
			super.actionPerformed(e);
		}
	}
	
	public void addBookmark(String bookmarkTitle) {
		insertBookmark(bookmarkTitle, null);
	}

	private void insertBookmark(String title, GotoAction targ) {
		ensureBookmarkRoot();
			
		// With a selection, the new bookmark goes right after the last selected node among its
		// siblings; without one, it is appended under the root.
		TreePath treePath = getSelectedPath();
		if (treePath != null) {
			insertBookmarkAfter(ACTION_ADD_AFTER, (BookmarkNode) treePath.getLastPathComponent(), title, targ);
		} else {
			// Appending uses the root's child count as the index: with 3 top-level bookmarks, the
			// new one goes to index 3.
			int index = ((ProcessDocument) viewer.getDocument()).getRootBookmark().getChildCount();
			insertBookmarkNode((BookmarkNode) getTree().getModel().getRoot(), index, title, targ);
		}
		
		// The document is marked modified even if insertBookmarkNode reported an error or added
		// nothing.
		DocumentUtils.setModified((ProcessDocument) viewer.getDocument(), true);
	}
	
	private void ensureBookmarkRoot() {
		ProcessDocument pdfDoc = (ProcessDocument) viewer.getDocument();

		// If no root bookmark, create one.
		if (pdfDoc.getRootBookmark() == null) {
			try {
				pdfDoc.createOutlines();
				viewer.documentChanged(new DocumentEvent(null, 16, -1));
			} catch (PDFException e) {
				// A failure is only reported; execution goes on, and the model root below may stay
				// null.
				MessageDialog2.showErrorWithException(viewer, 
						NoteLabels.translator.getString( "CreateBookmark" ), e.getMessage(), e); 
			}
		}
		
		// A tree built before the outline existed has no root, so it is given the document's new
		// root bookmark.
		if (getTree().getModel().getRoot() == null) {
			((DefaultTreeModel) getTree().getModel()).setRoot(pdfDoc.getRootBookmark());
		}
	}
	
	private void deleteSelected() {
		((DragDropTree) getTree()).deleteSelection(false);
	}

	
	private void moveSelected(String actionCommand) {
		// Move commands act only when the tree is an EditableBookmarkTree, which is what
		// createTree makes.
		if (getTree() instanceof EditableBookmarkTree) {
			((EditableBookmarkTree) getTree()).moveSelection(actionCommand);
		}
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if (e.getSource() instanceof EditableBookmarkTree) {
			// Moving needs a non-empty selection within one parent, in a modifiable tree.
			boolean haveSelection = ((EditableBookmarkTree) getTree()).inSameParent() && ((EditableBookmarkTree) getTree()).isModifiable()
					&& (((EditableBookmarkTree) getTree()).getSelectedNodes() != null)
					&& (((EditableBookmarkTree) getTree()).getSelectedNodes().size() > 0);

			// The first selected node's parent stands for the whole selection, since all selected
			// nodes share one parent. A node without a parent disables every move button.
			MutableTreeNode parentNode = (haveSelection ? (MutableTreeNode) ((EditableBookmarkTree) getTree()).getSelectedNodes().get(0).getParent()
					: null);
			haveSelection = haveSelection && parentNode != null;

			// Each button also asks the tree whether its direction is possible from the current
			// position.
			getMoveUpButton().setEnabled(haveSelection && ((EditableBookmarkTree) getTree()).canMoveUp());
			getMoveDownButton().setEnabled(haveSelection && ((EditableBookmarkTree) getTree()).canMoveDown());
			getMoveLeftButton().setEnabled(haveSelection && ((EditableBookmarkTree) getTree()).canMoveLeft());
			getMoveRightButton().setEnabled(haveSelection && ((EditableBookmarkTree) getTree()).canMoveRight());
		}
	}
	
	public void insertBookmarkNode(BookmarkNode parentNode, int index, String bookmarkTitle, Action2 action) {
		// A null parent adds nothing and shows no error.
		if (parentNode != null) {
			try {
				if (action == null) {
					action = defaultBookmarkTarget();
				}

				if (bookmarkTitle == null) {
					// The default title is the translated Page label, a space, then the current
					// page number; on page 5, for example, the label is followed by 5.
					bookmarkTitle = Messages.translator.getString("Page") + " " + viewer.getCurrentPageNumber(); 
				}

				viewer.documentChanged(new DocumentEvent(null, 16, -1));
				
				// The bookmark is created through the editor's undo manager as a
				// CreateBookmarkEdit, not by changing the model directly.
				CreateBookmarkEdit undo = new CreateBookmarkEdit(parentNode, index, bookmarkTitle, action, getTree());

				((ContentEditor) viewer).getUndoManager().execute(undo);	

			} catch (Exception e) {
				// Any exception, including a failed ContentEditor cast, is shown to the user and
				// not passed on.
				MessageDialog2.showErrorWithException(viewer, 
						NoteLabels.translator.getString( "CreateBookmark" ), e.getMessage(), e); 
			}
		}
	}

	protected Action2 defaultBookmarkTarget() {
		return viewer.getDefaultTarget();
	}

	private TreePath getSelectedPath() {
		// When several paths are selected, the last array entry is used; the result is null when
		// nothing is selected.
		TreePath selPath = null;
		TreePath[] paths = getTree().getSelectionPaths();
		if (paths != null) {
			selPath = paths[paths.length - 1];
		}
		return selPath;
	}

	public void insertBookmarkAfter(String actionCommand, BookmarkNode bookmark, String bookmarkTitle, Action2 action) {
		if (bookmark != null) {
			BookmarkNode insertInto = (BookmarkNode) bookmark.getParent();
			// An anchor without a parent, such as the root, gets no bookmark.
			if (insertInto != null) {
				// This is the anchor's index among its siblings. With ACTION_ADD_AFTER the new
				// bookmark goes after the anchor; otherwise it takes the anchor's place and pushes
				// the anchor down. An anchor at index 2 gives index 3 or 2.
				int index = insertInto.getIndex(bookmark);
				if (actionCommand == ACTION_ADD_AFTER) {
					index++;
				}
				
				insertBookmarkNode(insertInto, index, bookmarkTitle, action);
			}
		}
	}
	
	@Override
	protected void createTree() {
		EditableBookmarkTree bookmarkTree = new EditableBookmarkTree((NotesViewer) viewer);
		bookmarkTree.setEditable(true);
		setTree(bookmarkTree);
		bookmarkTree.addTreeSelectionListener(this);
		// Nodes inserted or removed (e.g. by undo) shift the selection without a selection event,
		// so the move buttons are also set after the tree has taken each model change, and at start.
		bookmarkTree.getModel().addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) { updateMoveButtons(); }
			public void treeNodesRemoved(TreeModelEvent e) { updateMoveButtons(); }
			public void treeStructureChanged(TreeModelEvent e) { updateMoveButtons(); }
		});
		updateMoveButtons();
	}

	private void updateMoveButtons() {
		// The check is deferred to the event queue so that it runs after the tree has processed
		// the change. The event carries no paths because valueChanged reads the selection from the
		// tree.
		SwingUtilities.invokeLater(() -> valueChanged(new TreeSelectionEvent(getTree(), (TreePath) null, false, null, null)));
	}
	
	@Override
	protected void onLayoutChanged() {
		// The tree's cell editor may not exist yet; when it does, the controller listens to its
		// edits.
		if (getTree().getCellEditor() != null) {
			getTree().getCellEditor().addCellEditorListener(treeEditor);
		}
	}
	
	protected void onDragStateChanged(boolean dragEnabled) {
		// With dragging enabled, the move icons grow from 24 to 32 before scaling, and the buttons
		// use the large button size.
		int buttonSize = dragEnabled ? 32 : 24;
		getMoveUpButton().setIcon(new ChevronIcon3(IconSizes.scale(buttonSize)));
		((ToolbarButton) getMoveUpButton()).setButtonSize(dragEnabled ? PanelHeader.LARGE_BUTTON_SIZE :PanelHeader.SMALL_BUTTON_SIZE);
		
		getMoveDownButton().setIcon(new ChevronDownIcon(IconSizes.scale(buttonSize)));
		((ToolbarButton) getMoveDownButton()).setButtonSize(dragEnabled ? PanelHeader.LARGE_BUTTON_SIZE :PanelHeader.SMALL_BUTTON_SIZE);
		
		getMoveLeftButton().setIcon(new ChevronLeftIcon(IconSizes.scale(buttonSize)));
		((ToolbarButton) getMoveLeftButton()).setButtonSize(dragEnabled ? PanelHeader.LARGE_BUTTON_SIZE :PanelHeader.SMALL_BUTTON_SIZE);
		
		getMoveRightButton().setIcon(new ChevronIcon(IconSizes.scale(buttonSize)));
		((ToolbarButton) getMoveRightButton()).setButtonSize(dragEnabled ? PanelHeader.LARGE_BUTTON_SIZE :PanelHeader.SMALL_BUTTON_SIZE);
	}

	@Override
	public OutlinePopupMenu getBookmarkController() {
		return treeEditor.getPopupMenu();
	}

	/**
	 * A panel-level edit switch, on by default; the document's permission can still disable
	 * editing.
	 */
	private boolean editable = true;
	
	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		updateEditable();
	}

	@Override
	public void updateEditable() {
		// Editing needs both this flag and the assemble permission; dragging also needs
		// dragDisabled to be false.
		boolean enableEdit = editable && PermissionChecks.canAssembleDocument(document);
		((DragDropTree) getTree()).setModifiable(enableEdit);
		getTree().setEditable(enableEdit);
		getTree().setDragEnabled(enableEdit && !dragDisabled);
		treeEditor.setEditable(enableEdit);
	}
	
}
