package com.solvalio.bookmarks.ui;

import com.solvalio.pdf.PDFException;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.OutlineTree;
import com.solvalio.n.undo.InsertTreeNodeEdit;
import com.solvalio.n.undo.TreeNodeRemoveEdit;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.rb.command.AnnotationList;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/*****************************************************************
* The java swing implementation of a drag and droppable bookmark tree.
*****************************************************************/


public class EditableBookmarkTree extends OutlineTree {

	public EditableBookmarkTree(NotesViewer notesViewer) {
		super(notesViewer);
	}



	@Override
	protected String getMoveLabel() {
		return NoteLabels.translator.translate("MoveBookmark"); 
	}


	@Override
	protected String getCopyLabel() {
		return NoteLabels.translator.translate("DeleteBookmark"); 
	}



	/**
	 * A focused space press is reported as unhandled, so the tree's own space binding does not
	 * run. Every other stroke gets default handling.
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// a space key press bound while the tree has focus is not handled here
		if (ks.getKeyCode() == KeyEvent.VK_SPACE && e.getID() == KeyEvent.KEY_PRESSED
				&& condition == JComponent.WHEN_FOCUSED && pressed)
			return false;
		

		return super.processKeyBinding(ks, e, condition, pressed);
	}



	@Override
	public void configure(NotesViewer notesViewer)
	{
		super.configure(notesViewer);
		// Selection paths come back in row order. The move code treats the first and last selected
		// node as the top and bottom of the block.
		setSelectionModel(new SortedTreeSelectionModel(this));
	}



	@Override
	public void keyPressed(KeyEvent e) {
		if (!isEditable()) {
			e.consume();
		}
		
		// Modifiers must match exactly, so extra modifier keys fall through to the base handler.
		// Cut runs only without nested selections, and paste only with exactly one selected path.
		// These strokes are consumed even when nothing happens.
		if (e.getKeyCode() == KeyEvent.VK_X && e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
			if (hasNoNestedSelections())
				cutSelection(true);
			e.consume();
		}else if (e.getKeyCode() == KeyEvent.VK_V && e.getModifiers() == (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())) {
			if (getSelectionPaths() != null && getSelectionPaths().length == 1) {
				paste(true);
			}
			e.consume();
		}else if (e.getKeyCode() == KeyEvent.VK_V
				&& e.getModifiers() == (InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())) {
			if (getSelectionPaths() != null && getSelectionPaths().length == 1) {
				paste(false);
			}
			e.consume();
		}else{
			super.keyPressed(e);
		}
	}



	//Returns true if no selected path is an ancestor of another selected path
	public boolean hasNoNestedSelections() {
		// An empty selection counts as not nested. isDescendant is also true for equal paths.
		TreePath[] paths = getSelectionPaths();

		if (paths != null) {
			for (int i = 1; i < paths.length; i++) {
				TreePath iPath = paths[i];

				for (int j = 0; j < i; j++) {
					if (paths[j].isDescendant(iPath) || iPath.isDescendant(paths[j])) {
						return false;
					}
				}
			}
		}else
			return true;
		return true;
	}

	//Returns true if the selected items in the outline tree are in the same parent
	public boolean inSameParent(){
		// Checks every node against the first node's parent. An empty or null selection counts as
		// same parent.
		Vector nodes = getSelectedNodes();

		if (nodes != null && nodes.size() > 0) {			
			// see if they are all in the same parent
			MutableTreeNode parent = (MutableTreeNode)((MutableTreeNode)nodes.get(0)).getParent();

			for (int i = 1; i < nodes.size(); i++) {
				if (parent.getIndex((MutableTreeNode)nodes.get(i)) == -1) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}


	/**
	 * direction is compared by reference, so callers must pass the literal constants. Equal text
	 * built at runtime matches no branch.
	 */
	public void moveSelection(String direction){
		if (!isEditable()) {
			return;
		}
		TreePath[] paths = getSelectionPaths();
		Vector nodes = getSelectedNodes();

		if (nodes != null && nodes.size() > 0) {
			MutableTreeNode srcParent;

			if ((srcParent = (MutableTreeNode)((MutableTreeNode)nodes.get(0)).getParent()) == null) {
				return;
			}

			MutableTreeNode newParent = srcParent;
			int position = srcParent.getIndex((MutableTreeNode)nodes.get(0)) - 1;

			if (direction == "MoveUp") { //$NON-NLS-1$
				// we can only move up if they are all selected continuously
				// or they not the first node in the tree
				int srcPosition = srcParent.getIndex((MutableTreeNode)nodes.get(0)) - 1;

				if (srcPosition == -1 && nodes.size() == 1) {
					return;
				}

				// Example: nodes at 3 and 4 are removed and reinserted at 2 and 3. A block already
				// at index 0 is regrouped at 0.
				position = Math.max(srcPosition, 0);
			} else if (direction == "MoveDown") { //$NON-NLS-1$
				// we can only move down if they are all selected continuously
				// or if they are not the last item
				int srcPosition = srcParent.getIndex((MutableTreeNode)nodes.get(nodes.size() - 1)) + 2 - nodes.size();

				if (srcPosition == srcParent.getChildCount() && nodes.size() == 1) {
					return;
				}
				position = Math.min(srcPosition, srcParent.getChildCount() - nodes.size());
			} else if (direction == "MoveRight") { //$NON-NLS-1$
				// we can only move right (indent) if the node has a sibling above it
				int srcPosition = srcParent.getIndex((MutableTreeNode)nodes.get(0));

				// if this is the first item then don't do anything
				if (srcPosition == 0) {
					return;
				}

				// Indenting makes the previous sibling the new parent and appends the block after
				// its existing children.
				newParent = (MutableTreeNode)srcParent.getChildAt(srcPosition - 1);
				position = newParent.getChildCount();
			} else if (direction == "MoveLeft") { //$NON-NLS-1$
				// we can only move left (outdent) if not at root
				if ((newParent = (MutableTreeNode)srcParent.getParent()) == null) {
					return;
				}

				// Outdenting inserts the block right after the old parent in the grandparent.
				position = newParent.getIndex(srcParent) + 1;
			}

			Vector edits = new Vector();

			// first remove the nodes from their current parent
			for (int i = 0; i < nodes.size(); i++) {
				edits.add(new TreeNodeRemoveEdit(srcParent, (MutableTreeNode)nodes.get(i), this));
			}

			for (int i = 0; i < nodes.size(); i++) {
				edits.add(new InsertTreeNodeEdit(newParent, (MutableTreeNode)nodes.get(i), position, this));
				position++;
			}

			try {
				// The edits run as one named command, so a single undo reverts the whole move.
				AnnotationList ac = new AnnotationList(edits);
				ac.setName(getMoveLabel());

				editor.getUndoManager().execute(ac);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
			// now select the nodes we moved
			if (direction == "MoveLeft" || direction == "MoveRight") { //$NON-NLS-1$ //$NON-NLS-2$
				paths = new TreePath[nodes.size()];
				for (int i = 0; i < nodes.size(); i++) {
					TreeNode[] t = ((DefaultTreeModel)getModel()).getPathToRoot((TreeNode)nodes.get(i));
					paths[i] = new TreePath(t);
				}
			}

			setSelectionPaths(paths);
		}
	}



	public boolean canMoveUp(){
		Vector nodes = getSelectedNodes();

		if (nodes != null && nodes.size() > 0) {
			MutableTreeNode srcParent = (MutableTreeNode)((MutableTreeNode)nodes.get(0)).getParent();
			// a single node that is already first cannot move up
			int srcPosition = srcParent.getIndex((MutableTreeNode)nodes.get(0)) - 1;

			// Mirrors moveSelection: only a single node already at index 0 is blocked.
			return srcPosition != -1 || nodes.size() != 1;
		}
		return false;
	}

	public boolean canMoveDown(){
		Vector nodes = getSelectedNodes();

		if (nodes != null && nodes.size() > 0) {
			MutableTreeNode srcParent = (MutableTreeNode)((MutableTreeNode)nodes.get(0)).getParent();
			int srcPosition = srcParent.getIndex((MutableTreeNode)nodes.get(nodes.size() - 1)) + 2 - nodes.size();

			// Mirrors moveSelection's MoveDown check for a single last node.
			return srcPosition != srcParent.getChildCount() || nodes.size() != 1;
		}
		return false;
	}

	public boolean canMoveRight(){
		Vector nodes = getSelectedNodes();

		if (nodes != null && nodes.size() > 0) {
			TreeNode srcParent = ((MutableTreeNode)nodes.get(0)).getParent();
			// we can only move right (indent) if the node has a sibling above it
			int srcPosition = srcParent.getIndex((MutableTreeNode)nodes.get(0));

			if (srcPosition == 0) {
				return false;
			}

			return true;
		}

		return false;
	}

	public boolean canMoveLeft(){
		Vector nodes = getSelectedNodes();

		if (nodes != null && nodes.size() > 0) {
			TreeNode srcParent = ((MutableTreeNode)nodes.get(0)).getParent();
			// we can only move left (outdent) if the parent is not the root

			if (srcParent.getParent() == null) {
				return false;
			}

			return true;
		}

		return false;
	}
	
	/**
	 * Returns null when the drop is allowed. Otherwise it returns a message for a null
	 * destination, a destination inside a dragged subtree, or dragged paths that nest each other.
	 */
	@Override
	protected String validateDrop(TreePath dest, TreePath paths[]) {
		// Don't allow null dest
		if (dest == null)
			return "Invalid drop location.";

		if (paths != null) {
			for (int k = 0; k < paths.length; k++) {
				if (dest == paths[k])
					return "Destination cannot be same as source";
					
				if (paths[k].isDescendant(dest))
					return "Destination node cannot be a descendant.";
				
				if(k != 0) {//we know it is not same or descendant
					TreePath currentPath = paths[k];					
					for(int k1 =0; k1 < k; k1++) {
						if(paths[k1].isDescendant(currentPath) || currentPath.isDescendant(paths[k1] ))
							return "Drop paths cannot descend from eachother";			
					}
				}			
			}
		}
		
		return null;
	}
}
