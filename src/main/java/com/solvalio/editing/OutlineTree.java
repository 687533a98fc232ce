/*
 * An abstract drag-and-drop tree that turns delete or cut, paste and drop moves into lists of node
 * edits. Each list is wrapped in one AnnotationList and run through the editor's undo manager, so
 * every user action undoes as a single step. Delete and paste do nothing unless isModifiable is
 * true. Subclasses supply the names of the move and copy edits.
 */
package com.solvalio.editing;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.InsertTreeNodeEdit;
import com.solvalio.n.undo.MoveNodeCommand;
import com.solvalio.n.undo.TreeNodeRemoveEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.rb.command.AnnotationList;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class OutlineTree extends DragDropTree {
	
	protected final NotesViewer editor;
	
	public OutlineTree(NotesViewer editor) {
		super(editor);
		this.editor = editor;
	}

    /**
     * Delete selected nodes from the Tree.
     */
    @Override
	public void deleteSelection(boolean cut) {
		if (!isModifiable())
			return;

		Vector selectedNodes = getSelectedNodes();

		// Only selected nodes that have a parent get a removal edit; a parentless root is skipped.
		if (selectedNodes != null && selectedNodes.size() > 0) {
			Vector edits = new Vector();
			// The first selected row is remembered so that the selection can return to it
			// afterwards, limited to the last row; for example, row 5 becomes row 3 when 4 rows
			// remain.
			int row = getMinSelectionRow();
			MutableTreeNode parent;
			for (int i = 0; i < selectedNodes.size(); i++) {
				MutableTreeNode s = (MutableTreeNode) selectedNodes.get(i);
				parent = (MutableTreeNode) s.getParent();
				if (parent != null)
					edits.add(new TreeNodeRemoveEdit(parent, s, OutlineTree.this));
			}
			try {
				AnnotationList edit = new AnnotationList(edits);
	
				// The edit is named Cut for a cut and otherwise takes the subclass copy label.
				if (cut) 
					edit.setName(Messages.resources.getString("Cut"));//$NON-NLS-1$
				else edit.setName(getCopyLabel());
				
				editor.getUndoManager().execute(edit);
			} catch (PDFException e) {
				e.printStackTrace();
			}
			setSelectionRow(Math.min(getRowCount() - 1, row));
		}
	}

	/**
	 * Inserts the clipboard nodes at the selected node as one undoable edit.
	 */
	@Override
	public void paste(boolean asSibling) {
		if (!isModifiable())
			return;

		MutableTreeNode parentNode;
		int insertAt;
		if (clipboard != null) {
			TreePath selPath = getSelectionPath();
			if (selPath != null) {
				parentNode = (MutableTreeNode) selPath.getLastPathComponent();
				// When asSibling is false and the selected node has a parent, the nodes go right
				// after it in that parent; for example, a node at index 2 gives position 3.
				// Otherwise the nodes are appended as the last children of the selected node.
				if (!asSibling && parentNode.getParent() != null) {
					insertAt = parentNode.getParent().getIndex(parentNode) + 1;
				} else {
					insertAt = parentNode.getChildCount();
				}
				if (!asSibling && parentNode.getParent() != null)
					parentNode = (MutableTreeNode) parentNode.getParent();
				Vector edits = new Vector();
				for (int i = 0; i < clipboard.size(); i++) {
					MutableTreeNode notVis = clipboard.get(i);
					if (notVis != null) {
						edits.add(new InsertTreeNodeEdit(parentNode, notVis, insertAt, this));
						// The position is advanced for each node so that the clipboard order is
						// kept.
						insertAt++;
					}
				}
				try {
					AnnotationList edit = new AnnotationList(edits);
					edit.setName(Messages.resources.getString("Paste"));//$NON-NLS-1$
					editor.getUndoManager().execute(edit);
				} catch (PDFException e) {
					e.printStackTrace();
				}
				// The clipboard is emptied, so a second paste does nothing until new nodes are
				// copied.
				clipboard = null;
			}
		}
	}

	/**
	 * Handles DropTargetEvents by dropping the tree path into the new location
	 * in the tree.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {

		Transferable transferable = dtde.getTransferable();
		try {
			if (transferable.isDataFlavorSupported(TREE_PATH_FLAVOR)) {

				Point loc = dtde.getLocation();
				TreePath dest = getClosestPathForLocation(loc.x, loc.y);
				Rectangle bnds = getPathBounds(dest);
				MutableTreeNode dstTarget = (MutableTreeNode) dest.getLastPathComponent();
				MutableTreeNode dstParent;
				int insertAt = 0;
				// A drop less than 10 pixels right of the row's left edge inserts after the target
				// as a sibling; anywhere else makes the target the parent, with insertion at index
				// 0.
				if (loc.x < bnds.x + 10 && dstTarget.getParent() != null) {
					dstParent = (MutableTreeNode) dstTarget.getParent();
					insertAt = dstParent.getIndex(dstTarget) + 1;
					dest = dest.getParentPath();
				} else {
					dstParent = dstTarget;
				}

				TreePath[] transData = (TreePath[]) transferable.getTransferData(TREE_PATH_FLAVOR);
				// The check runs against the current selection paths, not the transferred data;
				// any non-null message rejects the drop and clears the drop indicator.
				String vd = validateDrop(dest, getSelectionPaths());
				if (vd != null) {
					dtde.rejectDrop();
					paintImmediately(dropIndicator.getBounds());
					repaint();
					return;
				}
				if (transData != null && transData.length > 0) {
					Vector edits = new Vector();
					for (int i = 0; i < transData.length; i++) {

						TreePath path = transData[i];
						if (path != null) {
							MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
							// Removing a node that sits before the insertion point in the same
							// parent shifts later indices down by one; for example, a node at
							// index 1 dropped at 4 ends up at 3.
							if (node.getParent() == dstParent) {
								if (dstParent.getIndex(node) < insertAt) {
									insertAt--;
								}
							}
							MutableTreeNode srcParent = (MutableTreeNode) node.getParent();
							edits.add(new MoveNodeCommand(this, srcParent, dstParent, node, insertAt));
							// Each following node goes right after the one before it.
							insertAt++;
						}
					}
					try {
						AnnotationList edit = new AnnotationList(edits);
						edit.setName(getMoveLabel());
						editor.getUndoManager().execute(edit);
					} catch (PDFException e) {
						e.printStackTrace();
					}
				}
				// The drop is accepted even when the edit failed, because that failure is only
				// printed.
				dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			} else {
				dtde.rejectDrop();
				paintImmediately(dropIndicator.getBounds());
			}

		} catch (IllegalStateException ise) {
			dtde.rejectDrop();
		} catch (UnsupportedFlavorException ufe) {
			dtde.rejectDrop();
		} catch (IOException ieo) {
			dtde.rejectDrop();
		} finally {
			// dropComplete(true) is signalled in every case, including rejected drops.
			dtde.getDropTargetContext().dropComplete(true);
		}
	}

	/**
	 * Name of the undoable edit built for a drag move.
	 */
	protected abstract String getMoveLabel();

	/**
	 * Name of a deletion edit when it is not a cut.
	 */
	protected abstract String getCopyLabel();
}
