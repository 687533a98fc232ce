/*
 * Inserts a given child into a parent tree node at a fixed index as an undoable command. Each
 * execute notifies the JTree's DefaultTreeModel and scrolls to the child. Undo scrolls to the
 * child first, then removes it by its current index.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class InsertTreeNodeEdit extends AbstractCommand {

	private final MutableTreeNode parent;
	private final MutableTreeNode child;
	private final int index;
	private final JTree tree;

	public InsertTreeNodeEdit(MutableTreeNode parent, MutableTreeNode child, int index, JTree tree) {
		this.parent = parent;
		this.child = child;
		this.index = index;
		this.tree = tree;
	}

	@Override
	public void execute() throws PDFException {
		parent.insert(child, index);
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(parent, new int[] { index });
		TreeNode[] nodes = ((DefaultTreeModel) tree.getModel()).getPathToRoot(child);
		TreePath path = new TreePath(nodes);
		tree.scrollPathToVisible(path);
	}

	@Override
	public void undo() throws PDFException {
		// The path is built while the child is still attached; after removal, getPathToRoot would
		// no longer reach the root.
		TreeNode[] nodes = ((DefaultTreeModel) tree.getModel()).getPathToRoot(child);
		TreePath path = new TreePath(nodes);
		tree.scrollPathToVisible(path);
		// The index is taken before remove because nodesWereRemoved reports the child's old
		// position.
		int idx = parent.getIndex(child);
		parent.remove(child);

		((DefaultTreeModel) tree.getModel()).nodesWereRemoved(parent, new int[] { idx }, new Object[] { child });

	}

}
