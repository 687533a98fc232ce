package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.pdf.PDFException;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Undoable removal of a tree node: execute removes it and undo puts it back. The tree's model must
 * be a DefaultTreeModel.
 */
public class TreeNodeRemoveEdit extends AbstractCommand {

	private final MutableTreeNode parent;
	private final MutableTreeNode child;
	private int childIndex;
	private final JTree tree;

	public TreeNodeRemoveEdit(MutableTreeNode parent, MutableTreeNode child, JTree tree) {
		this.parent = parent;
		this.child = child;
		this.tree = tree;
	}

	@Override
	public void execute() throws PDFException {

		// The path is taken and scrolled to before removal, while the child is still attached to
		// the tree.
		TreeNode[] pathToRoot = ((DefaultTreeModel) tree.getModel()).getPathToRoot(child);
		TreePath path = new TreePath(pathToRoot);
		tree.scrollPathToVisible(path);
		
		// The index is saved at removal time so undo reinserts the child at the same position.
		childIndex = parent.getIndex(child);
		parent.remove(child);

		((DefaultTreeModel) tree.getModel()).nodesWereRemoved(parent, new int[] { childIndex }, new Object[] { child });
	}

	@Override
	public void undo() throws PDFException {
		parent.insert(child, childIndex);
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(parent, new int[] { childIndex });
		
		TreeNode[] pathToRoot = ((DefaultTreeModel) tree.getModel()).getPathToRoot(child);
		TreePath path = new TreePath(pathToRoot);
		tree.scrollPathToVisible(path);
	}
}
