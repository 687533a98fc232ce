/*
 * Adds a bookmark under a given parent node of a JTree as an undoable command. The first execute
 * builds the node from the stored title and action, styles it from the flag defaults, then selects
 * it and starts in-place editing. Later executes reinsert that same node at the same index, so a
 * title typed after creation survives undo and redo. Undo removes the node and tells the tree
 * model which index it left.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.g.attachments.BookmarkNode;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.n.defaults.FlagDefaults;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action2;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CreateBookmarkEdit extends AbstractCommand {

	private final BookmarkNode parentBookmark;
	private final int bookmarkIndex;
	private final String bookmarkTitle;
	private final Action2 bookmarkAction;
	private final JTree tree;
	private BookmarkNode createdBookmark;

	public CreateBookmarkEdit(BookmarkNode parentBookmark, int bookmarkIndex, String bookmarkTitle, Action2 bookmarkAction, JTree tree) {
		this.parentBookmark = parentBookmark;
		this.bookmarkIndex = bookmarkIndex;
		this.bookmarkTitle = bookmarkTitle;
		this.bookmarkAction = bookmarkAction;
		this.tree = tree;
	}

	public void execute() throws PDFException {
		final TreePath path;
		boolean startEditing = false;
		// createdBookmark doubles as a flag: it is null only before the first execute, and it is
		// never cleared afterwards.
		if (createdBookmark == null) {
			createdBookmark = (BookmarkNode) parentBookmark.insertChildBookmark(bookmarkTitle, bookmarkIndex);
			createdBookmark.addAction(bookmarkAction);
			startEditing = true;
			createdBookmark.setTextColor(FlagDefaults.getBackgroundColor());
			// Bit 1 is set when FlagDefaults.isVisible() is true and bit 2 when
			// FlagDefaults.isPrintable() is true, so both true gives a style of 3 and both false
			// gives 0.
			int style = 0;
			if (FlagDefaults.isVisible()) {
				style |= 1;
			}
			if (FlagDefaults.isPrintable()) {
				style |= 2;
			}
			createdBookmark.setTextStyle(style);
		} else {
			parentBookmark.insert(createdBookmark, bookmarkIndex);
		}

		((DefaultTreeModel) tree.getModel()).nodesWereInserted(parentBookmark, new int[] { bookmarkIndex });
		// The path runs from the root to the new node, which lets scrollPathToVisible expand its
		// ancestors.
		TreeNode[] nodes = ((DefaultTreeModel) tree.getModel()).getPathToRoot(createdBookmark);
		path = new TreePath(nodes);
		tree.scrollPathToVisible(path);

		if (startEditing) {
			// Selection and editing are deferred with invokeLater so they run after the current
			// event has finished and the tree has handled the insertion.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tree.setSelectionPath(path);
					tree.startEditingAtPath(path);
				}
			});
		}
	}

	public void undo() throws PDFException {
		if (createdBookmark != null) {
			// The index is read before removal because nodesWereRemoved needs the child's former
			// position, which can differ from bookmarkIndex if the tree changed since execute.
			int idx = parentBookmark.getIndex(createdBookmark);
			parentBookmark.remove(createdBookmark);
			((DefaultTreeModel) tree.getModel()).nodesWereRemoved(parentBookmark, new int[] { idx }, new Object[] { createdBookmark });
		}
	}

	@Override
	public String getName() {
		return NoteLabels.translator.getString("CreateBookmark"); //$NON-NLS-1$
	}
}
